package com.wellatro.news.ui.interestsplash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellatro.news.R;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import newsserver.NewsServer;
import newsserver.NewsServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ExperimentConfigManager;
import unnamed.InterestSplashManager;

/**
 * The interest question a new install is asked: the server's experiment config turns it on and
 * picks its screen, the home opens that screen once, and the choice is logged to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class InterestSplashTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    /** The "log" of each choice the server was sent. */
    private final List<JsonObject> logs = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // a new install: the manager's once-only mark comes from this test's preferences
        Field instance = InterestSplashManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        news.server().api("proxy/splash-interest-log", req -> {
            synchronized (logs) {
                logs.add(JsonParser.parseString(req.param("data")).getAsJsonObject().getAsJsonObject("log"));
            }
            return NewsServer.ok();
        });
        NewsServerRule.bindAudioPlayer();
    }

    /** The guest signed in under the server's config of that splash style, then the home. */
    private NavibarHomeActivity home(int uiType) throws Exception {
        news.server().api("config/abtest", req -> {
            JsonObject question = new JsonObject();
            question.addProperty("enable", 1);
            question.addProperty("ui_type", uiType);
            JsonObject json = NewsServer.ok();
            // the sections the config answer must hold
            json.add("bubbles_a", new JsonObject());
            json.add("bubbles_b", new JsonObject());
            json.add("result", new JsonObject());
            json.add("SPLASH_INTEREST_QUESTION", question);
            return json;
        });
        NewsServerRule.guestSignIn();
        ExperimentConfigManager config = ExperimentConfigManager.getInstance();
        assertTrue(NewsServerRule.await(() -> config.isSplashInterestEnabled() && config.getUiType() == uiType));
        return news.open(NavibarHomeActivity.class, null);
    }

    /** The screen the home opened, opened as it asks. */
    private Activity splashOf(Activity home, Class<? extends Activity> expected) {
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return news.open(expected, next);
    }

    private JsonObject loggedChoice() throws Exception {
        assertTrue(NewsServerRule.await(() -> {
            synchronized (logs) {
                return logs.size() == 1;
            }
        }));
        return logs.get(0);
    }

    @Test
    public void theGridIsShownOnceAndItsChoiceLogged() throws Exception {
        Activity screen = splashOf(home(1), InterestSplashNewActivity.class);
        RecyclerView grid = screen.findViewById(R.id.interest_recycle_view);
        grid.getChildAt(0).findViewById(R.id.image_item_bg).performClick();
        grid.getChildAt(5).findViewById(R.id.image_item_bg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, grid.getChildAt(5).findViewById(R.id.image_item_selected).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(4).findViewById(R.id.image_item_selected).getVisibility());
        screen.findViewById(R.id.btnNext).performClick();
        assertTrue(screen.isFinishing());

        JsonObject log = loggedChoice();
        assertEquals(1, log.get("InterestChooseType").getAsInt());
        String first = ((TextView) grid.getChildAt(0).findViewById(R.id.fg_text_view)).getText().toString();
        String sixth = ((TextView) grid.getChildAt(5).findViewById(R.id.fg_text_view)).getText().toString();
        assertEquals(first + "," + sixth, log.get("interest_answer").getAsString());
        // asked once: the home again opens nothing
        Activity again = news.open(NavibarHomeActivity.class, null);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void aRoleIsChosenOnTheThirdStyle() throws Exception {
        Activity screen = splashOf(home(2), SplashThirdActivity.class);
        screen.findViewById(R.id.linear_elite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.role_circle_elite).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.role_circle_stu).getVisibility());
        screen.findViewById(R.id.btnNext).performClick();

        JsonObject log = loggedChoice();
        assertEquals(1, log.get("InterestChooseType").getAsInt());
        assertEquals(screen.getString(R.string.Elite), log.get("interest_answer").getAsString());
    }

    @Test
    public void theServersQuestionIsAskedAndAClosedOneLogsNoChoice() throws Exception {
        // the question a new user's config fetches
        InterestSplashManager.getInstance().fetchInterestInformation();
        assertTrue(NewsServerRule.await(() -> InterestSplashManager.getInstance().getAnswers().size() == 6));
        Activity screen = splashOf(home(0), InterestSplashOneActivity.class);
        assertEquals("What do you like to read about?",
                ((TextView) screen.findViewById(R.id.guide_question)).getText().toString());
        ViewGroup choices = screen.findViewById(R.id.interest_choices);
        TextView food = null;
        for (int i = 0; i < choices.getChildCount(); i++) {
            if (choices.getChildAt(i) instanceof TextView && "Food".equals(((TextView) choices.getChildAt(i)).getText().toString())) {
                food = (TextView) choices.getChildAt(i);
            }
        }
        // chosen, then taken back: back logs that nothing was chosen
        food.performClick();
        food.performClick();
        screen.onBackPressed();

        JsonObject log = loggedChoice();
        assertEquals(3, log.get("InterestChooseType").getAsInt());
        assertEquals("What do you like to read about?", log.get("interest_question").getAsString());
        assertEquals("", log.get("interest_answer").getAsString());
    }
}
