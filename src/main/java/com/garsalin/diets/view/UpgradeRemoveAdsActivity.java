/*
 * Sells the remove-ads product through the in-app billing library and records ownership in a saved
 * PurchaseModel. The BillingProcessor created in onCreate reports back through the IBillingHandler
 * callbacks. Once it is initialized, it loads owned purchases, and if the screen was opened with
 * EXTRA_DATA set to true it starts the purchase itself. A new purchase, or a restored history that
 * contains the product, sets the ads flag, saves the model, shows a toast and notifies the
 * GlobalListener callbacks. onActivityResult passes purchase results to the processor, and
 * onDestroy releases it.
 */
package com.garsalin.diets.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.garsalin.common.util.Constants;
import com.garsalin.common.util.Logcat;
import com.garsalin.common.util.UsageTracker;
import com.garsalin.diets.controller.GlobalListener;
import com.belrino.model.PurchaseModel;

import java.util.List;

public class UpgradeRemoveAdsActivity extends BaseActivity implements BillingProcessor.IBillingHandler {

    private static final String TAG = "UpgradeRemoveAdsActivity";
    private BillingProcessor mBillingProcessor;
    private RelativeLayout mUpgradeBtn;
    private RelativeLayout mCancelBtn;
    /**
     * Set only in onBillingInitialized; the upgrade button starts a purchase whether or not this
     * flag is set.
     */
    private boolean isReadyToPurchase = false;
    /**
     * Read from the EXTRA_DATA extra and false when absent; when true, the purchase starts on its
     * own once billing is initialized.
     */
    private boolean requestPurchase;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.upgrade_remove_ads);
        // This activity is passed as the billing handler, so the callbacks below run on it.
        mBillingProcessor = new BillingProcessor(this, Constants.getApplicationKey(), this);
        mUpgradeBtn = (RelativeLayout) findViewById(R.id.upgrade_holder);
        mCancelBtn = (RelativeLayout) findViewById(R.id.cancel_holder);
        requestPurchase = getIntent().getBooleanExtra("EXTRA_DATA", false);
        if (requestPurchase && isReadyToPurchase) {

        }
        mUpgradeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBillingProcessor.purchase(UpgradeRemoveAdsActivity.this, "android.telsafen.diet.remove_ads");
            }
        });
        mCancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        updateOwnedItems();
        UsageTracker.getInstance(getApplication()).trackPageView("upgrade_remove_ads");
    }

    @Override
    public void onBillingInitialized() {
        Logcat.LogError(TAG, "onBillingInitialized");
        isReadyToPurchase = true;
        mBillingProcessor.loadOwnedPurchasesFromGoogle();
        restoreTrasactions();
        // The automatic purchase starts here, the point where the processor reports itself ready,
        // and not in onCreate.
        if (requestPurchase) {
            mBillingProcessor.purchase(this, "android.telsafen.diet.remove_ads");
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        Logcat.LogError(TAG, "onProductPurchased: " + productId);
        // The saved model is read, updated and written back, so any other fields it holds are
        // kept.
        PurchaseModel model = getSavedPurchaseModel(this);
        model.setHasPurchasedAds(true);
        savePurchaseModel(this, model);
        showToastMessage(getString(R.string.remove_ads_congrats), Toast.LENGTH_LONG);
        GlobalListener.getInstance().notifyCallbacksPremium();
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Log.e(TAG, "onBillingError: " + errorCode);
    }

    @Override
    public void onPurchaseHistoryRestored() {
        Log.i(TAG, "onPurchaseHistoryRestored");
        PurchaseModel model = getSavedPurchaseModel(this);
        // Skipped when the flag is already saved, so a restore does not repeat the toast or the
        // notification.
        if (!model.hasPurchasedAds()) {
            List<String> productsPurchased = mBillingProcessor.listOwnedProducts();
            for (String product : productsPurchased) {
                Log.i(TAG, "Purchased: " + product);
                // Product ids are compared ignoring case, and the loop stops at the first match so
                // the notification is sent only once.
                if (product.equalsIgnoreCase("android.telsafen.diet.remove_ads")) {
                    model.setHasPurchasedAds(true);
                    savePurchaseModel(this, model);
                    showToastMessage(getString(R.string.remove_ads_congrats), Toast.LENGTH_LONG);
                    GlobalListener.getInstance().notifyCallbacksPremium();
                    break;
                }
            }
        }
    }

    private void restoreTrasactions() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor sees the result first; only results it does not handle reach the
        // superclass.
        if (!mBillingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        Log.i(TAG, "onActivityResult:billing");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the billing service connection held by the processor.
        if (mBillingProcessor != null) {
            mBillingProcessor.release();
        }
    }

    private void updateOwnedItems() {
    }

}
