/*
 * Starts the app under Robolectric and records what its first screen shows. It takes the launcher
 * activity from the manifest, or the class given by the activity system property. It creates,
 * starts and resumes that activity, then lets the main looper run for five seconds of virtual
 * time. Finally it draws the decor view into a PNG under target/screens and prints every visible
 * text. It asserts nothing, so it serves as a tool rather than a check.
 */
package com.obrara.whatslov.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the program, with Robolectric as the Android host: the Application comes from the
 * manifest, then the launcher activity (or the one named by -Dactivity=...) is created, started
 * and resumed. A PNG of its window goes to target/screens/ and the texts on screen are printed.
 * Run with: mvn -q test -Dtest=Launcher [-Dactivity=com.obrara.smileyapplibrary.activities.SettingsActivity]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class Launcher {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity");
        // A property that is set but empty counts as absent.
        Intent intent = name == null || name.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        // Ten rounds of 500 ms move the looper clock 5 s forward in total, running every delayed
        // post that falls due within that time.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        }

        View root = activity.getWindow().getDecorView();
        // Measures with the window's present size as EXACTLY specs, so the bitmap below has the
        // same size; a width or height of 0 would make createBitmap throw
        // IllegalArgumentException.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File folder = new File("target/screens");
        folder.mkdirs();
        // The file takes the activity's simple name, so a later run of the same activity
        // overwrites it.
        File png = new File(folder, activityClass.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + context.getApplicationContext().getClass().getName() + " / " + activityClass.getName());
        System.out.println("Title: " + activity.getTitle());
        System.out.println("Screen: " + png.getAbsolutePath());
        printTexts(root);
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE is skipped along with its whole
     * subtree, since its children can't show either. Only TextViews with text are printed, and
     * subclasses such as Button count as TextViews.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
