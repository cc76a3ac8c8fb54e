package ru.pelraro.util.loader;

import android.app.Activity;
import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;

/**
 * Hands a rendered mail to the system's print service, where the user prints it or saves it as a
 * PDF file.
 */
public class MessageLoader {

    private final Activity activity;
    private final PrintDocumentAdapter adapter;

    public MessageLoader(Activity activity, PrintDocumentAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    /**
     * Starts the print job under the name; false when the screen is gone or the device has no
     * print service.
     */
    public boolean print(String jobName) {
        if (activity == null) {
            return false;
        }
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        if (printManager == null) {
            return false;
        }
        printManager.print(jobName, adapter, new PrintAttributes.Builder().build());
        return true;
    }
}
