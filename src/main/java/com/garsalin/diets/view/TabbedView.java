/*
 * Hosts the app's four main screens as tabs, each tab running its own activity, and opens on the
 * tab index passed in the "TAB" extra. onCreate builds the tabs, sets their indicator heights,
 * registers a change listener and selects the starting tab. setTabColor then restyles every
 * indicator so that only the current one looks selected. The listener reruns that styling on each
 * switch, so the highlight follows the selection. The starting index is also written to
 * BaseActivity.CURRENT_TAB, a static field shared with other screens.
 */
package com.garsalin.diets.view;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.garsalin.common.util.Logcat;

public class TabbedView extends TabActivity {

    public static String TAG = "TabbedView";

    /**
     * Index of the tab to show first, read from the launching intent; it is 0 when the extra is
     * absent.
     */
    private int mTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.app_screen);
        mTab = getIntent().getIntExtra("TAB", 0);
        // update base activity static start view
        BaseActivity.CURRENT_TAB = mTab;
        float displayDensity = getResources().getDisplayMetrics().density;
        // 50dp converted for this screen; at density 1.5 this gives 75 pixels.
        int tabHeight = convertDpToPx(displayDensity, 50);
        TabHost tabHost = getTabHost();
        TabSpec dietListSpec = tabHost.newTabSpec("One").setIndicator("My Diet")
                .setContent(new Intent(this, DietListView.class));
        tabHost.addTab(dietListSpec);
        Log.d(TAG, "after my diet");
        TabSpec dietPredefinedList = tabHost.newTabSpec("Two").setIndicator("Diet Plans")
                .setContent(new Intent(this, DietPlansView.class));
        tabHost.addTab(dietPredefinedList);
        TabSpec chartSpec = tabHost.newTabSpec("Three").setIndicator("Graph")
                .setContent(new Intent(this, ChartManagerView.class));
        tabHost.addTab(chartSpec);
        TabSpec profileSpec = tabHost.newTabSpec("Fourth").setIndicator("Profile")
                .setContent(new Intent(this, ProfileView.class));
        tabHost.addTab(profileSpec);
        // These four lookups assume exactly the four tabs added above, so adding or removing a tab
        // needs a matching change here.
        tabHost.getTabWidget().getChildAt(0).getLayoutParams().height = tabHeight;
        tabHost.getTabWidget().getChildAt(1).getLayoutParams().height = tabHeight;
        tabHost.getTabWidget().getChildAt(2).getLayoutParams().height = tabHeight;
        tabHost.getTabWidget().getChildAt(3).getLayoutParams().height = tabHeight;
        // The listener is registered before setCurrentTab, so switching to a non-zero start tab
        // already triggers restyling.
        tabHost.setOnTabChangedListener(mTabListener);
        Log.d(TAG, "tab " + mTab);
        tabHost.setCurrentTab(mTab);
        // This call covers the case where selecting mTab raises no change event, such as when that
        // tab is already current.
        setTabColor(tabHost);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private OnTabChangeListener mTabListener = new OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            setTabColor(getTabHost());
        }
    };

    /**
     * CLEAR_TOP brings an existing main-menu activity in the task to the front and closes the
     * activities above it.
     */
    protected void showHome() {
        Intent i = new Intent(TabbedView.this, MainMenuActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * First resets every indicator to the unselected background, text color and layout, then
     * changes only the current tab's background, text color and shadow. The selected look
     * therefore depends on the reset loop running first.
     */
    private void setTabColor(TabHost tabhost) {
        float displayDensity = getResources().getDisplayMetrics().density;
        int padding = convertDpToPx(displayDensity, 10);
        for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
            tabhost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.dashboard_item_off);
            TextView tempView = (TextView) tabhost.getTabWidget().getChildAt(i)
                    .findViewById(android.R.id.title);
            tempView.setTextColor(getResources().getColorStateList(R.color.tab_text_unselected));
            // Top padding of 10dp, converted with the same density rule as the tab height.
            tempView.setPadding(0, padding, 0, 0);
            tempView.setTextSize(14);
            tempView.setTypeface(null, Typeface.BOLD);
            ViewGroup.LayoutParams params = tempView.getLayoutParams();

            if (params != null) {
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            tempView.setGravity(Gravity.CENTER);
            tempView.setShadowLayer(0, 0, 0, getResources().getColor(R.color.color_white));

            Logcat.Log(TAG, "tab color set");
        }
        tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundResource(R.drawable.tab_on);
        TextView tv = (TextView) tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab())
                .findViewById(android.R.id.title);
        tv.setTextColor(getResources().getColorStateList(R.color.tab_text_selected));
        tv.setShadowLayer(0.5f, 0.0f, -1.0f, getResources().getColor(R.color.shadow_color));
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: at density 1.33, 50dp is 66.5,
     * plus 0.5 is 67.0, which gives 67 rather than 66.
     */
    private int convertDpToPx(float displayDensity, int dp) {
        return (int) ((dp * displayDensity) + 0.5f);
    }

}
