package ru.pelraro.logic.plates;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.config.ConfigurationServices;
import ru.pelraro.config.HelperRepository;
import ru.pelraro.config.HelperRepositoryImpl;
import ru.pelraro.config.StringProvider;

/**
 * The plates' part of the configuration services, for the application's context: the helper
 * repository, the plates' storages (a cached plate's storage is kept for its name and profile while
 * the process lives, a plate's in the preferences across restarts) and the strings of the app's resources.
 */
public class PlatesConfigImpl implements ConfigurationServices {

    private final Context context;
    private final Map<String, MemoryStorage> cachedPlates = new HashMap<>();

    public PlatesConfigImpl(Context context) {
        this.context = context;
    }

    public static PlatesConfigImpl from(Context context) {
        return new PlatesConfigImpl(context.getApplicationContext());
    }

    @NonNull
    @Override
    public HelperRepository getHelperRepository() {
        return new HelperRepositoryImpl(context);
    }

    @NonNull
    @Override
    public MemoryStorage createPlate(String name, String profileUrl) {
        return new PreferenceStorage(context.getSharedPreferences("plate_" + name + "_" + profileUrl, Context.MODE_PRIVATE));
    }

    @NonNull
    @Override
    public StringProvider getStringProvider() {
        return new StringProvider() {
            @Override
            public String getString(int resource) {
                return context.getString(resource);
            }
        };
    }

    @NonNull
    @Override
    public synchronized MemoryStorage createCachedPlate(String name, String profileUrl) {
        String key = name + "\n" + profileUrl;
        MemoryStorage plate = cachedPlates.get(key);
        if (plate == null) {
            plate = new MemoryStorage();
            cachedPlates.put(key, plate);
        }
        return plate;
    }
}
