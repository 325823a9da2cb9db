package com.wellatro.nightmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.nightmode.base.NightAppCompatActivity;
import com.wellatro.nightmode.widget.YdLinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.NightModeManager;
import unnamed.ThemeManager;
import unnamed.ThemeUtils;

@RunWith(RobolectricTestRunner.class)
public class NightModeTest {

    /** A screen on the app's day/night themes showing a themed settings row. */
    public static class ThemedActivity extends NightAppCompatActivity {
        @Override
        public int getThemeResId(boolean isNight) {
            return isNight ? R.style.theme_night : R.style.theme_day;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.setting_check_item);
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ThemeUtils.init(app);
        NightModeManager.getInstance().setNightMode(false);
    }

    @After
    public void backToDay() {
        NightModeManager.getInstance().setNightMode(false);
    }

    private static int background(android.view.View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void aSwitchRethemesTheOpenScreenAndIsKept() {
        ThemedActivity screen = Robolectric.buildActivity(ThemedActivity.class).setup().get();
        android.view.ViewGroup content = screen.findViewById(android.R.id.content);
        YdLinearLayout row = (YdLinearLayout) content.getChildAt(0);
        TextView text = screen.findViewById(R.id.text1);
        assertEquals(app.getResources().getColor(R.color.list_item_bg), background(row));

        assertTrue(ThemeUtils.switchNightMode());

        assertTrue(ThemeManager.getInstance().isNightMode());
        assertEquals(app.getResources().getColor(R.color.list_item_bg_nt), background(row));
        assertEquals(app.getResources().getColor(R.color.list_item_text_nt), text.getCurrentTextColor());
        assertNotNull(content.findViewWithTag("nightmode_cover"));
        // kept in preferences
        NightModeManager.getInstance().refresh();
        assertTrue(NightModeManager.getInstance().isNightMode());

        assertTrue(ThemeUtils.switchNightMode());
        assertEquals(app.getResources().getColor(R.color.list_item_bg), background(row));
        assertNull(content.findViewWithTag("nightmode_cover"));
    }

    @Test
    public void aStableBackgroundKeepsWhatCodeSet() {
        YdLinearLayout row = (YdLinearLayout) LayoutInflater.from(new ContextThemeWrapper(app, R.style.theme_day))
                .inflate(R.layout.setting_check_item, null);
        Resources.Theme night = app.getResources().newTheme();
        night.applyStyle(R.style.theme_night, true);
        row.setBackgroundColor(0xFF123456);

        row.markStable(1L);
        ThemeUtils.applyTheme(row, night, false);
        assertEquals(0xFF123456, background(row));

        row.clearStable(1L);
        ThemeUtils.applyTheme(row, night, false);
        assertEquals(app.getResources().getColor(R.color.list_item_bg_nt), background(row));
    }

    @Test
    public void settingTheSameModeAgainChangesNothing() {
        assertFalse(NightModeManager.getInstance().setNightMode(false));
    }
}
