/*
 * Declares a Retrofit GET for the bundle list JSON, whose path embeds a screen-size suffix and
 * whose result goes to a callback.
 */
package com.talnenor.skullbackgrounds.api;

import com.talnenor.skullbackgrounds.model.dto.WallpapersBundlesListDto;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface WallpapersInterface {
    @GET("/bundles{screen_size_suffix}.json")
    void getWallpapersBundles(
            @Path("screen_size_suffix") String sizeSuffix, Callback<WallpapersBundlesListDto> cb);
}
