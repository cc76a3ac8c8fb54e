package ru.pelraro;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import aol.mail.login.app.R;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.ui.MailFileBrowserActivity;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.util.DirectoryRepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's screens as a user sees them: the texts a view shows, a mail opened from the
 * mailbox's list, an action bar's menu, and a file picked in the file browser.
 */
public final class Screens {

    private Screens() {
    }

    /**
     * The texts of the view and of the views in it, those hidden left out.
     */
    public static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return result;
        }
        if (view instanceof TextView) {
            result.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }

    /**
     * Starts the app (the splash screen goes on to the mailbox), taps the mail with the subject in
     * the inbox list and gives the mailbox with the mail open.
     */
    public static SlideStackActivity openFromList(String subject, Runnable beforeTap) throws InterruptedException {
        return openFromList(0L, subject, beforeTap);
    }

    public static SlideStackActivity openFromList(long folderId, String subject, Runnable beforeTap) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        ((MailApplication) app).getDataManager().setSelectedFolderId(folderId);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        SlideStackActivity box = Robolectric.buildActivity(SlideStackActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        TestMailServer.settle(app, 8);
        beforeTap.run();
        RecyclerView mails = box.findViewById(R.id.recycler_view);
        mails.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        mails.layout(0, 0, 400, 800);
        for (int i = 0; i < mails.getChildCount(); i++) {
            View row = mails.getChildAt(i);
            if (texts(row).contains(subject)) {
                row.performClick();
            }
        }
        TestMailServer.settle(app, 8);
        assertEquals(View.VISIBLE, box.findViewById(R.id.mail_view_fragment_container).getVisibility());
        return box;
    }

    /**
     * The row of the list that shows the subject, the list laid out as on a screen.
     */
    public static View row(RecyclerView list, String subject) {
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(subject)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + subject);
    }

    /**
     * The menu the activity's action bar shows.
     */
    public static Menu actionBarMenu(Activity activity) {
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    /**
     * Puts a file with the text in the downloads folder, picks it in the file browser the activity
     * started and hands the pick back to the activity.
     */
    public static void pickInFileBrowser(Activity activity, String name, String text) throws IOException {
        File downloads = DirectoryRepository.from(activity).getSaveDirectory();
        downloads.mkdirs();
        Files.write(new File(downloads, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
        Intent browse = shadowOf(activity).getNextStartedActivity();
        MailFileBrowserActivity browser = Robolectric.buildActivity(MailFileBrowserActivity.class, browse).setup().get();
        ListView files = browser.findViewById(R.id.file_browser_list);
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (name.equals(files.getAdapter().getItem(i))) {
                files.performItemClick(null, i, i);
            }
        }
        assertTrue(browser.isFinishing());
        shadowOf(activity).receiveResult(browse, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
    }
}
