/*
 * Drives a brand-new account from the launcher's welcome screen through the guide, login and
 * register screens to the home, with the server's splash-question experiment set to one style per
 * test. Each test then checks which splash screen the home starts and taps through it. It also
 * checks the single interest log the server receives. home(uiType) has to run first, since it
 * edits the experiment before any screen fetches it; splashOf then reads what that home started,
 * and loggedChoice is called only after the splash screen has been closed.
 */
package com.wellatro.news.ui.interestsplash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.wellatro.news.R;
import com.wellatro.news.ui.guide.UserGuideActivity;
import com.wellatro.news.ui.guide.WelcomeActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.ui.settings.LoginActivity;
import com.wellatro.news.ui.settings.RegisterActivity;

import java.time.Duration;
import java.util.List;

import newsserver.ConfigHandler;
import newsserver.InterestHandler;
import newsserver.NewsServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import unnamed.ExperimentConfigManager;
import unnamed.InterestSplashManager;

/**
 * The interest question a new account is asked: signed up from the launcher's guide, its
 * experiment config (data.json's, its splash style changed per test) turns it on and picks its
 * screen, the home opens that screen once, and the choice is logged to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class InterestSplashTest {
    /**
     * JUnit builds a new test-class instance for every test method, so each test gets its own rule
     * object and its own server handle.
     */
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, ahead of the first screen that home opens.
        NewsServerRule.bindAudioPlayer();
    }

    /**
     * The launcher's welcome screen, the guide it opens, a new account signed up there (log in,
     * then "register"), then the home the guide opens once the server's experiments for that
     * splash style (data.json's, the style changed as given) have come.
     */
    private NavibarHomeActivity home(int uiType) throws Exception {
        // The server's experiment JSON is edited before the welcome screen opens, so the config
        // the app later fetches carries this style. The same uiType is compared with getUiType in
        // the await below.
        ConfigHandler.experiments(news.server()).getAsJsonObject("SPLASH_INTEREST_QUESTION").addProperty("ui_type", uiType);
        Context app = RuntimeEnvironment.getApplication();
        Activity welcome = news.open(WelcomeActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Advances the paused main looper by one second, so whatever the welcome screen posts in
        // that time, including starting the guide, has run before its next started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        UserGuideActivity guide = news.open(UserGuideActivity.class, shadowOf(welcome).getNextStartedActivity());
        // The login button is awaited because the guide's layout is not there right after it
        // opens; clicking earlier would throw on a null view.
        assertTrue(NewsServerRule.await(() -> guide.findViewById(R.id.btnWellatroLogin) != null));
        guide.findViewById(R.id.btnWellatroLogin).performClick();
        // Login is started for a result, so this IntentForResult is kept to hand login's result
        // back to the guide further down.
        ShadowActivity.IntentForResult toLogin = shadowOf(guide).getNextStartedActivityForResult();
        LoginActivity login = news.open(LoginActivity.class, toLogin.intent);
        login.findViewById(R.id.txtRegister).performClick();
        ShadowActivity.IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
        RegisterActivity register = news.open(RegisterActivity.class, toRegister.intent);
        ((EditText) register.findViewById(R.id.edtAccount)).setText("new.reader@example.com");
        ((EditText) register.findViewById(R.id.edtPassword)).setText("secret17");
        // Registering goes through the server. The await passes only once the register screen has
        // finished by itself.
        register.findViewById(R.id.btnRegister).performClick();
        assertTrue(NewsServerRule.await(register::isFinishing));
        // Register's result code is delivered to login by hand, with the intent login used to
        // start it; login must then be finishing because of that result alone.
        shadowOf(login).receiveResult(toRegister.intent, shadowOf(register).getResultCode(), null);
        assertTrue(login.isFinishing());
        // Login's code and result intent go back to the guide, which then starts the home; that
        // start is checked by class name before it is used.
        shadowOf(guide).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        Intent home = shadowOf(guide).getNextStartedActivity();
        assertEquals(NavibarHomeActivity.class.getName(), home.getComponent().getClassName());
        // what the home starts is read from here on
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The config singleton is what the app filled from the server's experiments. Polling it
        // until the splash is on and its style matches keeps the home from opening before the
        // question is decided. For style 0 it also waits for six fetched answers; for styles 1 and
        // 2 that third clause is simply true.
        ExperimentConfigManager config = ExperimentConfigManager.getInstance();
        // the list style asks the question that the new account fetches
        assertTrue(NewsServerRule.await(() -> config.isSplashInterestEnabled() && config.getUiType() == uiType
                && (uiType != 0 || InterestSplashManager.getInstance().getAnswers().size() == 6)));
        // The home is opened with the intent the guide started, only after the config above is
        // ready.
        return news.open(NavibarHomeActivity.class, home);
    }

    /** The screen the home opened, opened as it asks. */
    private Activity splashOf(Activity home, Class<? extends Activity> expected) {
        // Reads the next activity the home started, fails unless it is the expected splash class,
        // then opens that screen with the same intent.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return news.open(expected, next);
    }

    /** The "log" of the one choice the server was sent. */
    private JsonObject loggedChoice() throws Exception {
        // Polls until exactly one log has reached the server; none or two both fail the assertion.
        // Only the first entry's "log" object is returned.
        List<JsonObject> logs = InterestHandler.logs(news.server());
        assertTrue(NewsServerRule.await(() -> logs.size() == 1));
        return logs.get(0).getAsJsonObject("log");
    }

    @Test
    public void theGridIsShownOnceAndItsChoiceLogged() throws Exception {
        // Style 1 makes the home open the grid screen.
        Activity screen = splashOf(home(1), InterestSplashNewActivity.class);
        RecyclerView grid = screen.findViewById(R.id.interest_recycle_view);
        // The first and sixth tiles are tapped; idling the looper afterwards lets the posted
        // selection changes reach the tiles' views.
        grid.getChildAt(0).findViewById(R.id.image_item_bg).performClick();
        grid.getChildAt(5).findViewById(R.id.image_item_bg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tapped sixth tile shows its selected mark, while the untapped fifth one (index 4)
        // stays GONE.
        assertEquals(View.VISIBLE, grid.getChildAt(5).findViewById(R.id.image_item_selected).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(4).findViewById(R.id.image_item_selected).getVisibility());
        // Next closes the grid screen at once, and that close is what sends the choice.
        screen.findViewById(R.id.btnNext).performClick();
        assertTrue(screen.isFinishing());

        JsonObject log = loggedChoice();
        // The grid reports choose type 1. The answer is the two tapped tiles' labels joined by a
        // comma, first tile then sixth: tiles "A" and "B" give "A,B".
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
        // Style 2 makes the home open the role screen.
        Activity screen = splashOf(home(2), SplashThirdActivity.class);
        screen.findViewById(R.id.linear_elite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The chosen role's circle is VISIBLE, while the student circle is INVISIBLE rather than
        // GONE, so it keeps its space.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.role_circle_elite).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.role_circle_stu).getVisibility());
        screen.findViewById(R.id.btnNext).performClick();

        JsonObject log = loggedChoice();
        // This screen also logs choose type 1, and its answer is the Elite string resource's text,
        // not an index.
        assertEquals(1, log.get("InterestChooseType").getAsInt());
        assertEquals(screen.getString(R.string.Elite), log.get("interest_answer").getAsString());
    }

    @Test
    public void experimentsWithoutBubblesOrResultStillTurnTheQuestionOn() throws Exception {
        // The experiments lose three keys before home runs, so the question must still turn on and
        // the role screen must still open without them.
        JsonObject experiments = ConfigHandler.experiments(news.server());
        experiments.remove("bubbles_a");
        experiments.remove("bubbles_b");
        experiments.remove("result");
        splashOf(home(2), SplashThirdActivity.class);
    }

    @Test
    public void theServersQuestionIsAskedAndAClosedOneLogsNoChoice() throws Exception {
        // Style 0 opens the list screen, whose question text comes from the server.
        Activity screen = splashOf(home(0), InterestSplashOneActivity.class);
        assertEquals("What do you like to read about?",
                ((TextView) screen.findViewById(R.id.guide_question)).getText().toString());
        ViewGroup choices = screen.findViewById(R.id.interest_choices);
        TextView food = null;
        // Finds the child TextView labelled "Food" among the choices. If there is none, food stays
        // null and the first click below throws.
        for (int i = 0; i < choices.getChildCount(); i++) {
            if (choices.getChildAt(i) instanceof TextView && "Food".equals(((TextView) choices.getChildAt(i)).getText().toString())) {
                food = (TextView) choices.getChildAt(i);
            }
        }
        // chosen, then taken back: back logs that nothing was chosen
        food.performClick();
        // The second tap on the same choice clears it again, so no answer is left when back is
        // pressed.
        food.performClick();
        screen.onBackPressed();

        JsonObject log = loggedChoice();
        // Closing with back logs choose type 3, echoes the question the server sent, and sends an
        // empty answer.
        assertEquals(3, log.get("InterestChooseType").getAsInt());
        assertEquals("What do you like to read about?", log.get("interest_question").getAsString());
        assertEquals("", log.get("interest_answer").getAsString());
    }
}
