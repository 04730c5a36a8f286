/*
 * Builds the home stream's app-shortcut strip from a list of entries. With up to ITEMS_PER_PAGE
 * entries, it inflates one row and adds an equal-width item per entry. With more, it builds one
 * horizontal RecyclerView page per group of ITEMS_PER_PAGE inside a ViewPager, linked to a circle
 * page indicator. Both paths send taps through one shared ShotcutClickHandler. Everything is built
 * once in the constructor from the list passed in.
 */
package com.mibetro.midrive.app.ui.view;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.AppConfigs;
import com.mibetro.midrive.app.ui.activity.MainActivity;
import com.mibetro.midrive.app.ui.adapter.ShotcutListAdapter;
import com.mibetro.midrive.base.service.ImageLoader;
import com.mibetro.midrive.base.service.ImageLoaderFactory;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class HomeStreamAppShotcutView extends LinearLayout {
    public static final String TAG = "HomeStreamAppShotcutView";

    MainActivity activity;
    private List<AppConfigs.ViewData> items;
    private ImageLoader imageLoader;
    private int containerWidth;

    public HomeStreamAppShotcutView(MainActivity activity, List<AppConfigs.ViewData> selected, int containerWidth) {
        super(activity, null);
        this.activity = activity;
        this.items = selected;
        this.containerWidth = containerWidth;
        imageLoader = ImageLoaderFactory.getImageLoader(this.activity);
        initViews();
    }

    private void initViews() {
        final ShotcutClickHandler clickListener = new ShotcutClickHandler(this);
        // The threshold and the page size are the same constant, so five or more entries switch to
        // the paged layout.
        if (items.size() <= ITEMS_PER_PAGE) {
            View view = LayoutInflater.from(activity).inflate(R.layout.shotcut_view_list, this);
            LinearLayout content = (LinearLayout) view.findViewById(R.id.content);
            // Width 0 with weight 1 makes every item share the row equally. One LayoutParams
            // instance is reused for all items.
            LayoutParams itemLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            for (final AppConfigs.ViewData item : items) {
                // Rows with fewer than 3 items use item_shotcut_1, and fuller rows use
                // item_shotcut_2.
                LinearLayout itemView = (LinearLayout) activity.getLayoutInflater().inflate(items.size() < 3 ? R.layout.item_shotcut_1 : R.layout.item_shotcut_2, null);
                final ImageView icon = (ImageView) itemView.findViewById(R.id.icno);
                final TextView text = (TextView) itemView.findViewById(R.id.text);
                imageLoader.loadImage(item.icon, icon, false);
                text.setText(item.name);
                itemView.setLayoutParams(itemLp);
                itemView.setGravity(Gravity.CENTER);
                // Each item gets a listener that holds both the shared handler and its own entry.
                itemView.setOnClickListener(new ShotcutItemViewClickListener(this, clickListener, item));

                content.addView(itemView);
            }

        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.shotcut_view_pager, this);
            ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
            // This View-level call needs API 21. The RecyclerView pages below use RecyclerView's
            // own version.
            if (Build.VERSION.SDK_INT >= 21) {
                pager.setNestedScrollingEnabled(false);
            }
            CirclePageIndicator indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);

            // Rounds up, so 9 entries give ceil(2.25) = 3 pages.
            int pageCount = (int) Math.ceil(items.size() * 1.0 / ITEMS_PER_PAGE);
            List<View> pageList = new ArrayList<>();
            ViewGroup.LayoutParams rvLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            for (int i = 0; i < pageCount; i++) {
                RecyclerView rvView = new RecyclerView(activity);
                rvView.setOverScrollMode(OVER_SCROLL_NEVER);
                rvView.setNestedScrollingEnabled(false);
                LinearLayoutManager layoutManager = new ShotcutLayoutManager(this, activity);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                rvView.setLayoutManager(layoutManager);
                rvView.setLayoutParams(rvLp);
                // Each page adapter gets the full list along with its page index i and the page
                // size.
                ShotcutListAdapter adapter = new ShotcutListAdapter(activity, items, i, ITEMS_PER_PAGE);
                // The width given to the adapter is the container width less 6dp on each side, so
                // 12dp in total.
                adapter.setContainerWidth(containerWidth - (int) DensityUtils.dpToPx(activity.getResources(), 6.0F) * 2);
                adapter.setOnItemClickListener(clickListener);
                rvView.setAdapter(adapter);
                pageList.add(rvView);
            }
            ShotcutPagerAdapter adapter = new ShotcutPagerAdapter(this, pageList);
            pager.setAdapter(adapter);
            // The indicator is linked only after the pager has its adapter.
            indicator.setViewPager(pager);
        }
    }

    /**
     * Used both as the single-row limit and as the number of items per page.
     */
    public static final int ITEMS_PER_PAGE = 4;

    public interface OnItemClickListener {
        void onItemClick(View itemView, AppConfigs.ViewData data);
    }

}
