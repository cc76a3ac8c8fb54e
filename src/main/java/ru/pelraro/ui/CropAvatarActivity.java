/*
 * An activity with no layout that does all its work in onCreate. It reads the picture, cuts out
 * the centre square, writes it as PNG to the cache directory, sets the result and finishes.
 */
package ru.pelraro.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.resize.InputStreamWrapper;

/**
 * Crops a picture ("extra_input_stream_wrapper") to the square in its middle, as an avatar is,
 * and answers the path of the cropped file ("extra_file_path"). A picture that can't be read is
 * a cancel.
 */
@LogConfig(logLevel = Level.D, logTag = "CropAvatarActivity")
public class CropAvatarActivity extends Activity {

    private static final Log LOG = Log.getLog(CropAvatarActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InputStreamWrapper picture = (InputStreamWrapper) getIntent().getSerializableExtra("extra_input_stream_wrapper");
        // Try-with-resources closes the input stream on every path, including failures.
        try (InputStream in = picture.openStream(this)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream gives null for data it can't decode. Throwing here sends that case to
            // the same cancel path as a read error.
            if (bitmap == null) {
                throw new IOException("not a picture");
            }
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            // The square is centred. For example, a 400×300 picture gives a side of 300, an x
            // offset of 50 and a y offset of 0.
            Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
            File file = new File(getCacheDir(), "avatar_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                square.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            setResult(RESULT_OK, new Intent().putExtra("extra_file_path", file.getPath()));
        } catch (IOException | RuntimeException e) {
            LOG.e("Cannot crop the avatar", e);
            setResult(RESULT_CANCELED);
        }
        // The activity finishes on both paths because it has no screen of its own.
        finish();
    }
}
