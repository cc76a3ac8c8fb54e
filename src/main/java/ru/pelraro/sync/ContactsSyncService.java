package ru.pelraro.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the system binds to run the contacts sync ({@link ContactsSyncAdapter}).
 */
public class ContactsSyncService extends Service {

    private ContactsSyncAdapter adapter;

    @Override
    public void onCreate() {
        super.onCreate();
        adapter = new ContactsSyncAdapter(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return adapter.getSyncAdapterBinder();
    }
}
