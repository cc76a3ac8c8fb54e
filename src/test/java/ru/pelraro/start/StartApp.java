package ru.pelraro.start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mailserver.MailServer;
import ru.pelraro.arbiter.Arbiter;

/**
 * Starts the program under Robolectric with the mail server stand-in: the Application named in
 * the manifest, then the launcher activity (or the one given as -Dactivity=...) and the screens it
 * goes on to; with -Dlogin=... -Dpassword=... it signs in on the login screen. It prints the texts
 * on the last screen and saves target/screen.png. Run through the README's start command, not with the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static MailServer server;

    /**
     * The mail server stand-in starts before the application, which is pointed at it.
     */
    @BeforeClass
    public static void startMailServer() throws Exception {
        server = MailServer.start();
        System.setProperty("api_url", server.getUrl());
        System.out.println("Mail server stand-in: " + server.getUrl());
    }

    @AfterClass
    public static void stopMailServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Intent intent = launchIntent();
        if (intent == null) {
            System.out.println("No activity to start is in the build yet.");
            return;
        }
        System.out.println("Activity: " + intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        ShadowLooper.idleMainLooper();
        activity = follow(activity);
        String login = System.getProperty("login", "");
        if (!login.isEmpty()) {
            activity = signIn(activity, login, System.getProperty("password", ""));
        }
        View root = activity.getWindow().getDecorView().getRootView();
        System.out.println("Texts on screen:");
        printTexts(root);
        saveScreenshot(root, new File("target/screen.png"));
    }

    /**
     * The activity that the given one started last (the next screen), followed as far as the
     * screens go on by themselves.
     */
    private static Activity follow(Activity activity) throws Exception {
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        while (next != null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
            if (info == null) {
                break;
            }
            System.out.println("Next activity: " + info.activityInfo.name);
            activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), next)
                    .setup().get();
            ShadowLooper.idleMainLooper();
            next = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    /**
     * On the login screen: chooses the mail service, signs in with the login and password, and
     * goes on to the screen that follows.
     */
    private static Activity signIn(Activity login, String name, String password) throws Exception {
        System.out.println("Signing in as " + name);
        clickButton(login.getWindow().getDecorView(), login.getString(aol.mail.login.app.R.string.service_mail));
        ShadowLooper.idleMainLooper();
        ((TextView) login.findViewById(aol.mail.login.app.R.id.login)).setText(name);
        ((TextView) login.findViewById(aol.mail.login.app.R.id.password)).setText(password);
        login.findViewById(aol.mail.login.app.R.id.sign_in).performClick();
        Arbiter.from(login).awaitIdle(30, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        return login.isFinishing() ? follow(login) : login;
    }

    private static boolean clickButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickButton(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Intent launchIntent() {
        String name = System.getProperty("activity", "");
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        if (!name.isEmpty()) {
            return new Intent().setClassName(packageName, name);
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        return found.isEmpty() ? null
                : main.setClassName(packageName, found.get(0).activityInfo.name);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void saveScreenshot(View root, File file) throws Exception {
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
