/*
 * Holds the one Retrofit interface for the wallpapers server, built in the constructor. The server
 * address constant is also read directly to build bundle zip URLs.
 */
package com.talnenor.skullbackgrounds.manager;

import com.talnenor.skullbackgrounds.api.WallpapersInterface;

import retrofit.RestAdapter;

/**
 * Builds the REST adapter of the wallpapers server once, for every screen to share.
 */
public class RestManager {
    public static final String WALLPAPERS_SERVER_URL = "http://wallpapers.example/skullbg";

    private final WallpapersInterface wallpapersAdapter;

    public RestManager() {
        final RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(WALLPAPERS_SERVER_URL).build();
        wallpapersAdapter = restAdapter.create(WallpapersInterface.class);
    }

    public WallpapersInterface getWallpapersAdapter() {
        return wallpapersAdapter;
    }
}
