/*
 * Shows a paid audio album. It reads the album id and a cp number from the intent, requests the
 * album detail from the server, and binds the cover, title, price, pay description, star rating
 * and a three-tab pager. Buying requires login. It then creates an order for one unit of the album
 * and opens CashierActivity with the order number, total cost, album name and pay description.
 * Through EventBus, a successful PayResultEvent starts an order-status query that can mark the
 * album bought, and a login event resets the purchase flags and reloads. The purchased and buying
 * flags are shared by the button handlers, the request callbacks and these events.
 */
package com.wellatro.news.ui.payfm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.guide.NormalLoginActivity;
import com.wellatro.news.ui.movie.detail.DividerTabLayout;
import com.wellatro.nightmode.widget.YdTextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import unnamed.ResourceDetailRequest;
import unnamed.CreateOrderRequest;
import unnamed.OrderCallback;
import unnamed.QueryOrderStatusRequest;
import unnamed.GlobalDataCache;
import unnamed.ProgramInfo;
import unnamed.ResourceCount;
import unnamed.Order;
import unnamed.OrderSummary;
import unnamed.UserActionReporter;
import unnamed.RequestResult;
import unnamed.RequestCallback;
import unnamed.LoginPosition;
import unnamed.IntentCallback;
import unnamed.LoginSuccessEvent;
import unnamed.PayResultEvent;
import unnamed.ProgramPagerAdapter;
import unnamed.ToastUtils;
import unnamed.ThemeManager;

/**
 * Represents the detail-page of a pay-fm album.
 */
public class PayFmAlbumDetailActivity extends HipuBaseAppCompatActivity {
    private YdNetworkImageView banner;
    private TextView titleView; // 专辑名字
    private TextView priceView; // 专辑单价
    private TextView payDescView; // 付费说明
    private View starGroup; // 评星所在的layout
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;
    private YdTextView scoreView;
    private TextView buyButton; // 购买按钮
    private TextView playButton;
    private View playRow;
    private ViewPager viewPager;
    /**
     * Built with a tab count of 3, which is also given to the tab layout; it receives the album
     * info only after the detail loads.
     */
    private ProgramPagerAdapter pagerAdapter;
    private DividerTabLayout tabLayout;
    private String albumId;
    private String cpNumber;
    /**
     * Null until the first successful detail response. bindAlbumInfo, bindPagerAdapter,
     * updateStars and the create-order callback all read it.
     */
    private ProgramInfo albumInfo;
    /**
     * True while a create-order request is pending, so repeated taps on buy do not send a second
     * order.
     */
    private boolean buying;
    /**
     * Set from !userNeedBuy on each detail bind, or by an order whose state is "2". While true,
     * the buy button does nothing.
     */
    private boolean purchased;
    /**
     * The last created order, kept so that a later pay result can query its status by orderNo.
     */
    private Order order;
    /**
     * Formatted in bindAlbumInfo and passed to the cashier as its period text.
     */
    private String payDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy, so pay and login events arrive only while this
        // activity exists.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fm_album_detail);
        parseIntent(getIntent());
        initViews(savedInstanceState);
        loadAlbumDetail();
    }

    /**
     * A reused instance re-reads the ids; parseIntent also clears both purchase flags before the
     * reload.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseIntent(intent);
        loadAlbumDetail();
    }

    @Override
    public void onBack(View v) {
        onBackPressed();
    }

    private void loadAlbumDetail() {
        // Handles the reply in the callback. The header and pager are bound only when both the
        // HTTP and API status succeed and the detail is non-null; onCancel leaves the screen
        // unchanged.
        new ResourceDetailRequest(cpNumber, albumId, new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                ResourceDetailRequest detailRequest = (ResourceDetailRequest) result;
                if (detailRequest.getHttpStatus().isSuccessful() && detailRequest.getApiStatus().isSuccessful()) {
                    albumInfo = detailRequest.getResourceDetail();
                    if (albumInfo != null) {
                        bindAlbumInfo();
                        bindPagerAdapter();
                    }
                } else {
                    // The API message is preferred over the generic failure text.
                    String result_msg = detailRequest.getApiStatus().getMessage();
                    if (!TextUtils.isEmpty(result_msg)) {
                        ToastUtils.showToast(result_msg, false);
                    } else {
                        ToastUtils.showToastRes(R.string.payfm_albumdetail_api_failed, false);
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        }).dispatch();
    }

    private void parseIntent(Intent intent) {
        // Reset on every parse, so the next detail response alone decides the purchase state.
        buying = false;
        purchased = false;
        pageTag = getClass().getSimpleName();
        pageEnumId = 98;
        // Both extras are required, and launchActivity sets them; otherwise the user sees a toast
        // and the activity finishes.
        if (intent != null && intent.hasExtra("pay_audio_rid")
                && intent.hasExtra("pay_audio_cpnumber")) {
            albumId = intent.getStringExtra("pay_audio_rid");
            cpNumber = intent.getStringExtra("pay_audio_cpnumber");
        } else {
            ToastUtils.showToastRes(R.string.payfm_albumdetail_lack_of_info, false);
            finish();
        }
    }

    private void initViews(Bundle bundle) {
        setTitleText(getResources().getString(R.string.payfm_albumdetail_title));
        banner = (YdNetworkImageView) findViewById(R.id.img_header_fm_album_banner);
        titleView = (TextView) findViewById(R.id.txt_header_fm_album_title);
        priceView = (TextView) findViewById(R.id.txt_header_fm_album_price);
        payDescView = (TextView) findViewById(R.id.txt_header_fm_album_paydesc);
        starGroup = findViewById(R.id.ll_header_fm_album_star_group);
        star1 = (ImageView) findViewById(R.id.fm_star1);
        star2 = (ImageView) findViewById(R.id.fm_star2);
        star3 = (ImageView) findViewById(R.id.fm_star3);
        star4 = (ImageView) findViewById(R.id.fm_star4);
        star5 = (ImageView) findViewById(R.id.fm_star5);
        scoreView = (YdTextView) findViewById(R.id.fm_score);
        buyButton = (TextView) findViewById(R.id.txt_fm_album_buy);
        playButton = (TextView) findViewById(R.id.txt_fm_album_play);
        playRow = findViewById(R.id.rl_fm_album_play);
        viewPager = (ViewPager) findViewById(R.id.viewpager_fm_album_detail);
        pagerAdapter = new ProgramPagerAdapter(this, 3);
        tabLayout = (DividerTabLayout) findViewById(R.id.tablayout_detail_tabs);
        // The adapter has no album info yet, so the tabs come from its initial setup;
        // bindPagerAdapter attaches it to the pager later.
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabNum(3);
        tabLayout.setSelectedTabTextColor(0xff129aee);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        ViewCompat.setNestedScrollingEnabled(viewPager, true);

        playRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action 3170 is reported only for logged-in users; playback opens either way.
                if (!GlobalDataCache.getInstance().getAccount().isAnonymous()) {
                    new UserActionReporter.ActionSender(3170)
                            .setPage(pageEnumId)
                            .setDocId(albumId)
                            .send();
                }
                NewsActivity.launchActivityForPaidFM(PayFmAlbumDetailActivity.this, null, "ifeng_fm", albumId, 0);

            }
        });
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps after a purchase are ignored; showAlreadyBought also removes this listener.
                if (!purchased) {
                    onBuyClick();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recvPayResult(PayResultEvent payResultEvent) {
        // The success toast comes first. purchased changes only if the order-status query reports
        // state "2".
        if (payResultEvent.success) {
            ToastUtils.showToastRes(R.string.cashier_pay_success, true);
            // Without an order from this screen, for example when the cashier was opened
            // elsewhere, no status query runs.
            if (order != null) {
                new QueryOrderStatusRequest(order.orderNo, new OrderCallback<QueryOrderStatusRequest>() {
                    @Override
                    public void onSuccess(QueryOrderStatusRequest request, JSONObject result) {
                        OrderSummary qi = request.getOrderStatusInfo();
                        if (qi != null) {
                            // The cached order takes the returned state whatever its value.
                            order.state = qi.state;
                            // Only state "2" counts as bought here. The album is then reloaded so
                            // the server's userNeedBuy matches.
                            if ("2".equals(qi.state)) {
                                purchased = true;
                                showAlreadyBought();
                                loadAlbumDetail();
                            }
                        }
                    }

                    @Override
                    public void onFailure(QueryOrderStatusRequest request, int errorCode, String description) {

                    }
                }).dispatch();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recvLoginSuccess(LoginSuccessEvent loginSuccessEvent) {
        // 用户登录成功后，重新加载专辑信息
        buying = false;
        // Clearing both flags allows a new order and lets the reloaded detail decide whether the
        // album is owned.
        purchased = false;
        loadAlbumDetail();
    }

    /**
     * 绑定从服务器获取的数据，并在界面上显示。
     */
    private void bindAlbumInfo() {
        // Requests an image at the banner's size at bind time.
        banner.setCustomizedImageSize(banner.getWidth(), banner.getHeight());
        banner.setImageUrl(albumInfo.coverImageUrl, 5, false);
        titleView.setText(albumInfo.programName);

        // Displayed as received with 元 appended; no fen conversion is applied here.
        priceView.setText(albumInfo.price + "元");

        // expectResNum fills the placeholder in the pay description format string. The result is
        // also kept for the cashier.
        payDescription = String.format(getResources().getString(R.string.payfm_albumdetail_pay_desc), albumInfo.expectResNum);
        payDescView.setText(payDescription);

        updateStars();

        // userNeedBuy false means the album counts as owned, which switches the buy button to its
        // "bought" look.
        purchased = !albumInfo.userNeedBuy;
        if (purchased) {
            showAlreadyBought();
        } else {
            // 只有已登录用户才上报用户点击数据
            if (!GlobalDataCache.getInstance().getAccount().isAnonymous()) {
                // Action 3172 marks a logged-in user viewing an album that still needs buying.
                new UserActionReporter.ActionSender(3172)
                        .setPage(pageEnumId)
                        .setDocId(albumId)
                        .send();
            }
        }
    }

    /**
     * 绑定ViewPager，需要在ProgramInfo对象获取以后才有意义。
     */
    private void bindPagerAdapter() {
        // subInfo sets the program count only when present. The adapter is attached last, after it
        // holds the album info.
        pagerAdapter.setProgramInfo(albumInfo);
        if (albumInfo.subInfo != null) {
            pagerAdapter.setProgramCount(albumInfo.subInfo.size());
        }
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Called from bindAlbumInfo and after a state "2" order. It greys the buy button, removes its
     * listener and relabels the play button.
     */
    private void showAlreadyBought() {
        buyButton.setText(getResources().getString(R.string.payfm_albumdetail_alreadybought));
        buyButton.setBackgroundColor(0xff999999);
        buyButton.setOnClickListener(null);
        playButton.setText(getResources().getString(R.string.payfm_albumdetail_play));
    }

    private void onBuyClick() {
        // 第一步： 检查是否已经登录
        if (GlobalDataCache.getInstance().getAccount().isAnonymous()) {
            // 用户尚未登录，打开登录界面；
            NormalLoginActivity.launchActivityWithListener(PayFmAlbumDetailActivity.this,
                    new IntentCallback() {
                        @Override
                        public void onIntentReceived(Intent intent) {
                            // 登录成功后，重新打开当前页面；
                            PayFmAlbumDetailActivity.launchActivity(PayFmAlbumDetailActivity.this, cpNumber, albumId);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, 0, LoginPosition.FM_PRE_PAY);
            // Nothing more happens until login; after login this page is reopened, and the login
            // event also reloads it.
            return;
        }

        // Together with the reset in both callbacks, this keeps at most one create-order request
        // pending.
        if (!buying) {
            // Orders a quantity of 1 for this album id.
            ResourceCount rc = new ResourceCount(albumId, 1);
            List<ResourceCount> rcs = new ArrayList<>();
            rcs.add(rc);
            new CreateOrderRequest(rcs, new OrderCallback<CreateOrderRequest>() {
                @Override
                public void onSuccess(CreateOrderRequest request, JSONObject result) {
                    // The order feeds the cashier: its number, and totalCost as the price in fen,
                    // alongside the album name and pay description.
                    order = request.getOrderInfo();
                    if (order != null) {
                        Intent intent = new Intent(PayFmAlbumDetailActivity.this, CashierActivity.class);
                        intent.putExtra(CashierActivity.KEY_STRING_PROGRAMME, albumInfo.programName);
                        intent.putExtra(CashierActivity.KEY_STRING_ORDERNUM, order.orderNo);
                        intent.putExtra(CashierActivity.KEY_STRING_PRICE, order.totalCost);
                        intent.putExtra(CashierActivity.KEY_STRING_PERIOD, payDescription);
                        startActivity(intent);
                    }
                    // Cleared in both callbacks, so buy works again after success or failure.
                    buying = false;
                }

                @Override
                public void onFailure(CreateOrderRequest request, int errorCode, String description) {
                    buying = false;
                }
            }).dispatch();
            // Set right after dispatch and cleared by whichever callback runs.
            buying = true;
            // Action 3171 records the buy attempt; the login check above means the user is logged
            // in here.
            new UserActionReporter.ActionSender(3171)
                    .setPage(pageEnumId)
                    .setDocId(albumId)
                    .send();
        }
    }

    private void updateStars() {
        // ratingStar holds the rating in tenths; for example, 37 gives score 3 and dec 7, shown as
        // "3.7".
        final int score = albumInfo.ratingStar / 10;
        final int dec = albumInfo.ratingStar % 10;
        // Out-of-range ratings hide both the stars and the score text; for example, 60 gives score
        // 6.
        if (score > 5 || score < 0) {
            starGroup.setVisibility(View.GONE);
            scoreView.setVisibility(View.GONE);
            return;
        }

        // Catches negative ratings that leave score at 0; for example, -5 gives dec -5.
        if (dec < 0 || dec > 9) {
            starGroup.setVisibility(View.GONE);
            scoreView.setVisibility(View.GONE);
            return;
        }
        starGroup.setVisibility(View.VISIBLE);
        scoreView.setVisibility(View.VISIBLE);
        scoreView.setText(score + "." + dec);

        int i;
        // Fills stars 1 through score and leaves i at score + 1; for 37 it fills stars 1–3 and i
        // becomes 4.
        for (i = 1; i <= score; ++i) {
            ImageView stv = getStarView(i);
            if (stv != null) {
                stv.setImageResource(R.drawable.star_full);
            }
        }
        // With a score of 5, i is 6 and no half or empty stars are drawn.
        if (i <= 5) {
            // Any non-zero tenth gives a half star, so 31 and 39 look the same; for 37, star 4 is
            // half.
            if (dec != 0) {
                ImageView stv = getStarView(i);
                if (stv != null) {
                    if (ThemeManager.getInstance().isNightMode()) {
                        stv.setImageResource(R.drawable.star_half_nt);
                    } else {
                        stv.setImageResource(R.drawable.star_half);
                    }
                }
                ++i;
            }

            // The remaining stars are shown empty, with a night-mode variant; for 37 that is star
            // 5.
            for (; i <= 5; ++i) {
                ImageView stv = getStarView(i);
                if (stv != null) {
                    if (!ThemeManager.getInstance().isNightMode()) {
                        stv.setImageResource(R.drawable.star_empty);
                    } else {
                        stv.setImageResource(R.drawable.star_empty_nt);
                    }
                }
            }
        }
    }

    /**
     * Maps positions 1–5 to the star views and returns null for anything else; callers skip null.
     */
    private ImageView getStarView(int starId) {
        ImageView stv = null;
        switch (starId) {
            case 1:
                stv = star1;
                break;
            case 2:
                stv = star2;
                break;
            case 3:
                stv = star3;
                break;
            case 4:
                stv = star4;
                break;
            case 5:
                stv = star5;
                break;
        }
        return stv;
    }

    /**
     * Sets exactly the two extras that parseIntent requires.
     */
    public static void launchActivity(Activity from, String cpNumber, String albumId) {
        Intent intent = new Intent(from, PayFmAlbumDetailActivity.class);
        intent.putExtra("pay_audio_cpnumber", cpNumber);
        intent.putExtra("pay_audio_rid", albumId);
        from.startActivity(intent);
    }
}
