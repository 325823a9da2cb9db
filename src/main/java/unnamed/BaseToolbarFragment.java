/*
 * Builds a fragment's root view from a shared base layout, putting a subclass content layout into
 * a content container and a subclass-supplied toolbar layout into a toolbar container. Subclasses
 * steer the setup through overridable hooks: the toolbar layout id, which must be overridden,
 * whether status-bar handling runs, and which icon mode applies in night and day mode. When that
 * handling is on, the toolbar is extended under a translucent status bar. Then either an icon
 * colour mode is applied through StatusBarUtil or a fake status bar view is added. An optional
 * listener is told once the activity is created, and detaching clears the child fragment manager
 * through reflection.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.wellatro.common.R;

import java.lang.reflect.Field;

public class BaseToolbarFragment extends BaseFragment {
    protected String tag = "undefined";

    private LinearLayout baseLayout;
    private FrameLayout toolbarContainer;
    private FrameLayout contentContainer;


    private InitListener listener;

    /**
     * Must run before any toolbar work, because initToolbar looks up its container inside
     * baseLayout. The content layout is attached to its container while it is inflated, and the
     * filled base layout is returned.
     */
    protected View createView(LayoutInflater inflater, ViewGroup container, int contentViewId) {
        baseLayout = (LinearLayout) inflater.inflate(R.layout.base_activity_layout, container, false);
        contentContainer = (FrameLayout) baseLayout.findViewById(R.id.base_content_container);
        inflater.inflate(contentViewId, contentContainer, true);
        initToolbar(inflater);
        return baseLayout;
    }

    /**
     * The toolbar layout is inflated whether or not useToolbar() is true; only the status-bar
     * handling depends on it. Where dark icons are supported, the icon mode follows the current
     * night-mode flag; otherwise a fake status bar may be added instead.
     */
    private void initToolbar(LayoutInflater inflater) {
        toolbarContainer = (FrameLayout) baseLayout.findViewById(R.id.base_toolbar_container);
        int customToolbarLayoutId = getCustomToolbarLayoutId();
        // The default hook returns -1, so any subclass that builds its view through createView
        // must override getCustomToolbarLayoutId or this throws.
        if (customToolbarLayoutId == -1) {
            throw new NullPointerException("customToolbarLayoutId should not be null");
        }
        inflater.inflate(customToolbarLayoutId, toolbarContainer, true);
        if (useToolbar()) {
            if (StatusBarUtil.isTranslucentSupported()) {
                adjustToolbarPadding();
            }
            if(StatusBarUtil.supportsDarkStatusBar()) {
                applyStatusBarMode(ThemeManager.getInstance().isNightMode());
            } else {
                if (shouldApplyStatusBarPadding()) {
                    StatusBarUtil.addFakeStatusBar(toolbarContainer);
                }
            }

        }
    }

    /**
     * Only the first child of the toolbar container is adjusted. A fixed positive height grows by
     * the status bar height, e.g. 144 px with a 75 px status bar becomes 219 px. Wrap, match or
     * zero heights get top padding instead, which also resets left, right and bottom padding to 0.
     */
    private void adjustToolbarPadding() {
        int statusBarHeight = StatusBarUtil.getStatusBarHeight();
        View toolbar = toolbarContainer.getChildAt(0);
        if (toolbar != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
            if (params.height > 0) {
                params.height += statusBarHeight;
                toolbar.setLayoutParams(params);
            } else {
                toolbar.setPadding(0, statusBarHeight, 0, 0);
            }
        }
    }

    /**
     * 是否使用toolbar
     *
     * @return 是否使用toolbar
     */
    protected boolean useToolbar() {
        return false;
    }

    /**
     * 自定义toolbar布局
     *
     * @return 布局id
     */
    protected int getCustomToolbarLayoutId() {
        return -1;
    }

    /**
     * 是否需要应用fake statusBar
     *
     * @return 是否需要应用fake statusBar
     */
    protected boolean shouldApplyStatusBarPadding() {
        return true;
    }

    /**
     * Consulted by applyStatusBarMode only when night mode is off; true selects
     * setStatusBarDarkMode there and false the light mode.
     */
    protected boolean shouldUseLightStatusBarOnExit() {
        return true;
    }

    /**
     * Consulted by applyStatusBarMode only when night mode is on; true selects
     * setStatusBarLightMode there and false the dark mode.
     */
    protected boolean shouldUseLightStatusBarOnEnter() {
        return true;
    }

    protected void onBack(View view) {
    }

    public void setInitListener(InitListener initListener) {
        this.listener = initListener;
    }

    /**
     * The listener runs after the superclass call, so it sees a fragment whose activity is
     * created; a listener set after this point is not called for it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (listener != null) {
            listener.onReady(this);
        }
    }

    /**
     * Clears the private child fragment manager of Fragment via reflection.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // The field is looked up by its private name in the support Fragment class; if it is
            // absent or inaccessible, the failure is rethrown unchecked and detaching throws.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    protected boolean needsStatusBarPadding() {
        return true;
    }

    /**
     * @param isNightMode 是否是夕间模式
     */
    protected void applyStatusBarMode(boolean isNightMode) {
        // With the default hooks, night mode gets the light status bar mode and day mode the dark
        // mode, the same pairing StatusBarUtil.adjustStatusBar uses; a null getActivity() is
        // ignored by those setters.
        if (isNightMode) {
            if (shouldUseLightStatusBarOnEnter()) {
                StatusBarUtil.setStatusBarLightMode(getActivity());
            } else {
                StatusBarUtil.setStatusBarDarkMode(getActivity());
            }
        } else {
            if (shouldUseLightStatusBarOnExit()) {
                StatusBarUtil.setStatusBarDarkMode(getActivity());
            } else {
                StatusBarUtil.setStatusBarLightMode(getActivity());
            }
        }

    }

    /**
     * Generic over the fragment type so a listener can receive its concrete subclass;
     * onActivityCreated passes this through a raw reference.
     */
    public interface InitListener<T extends BaseToolbarFragment> {
        void onReady(T fragment);
    }
}
