/*
 * Opens with a bundle parceled into the intent, hides the header and buttons of its layout that a
 * preview does not use, and shows the bundle's name and description. The get button starts the
 * OpenIabHelper purchase flow. Its listener builds the zip URL from the bought SKU and the screen
 * suffix, then starts DownloadBundleTask, which chains to the unzip. The screen is registered on
 * EventBus only while resumed, so an unzip that finishes while it is paused still reaches it
 * through the sticky event on the next resume.
 */
package com.talnenor.skullbackgrounds.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talnenor.skullbackgrounds.R;
import com.talnenor.skullbackgrounds.events.UnzipFinishedEvent;
import com.talnenor.skullbackgrounds.manager.RestManager;
import com.talnenor.skullbackgrounds.model.WallpapersBundle;
import com.talnenor.skullbackgrounds.tasks.DownloadBundleTask;

import de.greenrobot.event.EventBus;

import org.onepf.oms.OpenIabHelper;

/**
 * Shows the bundle parceled under "bundle" and sells it through OpenIAB, with the bundle's id as
 * the SKU that SplashActivity mapped. Once bought, the bundle is downloaded and unzipped, and the
 * sticky UnzipFinishedEvent closes this screen.
 */
public class BundlePreviewActivity extends BaseActivity {

    private WallpapersBundle bundle;
    private OpenIabHelper openIabHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bundle_preview);

        // The launching intent must carry the bundle under this key; every view set below reads
        // from it.
        bundle = getIntent().getParcelableExtra("bundle");
        openIabHelper = new OpenIabHelper(this);

        // Hidden so that only the bundle's own title, its description and the get button stay
        // visible.
        findViewById(R.id.txt_title).setVisibility(View.GONE);
        findViewById(R.id.btn_info).setVisibility(View.GONE);
        findViewById(R.id.btn_download).setVisibility(View.GONE);
        final TextView txtBundleTitle = (TextView) findViewById(R.id.txt_bundle_title);
        txtBundleTitle.setText(bundle.getName());
        txtBundleTitle.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.txt_bundle_description)).setText(bundle.getDescription());

        findViewById(R.id.btn_get_bundle).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openIabHelper.launchPurchaseFlow(BundlePreviewActivity.this, bundle.getId(),
                                                 new PurchaseFinishedListener());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // registerSticky also delivers an UnzipFinishedEvent that was posted while this screen was
        // paused, as soon as it resumes.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    public void onEventMainThread(UnzipFinishedEvent event) {
        // Removed so that a later sticky registration does not receive the same event and close
        // its screen again.
        EventBus.getDefault().removeStickyEvent(event);
        hideProgressDialog();
        finish();
    }

    private final class PurchaseFinishedListener implements OpenIabHelper.OnIabPurchaseFinishedListener {

        @Override
        public void onIabPurchaseFinished(boolean purchased, String sku) {
            // A cancelled or failed purchase only shows a toast; nothing is downloaded and the
            // screen stays open.
            if (!purchased) {
                Toast.makeText(BundlePreviewActivity.this, R.string.txt_bundle_not_bought, Toast.LENGTH_LONG).show();
                return;
            }
            // For example, SKU zombie_skulls on a 1080x1920 screen gives the server address plus
            // /bundles/zombie_skulls_fhd.zip.
            final String zipUrl = RestManager.WALLPAPERS_SERVER_URL + "/bundles/" + sku + getScreenSizeSuffix() + ".zip";
            // The bundle's name, not its id, names the saved zip and the folder it is unpacked
            // into.
            new DownloadBundleTask(BundlePreviewActivity.this, zipUrl, bundle.getName()).execute();
        }
    }
}
