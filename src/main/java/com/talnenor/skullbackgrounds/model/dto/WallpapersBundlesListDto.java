/*
 * Wraps the bundle list that Gson fills from the bundles JSON response.
 */
package com.talnenor.skullbackgrounds.model.dto;

import com.talnenor.skullbackgrounds.model.WallpapersBundle;

import java.util.List;

public class WallpapersBundlesListDto {
    /**
     * Filled by Gson from the JSON key "bundles", since no other name is given.
     */
    private List<WallpapersBundle> bundles;

    public WallpapersBundlesListDto(List<WallpapersBundle> bundles) {
        this.bundles = bundles;
    }

    public List<WallpapersBundle> getBundles() {
        return bundles;
    }

    public void setBundles(List<WallpapersBundle> bundles) {
        this.bundles = bundles;
    }
}
