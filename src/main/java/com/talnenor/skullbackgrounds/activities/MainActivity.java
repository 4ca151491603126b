/*
 * Shows a pager of wallpapers beside a sliding drawer of bundles, and lets the user save the
 * visible wallpaper to the gallery or set it as the device wallpaper. Its data arrives as a sticky
 * DataLoadedEvent on EventBus, which onResume picks up by registering; if neither bundles nor a
 * pager adapter exist by then, it builds both itself in offline mode. The pager adapter answers
 * every position-based question (title, resource id, file path), so the action bar title and the
 * install dialog both read the pager's current item. One interstitial ad is configured in onCreate
 * and reloaded after saves, installs and activity results, and each load that completes is shown
 * at once.
 */
package com.talnenor.skullbackgrounds.activities;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.talnenor.skullbackgrounds.DeluxeApplication;
import com.talnenor.skullbackgrounds.R;
import com.talnenor.skullbackgrounds.adapters.BundlesThumbnailsAdapter;
import com.talnenor.skullbackgrounds.adapters.WallpapersPagerAdapter;
import com.talnenor.skullbackgrounds.events.DataLoadedEvent;
import com.talnenor.skullbackgrounds.events.ScrollToWallpaperEvent;
import com.talnenor.skullbackgrounds.model.WallpapersBundle;
import com.talnenor.skullbackgrounds.tasks.PostAnalyticsDataTask;
import com.talnenor.skullbackgrounds.tasks.SaveImageToGalleryTask;
import com.talnenor.skullbackgrounds.tasks.SetWallpapersTask;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class MainActivity extends BaseActivity {

    private SlidingDrawer slidingDrawer;
    private ViewPager wallpapersPager;
    private WallpapersPagerAdapter wallpapersPagerAdapter;

    /**
     * True when there is no bundle list to show; prepareBundlesPanel then shows the no-internet
     * layout instead of the list. It comes from the event, or is forced true by the onResume
     * fallback.
     */
    private boolean offlineMode;
    /**
     * Stays null until a DataLoadedEvent delivers it, and onResume treats null here together with
     * a null adapter as "no data arrived".
     */
    private List<WallpapersBundle> bundles;
    private TextView txtTitle;
    /**
     * Created in setAdConfig, so requestAd must not run before it; onCreate keeps that order.
     */
    private InterstitialAd interstitial;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        slidingDrawer = (SlidingDrawer) findViewById(R.id.sliding_layout);
        wallpapersPager = (ViewPager) findViewById(R.id.wallpapers_pager);

        slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

            @Override
            public void onDrawerClosed() {
                setBackground(slidingDrawer.getHandle(),
                                                      getResources().getDrawable(R.drawable.btn_open_bundles));
            }
        });

        slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

            @Override
            public void onDrawerOpened() {
                setBackground(slidingDrawer.getHandle(),
                                                      getResources().getDrawable(R.drawable.btn_close_bundles));
            }
        });

        // Both listeners are attached first, so opening the drawer here also gives the handle its
        // close image.
        slidingDrawer.open();
        // The action bar must exist before prepareViewPager runs, since that writes to txtTitle;
        // the pager is only built later, in onResume or the event handler.
        prepareActionBar();
        setAdConfig();
        requestAd();
    }

    private void setAdConfig() {

        interstitial = new InterstitialAd(this);

        interstitial.setAdUnitId(getResources().getString(R.string.admob_publisher_id));

        interstitial.setAdListener(new AdListener() {

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Because the ad is shown straight from the load callback, every completed
                // request, including the one from onCreate, ends in a full-screen ad.
                interstitial.show();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.e("Skull_Backgrounds", getString(R.string.err_failed_to_receive_ad) + " " + errorCode);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the adapter's extra wallpapers each time the screen comes back, since other
        // screens may have added some meanwhile. This runs before registerSticky, so a pending
        // ScrollToWallpaperEvent finds the new files.
        if (wallpapersPagerAdapter != null) {
            wallpapersPagerAdapter.updateAdditionalWallpapers();
            wallpapersPagerAdapter.notifyDataSetChanged();
        }

        // Registering for sticky events delivers a pending DataLoadedEvent before the check
        // below, which sets the adapter and stops the offline fallback.
        EventBus.getDefault().registerSticky(this);

        // In the fallback both the pager and the panel are built, so the screen works without a
        // network; a DataLoadedEvent arriving later rebuilds them.
        if (bundles == null && wallpapersPagerAdapter == null) {
            offlineMode = true;
            prepareViewPager();
            prepareBundlesPanel();
        }
    }

    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * A fresh adapter replaces any fallback one. offlineMode and bundles are assigned before
     * prepareBundlesPanel because it reads both. Removing the sticky event keeps the next
     * registerSticky in onResume from delivering it again, which would rebuild the pager and
     * return it to the first page.
     */
    public void onEventMainThread(DataLoadedEvent event) {
        prepareViewPager();
        offlineMode = event.isOfflineMode();
        bundles = event.getBundles();
        prepareBundlesPanel();
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Maps the file path to its page in the adapter and jumps there; removing the event keeps a
     * later resume from scrolling again.
     */
    public void onEventMainThread(ScrollToWallpaperEvent event) {
        final int pos = wallpapersPagerAdapter.getAdditionalWallpaperPosition(event.getWallpaperFilePath());
        wallpapersPager.setCurrentItem(pos);
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 1 always starts a new ad request, while the installed toast
        // appears only for RESULT_OK.
        if (requestCode == 1) {
            requestAd();
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, R.string.txt_installed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Hides the generic and bundle titles and keeps the wallpaper title in txtTitle, which the
     * pager's listener updates on every page change.
     */
    private void prepareActionBar() {
        View actionBarLayout = findViewById(R.id.action_bar_layout);
        findViewById(R.id.txt_title).setVisibility(View.GONE);
        findViewById(R.id.txt_bundle_title).setVisibility(View.GONE);
        txtTitle = (TextView) findViewById(R.id.txt_wallpaper_title);
        txtTitle.setVisibility(View.VISIBLE);

        View btnInfo = actionBarLayout.findViewById(R.id.btn_info);
        View btnDownload = actionBarLayout.findViewById(R.id.btn_download);

        btnInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, InfoActivity.class));
            }
        });

        btnDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showInstallDialog();
            }
        });
    }

    private void showInstallDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_install);

        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // A wallpaper is either a bundled resource, known by its resource id, or a file, known by
        // its path. Analytics always gets a file name: the resource entry name plus ".png", or the
        // last path segment, so /a/b/skull.png posts "skull.png".
        dialog.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Read at click time, so the page visible when the button is pressed is the one
                // saved.
                final int position = wallpapersPager.getCurrentItem();
                if (wallpapersPagerAdapter.isResourceWallpaper(position)) {
                    final int wallpaperResourceId = wallpapersPagerAdapter.getWallpaperId(position);
                    new SaveImageToGalleryTask(MainActivity.this,
                                               wallpaperResourceId).execute();
                    new PostAnalyticsDataTask().execute(getResources().getResourceEntryName
                            (wallpaperResourceId) + ".png");
                } else {
                    String wallpaperPath = wallpapersPagerAdapter.getWallpaperFilePath(position);
                    new SaveImageToGalleryTask(MainActivity.this, wallpaperPath).execute();
                    new PostAnalyticsDataTask().execute(new File(wallpaperPath).getName());
                }
                requestAd();
                dialog.dismiss();
            }
        });

        // With isSamsung() true, the work goes to SetWallpapersTask along with getBaseFolder();
        // otherwise the wallpaper is set here through WallpaperManager after setDesiredDimensions.
        // In the direct branch an IOException logs, shows an error toast and returns before
        // analytics is posted, while the task branch posts analytics right away. Only the direct
        // branch requests a new ad.
        dialog.findViewById(R.id.btn_install).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                final int position = wallpapersPager.getCurrentItem();
                final WallpaperManager wallpaperManager = WallpaperManager.getInstance(MainActivity.this);
                if (wallpapersPagerAdapter.isResourceWallpaper(position)) {
                    final int wallpaperResourceId = wallpapersPagerAdapter.getWallpaperId(position);
                    if (isSamsung()) {
                        new SetWallpapersTask(MainActivity.this, wallpaperResourceId,
                                                                getBaseFolder()).execute();
                    } else {
                        requestAd();
                        try {
                            DeluxeApplication.setDesiredDimensions(MainActivity.this);
                            wallpaperManager.setResource(wallpaperResourceId);
                        } catch (IOException e) {
                            Log.e("Skull_Backgrounds", e.getMessage());
                            Toast.makeText(MainActivity.this, R.string.err_can_not_set_wallpaper, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(MainActivity.this, R.string.txt_installed, Toast.LENGTH_SHORT).show();
                    }
                    new PostAnalyticsDataTask().execute(getResources().getResourceEntryName
                            (wallpaperResourceId) + ".png");
                } else {
                    final String wallpaperPath = wallpapersPagerAdapter.getWallpaperFilePath(position);
                    if (isSamsung()) {
                        new SetWallpapersTask(MainActivity.this, wallpaperPath,
                                                                getBaseFolder()).execute();
                    } else {
                        requestAd();
                        try {
                            DeluxeApplication.setDesiredDimensions(MainActivity.this);
                            // The path becomes a file URL and is opened as a stream; the inner
                            // finally closes it even when setStream throws, and that exception
                            // then reaches the outer catch.
                            URL urlStream = new URL("file://" + wallpapersPagerAdapter.getWallpaperFilePath(position));
                            InputStream ins = urlStream.openStream();
                            try {
                                wallpaperManager.setStream(ins);
                            } finally {
                                ins.close();
                            }
                        } catch (IOException e) {
                            Log.e("Skull_Backgrounds", e.getMessage());
                            Toast.makeText(MainActivity.this, R.string.err_can_not_set_wallpaper, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(MainActivity.this, R.string.txt_installed, Toast.LENGTH_SHORT).show();
                    }
                    new PostAnalyticsDataTask().execute(new File(wallpaperPath).getName());
                }
            }
        });

        dialog.show();
    }

    /**
     * Each call sets the visibility of both the list and the no-internet layout, so calling it
     * again after the fallback switches cleanly to the online list. Online, a new adapter is built
     * over bundles and a tap opens BundlePreviewActivity with the tapped bundle as the "bundle"
     * extra.
     */
    private void prepareBundlesPanel() {
        final ListView bundlesListView = (ListView) slidingDrawer.findViewById(R.id.bundles_list);
        final View layoutNoInternet = slidingDrawer.findViewById(R.id.layout_no_internet);
        if (offlineMode) {
            layoutNoInternet.setVisibility(View.VISIBLE);
            bundlesListView.setVisibility(View.GONE);
        } else {
            layoutNoInternet.setVisibility(View.GONE);
            bundlesListView.setVisibility(View.VISIBLE);
            final BundlesThumbnailsAdapter bundlesThumbnailsAdapter = new BundlesThumbnailsAdapter(this, bundles);
            bundlesListView.setAdapter(bundlesThumbnailsAdapter);
            bundlesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final Intent intent = new Intent(MainActivity.this, BundlePreviewActivity.class);
                    intent.putExtra("bundle", bundlesThumbnailsAdapter.getItem(position));
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * The title is set for position 0 because a newly set adapter starts on its first page; after
     * that the listener keeps the title in step with each selected page.
     */
    private void prepareViewPager() {
        wallpapersPagerAdapter = new WallpapersPagerAdapter(this);
        wallpapersPager.setAdapter(wallpapersPagerAdapter);
        txtTitle.setText(wallpapersPagerAdapter.getWallpaperName(0));
        wallpapersPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                txtTitle.setText(wallpapersPagerAdapter.getWallpaperName(position));
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected String getProgressDialogText() {
        return getString(R.string.processing_dialog_text);
    }

    /**
     * Each call starts a fresh load on the single interstitial; emulators are registered as test
     * devices so they are served test ads, and the listener shows whatever loads.
     */
    private void requestAd() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);

        interstitial.loadAd(adRequestBuilder.build());
    }

    /**
     * View.setBackground exists only from API 16, so older versions fall back to
     * setBackgroundDrawable.
     */
    private static void setBackground(View view, Drawable background) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }
}
