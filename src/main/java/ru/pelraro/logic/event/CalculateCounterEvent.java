/*
 * Fragment event that loads mail counters and reports one unread count back to the fragment. It
 * plugs a counters use case from the data manager and a counter call handler factory into the
 * fragment use-case flow, so the base class does the observing, re-attaching and releasing.
 */
package ru.pelraro.logic.event;

import android.support.annotation.NonNull;

import ru.pelraro.logic.cache.CountersLoader;
import ru.pelraro.logic.callhandler.CounterCallHandlerFactory;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "CalculateCounterEvent")
public class CalculateCounterEvent<T extends AbstractAccessFragment & CalculateCounterEvent.CounterListener>
        extends FragmentUseCaseEvent<T, CountersLoader.CountersListener, CountersLoader> {


    private static final long serialVersionUID = 2027561008215144401L;

    public CalculateCounterEvent(T fragment) {
        // Each event gets its own factory instance.
        super(fragment, new CounterCallHandlerFactory());
    }

    @Override
    protected CountersLoader createUseCase(AccessCallBackHolder callback, DataManager dataManager) {
        return dataManager.createCountersUseCase(callback);
    }

    @Override
    protected CountersLoader.CountersListener createListener(@NonNull final T fragment) {
        return new CountersLoader.CountersListener() {
            @Override
            public void onCountersChanged(CountersLoader.Counters counters) {
                // Only the unread-in-other-folders figure is forwarded; any other values the
                // counters carry are not passed on here.
                fragment.onCounterCalculated(counters.getUnreadInOtherFolders());
            }
        };
    }

    /**
     * Implemented by the fragment type parameter, which receives that single count.
     */
    public interface CounterListener {
        void onCounterCalculated(int count);
    }

}
