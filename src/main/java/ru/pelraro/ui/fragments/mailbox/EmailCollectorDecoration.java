/*
 * Item decoration that, during drawing, gathers emails from the visible list rows and asks the
 * data manager to prefetch those messages a single time.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;

import java.util.List;

import ru.pelraro.logic.content.impl.CommonDataManager;

public class EmailCollectorDecoration extends RecyclerView.ItemDecoration {
    private CommonDataManager dataManager;
    private MailsAbstractFragment.VisibleItemsCollector collector;
    /**
     * Becomes true after the first non-empty prefetch; after that, later draws skip collection
     * entirely.
     */
    private boolean collected;

    public EmailCollectorDecoration(CommonDataManager dataManager) {
        this.dataManager = dataManager;
        this.collector = new MailsAbstractFragment.VisibleItemsCollector();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (!collected) {
            // Runs on every draw until something is collected, so a first empty result simply
            // retries on the next frame.
            List<String> emails = collector.collect(parent);
            if (!emails.isEmpty()) {
                // prefetch only once, for the first non-empty set of drawn items
                dataManager.prefetchMessages(emails);
                collected = true;
            }
        }
    }
}
