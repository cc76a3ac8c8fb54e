package ru.pelraro.utils.resize;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * A picture to read, kept so that it can go in an intent: where it is and how to open it.
 */
public interface InputStreamWrapper extends Serializable {

    InputStream openStream(Context context) throws IOException;
}
