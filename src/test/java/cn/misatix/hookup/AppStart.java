/*
 * Runs the app from its launcher entry inside Robolectric and follows the screens it starts by
 * itself. Each screen's class and visible texts are printed, and a PNG of the last screen is
 * saved. start builds whichever activity the previous one started, until none starts within 8 s.
 * nextStarted polls for that next intent while advancing the main looper, and texts gathers the
 * strings for each printout.
 */
package cn.misatix.hookup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: the host's part only. Starts the stub server and the app in Robolectric through its launcher intent
 * (SplashActivity, or with -Dstart.entry=cm the CMLoginActivity entry), follows the screens it opens, prints each
 * (activity and visible texts) and saves a PNG of the last one to target/start-screen.png. Not a test: run by its main.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        // Failures are printed rather than rethrown, so the exit code alone reports the outcome: 0
        // on success, 1 otherwise.
        result.getFailures().forEach(f -> f.getException().printStackTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        System.out.println("stub server at " + TestEnv.SERVER.baseUrl());
        // Any value of start.entry other than "cm", or no value, selects SplashActivity.
        String entry = "cm".equals(System.getProperty("start.entry")) ? "CMLoginActivity" : "SplashActivity";
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the launcher activity whose class name ends in "." plus the entry name;
        // orElseThrow throws NoSuchElementException if none matches.
        String name = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).stream()
                .map(info -> info.activityInfo.name).filter(n -> n.endsWith("." + entry)).findFirst().orElseThrow();
        launch.setClassName(RuntimeEnvironment.getApplication(), name);
        Activity screen = null;
        // The loop ends when nextStarted returns null. screen is always set after it, because the
        // first intent is non-null.
        for (Intent next = launch; next != null; next = nextStarted(8000)) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // setup drives the activity through create, start, resume and visible before its texts
            // are read.
            screen = Robolectric.buildActivity(cls, next).setup().get();
            TestEnv.waitFor(() -> true);
            System.out.println("screen: " + cls.getSimpleName() + " " + texts(screen.getWindow().getDecorView()));
        }
        View root = screen.getWindow().getDecorView();
        // Width and height are kept at least 1 because Bitmap.createBitmap rejects a zero size,
        // which a view not yet laid out would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. PNG is lossless, so the quality value 100
        // has no effect.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/start-screen.png");
    }

    /**
     * Polls for up to millis ms of wall time. Each round advances the main looper's clock by 100
     * ms, so delayed posts on it get to run.
     */
    private static Intent nextStarted(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An intent without a component is consumed and skipped, since the caller needs a
            // class name to build an activity.
            if (next != null && next.getComponent() != null) return next;
            TestEnv.waitFor(() -> true);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        return null;
    }

    /**
     * Walks the tree depth-first, parent before children, and collects the text of every shown,
     * non-empty TextView, which includes buttons and edit fields.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
