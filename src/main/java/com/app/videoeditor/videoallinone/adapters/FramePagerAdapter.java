/*
 * Backs a ViewPager with a list of paths, building one ImageView per page from the path's
 * thumbnail. The page view itself serves as the key object, and updateList swaps the list and
 * forces every page to be rebuilt.
 */
package com.app.videoeditor.videoallinone.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.app.videoeditor.videoallinone.utils.AppUtils;

import java.util.ArrayList;

/**
 * One page a file, showing its picture, or a video's frame.
 */
public class FramePagerAdapter extends PagerAdapter {

    private final Context context;
    private ArrayList<String> files;

    public FramePagerAdapter(Context context, ArrayList<String> files) {
        this.context = context;
        this.files = files;
    }

    /** Shows the given list; every page is built again. */
    public void updateList(ArrayList<String> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop every existing page on notifyDataSetChanged, which is
        // what rebuilds the pages after updateList.
        return POSITION_NONE;
    }

    /**
     * Thumbnails are made when the page is created and are not kept, so a page rebuilt later loads
     * its picture again.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setImageBitmap(AppUtils.getThumbnail(files.get(position)));
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This matches because instantiateItem returns the view itself as its key.
        return view == object;
    }
}
