/*
 * Records what two screens of the app show, for looking at rather than asserting: the launcher
 * screen, and the screen the login opens. Fixed waits let the looper run whatever each screen
 * starts. The show helper prints every visible, non-empty text by walking the view tree, then
 * draws the window into a PNG.
 */
package ir.velbelix.ticketsupport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;


/**
 * The start: runs the app in Robolectric against the replacement server. It opens the launcher
 * activity, prints its texts and writes its picture, then logs in to a seeded account and does
 * the same for the screen that follows. Run with {@code mvn -B test -Dtest=AppStart}; the account
 * can be set with -Dstart.user / -Dstart.password.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void run() throws Exception {
        // The server is started first so that requests the launcher makes while it is created can
        // reach it.
        AppHarness.startServer();
        Context context = RuntimeEnvironment.getApplication();
        // The launcher is taken from the manifest's launch Intent rather than named, so the run
        // follows whichever activity the manifest marks.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity login = Robolectric.buildActivity(launcher, launch).setup().get();
        // The condition is never true and the timeout is allowed, so this is a flat three-second
        // run of the looper.
        AppHarness.waitUntil("the version check", 3000, () -> false, true);
        show(login, "start-login");

        ((EditText) login.findViewById(R.id.editTextUserNameActivityLogin)).setText(System.getProperty("start.user", "supporter"));
        ((EditText) login.findViewById(R.id.editTextPasswordActivityLogin)).setText(System.getProperty("start.password", "Sup12345"));
        ((Button) login.findViewById(R.id.buttonActivityLogin)).performClick();
        // Fails after 15 seconds if the login starts no screen, for example when the account is
        // refused.
        Intent next = AppHarness.started(login);
        Class<? extends Activity> nextClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity main = Robolectric.buildActivity(nextClass, next).setup().get();
        AppHarness.waitUntil("the ticket list", 5000, () -> false, true);
        show(main, "start-after-login");
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        printTexts(root);
        // Width and height are kept at least 1 because createBitmap refuses a zero size, which a
        // window that was never laid out can have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative, so the picture lands under target in the working directory.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so their texts print as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
