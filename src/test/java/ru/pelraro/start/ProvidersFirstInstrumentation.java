/*
 * Overrides Instrumentation.callApplicationOnCreate so that each content provider declared for the
 * package is built and created with its ProviderInfo before the application's onCreate. The
 * providers come from the package manager with GET_PROVIDERS, and a null array means none are
 * declared. The real method is reached through a @Direct reflector afterwards, which calls the
 * framework's implementation instead of this shadow and so avoids recursing into itself.
 */
package ru.pelraro.start;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Starts the application as a device does: the content providers of the manifest are created
 * before the application's onCreate (Robolectric creates them only when first used). Set for all
 * tests in robolectric.properties.
 */
@Implements(Instrumentation.class)
public class ProvidersFirstInstrumentation extends ShadowInstrumentation {

    @RealObject
    private Instrumentation realInstrumentation;

    @Implementation
    @SuppressWarnings("unchecked")
    protected void callApplicationOnCreate(Application app) throws Exception {
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        if (providers != null) {
            for (ProviderInfo info : providers) {
                // info.name is loaded as a class. If a declared provider class is not on the
                // classpath, Class.forName throws and the application's onCreate is never called.
                Class<? extends ContentProvider> type = (Class<? extends ContentProvider>) Class.forName(info.name);
                Robolectric.buildContentProvider(type).create(info);
            }
        }
        reflector(InstrumentationReflector.class, realInstrumentation).callApplicationOnCreate(app);
    }

    @ForType(Instrumentation.class)
    interface InstrumentationReflector {
        @Direct
        void callApplicationOnCreate(Application app);
    }
}
