package com.wellatro.news.ui.interestsplash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import newsserver.NewsServerPerClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.InterestSplashManager;

/**
 * The first-launch interest question: fetched from the news server, then shown with its options
 * in the splash screen the experiment picks.
 */
@RunWith(RobolectricTestRunner.class)
public class InterestSplashTest extends NewsServerPerClass {
    @Test
    public void theQuestionFromTheServerIsShownWithItsOptions() throws Exception {
        InterestSplashManager manager = InterestSplashManager.getInstance();
        manager.fetchInterestInformation();
        for (int i = 0; i < 50 && manager.getQuestion() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("What do you like to read about?", manager.getQuestion());
        assertEquals(6, manager.getAnswers().size());

        Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
        manager.showSplash(splash);
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertTrue(started.getComponent().getClassName().startsWith("com.wellatro.news.ui.interestsplash."));

        @SuppressWarnings("unchecked")
        Class<? extends Activity> screenClass = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(screenClass, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!screen.isFinishing());
    }
}
