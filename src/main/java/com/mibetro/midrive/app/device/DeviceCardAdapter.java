/*
 * Shows device cards in a RecyclerView. Each PlatformDevice passed to setDevices or addDevices
 * becomes an ItemData whose view type picks an unknown-device view, a plugin-supplied snapshot
 * view or an empty-state view. Every card is wrapped in a CustomShadowLayout. Plugin view types
 * are fixed once in the constructor and shared by addItem, onCreateViewHolder and bind. Snapshot
 * observables are created per device id on first add and reused by bind. Taps reach card contents
 * only after attachRecyclerView installs a gesture listener, which forwards card-local coordinates
 * to views implementing TouchEventListener.
 */
package com.mibetro.midrive.app.device;

import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.view.HomeStreamEmptyView;
import com.mibetro.midrive.app.view.HomeStreamUnKnowView;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.TaskScheduler;
import com.mibetro.midrive.base.ui.controls.ManagedObservable;
import com.mibetro.midrive.base.ui.controls.TouchEventListener;
import com.mibetro.midrive.base.ui.view.DeviceSnapshotView;
import com.mibetro.midrive.base.ui.widget.CustomShadowLayout;
import com.mibetro.midrive.base.util.NavigationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "DeviceCardAdapter";

    /**
     * TYPE_EMPTY is below PLUGIN_TYPE_BASE and TYPE_UNKNOWN is above every plugin type, so the
     * range check in bind (type >= PLUGIN_TYPE_BASE and type < TYPE_UNKNOWN) selects plugin cards
     * only.
     */
    public static final int TYPE_EMPTY = 0x00000004;
    public static final int PLUGIN_TYPE_BASE = 0x000003e8;
    public static final int TYPE_UNKNOWN = 0x3B9AC9FD;

    /**
     * Keyed by the plugin's getPlugin() name, and valued with the RecyclerView view type reserved
     * for that plugin's snapshot cards.
     */
    private Map<String, Integer> pluginTypeIds;
    private Map<String, IPlatformPlugin> plugins;
    private List<ItemData> items;
    /**
     * Keyed by device id, and kept across setDevices and showEmptyState, so a device added again
     * reuses its earlier observable.
     */
    private Map<String, ManagedObservable> snapshotObservables;
    private MainActivity activity;
    private TaskScheduler platformService;

    /**
     * View types are handed out in the iteration order of the plugin map. With three plugins they
     * are PLUGIN_TYPE_BASE, PLUGIN_TYPE_BASE + 1 and PLUGIN_TYPE_BASE + 2.
     */
    public DeviceCardAdapter(MainActivity activity) {
        this.pluginTypeIds = new HashMap<>();
        this.items = new ArrayList<>();
        this.snapshotObservables = new HashMap<>();

        this.activity = activity;
        this.platformService = new TaskScheduler();
        plugins = BaseApplication.from(activity).getPlatformPlugins();
        int typeId = 0;
        for (IPlatformPlugin plugin : plugins.values()) {
            pluginTypeIds.put(plugin.getPlugin(), PLUGIN_TYPE_BASE + typeId++);
        }
    }

    /**
     * Until this runs, taps are not routed to card contents. Scrolling is unaffected either way.
     */
    private void setupGestureListener(final RecyclerView recyclerView) {
        final GestureDetectorCompat gd = new GestureDetectorCompat(activity, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Taps on the gap between cards find no child and are ignored.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    // 转换为卡片内容视图内的坐标
                    float childX = e.getX() - child.getLeft() - child.getTranslationX();
                    // Subtracting translation keeps the point right while an item animation moves
                    // the card. For example, a tap at x = 300 on a card with left 20 gives 280.
                    float childY = e.getY() - child.getTop() - child.getTranslationY();
                    // Cards are wrapped by onCreateViewHolder, so the point is shifted again into
                    // the wrapped content view. With content left 10, the 280 above becomes 270.
                    if (child instanceof CustomShadowLayout) {
                        child = ((CustomShadowLayout) child).getChildAt(0);
                        childX -= (child.getLeft());
                        childY -= (child.getTop());
                    }
                    if (child instanceof TouchEventListener) {
                        ((TouchEventListener) child).dispatchTouch(childX, childY);
                    }
                }
                // Every callback returns false, so the detector never claims the event stream and
                // the RecyclerView keeps scrolling and dispatching normally.
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        // With long press off, a held finger that is lifted without moving still ends as a single
        // tap.
        gd.setIsLongpressEnabled(false);
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                return gd.onTouchEvent(motionEvent);
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                gd.onTouchEvent(motionEvent);
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {
            }
        });
    }

    /**
     * Call once per RecyclerView. Each call adds another touch listener.
     */
    public void attachRecyclerView(RecyclerView recyclerView) {
        setupGestureListener(recyclerView);
    }

    /**
     * Replaces all items with one TYPE_EMPTY entry, whose bound view opens the plugin selection
     * screen.
     */
    public void showEmptyState() {
        items.clear();
        items.add(new ItemData(TYPE_EMPTY, null));
        notifyDataSetChanged();
    }

    /**
     * 通过叠加的方式添加设备
     */
    public void addDevices(List<PlatformDevice> list) {
        // A null list adds nothing and sends no notification.
        if (list != null) {
            int start = items.size();
            int count = list.size();
            for (PlatformDevice device : list) {
                addItem(device);
            }
            // addItem always appends exactly one item per device, so the inserted range is the old
            // size plus list.size(). For example, 3 existing items and 2 new devices insert
            // positions 3 and 4.
            notifyItemRangeInserted(start, count);
        }
    }

    /**
     * Rebuilds the whole list. Observables are not cleared, so devices seen before reuse theirs.
     */
    public void setDevices(List<PlatformDevice> list) {
        items.clear();
        if (list != null) {
            for (PlatformDevice device : list) {
                addItem(device);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // The card wrapper is inflated for every view type. The content view is then added as its
        // only child, which bind and the tap handler read with getChildAt(0).
        CustomShadowLayout cardLayout = (CustomShadowLayout) inflater.inflate(R.layout.item_list_card, viewGroup, false);
        if (viewType == TYPE_UNKNOWN) {
            itemView = new HomeStreamUnKnowView(activity);
            cardLayout.addView(itemView);
        } else if (viewType >= PLUGIN_TYPE_BASE) {
            // A linear search finds the plugin whose reserved type matches, and the plugin builds
            // the card's content view.
            for (Map.Entry<String, Integer> pluginEntry : pluginTypeIds.entrySet()) {
                if (viewType == pluginEntry.getValue()) {
                    itemView = plugins.get(pluginEntry.getKey()).getDeviceSnapshotView(activity, inflater);
                    cardLayout.addView(itemView);
                    break;
                }
            }
        } else if (viewType == TYPE_EMPTY) {
            itemView = new HomeStreamEmptyView(activity);
            cardLayout.addView(itemView);
            // 如果需要添加新的卡片，需要在这里加上
        }
        CardViewHolder holder = new CardViewHolder(cardLayout);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Every holder is created by onCreateViewHolder as a CardViewHolder, so the cast holds.
        CardViewHolder holder = (CardViewHolder) viewHolder;
        ItemData item = items.get(i);
        holder.bind(item);
    }

    /**
     * Sets the item's view type from the device's plugin name and, for known plugins, creates the
     * snapshot observable once per device id.
     */
    private void addItem(PlatformDevice device) {
        ItemData item;
        // Devices with this plugin name get an unknown card and no observable.
        if ("unkown".equals(device.getPlugin())) {
            item = new ItemData(TYPE_UNKNOWN, device);
        } else {
            // A device naming a plugin absent from pluginTypeIds is shown as an unknown card.
            Integer typeId = pluginTypeIds.get(device.getPlugin());
            item = new ItemData(typeId != null ? typeId : TYPE_UNKNOWN, device);
            // The observable is created only the first time a device id is seen. Later adds,
            // including those after setDevices, keep the existing one.
            if (!snapshotObservables.containsKey(device.getDeviceId())) {
                IPlatformPlugin plugin = plugins.get(device.getPlugin());
                if (plugin != null) {
                    ManagedObservable snapshotObservable = plugin.getDeviceSnapshotObservable(activity, platformService, device);
                    snapshotObservables.put(device.getDeviceId(), snapshotObservable);
                }
            }
        }
        items.add(item);
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Holds the card wrapper. bind fills the wrapped content view according to the item's type.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder {

        CustomShadowLayout layoutView;

        public CardViewHolder(CustomShadowLayout itemView) {
            super(itemView);
            this.layoutView = itemView;
        }

        public void bind(ItemData item) {
            // Unknown cards fall outside this range and are left as created.
            if (item.type >= PLUGIN_TYPE_BASE && item.type < TYPE_UNKNOWN) {
                // The snapshot is looked up by device id in the observables that addItem filled.
                PlatformDevice device = (PlatformDevice) item.data;
                ((DeviceSnapshotView) layoutView.getChildAt(0)).setSnapshot(snapshotObservables.get(device.getDeviceId()));
            } else if (item.type == TYPE_EMPTY) {
                ((HomeStreamEmptyView) layoutView.getChildAt(0)).setAddAction(item.type,
                        () -> NavigationUtils.navigateFromActivity("/app_second/plugin/select", activity));
                // 如果需要添加新的卡片，需要在这里加上
            }
        }
    }

    /**
     * Pairs a view type with its payload, which is a PlatformDevice for device cards and null for
     * the empty card. The private constructor lets only code inside DeviceCardAdapter create
     * items.
     */
    public static class ItemData {
        public int type;

        public Object data;

        private ItemData(int type, Object data) {
            this.data = data;
            this.type = type;
        }

    }
}
