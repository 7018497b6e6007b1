/*
 * Launches the app as a launcher would and reports where it lands. It installs a Thermometer,
 * resolves the package's launcher activity through the package manager, builds it, and lets
 * AppTestBase.settle follow each activity it starts. Then it prints the final activity's class,
 * whether temperature.db holds any bytes, and every visible text or hint, and saves a rendering of
 * the window.
 */
package com.belsavex.ichoicetemp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.belsavex.standin.Thermometer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the app as the host starts it, from the manifest's Application and
 * launcher activity, over the sign-in stand-in (account user@example.com / secret1) and the
 * thermometer stand-in. Prints the screen it reaches and writes it to target/start-screen.png.
 * Runs only on demand (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Thermometer.install("00:11:22:33:44:55");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // Takes the first resolved activity; if the package declares no launcher, found is empty
        // and get(0) throws.
        Class<? extends Activity> launcherClass = Class.forName(found.get(0).activityInfo.name)
                .asSubclass(Activity.class);
        // setup runs create, start and resume; settle then follows started activities until one
        // starts nothing, and that activity is the screen reported.
        Activity activity = settle(Robolectric.buildActivity(launcherClass, launcher).setup().get());

        System.out.println("Screen: " + activity.getClass().getName());
        File db = new File(app().getFilesDir(), "temperature.db");
        // A missing file has length 0, so "missing" covers both an absent file and an empty one.
        System.out.println("Database: " + db + (db.length() > 0 ? " (installed)" : " (missing)"));
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The decor view must already have a non-zero size; the Config qualifiers give a 360 by
        // 640 dp window, and native graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The build.dir system property chooses the output directory, "target" otherwise; the
        // directory must exist or FileOutputStream throws.
        File png = new File(System.getProperty("build.dir", "target"), "start-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Written: " + png.getAbsolutePath());
    }

    /**
     * Depth-first walk that stops at any view that is not VISIBLE, so children of a hidden parent
     * are skipped; a TextView prints its text, or its hint in brackets when the text is empty.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            System.out.println("  [" + ((TextView) view).getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
