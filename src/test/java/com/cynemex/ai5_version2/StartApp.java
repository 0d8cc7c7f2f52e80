/*
 * Launches the manifest's launcher activity under Robolectric with native graphics and lets it run
 * for about a second. It then prints the app label, the activity class and the visible texts of
 * its window and of any shown dialog fragments, and saves the window as start-out/main.png.
 */
package com.cynemex.ai5_version2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start command's app: launches the manifest's launcher activity and prints what its first screen shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start, resume and visible before anything is
        // read.
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // Fifty rounds of idling the main looper with 20 ms real sleeps give background work about
        // a second to post its results to the screen.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("== " + app.getString(app.getApplicationInfo().labelRes) + ": " + cls.getName());
        print(activity.getWindow().getDecorView());
        // Only dialog fragments that have a created dialog are printed. The cast requires the
        // launcher activity to be a FragmentActivity.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                System.out.println("== dialog " + f.getClass().getSimpleName());
                print(((DialogFragment) f).getDialog().getWindow().getDecorView());
            }
        }
        screenshot(activity.getWindow().getDecorView(), new File("start-out/main.png"));
    }

    private static void print(View view) {
        // Hidden views, and views with no area on screen, are skipped together with their whole
        // subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void screenshot(View root, File file) {
        try {
            // The bitmap takes the root's laid-out size. A zero size makes createBitmap throw, and
            // the catch reports that instead of failing the run; for PNG the quality argument is
            // ignored.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: " + file.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("== no screenshot here: " + e);
        }
    }
}
