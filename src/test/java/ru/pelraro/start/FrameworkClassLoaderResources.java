package ru.pelraro.start;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Resources the app makes itself (the screens read the application's, which carry the
 * configuration's overrides) load the framework's drawables as on a device: made without a class
 * loader, they take the one that holds the framework's classes, which on a device is the system
 * class loader and here is the sandbox's. Set for all tests in robolectric.properties.
 */
@Implements(Resources.class)
public class FrameworkClassLoaderResources extends ShadowResources {

    @RealObject
    private Resources resources;

    @Implementation
    protected void __constructor__(ClassLoader classLoader) {
        Shadow.invokeConstructor(Resources.class, resources, ClassParameter.from(ClassLoader.class,
                classLoader == null ? Resources.class.getClassLoader() : classLoader));
    }

    @Resetter
    public static void reset() {
        ShadowResources.reset();
    }
}
