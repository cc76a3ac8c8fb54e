/*
 * Provides the DetachableStore service through LazyServiceSetup, backed by a DetachableStoreImpl.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.DetachableStore;
import ru.pelraro.util.DetachableStoreImpl;

public class DeviceInfoSetUp extends LazyServiceSetup<DetachableStore> {

    @Override
    public DetachableStore createService(MailApplication application) {
        return createDeviceInfo(application);
    }

    public DeviceInfoSetUp() {
        super(DetachableStore.class);
    }

    /**
     * Returns a new DetachableStoreImpl on every call.
     */
    public DetachableStoreImpl createDeviceInfo(MailApplication application) {
        return new DetachableStoreImpl();
    }
}
