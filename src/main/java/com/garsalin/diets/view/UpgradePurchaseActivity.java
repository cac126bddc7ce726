/*
 * Shows a dialog over a dimmed background that offers premium content, with upgrade and cancel
 * buttons. Sizing depends on orientation. meassureScreen runs before the layout is set, and
 * adjustScreenSize runs after setMainLayout has received the root layout; both get a landscape
 * flag. Upgrade records a tracking event, calls upgradeProVersion and closes the dialog, while
 * cancel only closes it.
 */
package com.garsalin.diets.view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class UpgradePurchaseActivity extends BaseCustomDialogActivity {

    private static final String TAG = "UpgradePurchaseActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dims the activity beneath this dialog window.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            meassureScreen(true);
        } else {
            meassureScreen(false);
        }
        Log.d(TAG, "onCreate");
        hideApplicationTitle();
        setContentView(R.layout.purchase_dialog_view);
        TextView textTitle = (TextView) findViewById(R.id.title);
        textTitle.setText(getString(R.string.premium_content));
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        setMainLayout(mainLayout);
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adjustScreenSize(true);
        } else {
            adjustScreenSize(false);
        }
        Button upgradeBtn = (Button) findViewById(R.id.btn_ok);
        Button cancelBtn = (Button) findViewById(R.id.btn_cancel);
        upgradeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BaseActivity.startGATracker(UpgradePurchaseActivity.this);
                BaseActivity.trackActionSelected("Upgrade", "click", "popup", 0);
                upgradeProVersion();
                // The dialog closes right after upgradeProVersion returns.
                finish();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
