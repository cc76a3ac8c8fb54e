package ru.pelraro.start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import mailserver.MailServer;

/**
 * Starts the program under Robolectric with the mail server stand-in: the Application named in
 * the manifest, then the launcher activity (or the one given as -Dactivity=...), prints the texts
 * on its screen and saves target/screen.png. Run through the README's start command, not with the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static MailServer server;

    /**
     * The mail server stand-in starts before the application, which is pointed at it.
     */
    @BeforeClass
    public static void startMailServer() throws Exception {
        server = MailServer.start();
        System.setProperty("api_url", server.getUrl());
        System.out.println("Mail server stand-in: " + server.getUrl());
    }

    @AfterClass
    public static void stopMailServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Intent intent = launchIntent();
        if (intent == null) {
            System.out.println("No activity to start is in the build yet.");
            return;
        }
        System.out.println("Activity: " + intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView().getRootView();
        System.out.println("Texts on screen:");
        printTexts(root);
        saveScreenshot(root, new File("target/screen.png"));
    }

    private static Intent launchIntent() {
        String name = System.getProperty("activity", "");
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        if (!name.isEmpty()) {
            return new Intent().setClassName(packageName, name);
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        return found.isEmpty() ? null
                : main.setClassName(packageName, found.get(0).activityInfo.name);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void saveScreenshot(View root, File file) throws Exception {
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
