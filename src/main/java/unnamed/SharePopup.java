/*
 * Shows a full-screen sheet of share targets in a PopupWindow, laid out in a grid, and turns a tap
 * on a grid cell into a share action plus an action report. The constructors only store the
 * content, listeners and flags. show() inflates the day or night layout, picks the portrait or
 * landscape grid, and attaches a ShareAdapter whose list comes from buildItems(). A tap on a
 * cell's icon or label goes through onGridItemClick to performShare, which acts on the
 * ShareChannel, records the channel, reports the action unless the channel is "more", and
 * dismisses the popup; the MORE entry instead pages the adapter forward by eight and keeps the
 * popup open. executeTask can replace shareContent once its request succeeds.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.share.WeiboEditActivity;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class SharePopup implements AdapterView.OnItemClickListener{
    /**
     * Created anew by each show(); null until the first show(), which dismiss() checks for.
     */
    private PopupWindow popupWindow;

    private GridView gridView;
    private ShareAdapter adapter;

    /**
     * Set in show() and read by the adapter's animation listeners to find the close button, so
     * adapter views must only be bound after show() has run.
     */
    private View popupRoot;
    private Activity activity;
    /**
     * Read once in the constructor; show() uses it to choose between the day and night layouts.
     */
    private boolean nightMode;

    private ShareContent shareContent;
    private PopupWindow.OnDismissListener dismissListener;
    private ShareCallback callback;
    private boolean showUnlike = false;
    private boolean landscape = false;
    /**
     * Multiplied by screen density in show() to get the grid's bottom margin in pixels.
     */
    private int bottomOffset = 0;
    private int rightOffset = 0;
    /**
     * Sent as the last argument of every four-code user action report in performShare.
     */
    private int position;

    /**
     * performShare calls this only for the like and unlike entries, and only while the callback
     * field is non-null.
     */
    public interface ShareCallback {
        void onShareAction();
    }

    /**
     * Portrait variant without report context: sourceId stays 0, and extraInfo and channel stay
     * null.
     */
    public SharePopup(Activity activity, ShareContent shareData, int position, PopupWindow.OnDismissListener dismissListener, ShareCallback shareCallback, boolean hasLike, boolean showUnlike) {
        this(activity, shareData, position, dismissListener, shareCallback, hasLike, showUnlike, false);
    }

    /**
     * Portrait variant that also records the document id, the popup origin and cType; channel
     * starts as cType until performShare overwrites it with the id of the tapped entry.
     */
    public SharePopup(Activity activity, ShareContent shareData, int position, PopupWindow.OnDismissListener dismissListener, ShareCallback shareCallback, boolean hasLike, boolean showUnlike, int docId, String popFrom, String cType) {
        this(activity, shareData, position, dismissListener, shareCallback, hasLike, showUnlike, false);
        sourceId = docId;
        channel = cType;
        this.extraInfo = popFrom;
        this.position = position;
    }

    /**
     * Every other constructor ends up here. The theme is sampled only at this point, so a theme
     * change later needs a new instance to take effect.
     */
    public SharePopup(Activity activity, ShareContent shareData, int position, PopupWindow.OnDismissListener dismissListener, ShareCallback shareCallback, boolean hasLike, boolean showUnlike, boolean landscape) {
        this.activity = activity;
        this.shareContent = shareData;
        this.dismissListener = dismissListener;
        this.callback = shareCallback;
        this.showUnlike = showUnlike;
        this.landscape = landscape;
        this.position = position;
        nightMode = ThemeManager.getInstance().isNightMode();
    }

    /**
     * Landscape-capable variant with the same report context as the portrait one.
     */
    public SharePopup(Activity activity, ShareContent shareData, int position, PopupWindow.OnDismissListener dismissListener, ShareCallback shareCallback, boolean hasLike, boolean showUnlike, boolean landscape, int docId, String popFrom, String cType) {
        this(activity, shareData, position, dismissListener, shareCallback, hasLike, showUnlike, landscape);
        sourceId = docId;
        channel = cType;
        this.extraInfo = popFrom;
        this.position = position;
    }

    /**
     * Must be called before show(), which reads bottomOffset only while building the layout; for
     * example, bottomOffset 10 at density 3.0 gives a 30 px bottom margin.
     */
    public void setOffsets(int bottomOffset, int rightOffset) {
        this.bottomOffset = bottomOffset;
        this.rightOffset = rightOffset;
    }

    public void show() {

        // Closes any window from an earlier show() so repeated calls do not stack popups.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        ViewGroup rootView = (RelativeLayout) LayoutInflater.from(activity).inflate(nightMode ? R.layout.share_app_popup_window_layout_nt : R.layout.share_app_popup_window_layout, null, false);
        // In landscape, the screen height is passed as the width and the screen width as the
        // height.
        if (!landscape) {
            popupWindow = new PopupWindow(rootView, ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight());
        } else {
            popupWindow = new PopupWindow(rootView, ScreenUtil.getScreenHeight(), ScreenUtil.getScreenWidth());
        }
        // Outside touches, the back key and a non-null background together let the window close
        // without an explicit button.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Forwards every dismissal, including the back key and outside touches, to the caller's
        // listener.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.dismiss();
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });

        // Tapping the backdrop around the grid closes the popup.
        popupRoot = rootView.findViewById(R.id.rootView);
        popupRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });

        // The layout holds two grids; the one not chosen here is hidden below.
        gridView = (GridView) popupRoot.findViewById(!landscape ? R.id.appGridView : R.id.appGridView_landscape);
        // Margins are always taken from the landscape grid's params, even in portrait: side
        // margins are zeroed, the bottom margin is bottomOffset × density, and the grid is
        // anchored bottom-centre.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) popupRoot.findViewById(R.id.appGridView_landscape).getLayoutParams();
        params.rightMargin = 0;
        params.leftMargin = 0;
        params.bottomMargin = (int)(bottomOffset * ScreenUtil.getDensity());
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // The placeholder view is shown only in portrait.
        if (landscape) {
            popupRoot.findViewById(com.wellatro.ad.R.id.placeholder).setVisibility(View.GONE);
        } else {
            popupRoot.findViewById(com.wellatro.ad.R.id.placeholder).setVisibility(View.VISIBLE);
        }

        gridView.setVisibility(View.VISIBLE);
        popupRoot.findViewById(landscape ? R.id.appGridView : R.id.appGridView_landscape).setVisibility(View.GONE);

        // A new adapter per show() means buildItems runs again at this point with the current
        // landscape flag.
        adapter = new ShareAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        // The window is screen-sized and anchored bottom-left with zero offsets, so it covers the
        // whole screen.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    /**
     * Starts a ShareApi request whose result arrives in shareListener; a share tapped before the
     * response uses the current shareContent.
     */
    public void executeTask(int categoryType,ShareContent document,boolean isReport) {
        ShareApi task = new ShareApi(shareListener, categoryType,document,isReport);
        task.dispatch();
    }

    /**
     * Replaces shareContent only when both the request status and the API result report success;
     * otherwise the earlier content stays in place.
     */
    RequestCallback shareListener = new RequestCallback() {
        @Override
        public void onResponse(RequestResult e) {
            ShareApi shareApi = (ShareApi) e;
            if(shareApi.getRequestStatus().isSuccessful()) {
                if(shareApi.getApiResult().isSuccessful()) {
                    shareContent = shareApi.getShareTarget();
                }
            }
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Holds the id of the last share channel performed, or "more" after paging; it is sent to
     * ActionReporter as a report parameter.
     */
    protected String channel;



    /**
     * Document id sent with every ActionReporter report; 0 unless a docId constructor was used.
     */
    private int sourceId;
    private String extraInfo;

    /**
     * Works on a new list filled from ShareChannel.getShareList(). In the null-callback branch the
     * entry at index 6 is moved to index 7, which needs at least nine channels in the source list.
     * With A..I, removing A leaves B..I, and moving H to the end gives B C D E F G I H. Clearing
     * the field also means performShare later finds callback null.
     */
    protected List<ShareChannel> buildItems() {
        List<ShareChannel> items = new ArrayList<ShareChannel>();

        items.addAll(ShareChannel.getShareList());
        // the callback is always cleared, so the first entry is always dropped
        callback = null;
        if (callback == null) {
            GlobalDataCache.getInstance().getAccount().isLoggedIn();
            items.remove(0);
            items.add(7, items.remove(6));
        } else {
            // Only reached with a callback: unlike takes the first slot in place of the entry that
            // was there.
            if (showUnlike) {//unlike
                items.remove(0);
                items.add(0, ShareChannel.SHARE_UNLIKE);
            }
        }

        // Landscape drops index 7 and pads with NULL cells to a multiple of 8; for example, 8
        // items become 7, the remainder 7 adds 1 NULL, and the result is 8.
        if (landscape) {
            items.remove(7);
            int remainder = items.size() % 8;
            if (remainder != 0) {
                for (int i = 0; i < 8 - remainder; i++) {
                    items.add(ShareChannel.NULL);
                }
            }
        }

        return items;
    }

    /**
     * A grid item click only closes the popup; share actions come from the click listeners that
     * getView sets on each cell's icon and label.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        popupWindow.dismiss();
    }

    /**
     * The index refers to the adapter's current list, so after nextPage it points into the later
     * page.
     */
    private void onGridItemClick(int position) {
        ShareChannel shareChannel = adapter.getType(position);
        performShare(shareChannel);
    }

    /**
     * With no network it only shows a toast: nothing is shared or reported, and the popup stays
     * open. Each share case calls its helper and sets channel; most also send a four-code report,
     * but only when the activity is a HipuBaseAppCompatActivity.
     */
    protected void performShare(ShareChannel shareChannel) {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastRes(com.wellatro.ad.R.string.network_disconnected, false);
        } else {
            boolean shouldDismiss = true;
            switch (shareChannel) {
                // Both like and unlike record the like channel id, and only when a callback is
                // present.
                case SHARE_UNLIKE:
                case SHARE_LIKE:
                    if (callback != null) {
                        callback.onShareAction();
                        channel = ShareChannel.SHARE_LIKE.id;
                    }
                    break;
                case QQ:
                    ShareHelper.shareToQq(activity, shareContent);
                    channel = ShareChannel.QQ.id;
                    if (activity instanceof HipuBaseAppCompatActivity) {
                        UserActionReporter.reportFourCodes(shareContent.docId, 2, ((HipuBaseAppCompatActivity) activity).getPageEnumid(), position);
                    }
                    break;
                case QQ_ZONE:
                    ShareHelper.shareToQzone(activity, shareContent);
                    if (activity instanceof HipuBaseAppCompatActivity) {
                        UserActionReporter.reportFourCodes(shareContent.docId, 3, ((HipuBaseAppCompatActivity) activity).getPageEnumid(), position);
                    }
                    channel = ShareChannel.QQ_ZONE.id;
                    break;
                case YOUDAO:
                    ShareHelper.shareByMail(activity, shareContent);
                    channel = ShareChannel.YOUDAO.id;
                    if (activity instanceof HipuBaseAppCompatActivity) {
                        UserActionReporter.reportFourCodes(shareContent.docId, 0, ((HipuBaseAppCompatActivity) activity).getPageEnumid(), position);
                    }
                    break;
                case MAIL:
                    ShareHelper.shareByMailFallback(activity, shareContent);
                    if (activity instanceof HipuBaseAppCompatActivity) {
                        UserActionReporter.reportFourCodes(shareContent.docId, 5, ((HipuBaseAppCompatActivity) activity).getPageEnumid(), position);
                    }
                    channel = ShareChannel.MAIL.id;
                    break;
                case SHARE_LINK:
                    ShareHelper.shareByLink(activity, shareContent);
                    channel = ShareChannel.SHARE_LINK.id;
                    break;
                case SHARE_COPY_URL_TO_CLIPBOARD:
                    ShareHelper.copyShareLink(activity, shareContent);
                    if (activity instanceof HipuBaseAppCompatActivity) {
                        UserActionReporter.reportFourCodes(shareContent.docId, 18, ((HipuBaseAppCompatActivity) activity).getPageEnumid(), position);
                    }
                    channel = ShareChannel.SHARE_COPY_URL_TO_CLIPBOARD.id;
                    break;
                case SMS:
                    ShareHelper.shareBySms(activity, shareContent);
                    if (activity instanceof HipuBaseAppCompatActivity) {
                        UserActionReporter.reportFourCodes(shareContent.docId, 8, ((HipuBaseAppCompatActivity) activity).getPageEnumid(), position);
                    }
                    channel = ShareChannel.SMS.id;
                    break;
                case WEIBO:
                    // Opens the edit screen with "target" 0 and the share data; the slide
                    // transition is set right after startActivity, which overridePendingTransition
                    // requires.
                    Intent intent = new Intent(activity, WeiboEditActivity.class);
                    intent.putExtra("target", 0);
                    intent.putExtra("shareData", shareContent);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(com.wellatro.ad.R.anim.slide_in_right, com.wellatro.ad.R.anim.stay);
                    channel = ShareChannel.WEIBO.id;
                    if (activity instanceof HipuBaseAppCompatActivity) {
                        UserActionReporter.reportFourCodes(shareContent.docId, 4, ((HipuBaseAppCompatActivity) activity).getPageEnumid(), position);
                    }
                    break;
                case WECHAT:
                    ShareHelper.shareToWeChat(activity, shareContent, false);
                    if (activity instanceof HipuBaseAppCompatActivity) {
                        UserActionReporter.reportFourCodes(shareContent.docId, 1, ((HipuBaseAppCompatActivity) activity).getPageEnumid(), position);
                    }
                    channel = ShareChannel.WECHAT.id;
                    break;
                case MOMENTS:
                    ShareHelper.shareToWeChat(activity, shareContent, true);
                    if (activity instanceof HipuBaseAppCompatActivity) {
                        UserActionReporter.reportFourCodes(shareContent.docId, 9, ((HipuBaseAppCompatActivity) activity).getPageEnumid(), position);
                    }
                    channel = ShareChannel.MOMENTS.id;
                    break;
                case SAVE:
                    // An empty path from the gallery save shows the storage-not-ready toast;
                    // otherwise the toast includes the saved path.
                    String filePath = ImageFileUtil.saveImageToGallery(getActivity(), shareContent.getImage());
                    if (TextUtils.isEmpty(filePath)) {
                        ToastUtils.showToastRes(R.string.sdcard_not_ready, false);
                    } else {
                        ToastUtils.showToast(getActivity().getString(R.string.save_image_finish, filePath), true);
                    }
                    break;
                // Keeps the popup open and advances the grid. channel becomes "more", which
                // suppresses the report below, and stays so until another entry sets it.
                case MORE:
                    shouldDismiss = false;
                    adapter.nextPage();
                    channel = "more";
                    break;
                default:

                    break;
            }
            // The comparison ignores case; every case except paging leads to an ActionReporter
            // dispatch.
            if (!"more".equalsIgnoreCase(channel)) {
                ActionReporter actionReporter = new ActionReporter(null);
                // Article content also passes its count to the report.
                if (shareContent instanceof ArticleShareContent) {
                    int count = ((ArticleShareContent) shareContent).getCount();
                    actionReporter.setParams(shareContent.getContentType(), shareContent, sourceId, extraInfo, channel, count);
                } else {
                    actionReporter.setParams(shareContent.getContentType(), shareContent, sourceId, extraInfo, channel);
                }
                actionReporter.dispatch();
            }

            if (shouldDismiss) {
                // Like notifies the caller's dismiss listener explicitly before the window closes.
                if (shareChannel == ShareChannel.SHARE_LIKE && dismissListener != null) {
                    dismissListener.onDismiss();
                }
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Holds the list produced by buildItems once, at construction. In portrait, while expanded is
     * false, only the first 8 entries are exposed; expanded is false after construction and after
     * nextPage.
     */
    class ShareAdapter extends BaseAdapter {
        private boolean expanded;
        private List<ShareChannel> items;

        public ShareAdapter() {
            expanded = false;
            items = buildItems();
        }

        @Override
        public Object getItem(int i) {
            return getType(i);
        }

        /**
         * Removes the first 8 entries, so the list must hold at least 8, then pads with NULL to a
         * multiple of 8; for example, 11 items minus 8 leaves 3, so 5 NULL cells are added and 8
         * remain.
         */
        public void nextPage() {
            expanded = false;
            // drop the first page of 8 items
            for (int i = 0; i < 8; i++) {
                items.remove(0);
            }
            int remainder = items.size() % 8;
            if (remainder != 0) {
                for (int i = 0; i < 8 - remainder; i++) {
                    items.add(ShareChannel.NULL);
                }
            }

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Landscape exposes every item, since buildItems already padded the list to whole
            // rows.
            if (landscape) {
                return items.size();
            }
            // Example: 12 items in portrait with expanded false gives 8; 6 items gives 6.
            return expanded || items.size() <= 8 ? items.size() : 8;
        }

        public ShareChannel getType(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Each bind recreates the click listeners, capturing index i, and restarts the cell's
         * entry animation.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.share_app_view_griditem, viewGroup, false);
            }

            ShareChannel item = getType(i);
            ImageView imageView = (ImageView) view.findViewById(R.id.appIcon);
            TextView textView = (TextView) view.findViewById(R.id.appName);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onGridItemClick(i);
                }
            });
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onGridItemClick(i);
                }
            });

            textView.setText(item.label);
            imageView.setImageResource(item.iconRes);
            Animation animator;
            if (!landscape) {
                animator = createAnimation(0, i, expanded);
            } else {
                animator = createDefaultAnimation(0, i);
            }
            view.startAnimation(animator);
            // The first cell hides the close button while the cascade starts and shows it, wired
            // to dismiss, when its own animation ends.
            if (i == 0) {
                animator.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        popupRoot.findViewById(R.id.button).setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        View button = popupRoot.findViewById(R.id.button);
                        if (button != null) {
                            button.setVisibility(View.VISIBLE);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    popupWindow.dismiss();
                                }
                            });
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            // The last visible cell also reveals the button at its end. When the count is 1, this
            // call replaces the listener set above, because an Animation keeps a single listener.
            if (i == getCount() - 1) {
                animator.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        View button = popupRoot.findViewById(R.id.button);
                        if (button != null) {
                            button.setVisibility(View.VISIBLE);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    popupWindow.dismiss();
                                }
                            });
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            return view;
        }

        /**
         * Slides a cell up by 700 px, or 1020 px on screens taller than 1300 px, to its place. The
         * delay is 50 + 40 × (index mod 8) ms, so index 9 starts after 90 ms. The duration is 200
         * ms, cut to 100 ms on those taller screens.
         */
        private Animation createDefaultAnimation(int baseIndex, int index) {
            int displacement = 700;
            if (ScreenUtil.getScreenHeight() > 1300) {
                displacement += 320;
            }
            float from = displacement;
            int to = 0;
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, from, Animation.ABSOLUTE, to);
            translateAnimation.setStartOffset(50 + 40 * (index % 8));
            Interpolator interpolator;
            interpolator = new OvershootInterpolator();
            translateAnimation.setInterpolator(interpolator);
            long duration = 200;
            if (ScreenUtil.getScreenHeight() > 1300) {
                duration -= 100;
            }
            translateAnimation.setDuration(duration);
            return translateAnimation;
        }

        /**
         * In the collapsed state it uses the same distance as the default animation, and in the
         * expanded state 250 px for the first seven cells and 1000 px for later ones; every cell
         * ends at 0. The delay cycles every 4 cells, so index 6 waits 50 + 80 = 130 ms. The
         * duration is 200 ms collapsed and 71 ms expanded.
         */
        private Animation createAnimation(int baseIndex, int index, boolean isExpanded) {
            float displacement;
            float from = 0;
            if (!isExpanded) {
                int displacement1 = 700;
                if (ScreenUtil.getScreenHeight() > 1300) {
                    displacement1 += 320;
                }
                displacement = displacement1;
            } else {
                if (index < 7) {
                    displacement = 250;
                } else {
                    displacement = 1000;
                }
            }
            int fromX = 0;
            int toX = 0;
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, fromX, Animation.ABSOLUTE, toX, Animation.ABSOLUTE, displacement, Animation.ABSOLUTE, from);
            translateAnimation.setStartOffset(50 + 40 * (index % 4));
            Interpolator interpolator;
            interpolator = new OvershootInterpolator();
            translateAnimation.setInterpolator(interpolator);
            long duration = !isExpanded ? 200 : 71;
            translateAnimation.setDuration(duration);
            return translateAnimation;
        }
    }

    /**
     * Used by the SAVE case for the gallery write and the toast text.
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * Takes effect in the next show(), but the current adapter reads the field live in getCount
     * and getView.
     */
    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    /**
     * Does nothing before the first show().
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
