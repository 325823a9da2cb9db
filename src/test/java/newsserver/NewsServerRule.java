/*
 * Sets up and tears down each test's news server and the app's static state around it. before
 * starts the server and points "news.server" at it. It then trims or nulls the singletons and
 * static handles that earlier tests left, so the app starts as new. The helpers open screens
 * through Robolectric and record their controllers in a list. They also sign users in, register
 * playable media and poll the main looper until a condition holds. after closes the recorded
 * screens in order and waits for the request dispatcher to drain. It then clears the signed-in
 * account and session, and stops the server.
 */
package newsserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Function;
import java.util.concurrent.ThreadPoolExecutor;

import com.wellatro.news.R;
import com.wellatro.news.extensions.audio.service.AudioPlayerService;
import com.wellatro.news.tinker.HipuTinkerApplication;
import com.wellatro.news.ui.app.APPManageActivity;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.guide.UserGuideActivity;
import com.wellatro.news.ui.guide.WelcomeActivity;
import com.wellatro.news.ui.lists.ContentListActivity;
import com.wellatro.news.ui.navibar.NaviProfileActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.ui.newslist.NewsListView;
import com.wellatro.news.ui.newslist.cardWidgets.CardSearchChannelView;
import com.wellatro.news.ui.offline.OfflineDownloadService;
import com.wellatro.news.ui.settings.SettingsActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AdDaoProvider;
import unnamed.ApiRequest;
import unnamed.AppChannelUtil;
import unnamed.AppConfig;
import unnamed.AppContext;
import unnamed.AdModuleContext;
import unnamed.BaseRequest;
import unnamed.ChannelInfo2;
import unnamed.ChannelManager;
import unnamed.CommonBusinessModule;
import unnamed.DeferredCallManager;
import unnamed.DocStore;
import unnamed.ExperimentConfigManager;
import unnamed.GlobalDataCache;
import unnamed.GuestLoginHelper;
import unnamed.ImageLoader;
import unnamed.InterestSplashManager;
import unnamed.LocationUtils;
import unnamed.MediaAccountFragment;
import unnamed.NewsItem;
import unnamed.PopupTipManager;
import unnamed.RedPointManager;
import unnamed.TaskDispatcher;
import unnamed.UserInfo;
import unnamed.WifiTipManager;

/**
 * Starts the news server stand-in on a free port for one test and points the app's server setting
 * ("news.server") at it; stops it after the test's own @After. Its other members are what the
 * tests share around the server: its users signed in, its media made playable, the parts of the
 * app's start that a test under a plain Application needs, and waiting for the answers.
 */
public class NewsServerRule extends ExternalResource {
    /**
     * Set in before and used by every helper that needs the server's address or store; it is null
     * until the rule has run.
     */
    private NewsServer server;
    /**
     * Controllers of every screen opened through open, in opening order, so that after can close
     * them.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Override
    protected void before() throws Throwable {
        // Port 0 lets the server choose a free port, so tests never clash on one.
        server = NewsServer.start(0);
        System.setProperty("news.server", server.getAddress());
        // every application's start adds its LocationReporter to this static list: keep only this
        // test's, or a located position is bound once for each earlier test and the requests overflow
        List<?> located = ReflectionHelpers.getStaticField(LocationUtils.class, "listeners");
        // The list's monitor is held while it is trimmed.
        synchronized (located) {
            int own = RuntimeEnvironment.getApplication() instanceof HipuTinkerApplication ? 1 : 0;
            // own is 1 when this test's application is a HipuTinkerApplication, whose start added
            // one listener, and 0 otherwise. With four entries and own 1, subList(0, 3) is cleared
            // and only the newest entry stays. With own 0 all are cleared, and Math.max keeps an
            // empty list from giving subList a bound of -1.
            located.subList(0, Math.max(0, located.size() - own)).clear();
        }
        // the current group, kept in a singleton, is set by the screens an earlier test opened
        CommonBusinessModule.getInstance().deviceToken = null;
        // a channel fetch whose answer an earlier test's end dropped would hold back every fetch
        ReflectionHelpers.setStaticField(ChannelManager.class, "instance", null);
        // the experiments and the interest question a new account fetched are kept by singletons on
        // an earlier test's preferences: the home would open that test's interest question
        ReflectionHelpers.setStaticField(ExperimentConfigManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(InterestSplashManager.class, "instance", null);
        // so are the badges, the popup rule and the time of the last popup
        ReflectionHelpers.setStaticField(RedPointManager.class, "instance", null);
        ReflectionHelpers.setStaticField(PopupTipManager.class, "instance", null);
        // a no-Wi-Fi prompt an earlier test left open would hold back this test's
        WifiTipManager.reset();
        // the shared image loader waits for the delivery it posted to an earlier test's main looper,
        // which went with that looper: it would show no downloaded image again
        ReflectionHelpers.setStaticField(ImageLoader.class, "sharedLoader", null);
        // DocStore's database handles are statics too: one that an earlier test's late work opened
        // on that test's files would part this test's writes from its reads
        String files = RuntimeEnvironment.getApplication().getDataDir().getPath();
        // Both static handles get the same check.
        for (String handle : new String[] {"writableDb", "readableDb"}) {
            SQLiteDatabase db = ReflectionHelpers.getStaticField(DocStore.class, handle);
            // A handle on a path under this test's data directory is kept; a null handle is left
            // alone.
            if (db != null && !db.getPath().startsWith(files)) {
                db.close();
                // The field is nulled after the close, so the closed handle is never reused.
                ReflectionHelpers.setStaticField(DocStore.class, handle, null);
            }
        }
    }

    @Override
    protected void after() {
        for (ActivityController<?> c : opened) {
            // Each screen goes through pause, stop and destroy, the reverse of the start that
            // setup gave it.
            c.pause().stop().destroy();
        }
        // requests still running would end after the test against a stopped server, and their
        // abort handlers (e.g. a pending operation saved in DocStore) would run after the app's
        // end, reopening its static database handles on this test's files
        try {
            // Done after the screens are closed and before the server stops, so that the app's
            // requests end against a running server.
            awaitRequests();
        } catch (Exception e) {
            // after cannot throw checked exceptions, so a failure to wait becomes an
            // AssertionError that fails the test.
            throw new AssertionError(e);
        }
        // The field is read directly so that getInstance is not made to build a cache only to
        // clear it.
        if (ReflectionHelpers.getStaticField(GlobalDataCache.class, "instance") != null) {
            // the account lives in a singleton: leave no signed-in user (this rule's, a guest or one
            // the test logged in) and no session of this server to the tests that follow
            GlobalDataCache.getInstance().setAccount(null);
            GlobalDataCache.getInstance().setCookie(null);
        }
        // The property is cleared before the server stops.
        System.clearProperty("news.server");
        server.stop();
    }

    /**
     * Runs the main looper until the app's requests are answered (at most 10 s); whether they were.
     * Idle twice in a row: a worker that has taken a request but not yet started it counts as
     * neither running nor waiting.
     */
    public static boolean awaitRequests() throws Exception {
        int[] idle = {0};
        // The counter grows on each poll that finds the dispatcher idle and resets to 0 on a busy
        // one; the condition holds once it passes 1. Example: polls idle, busy, idle, idle give 1,
        // 0, 1, 2, so the wait ends on the fourth poll.
        return await(() -> (idle[0] = requestsDone() ? idle[0] + 1 : 0) > 1);
    }

    /** Whether the app's request dispatcher has no request running or waiting. */
    private static boolean requestsDone() {
        Object dispatcher = ReflectionHelpers.getStaticField(TaskDispatcher.class, "instance");
        // No dispatcher has been made, so no request can be running.
        if (dispatcher == null) {
            return true;
        }
        ThreadPoolExecutor pool = ReflectionHelpers.getField(dispatcher, "executor");
        // Both counts must be empty: a queued request with no active worker still counts as
        // pending.
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    public NewsServer server() {
        return server;
    }

    /** The screen built and taken through its start; it is closed (paused, stopped, destroyed) after the test. */
    public <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup takes the screen through create, start and resume before it is returned.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        // Recorded before the screen is returned, so even a screen whose test then fails is closed
        // in after.
        opened.add(c);
        return c.get();
    }

    /**
     * The "me" tab as a click on the home's bottom bar opens it, with the offline service the system
     * would bind to it; closed after the test.
     */
    public NaviProfileActivity meTab(NavibarHomeActivity home) {
        Application app = RuntimeEnvironment.getApplication();
        OfflineDownloadService offline = Robolectric.setupService(OfflineDownloadService.class);
        // From here on, binding OfflineDownloadService in this app hands back the binder of the
        // service just made.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, OfflineDownloadService.class), offline.onBind(new Intent()));
        // The tap goes to the fourth child (index 3) of the bottom bar's tab row.
        Views.click(((ViewGroup) home.findViewById(R.id.bottom_bar).findViewById(R.id.app_tab)).getChildAt(3));
        // The profile screen is built from the intent that the home's tap recorded.
        NaviProfileActivity me = open(NaviProfileActivity.class, shadowOf(home).getNextStartedActivity());
        // 200 ms of looper time lets the new screen's posted work run before it is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return me;
    }

    /**
     * On wifi, the server's media file at this path plays for the given time in Robolectric's media
     * player; returns its URL.
     */
    public String playable(String path, int durationMs) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network becomes a connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The URL is built from the server's reported address, so it points at this test's port.
        String url = "http://" + server.getAddress() + path;
        // The media player is told the length of this URL's media, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return url;
    }

    /**
     * Signs this server's user in for the test: the app's account is the user's, with a session
     * cookie of this server. Signed out after the test.
     */
    public UserInfo signIn(Store.User user) {
        UserInfo account = new UserInfo();
        account.userId = user.id;
        account.username = user.username;
        account.nickname = user.nickname;
        GlobalDataCache.getInstance().setAccount(account);
        // openSession returns the value that the store matches to this user, and it is sent as the
        // JSESSIONID cookie.
        GlobalDataCache.getInstance().setCookie("JSESSIONID=" + server.getStore().openSession(user));
        return account;
    }

    /** Runs the main looper until the condition holds (at most 10 s); whether it held. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        // A 10-second wall-clock deadline; the looper runs before each check, so work the
        // condition waits on gets to run.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            // A 20 ms sleep gives worker threads real time between polls.
            Thread.sleep(20);
        }
        // A timeout returns false rather than throwing; callers that need the condition assert on
        // the result.
        return false;
    }

    /**
     * Runs the main looper, its clock too (a service may be started after a delay), until the app
     * has started the given service (at most 10 s); the intent it was started with, or null.
     */
    public static Intent startedService(Class<?> service) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        await(() -> {
            // Each poll advances the looper clock by 500 ms, so services started after a delay
            // appear.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent i;
            // Drains the started services until a match; services of other classes taken on the
            // way are dropped, and later matches are left unread.
            while (found[0] == null && (i = shadowOf(app).getNextStartedService()) != null) {
                if (service.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            // Ending the wait on the first match keeps the first such intent.
            return found[0] != null;
        });
        return found[0];
    }

    /** Binds the app's audio player service as the system would (Robolectric binds none by itself). */
    public static AudioPlayerService bindAudioPlayer() {
        Application app = RuntimeEnvironment.getApplication();
        AudioPlayerService player = Robolectric.setupService(AudioPlayerService.class);
        // From here on, binding AudioPlayerService returns the binder of this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayerService.class),
                player.onBind(new Intent()));
        return player;
    }

    /** Lets the server's answers, which come on worker threads, reach the main looper. */
    public static void idle() throws InterruptedException {
        // Sleeps 50 ms of real time first, so that answers from worker threads have been posted
        // before the looper runs.
        Thread.sleep(50);
        // Then runs 200 ms of looper time, which also runs short delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * For tests under a plain Application: starts, as HipuApplication does, the request layer, the
     * app context and the image loader, and sets the site's base URL.
     */
    public static void startRequestLayer(Application app) {
        AppChannelUtil.setAppVersion("4.1.0.1");
        // The business module is set up before GlobalDataCache takes it as its environment below.
        CommonBusinessModule.getInstance().init(app, false);
        ApiRequest.setContext(app);
        ImageLoader.init(app);
        GlobalDataCache.setAppEnvironment(CommonBusinessModule.getInstance());
        AdModuleContext.getInstance().init(AppConfig.getInstance(), false);
        AppContext.init(app);
        // Relative page URLs of the site are built on this base.
        BaseRequest.setWebsiteBaseUrl("http://a1.newsapp.example/Website/");
    }

    /** Starts the page router (DeferredCallManager) as HipuApplication does, and waits until it is ready. */
    public static void startPageRouter(Application app) throws InterruptedException {
        DeferredCallManager.getInstance().init(app);
        long end = System.currentTimeMillis() + 10000;
        // Polls every 10 ms while running the looper, for up to 10 seconds.
        while (!DeferredCallManager.getInstance().isReady() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The assertion fails the test if the router was not ready by the deadline.
        assertTrue(DeferredCallManager.getInstance().isReady());
    }

    /** Signs in as a guest, as the program does at its first start, from a new activity it returns. */
    public static Activity guestSignIn() throws InterruptedException {
        // the user's data is a static that outlives earlier tests: back to the state at the app's start.
        // reset() builds the new instance unlocked, and the app's start threads may be in getInstance()
        // meanwhile: holding its lock makes them wait for the new instance instead of building another.
        synchronized (GlobalDataCache.class) {
            GlobalDataCache.reset();
        }
        // so is the channel manager: a user channel fetch whose answer was dropped with an earlier
        // test's main looper still counts as running and would hold back every fetch (and save) after it
        ReflectionHelpers.setStaticField(ChannelManager.class, "instance", null);
        // A bare activity built through setup serves as the login helper's context and is returned
        // to the caller.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // 1 marks no answer yet; the listener overwrites it with the login's result code.
        final int[] login = {1};
        GuestLoginHelper guest = new GuestLoginHelper(caller);
        guest.setLoginListener(code -> login[0] = code);
        guest.startGuestLogin(false);
        // Up to 50 rounds of idle, each 50 ms of real time and 200 ms of looper time, stop early
        // once a code arrives.
        for (int i = 0; i < 50 && login[0] == 1; i++) {
            idle();
        }
        // Only code 0 counts as success; a code still at 1 means no answer came.
        assertEquals(0, login[0]);
        return caller;
    }

    /**
     * The user guide that the launcher's first start opens through the welcome screen, once it
     * offers its sign-in choices; closed after the test.
     */
    public UserGuideActivity guide() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent for the app's own package is what the launcher sends on a first start.
        Activity welcome = open(WelcomeActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // One second of looper time lets the welcome screen start the guide, whose intent is read
        // next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        UserGuideActivity guide = open(UserGuideActivity.class, shadowOf(welcome).getNextStartedActivity());
        // The register button exists only once the guide shows its sign-in choices.
        assertTrue(await(() -> guide.findViewById(R.id.btnMobileRegister) != null));
        return guide;
    }

    /** The settings screen as the me tab's settings row opens it, from the home; closed after the test. */
    public SettingsActivity settings() {
        NaviProfileActivity me = meTab(open(NavibarHomeActivity.class, null));
        Views.click(me.findViewById(R.id.btn_settings));
        // The settings screen is built from the intent that the settings button's click recorded.
        return open(SettingsActivity.class, shadowOf(me).getNextStartedActivity());
    }

    /** The row of this document as the home feed shows it (scrolled to it), once the feed lists it. */
    public static View homeCard(NavibarHomeActivity home, String docId) throws Exception {
        NewsListView[] feed = new NewsListView[1];
        int[] position = {-1};
        // The message names the document, so a timeout shows which card was missing.
        assertTrue("the home feed shows no " + docId, await(() -> {
            idle();
            feed[0] = Views.find(home.getWindow().getDecorView(), NewsListView.class);
            // A feed not yet found or without a data source counts as an empty list, and the next
            // poll tries again.
            List<NewsItem> items = feed[0] == null || feed[0].getDataSource() == null ? new ArrayList<>() : feed[0].getDataSource().getItems();
            for (int i = 0; i < items.size() && position[0] < 0; i++) {
                // The loop ends at the first match, because a match makes position non-negative; a
                // non-match writes -1 again.
                position[0] = docId.equals(items.get(i).docId) ? i : -1;
            }
            return position[0] >= 0;
        }));
        ListView rows = feed[0].getRefreshableView();
        // The items list has no headers and the ListView's positions do, so the header count is
        // added. Example: with 2 headers and the document at item 3, row 5 is taken.
        return Views.row(rows, rows.getHeaderViewsCount() + position[0]);
    }

    /** The home after the first start's guest login, once the user's home group has come. */
    public NavibarHomeActivity guestHome() throws Exception {
        // Opened before the guest login.
        AdDaoProvider.openDatabase();
        new GuestLoginHelper(open(Activity.class, null)).startGuestLogin(false);
        // The group "g90" appearing in the user's data is the sign that the home group has come.
        assertTrue(await(() -> GlobalDataCache.getInstance().getUserData().findGroup("g90") != null));
        // The home is opened only after the group is there, so its first tab has the group's
        // channels.
        return open(NavibarHomeActivity.class, null);
    }

    /**
     * After the first start's guest login, the card of this document in the home's first tab
     * tapped: the article page it opened, once it shows its document.
     */
    public NewsActivity article(String docId) throws Exception {
        NavibarHomeActivity home = guestHome();
        // The card is found with the feed scrolled to it, and a click on it records the article's
        // intent.
        homeCard(home, docId).performClick();
        NewsActivity article = open(NewsActivity.class, shadowOf(home).getNextStartedActivity());
        assertTrue("the article did not load", await(() -> {
            idle();
            // Both the card and its content are required, so a page with a card and no document
            // yet keeps the wait going.
            return article.mCard != null && article.mCard.hasContent();
        }));
        return article;
    }

    /** The view of this id in the article's rows, once they show it. */
    public static View articleRow(NewsActivity article, int id) throws Exception {
        assertTrue(await(() -> {
            idle();
            // isShown is false for a view that exists but is hidden by itself or an ancestor, or
            // is not attached.
            return article.findViewById(id) != null && article.findViewById(id).isShown();
        }));
        // Looked up again after the wait, which returns the same view the check saw.
        return article.findViewById(id);
    }

    /**
     * An entrance (R.id.yingyonghao, the apps; R.id.books) of the Following group's followed list,
     * the first row of its channel's MediaAccountFragment, once shown. Nothing in the app hosts that
     * fragment, so a plain FragmentActivity holds it.
     */
    public View followedEntrance(int id) throws Exception {
        FragmentActivity host = open(FragmentActivity.class, null);
        // The first channel of the group "wellatro_hao"; get(0) throws if that group has no
        // channels.
        ChannelInfo2 followed = GlobalDataCache.getInstance().getUserData().findGroup("wellatro_hao").channels.get(0);
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, MediaAccountFragment.newInstance(followed)).commitNow();
        View[] entrance = new View[1];
        // The assignment inside the condition keeps the view that made it true.
        assertTrue(await(() -> (entrance[0] = host.findViewById(id)) != null && entrance[0].isShown()));
        return entrance[0];
    }

    /** The screen that a tap on this view starts from its activity; closed after the test. */
    public <T extends Activity> T openFrom(View view, Class<T> cls) {
        Views.click(view);
        // The cast needs the view's context to be an Activity, whose recorded next started intent
        // then builds the screen.
        return open(cls, shadowOf((Activity) view.getContext()).getNextStartedActivity());
    }

    /** The icon of the app manager's tile at this position, once its three tiles are listed and laid out. */
    public static View appManagerTile(APPManageActivity manager, int position) throws Exception {
        RecyclerView grid = manager.findViewById(R.id.recycler_appmanage);
        // The wait ends only when the adapter holds exactly three items.
        assertTrue(await(() -> grid.getAdapter().getItemCount() == 3));
        grid.measure(1080, 1920);
        // The grid is laid out at 1080 by 1920 by hand, so that its tiles exist as children and
        // getChildAt finds them.
        grid.layout(0, 0, 1080, 1920);
        // getChildAt counts the tiles laid out, so position is counted from the first one on
        // screen.
        return grid.getChildAt(position).findViewById(R.id.img_item_appmanage_icon);
    }

    /**
     * After a click on the home's strip tab of this name, the first view that find gives for the
     * rows of the channel's feed, once it gives one (drawn as frames are, so that the pager's scroll
     * to the clicked tab ends).
     */
    public static View inTab(NavibarHomeActivity home, String tab, String channelId, Function<ListView, View> find) throws Exception {
        // Feeds of other channels give null, so the generic overload keeps looking until the feed
        // of this channel yields a view.
        return inTab(home, tab, NewsListView.class, feed -> channelId.equals(feed.getChannelId()) ? find.apply(feed.getRefreshableView()) : null);
    }

    /** As inTab for a channel's feed, for the lists of this class that the tab's page shows (the we-media feed's RecyclerView). */
    public static <T extends View> View inTab(NavibarHomeActivity home, String tab, Class<T> lists, Function<T, View> find) throws Exception {
        // The first child of the navi_tabs view is taken as the strip holding one view per tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) home.findViewById(R.id.navi_tabs)).getChildAt(0);
        View[] tabView = new View[1];
        assertTrue("no tab " + tab, await(() -> {
            for (int i = 0; i < strip.getChildCount() && tabView[0] == null; i++) {
                // A tab view is kept only when it holds the given text; the loop stops at the
                // first match.
                tabView[0] = Views.hasText(strip.getChildAt(i), tab) ? strip.getChildAt(i) : null;
            }
            return tabView[0] != null;
        }));
        Views.click(tabView[0]);
        View decor = home.getWindow().getDecorView();
        View[] found = new View[1];
        assertTrue("the " + tab + " tab doesn't show it", await(() -> {
            idle();
            // A bitmap the size of the decor is made on each poll, so the decor must already have
            // a non-zero size.
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            for (T list : Views.findAll(decor, lists)) {
                // The first non-null result is kept; later lists are still visited but cannot
                // replace it.
                found[0] = found[0] == null ? find.apply(list) : found[0];
            }
            return found[0] != null;
        }));
        return found[0];
    }

    /**
     * The channel list that a guest's tap on this channel's row opens from the home's Technology
     * feed, its card of channels to follow; closed after the test.
     */
    public ContentListActivity channelCardList(String name) throws Exception {
        // Robolectric binds no service by itself, so the audio player is bound before the home
        // opens.
        bindAudioPlayer();
        // The guest sign-in also resets the user data and the channel manager that earlier tests
        // left.
        guestSignIn();
        NavibarHomeActivity home = open(NavibarHomeActivity.class, null);
        return openFrom(channelRow(home, name), ContentListActivity.class);
    }

    /** This channel's row on the card of channels to follow of the home's Technology feed. */
    public static View channelRow(NavibarHomeActivity home, String name) throws Exception {
        return inTab(home, "Technology", "c_tech", rows -> {
            // Each adapter position is turned into its row with Views.row and searched for a
            // channel view.
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                CardSearchChannelView channel = Views.find(Views.row(rows, i), CardSearchChannelView.class);
                if (channel != null && Views.hasText(channel, name)) {
                    // The channel view itself is returned rather than its whole row, so a tap
                    // reaches the channel's handler.
                    return channel;
                }
            }
            return null;
        });
    }

    /** The first view of this class on the rows, laid out on a screen tall enough for all of them. */
    public static <T extends View> T card(ListView rows, Class<T> kind) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(12000, View.MeasureSpec.EXACTLY));
        // 12000 px exactly, measured and laid out by hand, gives the list room to create a child
        // for every row before the search.
        rows.layout(0, 0, 480, 12000);
        return Views.find(rows, kind);
    }
}
