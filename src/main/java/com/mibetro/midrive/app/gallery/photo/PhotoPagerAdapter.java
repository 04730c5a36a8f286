/*
 * Supplies the pages of a photo pager, one PhotoViewFragment per entry in the URL list, and
 * remembers which page the pager currently shows. getItem turns each URL into a local file path
 * through LocalMediaService and passes it to the new fragment as its ARG_FILE argument. When a
 * click listener is set, getItem also attaches it to the new fragment. setPrimaryItem records the
 * visible fragment, which getPrimaryFragment hands out.
 */
package com.mibetro.midrive.app.gallery.photo;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.mibetro.midrive.app.service.LocalMediaService;

import java.util.ArrayList;

public class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<String> urls;
    private LocalMediaService fileManager;
    private View.OnClickListener clickListener;
    private PhotoViewFragment primaryFragment;

    public PhotoPagerAdapter(Context context, FragmentManager fm, ArrayList<String> urls) {
        super(fm);
        this.urls = urls;
        fileManager = LocalMediaService.getInstance(context);
    }

    /**
     * Only fragments built by getItem after this call get the listener; pages already created keep
     * whatever they had.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Set to null when the pager reports any other kind of object, so an earlier page is not
        // reported as the current one.
        if (object instanceof PhotoViewFragment) {
            primaryFragment = (PhotoViewFragment) object;
        } else {
            primaryFragment = null;
        }
        super.setPrimaryItem(container, position, object);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        PhotoViewFragment photoViewFragment = new PhotoViewFragment();
        if (clickListener != null) {
            photoViewFragment.setClickListener(clickListener);
        }
        Bundle args = new Bundle();
        String url = urls.get(position);
        args.putString(PhotoViewFragment.ARG_FILE, fileManager.loadLocalMediaItem(url).getPath());
        photoViewFragment.setArguments(args);
        return photoViewFragment;
    }

    public PhotoViewFragment getPrimaryFragment() {
        return primaryFragment;
    }

    /**
     * POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
     * changes to the URL list show up.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
