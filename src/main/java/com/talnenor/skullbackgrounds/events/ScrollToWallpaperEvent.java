/*
 * Carries the file path of a wallpaper to scroll the pager to.
 */
package com.talnenor.skullbackgrounds.events;

public class ScrollToWallpaperEvent {
    private String wallpaperFilePath;

    public ScrollToWallpaperEvent(String wallpaperFilePath) {
        this.wallpaperFilePath = wallpaperFilePath;
    }

    public String getWallpaperFilePath() {
        return wallpaperFilePath;
    }
}
