/*
 * Shows a filter dialog for cloud gallery devices and a month-level date range, and passes the
 * chosen devices and range to a confirm listener. setDevices wraps each device in a
 * FilterDeviceItem that carries a selection flag. FilterAdapter then shows a header row with an
 * expand toggle, one row per visible device, and a footer with start and end month fields. The
 * holder's click handler toggles selections or the expand state, or opens a TimeFilterDialog whose
 * result writes the shared startTime and endTime fields. The reset and confirm buttons read those
 * same fields and flags.
 */
package com.mibetro.midrive.app.view;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.app.model.CloudGalleryDevice;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.view.BaseDialog;
import com.mibetro.midrive.base.util.DensityUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CloudGalleryFilterDialog extends BaseDialog implements View.OnClickListener {
    private CustomActivity activity;
    private RecyclerView filterList;
    private FilterAdapter adapter;
    /**
     * Holds every device given to setDevices, each with its own selection flag; selections survive
     * collapsing because they live here and not in the rows.
     */
    private List<FilterDeviceItem> allDevices = new ArrayList<>();
    /**
     * Either allDevices itself or a live subList view of its first five entries; it is used only
     * for the row count while collapsed.
     */
    private List<FilterDeviceItem> visibleDevices = new ArrayList<>();
    /**
     * When true, getItemCount counts allDevices instead of visibleDevices; the header's expand
     * icon toggles it.
     */
    private boolean expanded;
    private View leftButton;
    private View rightButton;
    /**
     * Formats the footer's month fields as year-month, so only month precision is shown even
     * though the stored times carry seconds.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Epoch milliseconds, or null when no range is chosen; the date pickers set both ends together
     * when the range is empty, and the reset button clears both.
     */
    private Long startTime;
    private Long endTime;
    private OnFilterConfirmListener confirmListener;

    public CloudGalleryFilterDialog(CustomActivity activity) {
        super(activity);
        this.activity = activity;
        dateFormat = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
    }

    @Override
    public void onClick(View view) {
        // The reset button clears the date range and every device selection but leaves the dialog
        // open.
        if (view.getId() == R.id.btn_left) {
            startTime = null;
            endTime = null;
            for (FilterDeviceItem allDevice : allDevices) {
                allDevice.selected = false;
            }
            // A full refresh is needed because every device row and the footer may have changed.
            adapter.notifyDataSetChanged();
        } else {
            // Confirm path: a start after the end is rejected. For example, picking month 5 as the
            // start and month 3 as the end makes startTime larger than endTime, so an error shows
            // instead of the dialog closing.
            if (startTime != null && endTime != null && startTime > endTime) {
                activity.showSnack(activity.getString(R.string.cloud_gallery_select_date_err));
                return;
            }
            // Reads from allDevices rather than visibleDevices, so devices selected before
            // collapsing still count.
            ArrayList<CloudGalleryDevice> selectedDevices = new ArrayList<>();
            for (FilterDeviceItem allDevice : allDevices) {
                if (allDevice.selected) {
                    selectedDevices.add(allDevice.device);
                }
            }
            // At least one criterion is required; checking startTime alone is enough because the
            // date pickers never set only one end from an empty range.
            if (startTime == null && selectedDevices.size() == 0) {
                activity.showSnack(activity.getString(R.string.cloud_gallery_select_one));
                return;
            }
            // A valid confirm closes the dialog even when no listener is set.
            if (confirmListener != null) {
                confirmListener.onConfirm(selectedDevices, startTime, endTime);
            }
            dismiss();
        }
    }

    /**
     * Wires the close icon, the reset and confirm buttons, and the device list; adapter stays null
     * until this runs from onBindWindow, and onClick depends on it.
     */
    private void bindViews(Window window) {
        window.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CloudGalleryFilterDialog.this.dismiss();
            }
        });
        leftButton = window.findViewById(R.id.btn_left);
        leftButton.setOnClickListener(this);
        rightButton = window.findViewById(R.id.btn_right);
        rightButton.setOnClickListener(this);

        filterList = window.findViewById(R.id.recyclerView);
        filterList.setLayoutManager(new LinearLayoutManager(activity));
        filterList.addItemDecoration(new SpacingItemDecoration());
        adapter = new FilterAdapter();
        filterList.setAdapter(adapter);
    }

    @Override
    public void onBindWindow(Window window) {
        bindViews(window);
    }

    public void setDevices(List<CloudGalleryDevice> devices) {
        allDevices.clear();
        for (CloudGalleryDevice device : devices) {
            allDevices.add(new FilterDeviceItem(device, false));
        }
        // Five or more devices start collapsed to the first five; with fewer, both lists are the
        // same, so leaving expanded unchanged has no effect.
        if (allDevices.size() >= 5) {
            // The view is backed by allDevices; the next setDevices call clears that list and then
            // replaces this reference.
            visibleDevices = allDevices.subList(0, 5);
            expanded = false;
        } else {
            visibleDevices = allDevices;
        }
    }

    public void setConfirmListener(OnFilterConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cloud_gallery_filter_titel;
    }

    /**
     * Lays out one header row, the device rows and one footer row; with 7 devices collapsed that
     * is 5 + 2 = 7 rows, with positions 1 to 5 as devices and 6 as the footer.
     */
    private class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {

        @NonNull
        @Override
        public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView;
            // Type 2, the footer, falls into the last branch.
            if (viewType == 1) {
                itemView = LayoutInflater.from(activity).inflate(R.layout.item_cloud_gallery_filter_header, parent, false);
            } else if (viewType == 3) {
                itemView = LayoutInflater.from(activity).inflate(R.layout.item_cloud_gallery_filter, parent, false);
            } else {
                itemView = LayoutInflater.from(activity).inflate(R.layout.item_cloud_gallery_filter_bottom, parent, false);
            }
            return new FilterViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
            // Device rows are shifted by one for the header, so position p maps to allDevices
            // index p - 1; this also holds when collapsed because visibleDevices is a prefix of
            // allDevices.
            if (position == 0) {
                // The header gets the full device count rather than the visible one, so the expand
                // icon stays visible while collapsed.
                holder.updateExpandButton(allDevices.size());
            } else if (position == getItemCount() - 1) {
                holder.bindDateRange();
            } else {
                holder.bindDevice(allDevices.get(position - 1));
            }
        }

        // 1: header, 2: date range footer, 3: device item
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 1;
            }
            if (position == getItemCount() - 1) {
                return 2;
            }
            return 3;
        }

        @Override
        public int getItemCount() {
            // The header and footer add two rows, so an empty device list still shows both.
            return (expanded ? allDevices : visibleDevices).size() + 2;
        }
    }

    /**
     * One holder class serves all three row types; views that a layout lacks come back null, so
     * the listener setup is guarded and each bind method suits only its own row type.
     */
    private class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView expandIcon;
        private TextView titleText;
        private TextView startTimeText;
        private TextView endTimeText;

        public FilterViewHolder(@NonNull View itemView) {
            super(itemView);
            expandIcon = itemView.findViewById(R.id.expand);
            titleText = itemView.findViewById(R.id.text);
            startTimeText = itemView.findViewById(R.id.time_start);
            endTimeText = itemView.findViewById(R.id.time_end);
            if (expandIcon != null) {
                expandIcon.setOnClickListener(this);
            }
            if (startTimeText != null) {
                startTimeText.setOnClickListener(this);
            }
            if (endTimeText != null) {
                endTimeText.setOnClickListener(this);
            }
            // The whole row is clickable; for header and footer rows, onClick passes every branch
            // and does nothing.
            itemView.setOnClickListener(this);
        }

        public void bindDateRange() {
            // An unset end shows a prompt string in the plain text colour, and a set end shows its
            // formatted month in the highlight colour.
            startTimeText.setText(startTime == null ? activity.getString(R.string.cloud_gallery_select_date_start) : dateFormat.format(new Date(startTime)));
            startTimeText.setTextColor(startTime == null ? ContextCompat.getColor(activity, R.color.text_color_333) : ContextCompat.getColor(activity, R.color.color_12C6CE));
            endTimeText.setText(endTime == null ? activity.getString(R.string.cloud_gallery_select_date_end) : dateFormat.format(new Date(endTime)));
            endTimeText.setTextColor(endTime == null ? ContextCompat.getColor(activity, R.color.text_color_333) : ContextCompat.getColor(activity, R.color.color_12C6CE));
        }

        public void bindDevice(FilterDeviceItem device) {
            // Selection sets both the text colour and the rounded background.
            titleText.setTextColor(ContextCompat.getColor(activity, device.selected ? R.color.lightseagreen : R.color.text_color_333));
            titleText.setBackgroundResource(device.selected ? R.drawable.bg_e7f9fa_radius_20dp : R.drawable.bg_f7f7f7_radius_20dp);

            Integer type = device.device.getDeviceType();
            Integer module = device.device.getDeviceModule();
            // Without both type and module no plugin can be looked up, so the raw device id is
            // shown.
            if (type == null || module == null) {
                titleText.setText(device.device.getDeviceId());
                return;
            }

            DeviceType deviceType = new DeviceType();
            deviceType.setType(type);
            deviceType.setModule(module);
            IPlatformPlugin plugin = AppUtils.findPluginForDevice(activity, deviceType);

            // Names are tried in this order: the platform device's own name, then the plugin's
            // name, then an empty string when no plugin matches the type and module.
            String deviceName;
            if (plugin != null) {
                PlatformDevice platformDevice = plugin.getDevice(device.device.getDeviceId());
                if (platformDevice != null && !TextUtils.isEmpty(platformDevice.getName())) {
                    deviceName = platformDevice.getName();
                } else {
                    deviceName = plugin.getPluginName();
                }
            } else {
                deviceName = "";
            }

            titleText.setText(deviceName);
        }

        public void updateExpandButton(int count) {
            // The threshold matches setDevices, which collapses at five devices; at exactly five
            // the icon shows even though expanding adds no rows.
            if (count >= 5) {
                expandIcon.setVisibility(View.VISIBLE);
                expandIcon.setImageResource(expanded ? R.mipmap.ic_cloud_gallery_expand_up : R.mipmap.ic_cloud_gallery_expand_down);
            } else {
                expandIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            // Expanding changes the row count, so the whole list is refreshed rather than a single
            // item.
            if (view.getId() == R.id.expand) {
                expanded = !expanded;
                adapter.notifyDataSetChanged();
            } else if (view.getId() == R.id.time_start) {
                TimeFilterDialog dateDialog = new TimeFilterDialog(activity);
                dateDialog.setDialogTitle(activity.getString(R.string.cloud_gallery_select_date));
                // The picker opens on the current start, or on the current month when none is set.
                dateDialog.setDate(startTime == null ? System.currentTimeMillis() : startTime);
                dateDialog.setListener(new TimeFilterDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(int year, int month) {
                        // Calendar months are zero-based, so month - 1 selects the picked month,
                        // on day 1 at midnight.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, month - 1, 1, 0, 0, 0);
                        // With no range yet, picking a start also sets the end to that same month,
                        // so both fields become non-null together.
                        if (startTime == null) {
                            startTime = calendar.getTimeInMillis();
                            // clear() wipes the leftover fields before the next month is built.
                            // Passing the one-based month as the zero-based field gives the
                            // following month, and Calendar's lenient rollover turns month 12 into
                            // January of the next year.
                            calendar.clear();
                            calendar.set(year, month, 1, 0, 0, 0);
                            // last second of the selected month
                            endTime = calendar.getTimeInMillis() - 1000L;
                        } else {
                            // When a range already exists only the start moves; a start later than
                            // the end is caught on confirm.
                            startTime = calendar.getTimeInMillis();
                        }
                        // Only the footer row, which holds both fields, is redrawn.
                        adapter.notifyItemChanged(getLayoutPosition());
                    }
                });
                dateDialog.show();
            } else if (view.getId() == R.id.time_end) {
                TimeFilterDialog dateDialog = new TimeFilterDialog(activity);
                dateDialog.setDialogTitle(activity.getString(R.string.cloud_gallery_select_date));
                dateDialog.setDate(endTime == null ? System.currentTimeMillis() : endTime);
                dateDialog.setListener(new TimeFilterDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(int year, int month) {
                        Calendar calendar = Calendar.getInstance();
                        // The end is one second before day 1 of the following month, and December
                        // rolls over to January of year + 1 explicitly. For example, month 12 sets
                        // month 0 of the next year on day 1 and then subtracts 1000 ms.
                        if (month == 12) {
                            calendar.set(year + 1, 0, 1, 0, 0, 0);
                        } else {
                            calendar.set(year, month, 1, 0, 0, 0);
                        }
                        // Mirrors the start picker: an empty range gets both ends, with the start
                        // set to day 1 of the same month.
                        if (endTime == null) {
                            endTime = calendar.getTimeInMillis() - 1000L;
                            calendar.clear();
                            calendar.set(year, month - 1, 1, 0, 0, 0);
                            startTime = calendar.getTimeInMillis();
                        } else {
                            endTime = calendar.getTimeInMillis() - 1000L;
                        }
                        adapter.notifyItemChanged(getAdapterPosition());
                    }
                });
                dateDialog.show();
            } else if (getItemViewType() == 3) {
                FilterDeviceItem item = allDevices.get(getAdapterPosition() - 1);
                item.selected = !item.selected;
                adapter.notifyItemChanged(getAdapterPosition());
            }
        }
    }


    /**
     * Gives device rows 10 dp above and below, and gives header and footer rows no spacing.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // The position comes from the layout manager so the adapter can report the row's view
            // type; if either one is missing, the offsets are zero.
            LinearLayoutManager lm = (LinearLayoutManager) parent.getLayoutManager();
            FilterAdapter adapter = (FilterAdapter) parent.getAdapter();
            if (lm != null && adapter != null && adapter.getItemViewType(lm.getPosition(view)) == 3) {
                outRect.set(0, (int) DensityUtils.dpToPx(activity.getResources(), 10.0F), 0, (int) DensityUtils.dpToPx(activity.getResources(), 10.0F));
            } else {
                outRect.set(0, 0, 0, 0);
            }
        }
    }


    /**
     * Pairs a device with whether the user has selected it; row clicks and the reset button change
     * the flag in place.
     */
    private static class FilterDeviceItem {
        public CloudGalleryDevice device;
        public boolean selected;

        public FilterDeviceItem(CloudGalleryDevice device, boolean selected) {
            this.device = device;
            this.selected = selected;
        }
    }

    /**
     * Receives the selected devices and the range bounds; the device list may be empty when a
     * range is set, and both bounds may be null when only devices are chosen.
     */
    public interface OnFilterConfirmListener {
        void onConfirm(ArrayList<CloudGalleryDevice> deviceList, Long startTime, Long endTime);
    }
}
