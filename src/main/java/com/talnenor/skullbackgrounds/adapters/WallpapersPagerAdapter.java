/*
 * Supplies ViewPager pages for a fixed list of bundled drawable wallpapers followed by image files
 * found under the activity's additional-bundles folder. Positions form one index space. A position
 * below the drawable count picks a resource, and any later position, minus that count, indexes the
 * file path list. The constructor fills both lists, and updateAdditionalWallpapers rescans the
 * folder, after which getCount and every position lookup use the new file list. Each page is an
 * inflated layout whose ImageView Picasso fills from the resource or file.
 */
package com.talnenor.skullbackgrounds.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talnenor.skullbackgrounds.R;
import com.talnenor.skullbackgrounds.activities.BaseActivity;
import com.talnenor.skullbackgrounds.util.FileHelper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class WallpapersPagerAdapter extends PagerAdapter {
    private LayoutInflater layoutInflater;
    private BaseActivity context;
    /**
     * Drawable ids that occupy positions 0 to size-1 in the pager.
     */
    private List<Integer> freeWallpapers;
    /**
     * Absolute file paths that occupy the positions after the drawables.
     */
    private List<String> additionalWallpapers;

    public WallpapersPagerAdapter(BaseActivity context) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        // Both lists must be filled here because getCount and every position method read their
        // sizes.
        loadFreeWallpapersIds();
        updateAdditionalWallpapers();
    }

    /**
     * The order here fixes the page order of the bundled images. getWallpaperName drops each entry
     * name's prefix up to its first underscore.
     */
    private void loadFreeWallpapersIds() {
        freeWallpapers = new ArrayList<>();
        freeWallpapers.add(R.drawable.ab_halloween_night);
        freeWallpapers.add(R.drawable.ab_halloween_thunder);
        freeWallpapers.add(R.drawable.ab_iro_skull);
        freeWallpapers.add(R.drawable.ab_mystic_cemetery);
        freeWallpapers.add(R.drawable.ab_nuclear_skull);
        freeWallpapers.add(R.drawable.al_evil_mask);
        freeWallpapers.add(R.drawable.as_dead_angel_blue);
        freeWallpapers.add(R.drawable.at_boogeyman);
        freeWallpapers.add(R.drawable.dr_gambler_skull);
        freeWallpapers.add(R.drawable.dr_lucky_skull);
        freeWallpapers.add(R.drawable.dr_pumpkin_face);
        freeWallpapers.add(R.drawable.dt_fire_skull);
        freeWallpapers.add(R.drawable.rb_happy_halloween);
        freeWallpapers.add(R.drawable.rb_smoky_neon_skull);
        freeWallpapers.add(R.drawable.sb_glow_skulls);
        freeWallpapers.add(R.drawable.sb_lost_souls);
        freeWallpapers.add(R.drawable.sh_skull);
        freeWallpapers.add(R.drawable.sh_skull_pattern);
        freeWallpapers.add(R.drawable.sj_halloween_cat);
    }

    /**
     * Builds one filter per extension listed in R.array.image_types and hands the array to
     * FileHelper. The returned files become absolute paths, kept in the order FileHelper returns
     * them.
     */
    private List<String> findAdditionalWallpapers() {
        List<String> acceptedFilesList = new ArrayList<>();
        String[] imageTypes = context.getResources().getStringArray(R.array.image_types);
        FilenameFilter[] filter = new FilenameFilter[imageTypes.length];
        int filterIndex = 0;
        for (final String type : imageTypes) {
            filter[filterIndex] = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // The match is case-sensitive, so with type "jpg" the name "a.JPG" is not
                    // accepted.
                    return name.endsWith("." + type);
                }
            };
            filterIndex++;
        }
        FileHelper fileHelper = new FileHelper();
        File[] allMatchingFiles = fileHelper.listFilesAsArray(new File(context.getAdditionalBundlesFolder()), filter, -1);
        for (File f : allMatchingFiles) {
            acceptedFilesList.add(f.getAbsolutePath());
        }
        return acceptedFilesList;
    }

    public boolean isResourceWallpaper(int position) {
        // With the 19 drawables listed above, position 18 is a resource and position 19 is the
        // first file.
        return position < freeWallpapers.size();
    }

    /**
     * Valid only where isResourceWallpaper is true; any later position throws
     * IndexOutOfBoundsException from the list.
     */
    public int getWallpaperId(int position) {
        return freeWallpapers.get(position);
    }

    public String getWallpaperFilePath(int position) {
        // With 19 drawables, position 21 maps to file index 2.
        return additionalWallpapers.get(position - freeWallpapers.size());
    }

    public int getAdditionalWallpaperPosition(String filePath) {
        // indexOf gives -1 for a path not in the list, so the result is then freeWallpapers.size()
        // - 1.
        return additionalWallpapers.indexOf(filePath) + freeWallpapers.size();
    }

    public void updateAdditionalWallpapers() {
        additionalWallpapers = findAdditionalWallpapers();
    }

    @Override
    public int getCount() {
        return freeWallpapers.size() + additionalWallpapers.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so a page matches only its own
        // view.
        return view.equals(object);
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        // The view is inflated unattached so that it can be added to the container explicitly
        // below.
        View pagerItem = layoutInflater.inflate(R.layout.pager_item_wallpaper, container, false);
        ImageView imgWallpaper = (ImageView) pagerItem.findViewById(R.id.wallpaper);
        if (position < freeWallpapers.size()) {
            // skipCache bypasses Picasso's memory cache, and fit waits for the ImageView's
            // measured size and scales the image to it.
            Picasso.with(context).load(freeWallpapers.get(position)).skipCache().fit().into(imgWallpaper);
        } else {
            Picasso.with(context).load(new File(additionalWallpapers.get(position - freeWallpapers.size())))
                    .skipCache().fit().into(imgWallpaper);
        }
        container.addView(pagerItem);
        return pagerItem;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem returned and added.
        container.removeView((View) object);
    }

    public String getWallpaperName(int position) {
        String baseName;
        if (position < freeWallpapers.size()) {
            // Yields the resource's entry name, such as "ab_halloween_night".
            baseName = context.getResources().getResourceEntryName(freeWallpapers.get(position));
        } else {
            baseName = new File(additionalWallpapers.get(position - freeWallpapers.size())).getName();
            // Strips the extension: "my_skull.png" becomes "my_skull". Because pos must be above
            // 0, a name like ".png" is kept whole.
            int pos = baseName.lastIndexOf(".");
            if (pos > 0) {
                baseName = baseName.substring(0, pos);
            }
        }
        // Drops everything up to the first underscore: "ab_halloween_night" becomes "Ab Halloween
        // Night", then "Halloween Night". With no underscore or space the one part is the name.
        final String[] parts = WordUtils.capitalizeFully(baseName.replaceAll("_", " ")).split(" ", 2);
        // A file named "blood_moon_red.jpg" ends up as "Moon Red", because the split limit of 2
        // keeps the remaining words together.
        return parts[parts.length - 1];
    }
}
