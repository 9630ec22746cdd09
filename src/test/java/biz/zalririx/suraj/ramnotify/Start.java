/*
 * Runs as a plain JUnit run started from main, with Robolectric's native graphics, so the screen
 * draws into a real bitmap. The single test walks the view tree and prints one line for each text
 * view or spinner it finds. It then draws the whole decor view into a PNG. main turns off
 * preinstrumented jars before the run and sets the exit status from the test's result.
 */
package biz.zalririx.suraj.ramnotify;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric as its user does, from the launcher's SplashScreen to the
 * MainActivity it opens, prints what the screen shows and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Exit status 0 only when the test passed, 1 otherwise.
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        View screen = main.getWindow().getDecorView();
        print(screen);
        // The bitmap takes the decor view's size, which setup() has already measured and laid out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    private static void print(View view) {
        // Views with no id print an empty id.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String shown = view.isShown() ? "shown" : "hidden";
        // Switches are TextViews too, so this branch also prints their checked state.
        if (view instanceof TextView) {
            String checked = view instanceof Checkable ? (((Checkable) view).isChecked() ? ", checked" : ", unchecked") : "";
            System.out.println(view.getClass().getSimpleName() + " " + id + " \"" + ((TextView) view).getText() + "\" " + shown + checked);
        } else if (view instanceof Spinner) {
            System.out.println("Spinner " + id + " \"" + ((Spinner) view).getSelectedItem() + "\" " + shown);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
