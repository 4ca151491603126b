/*
 * Decides at launch whether the app runs online or offline, hands that result to MainActivity as a
 * sticky DataLoadedEvent, then starts it and finishes. With an active network, Retrofit fetches
 * the bundle list for the screen size suffix; on success each bundle's thumbnail is prefetched
 * with Picasso and store SKUs are mapped for OpenIAB. The online event is posted once the number
 * of loaded thumbnails equals the list size. With no network, a failed request or a thumbnail
 * error, an offline event is posted instead. Because the event is sticky, it waits until
 * MainActivity registers.
 */
package com.talnenor.skullbackgrounds.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.talnenor.skullbackgrounds.R;
import com.talnenor.skullbackgrounds.events.DataLoadedEvent;
import com.talnenor.skullbackgrounds.model.WallpapersBundle;
import com.talnenor.skullbackgrounds.model.dto.WallpapersBundlesListDto;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.onepf.oms.OpenIabHelper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SplashActivity extends BaseActivity {

    /**
     * Assigned in the request callback before loadThumbnails, since every thumbnail listener
     * compares its count against this list's size.
     */
    private List<WallpapersBundle> bundles;
    /**
     * Only successful thumbnails increment this, so the online event can follow only when every
     * thumbnail loaded.
     */
    private int loadedBundlesCount;

    public SplashActivity() {
        loadedBundlesCount = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        if (isNetworkConnected()) {
            getRestManager().getWallpapersAdapter().getWallpapersBundles(getScreenSizeSuffix(), new GetBundlesRequestListener());
        } else {
            startInOfflineMode();
        }
    }

    /**
     * Any active network counts, whether or not it has finished connecting.
     */
    private boolean isNetworkConnected() {
        final ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        final NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null;
    }

    private void startInOfflineMode() {
        // Posted before MainActivity starts so the event is already waiting when it registers.
        EventBus.getDefault().postSticky(new DataLoadedEvent(true));
        startMainActivity();
    }

    private void loadThumbnails() {
        // Every thumbnail is fetched in parallel. Each listener counts toward loadedBundlesCount,
        // which the listener compares with bundles.size(). An empty list has no listener to do so.
        for (WallpapersBundle bundle : bundles) {
            Picasso.with(this).load(getThumbnailUrl(bundle)).fetch(new ThumbnailImageLoadingListener(bundle));
        }
        if (bundles.isEmpty()) {
            EventBus.getDefault().postSticky(new DataLoadedEvent(false, bundles));
            startMainActivity();
        }
    }

    private String getThumbnailUrl(WallpapersBundle bundle) {
        // The file name is the bundle id, then ".T_", then the screen size suffix, then ".png".
        return "http://wallpapers.example/skullbg/bundles/" + bundle.getId() + ".T_" + getScreenSizeSuffix() + ".png";
    }

    private void startMainActivity() {
        final Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack; onError checks isFinishing to ignore
        // any later failures.
        finish();
    }

    /**
     * The try wraps the whole loop, so one IllegalArgumentException skips the mappings for every
     * bundle after it.
     */
    private void saveSkuMap() {
        try {
            for (WallpapersBundle wallpapersBundle : bundles) {
                OpenIabHelper.mapSku(wallpapersBundle.getId(), "com.amazon.apps", wallpapersBundle.getAmazonSku());
                OpenIabHelper.mapSku(wallpapersBundle.getId(), "com.samsung.apps", wallpapersBundle.getSamsungSku());
            }
        } catch (IllegalArgumentException e) {
            Log.e(SplashActivity.class.getSimpleName(), e.getMessage());
        }
    }

    private class ThumbnailImageLoadingListener implements Target {

        private final WallpapersBundle bundle;

        public ThumbnailImageLoadingListener(WallpapersBundle bundle) {
            this.bundle = bundle;
        }

        private WallpapersBundle getBundle() {
            return bundle;
        }

        /**
         * With three bundles, the third successful thumbnail brings the count to 3 and starts
         * MainActivity; if one fails, the count stays below the size and the offline path takes
         * over.
         */
        private void checkLoadCompletedAndStartMain() {
            loadedBundlesCount++;
            if (loadedBundlesCount == bundles.size()) {
                EventBus.getDefault().postSticky(new DataLoadedEvent(false, bundles));
                startMainActivity();
            }
        }


        @Override
        public void onSuccess(final Bitmap bitmap) {
            // The bitmap is kept on the bundle object itself, which travels inside the event to
            // MainActivity.
            bundle.setThumbnail(bitmap);
            checkLoadCompletedAndStartMain();
        }

        /**
         * A single failed thumbnail switches the whole app to offline mode. Only the first failure
         * does so: the splash is finishing after it.
         */
        @Override
        public void onError() {
            if (isFinishing()) {
                return;
            }
            Log.e("Skull_Backgrounds", getString(R.string.err_loading_data));
            Toast.makeText(SplashActivity.this, R.string.err_loading_data, Toast.LENGTH_LONG).show();
            startInOfflineMode();
        }

        /**
         * Two listeners are equal when they carry equal bundles, with hashCode kept consistent to
         * match.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            final ThumbnailImageLoadingListener that = (ThumbnailImageLoadingListener) o;
            return bundle.equals(that.bundle);
        }

        @Override
        public int hashCode() {
            return bundle.hashCode();
        }

    }

    private final class GetBundlesRequestListener implements Callback<WallpapersBundlesListDto> {

        @Override
        public void success(WallpapersBundlesListDto wallpapersBundlesListDto, Response response) {
            // The list must be in place before loadThumbnails, which iterates it and passes it to
            // the event.
            bundles = wallpapersBundlesListDto.getBundles();
            loadThumbnails();
            saveSkuMap();
        }

        @Override
        public void failure(RetrofitError error) {
            // A failed list request falls back to offline mode in the same way as having no
            // network.
            Log.e("Skull_Backgrounds", error.getMessage());
            Toast.makeText(SplashActivity.this, R.string.err_loading_data, Toast.LENGTH_LONG).show();
            startInOfflineMode();
        }
    }
}
