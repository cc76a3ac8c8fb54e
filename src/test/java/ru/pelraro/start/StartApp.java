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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mailserver.MailServer;
import ru.pelraro.arbiter.Arbiter;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program under Robolectric with the mail server stand-in: the Application named in
 * the manifest, then the launcher activity (or the one given as -Dactivity=...) and the screens
 * it goes on to; with -Dlogin=... -Dpassword=... it signs in on the login screen as a user does.
 * It prints the texts on the last screen and saves target/screen.png. Run through the README's start command, not with the tests.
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
        Activity activity = goOn(launch(intent));
        String login = System.getProperty("login", "");
        if (!login.isEmpty()) {
            activity = signIn(activity, login, System.getProperty("password", ""));
        }
        View root = activity.getWindow().getDecorView().getRootView();
        System.out.println("Texts on screen:");
        printTexts(root);
        saveScreenshot(root, new File("target/screen.png"));
    }

    private static Activity launch(Intent intent) throws Exception {
        System.out.println("Activity: " + intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        idle();
        return activity;
    }

    /**
     * Follows the screens the app goes on to by itself (the splash screen goes on at once).
     */
    private static Activity goOn(Activity activity) throws Exception {
        for (int i = 0; i < 5; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            ResolveInfo found = next == null ? null : activity.getPackageManager().resolveActivity(next, 0);
            if (found == null) {
                break;
            }
            next.setClassName(found.activityInfo.packageName, found.activityInfo.name);
            activity = launch(next);
        }
        return activity;
    }

    /**
     * Signs in as a user does: types the login and password into the login screen's fields and
     * taps its button, then follows where the app goes.
     */
    private static Activity signIn(Activity activity, String login, String password) throws Exception {
        if (activity.findViewById(id(activity, "login")) == null) {
            // The login screen first asks for the mail service: the app's own one.
            int service = activity.getResources().getIdentifier("service_mail", "string", activity.getPackageName());
            if (service != 0) {
                clickText(activity.getWindow().getDecorView(), activity.getString(service));
                idle();
            }
        }
        TextView loginView = activity.findViewById(id(activity, "login"));
        TextView passwordView = activity.findViewById(id(activity, "password"));
        View button = activity.findViewById(id(activity, "sign_in"));
        if (loginView == null || passwordView == null || button == null) {
            System.out.println("No login screen to sign in on: " + activity.getClass().getName());
            return activity;
        }
        System.out.println("Signing in as " + login);
        loginView.setText(login);
        passwordView.setText(password);
        button.performClick();
        idle();
        return goOn(activity);
    }

    private static boolean clickText(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /**
     * Lets the app's background commands and the main thread's work run out.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Arbiter.from(RuntimeEnvironment.getApplication()).awaitIdle(10, TimeUnit.SECONDS);
            ShadowLooper.idleMainLooper();
        }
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
