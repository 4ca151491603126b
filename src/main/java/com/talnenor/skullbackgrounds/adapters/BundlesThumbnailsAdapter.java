/*
 * Feeds the drawer's ListView from the given list; ArrayAdapter keeps the list and the count, and
 * getView only binds a row.
 */
package com.talnenor.skullbackgrounds.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnenor.skullbackgrounds.R;
import com.talnenor.skullbackgrounds.model.WallpapersBundle;

import java.util.List;

/**
 * Rows of the bundles drawer: each bundle's thumbnail, already loaded by SplashActivity, and name.
 */
public class BundlesThumbnailsAdapter extends ArrayAdapter<WallpapersBundle> {

    public BundlesThumbnailsAdapter(Context context, List<WallpapersBundle> bundles) {
        // The layout id given to super is only ArrayAdapter's fallback, because getView inflates
        // its rows itself.
        super(context, R.layout.row_bundle, bundles);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Both fields are set every time, so no image or name
        // from the bundle it showed before stays.
        final View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.row_bundle, parent, false);
        final WallpapersBundle bundle = getItem(position);
        ((ImageView) row.findViewById(R.id.img_bundle_thumbnail)).setImageBitmap(bundle.getThumbnail());
        ((TextView) row.findViewById(R.id.txt_bundle_name)).setText(bundle.getName());
        return row;
    }
}
