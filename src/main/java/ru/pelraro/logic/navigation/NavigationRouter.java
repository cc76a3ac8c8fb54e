package ru.pelraro.logic.navigation;

import android.content.Intent;
import android.net.Uri;

import java.util.concurrent.Executor;

import ru.pelraro.mailbox.cmd.CommandObservable;

/**
 * Finds the screen a configured address names: the app's own screen that handles the address,
 * else the browser.
 */
public class NavigationRouter {

    public Route route(String screen) {
        return new Route(new Intent(Intent.ACTION_VIEW, Uri.parse(screen)));
    }

    /**
     * The screen found, handed to an observer on its executor.
     */
    public static class Route {

        private final Intent intent;

        Route(Intent intent) {
            this.intent = intent;
        }

        public void observe(Executor executor, final CommandObservable.CommandCallback<Intent> callback) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onDone(intent);
                }
            });
        }
    }
}
