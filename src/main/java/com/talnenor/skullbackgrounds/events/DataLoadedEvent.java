/*
 * Carries loaded wallpaper bundles and an offline-mode flag.
 */
package com.talnenor.skullbackgrounds.events;

import com.talnenor.skullbackgrounds.model.WallpapersBundle;

import java.util.List;

public class DataLoadedEvent {
    private List<WallpapersBundle> bundles;
    private boolean offlineMode;

    /**
     * Bundles stay null with this constructor, so getBundles then returns null.
     */
    public DataLoadedEvent(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    public DataLoadedEvent(boolean offlineMode, List<WallpapersBundle> bundles) {
        this.bundles = bundles;
        this.offlineMode = offlineMode;
    }

    public List<WallpapersBundle> getBundles() {
        return bundles;
    }

    public boolean isOfflineMode() {
        return offlineMode;
    }
}
