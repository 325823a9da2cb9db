/*
 * Walks the app's opening chain. Starting from the manifest's launcher intent, it builds each
 * activity, lets the main looper and the server threads settle, saves a PNG of the window, and
 * follows the next activity that screen started, for up to six hops. When a screen starts nothing
 * but shows the guest login button, the test clicks it to go on. The audio service binding is
 * registered first, because Robolectric connects a bindService call only to a binder registered
 * for that component.
 */
package com.wellatro.news;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.wellatro.news.extensions.audio.service.AudioPlayerService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import newsserver.NewsServerPerClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the news server stand-in on loopback (the app's news.server setting points at it), the
 * Application from the manifest, then the launcher activity and each activity it starts in turn, as
 * the code routes them. A PNG of each screen goes to target/screens/.
 * README: mvn -B test -Dtest=StartTheAppTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTheAppTest extends NewsServerPerClass {
    @Test
    public void theLauncherShowsItsScreenAndHandsOn() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // as the system does for a bound service: the home screen's audio player binds AudioPlayerService
        Intent audio = new Intent(ctx, AudioPlayerService.class);
        // Maps the service's component to the binder of an already created service, so a later
        // bindService for that component connects to it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(audio.getComponent(),
                Robolectric.buildService(AudioPlayerService.class, audio).create().get().onBind(audio));
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        assertNotNull("no launcher activity in the manifest", intent);
        List<String> reached = new ArrayList<>();
        // Six caps a chain of screens that keep starting one another; the loop also ends as soon
        // as nothing further is started.
        for (int i = 0; i < 6 && intent != null; i++) {
            // asSubclass throws ClassCastException if the started component is not an Activity.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle();
            View decor = activity.getWindow().getDecorView();
            // A zero size would mean the window was never laid out, and createBitmap in screenshot
            // would reject a zero width or height.
            assertTrue(cls.getName() + " shows no views", decor.getWidth() > 0 && decor.getHeight() > 0);
            // The index prefix keeps the files in the order reached, e.g. 0-<launcher name>.png
            // first.
            screenshot(decor, i + "-" + cls.getSimpleName());
            reached.add(cls.getName());
            // Read before any click, so that a screen which routes on its own moves on without a
            // tap.
            intent = shadowOf(activity).getNextStartedActivity();
            View startReading = activity.findViewById(R.id.btnGuestLogin);
            if (intent == null && startReading != null) {
                // the guide waits for the user: "Start reading" as a guest
                startReading.performClick();
                settle();
                intent = shadowOf(activity).getNextStartedActivity();
            }
            // An intent with no component cannot be built by class name, so the walk ends there.
            if (intent != null && intent.getComponent() == null) {
                intent = null;
            }
        }
        System.out.println("Activities reached: " + reached);
    }

    /** Runs the main looper while the server stand-in answers on its own threads. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of 50 ms real sleep plus 250 ms of looper time give about one second of
        // wall clock and 5000 ms of looper time for responses to arrive and be handled.
        for (int t = 0; t < 20; t++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
        }
    }

    private static void screenshot(View decor, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The path is relative to the working directory, which under Maven is the module root.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
