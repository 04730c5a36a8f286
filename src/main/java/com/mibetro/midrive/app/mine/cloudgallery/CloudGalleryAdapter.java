/*
 * Shows cloud gallery files in a grouped RecyclerView list, with an optional storage overview as
 * the first group and one group per date after it, each with a date title row and one row per
 * file. The adapter holds the overview and the date groups given by setData or setHeader, and
 * every position callback shifts group indexes by one while the overview is present. Date groups
 * own their FileItem lists, and each FileItem links back to its group so that checking a file
 * updates the group's checked flag. getSelectedItems then reads those flags to collect the chosen
 * files.
 */
package com.mibetro.midrive.app.mine.cloudgallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.CloudGalleryFile;
import com.mibetro.midrive.app.model.CloudGalleryOverView;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.base.util.ImageLoader2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class CloudGalleryAdapter extends GroupedRecyclerViewAdapter {

    /**
     * Read when the help icon in the overview row is clicked, not when that row is bound, so it
     * can be set after binding.
     */
    private View.OnClickListener headerClickListener;

    /**
     * Group for one date, with the FileItems listed in the order they were added; its checked flag
     * means every child is checked.
     */
    public static class DateGroup extends BaseItem {
        public Date date;
        public List<FileItem> children = new ArrayList<>();

        private SimpleDateFormat shortDateFormat;
        private SimpleDateFormat fullDateFormat;
        /**
         * Both calendars are made at construction and nowCalendar is never reset, so "today" and
         * "yesterday" are measured against the moment this group was built.
         */
        private Calendar dateCalendar;
        private Calendar nowCalendar;

        public DateGroup(Date date) {
            this.viewType = 2;
            this.date = date;
            dateCalendar = Calendar.getInstance();
            nowCalendar = Calendar.getInstance();
        }

        /**
         * Builds the title text: "----" when date is null, the full year format for other years,
         * and otherwise today, yesterday or the short month-day format. For example, with now at
         * 10:00 and the date at 09:00 on the previous day, disTime is 25 hours, and the
         * day-of-year gap of 1 gives yesterday; a gap of 2 days in the same year gives the short
         * format.
         */
        public String getDateText(Context context) {
            // The formats come from string resources, so they need a Context and are built on the
            // first call.
            initFormats(context);
            String ret = "----";
            if (date != null) {
                dateCalendar.setTime(date);
                if (dateCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)) {
                    //判断是不是今天
                    long disTime = nowCalendar.getTimeInMillis() - dateCalendar.getTimeInMillis();
                    // Within 24 hours the day of month tells the two days apart: 23:00 yesterday
                    // seen at 08:00 today is only 9 hours back but falls on another day.
                    if (disTime <= 24l * 60 * 60 * 1000) {
                        if (nowCalendar.get(Calendar.DAY_OF_MONTH) == dateCalendar.get(Calendar.DAY_OF_MONTH)) {
                            ret = context.getString(R.string.today);
                        } else {
                            ret = context.getString(R.string.yesterday);
                        }
                    } else if (disTime <= 24l * 2 * 60 * 60 * 1000) {
                        if (nowCalendar.get(Calendar.DAY_OF_YEAR) - dateCalendar.get(Calendar.DAY_OF_YEAR) == 1) {
                            ret = context.getString(R.string.yesterday);
                        } else {
                            ret = shortDateFormat.format(date);
                        }
                    } else {
                        ret = shortDateFormat.format(date);
                    }
                } else {
                    ret = fullDateFormat.format(date);
                }
            }
            return ret;
        }

        /**
         * Compares by reference, so it finds only this exact FileItem object, not an equal one;
         * returns -1 when it is absent.
         */
        public int indexOfFile(FileItem fileItem) {
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i) == fileItem) {
                    return i;
                }
            }
            return -1;
        }

        public void removeFile(FileItem file) {
            children.remove(file);
        }

        public void initFormats(Context context) {
            // Only fullDateFormat is tested because both formats are always created together.
            if (fullDateFormat == null) {
                fullDateFormat = new SimpleDateFormat(context.getString(R.string.date_format_yyyyMMdd), Locale.getDefault());
                shortDateFormat = new SimpleDateFormat(context.getString(R.string.date_format_MMdd), Locale.getDefault());
            }
        }

        public void addFile(FileItem item) {
            children.add(item);
        }

        public int getFileCount() {
            return children.size();
        }

        /**
         * Checking makes the group checked only when all children are already checked; unchecking
         * any child always clears the group flag. Children are never changed here.
         */
        public void setChecked(boolean checked) {
            if (checked) {
                boolean allChecked = true;
                for (FileItem fIte : children) {
                    if (!fIte.checked) {
                        allChecked = false;
                        break;
                    }
                }
                this.checked = allChecked;
            } else {
                this.checked = false;
            }
        }
    }

    /**
     * One file row; viewType 1 sends it through bindFileItem.
     */
    public static class FileItem extends BaseItem {
        public CloudGalleryFile file;
        public DateGroup group;

        public FileItem(DateGroup group, CloudGalleryFile file) {
            this.viewType = 1;
            this.file = file;
            this.group = group;
            // Building a FileItem already adds it to its group, so calling addFile again for it
            // would list it twice.
            group.addFile(this);
        }

        /**
         * Keeps the group flag in step: after the last unchecked child is checked, the group
         * becomes checked too.
         */
        public void setChecked(boolean checked) {
            this.checked = checked;
            group.setChecked(checked);
        }
    }

    /**
     * DateGroup uses viewType 2 and FileItem uses 1. The header row type 99 comes from
     * getChildViewType(int, int) instead.
     */
    public static class BaseItem {
        public int viewType;
        public boolean checked;
    }

    /**
     * Host fragment, used for the Activity passed to the library and to ask whether select mode is
     * showing.
     */
    private BaseTitleFragment host;
    /**
     * Held by reference, not copied, so outside changes to this list show up on the next bind or
     * count.
     */
    private List<DateGroup> groups;
    /**
     * Storage overview; when it is non-null it takes group position 0 and shifts all date groups
     * by one.
     */
    private CloudGalleryOverView header;

    public CloudGalleryAdapter(BaseTitleFragment host) {
        super(host.getActivity());
        this.host = host;
    }

    @Override
    public int getChildLayout(int viewType) {
        // Type 99 is the overview row that getChildViewType gives for group 0.
        if(viewType == 99){
            return R.layout.item_cloud_gallery_header;
        }
        return R.layout.item_cloud_gallery_child;
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        if (groups != null) {
            // With the overview present, group position 1 maps to groups index 0.
            int position = header != null ? groupPosition - 1 : groupPosition;
            DateGroup group = groups.get(position);
            holder.setText(R.id.time_title, group.getDateText(mContext));
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (header != null) {
            // The overview group has exactly one child row, the storage summary.
            if (groupPosition == 0) {
                return 1;
            }
            DateGroup group = groups.get(groupPosition - 1);
            if (group != null) {
                return group.getFileCount();
            }
        } else {
            DateGroup group = groups.get(groupPosition);
            if (group != null) {
                return group.getFileCount();
            }
        }
        return 0;
    }

    @Override
    public int getGroupCount() {
        int ret = 0;
        // Example: an overview plus 3 date groups gives 4 groups; no overview and null groups
        // gives 0.
        ret = (header == null ? 0 : 1) + (groups != null ? groups.size() : 0);
        return ret;
    }

    @Override
    public int getHeaderLayout(int groupViewType) {
        return R.layout.item_cloud_gallery_child_header;
    }

    @Override
    public int getFooterLayout(int viewType) {
        // Never used, since hasFooter is false for every group.
        return 0;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public View getEmptyView(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.cloud_gallery_file_empty_view, parent, false);
        return view;
    }

    public List<DateGroup> getGroups() {
        return groups;
    }

    public CloudGalleryOverView getHeader() {
        return header;
    }

    /**
     * Counts the file rows in all date groups, leaving out the overview row; groups must have been
     * set first.
     */
    public int getChildCount() {
        int ret = 0;
        for (int i = 0; i < groups.size(); i++) {
            DateGroup group = groups.get(i);
            Iterator<FileItem> iterator = group.children.iterator();
            while (iterator.hasNext()) {
                FileItem fIte = iterator.next();
                ret++;
            }
        }
        return ret;
    }

    /**
     * Gathers chosen files in group order, then child order; a checked group adds all of its
     * children at once, since its flag is set only when they are all checked.
     */
    public List<FileItem> getSelectedItems() {
        List<FileItem> ret = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            DateGroup group = groups.get(i);
            if (group.checked) {
                ret.addAll(group.children);
            } else {
                Iterator<FileItem> iterator = group.children.iterator();
                while (iterator.hasNext()) {
                    FileItem fIte = iterator.next();
                    if (fIte.checked) {
                        ret.add(fIte);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Reports whether an overview exists, unlike the library overload below, which decides per
     * group whether a date title row is shown.
     */
    public boolean hasHeader() {
        return header != null;
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        // The overview group has no date title row; date groups get one only once groups is set.
        if (header != null && groupPosition == 0) {
            return false;
        }
        return groups != null;
    }

    /**
     * Only stores both references; the list view refreshes only after the caller issues a notify
     * call.
     */
    public void setData(CloudGalleryOverView header, List<DateGroup> groups) {
        this.header = header;
        this.groups = groups;
    }

    @Override
    public int getChildViewType(int groupPosition, int childPosition) {
        if (header != null && groupPosition == 0) {
            return 99;
        }
        // Every non-overview row uses the library's default child type.
        return super.getChildViewType(groupPosition, childPosition);
    }

    public void setHeaderClickListener(View.OnClickListener headerClickListener) {
        this.headerClickListener = headerClickListener;
    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        if (getChildViewType(groupPosition, childPosition) == 99) {
            bindHeaderView(holder, header, groupPosition, childPosition);
        } else {
            bindFileItem(holder, groups, groupPosition, childPosition);
        }
    }

    /**
     * Fills the overview row; null totals or counts count as zero. Used space is video plus photo
     * bytes, shown beside the disk size.
     */
    private void bindHeaderView(BaseViewHolder holder, CloudGalleryOverView header, int groupPosition, int childPosition) {
        TextView userSpaceView = (TextView) holder.get(R.id.user_space);
        final View spaceTotalView = holder.get(R.id.space_total_p);
        final View videoProgress = holder.get(R.id.video_p);
        final View lineView = holder.get(R.id.line);
        final View photoProgress = holder.get(R.id.photo_p);
        TextView videoCountView = (TextView) holder.get(R.id.video_count);
        TextView photoCountView = (TextView) holder.get(R.id.photo_count);
        final TextView videoSizeView = (TextView) holder.get(R.id.video_space_size);
        final TextView photoSizeView = (TextView) holder.get(R.id.photo_space_size);
        ImageView question = (ImageView) holder.get(R.id.question);
        if (header != null) {
            // These are final because the posted Runnable below reads them later.
            final long diskSize;
            if (header.getDiskSize() == null) {
                diskSize = 0L;
            } else {
                diskSize = header.getDiskSize();
            }
            final long videoSize;
            if (header.getVideoSize() == null) {
                videoSize = 0L;
            } else {
                videoSize = header.getVideoSize();
            }
            final long photoSize;
            if (header.getPicSize() == null) {
                photoSize = 0L;
            } else {
                photoSize = header.getPicSize();
            }
            String usedString = FileUtil.formatFileSize(videoSize + photoSize, "B", 1);
            String spaceString = FileUtil.formatFileSize(diskSize, "B", 0);
            userSpaceView.setText(userSpaceView.getContext().getString(R.string.cloud_gallery_space_size, usedString, spaceString));

            int vCount = header.getVideoCount() == null ? 0 : header.getVideoCount();
            videoCountView.setText(videoCountView.getContext().getString(R.string.cloud_gallery_space_video_count, vCount));
            videoSizeView.setText(FileUtil.formatFileSize(videoSize, "B", 1));
            long pCount = header.getPicCount() == null ? 0 : header.getPicCount();
            photoCountView.setText(photoCountView.getContext().getString(R.string.cloud_gallery_space_photo_count, pCount));
            photoSizeView.setText(FileUtil.formatFileSize(photoSize, "B", 1));

            // Posted so the width is read after layout; before layout getWidth can still be 0,
            // which would give bars of width 0.
            spaceTotalView.post(new Runnable() {
                @Override
                public void run() {
                    int w = spaceTotalView.getWidth();
                    ViewGroup.LayoutParams videoParams = videoProgress.getLayoutParams();
                    RelativeLayout.LayoutParams vP = (RelativeLayout.LayoutParams) videoParams;
                    ViewGroup.LayoutParams photoParams = photoProgress.getLayoutParams();
                    RelativeLayout.LayoutParams pL = (RelativeLayout.LayoutParams) photoParams;
                    AppLog.logDebug("CloudGalleryAdapter ", "bindHeader  w " + w);
                    // Each bar is its share of the disk width, truncated to a whole percent and
                    // raised to at least 1 so tiny usage stays visible. For example, 0.3 GB of
                    // video on a 100 GB disk is 0.3 percent, truncated to 0 and raised to 1, so
                    // with w = 500 the bar is 5 pixels.
                    if (videoSize > 0 && photoSize > 0 && diskSize > 0) {
                        videoProgress.setVisibility(View.VISIBLE);
                        photoProgress.setVisibility(View.VISIBLE);
                        lineView.setVisibility(View.VISIBLE);
                        int vPecent = (int) (videoSize * 100f / diskSize);
                        int actual = Math.max(vPecent, 1);
                        vP.width = w * actual / 100;
                        videoProgress.setLayoutParams(vP);

                        int pPecent = (int) (photoSize * 100f / diskSize);
                        actual = Math.max(pPecent, 1);
                        pL.width = actual * w / 100;
                        photoProgress.setLayoutParams(pL);
                        AppLog.logDebug("CloudGalleryAdapter ", "bindHeader1  vP "+ vP.width +" pL "+pL.width);
                    } else if (videoSize > 0 && diskSize > 0) {
                        videoProgress.setVisibility(View.VISIBLE);
                        photoProgress.setVisibility(View.GONE);
                        lineView.setVisibility(View.GONE);

                        int percent = (int) (videoSize * 100f / diskSize);
                        percent = Math.max(percent, 1);
                        vP.width = w * percent / 100;
                        videoProgress.setLayoutParams(vP);
                        videoProgress.setBackgroundResource(R.drawable.bg_cloud_gallery_progress_video_left);
                        AppLog.logDebug("CloudGalleryAdapter ", "bindHeader2 vP " + percent);
                    } else if (photoSize > 0 && diskSize > 0) {
                        videoProgress.setVisibility(View.GONE);
                        photoProgress.setVisibility(View.VISIBLE);
                        lineView.setVisibility(View.GONE);

                        int percent = (int)(photoSize * 100f / diskSize);
                        percent = Math.max(percent, 1);
                        pL.width = (int) (percent * 1f / 100 * w);
                        photoProgress.setLayoutParams(pL);
                        photoProgress.setBackgroundResource(R.drawable.bg_cloud_gallery_progress_photo_left);
                        AppLog.logDebug("CloudGalleryAdapter ", "bindHeader3 pP " + percent);
                    } else {
                        videoProgress.setVisibility(View.GONE);
                        photoProgress.setVisibility(View.GONE);
                        lineView.setVisibility(View.GONE);
                    }
                }
            });

            question.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (headerClickListener != null) {
                        headerClickListener.onClick(v);
                    }
                }
            });
        }
    }

    /**
     * Binds one file row; positions past the current data return early and leave the recycled
     * views as they were.
     */
    private void bindFileItem(BaseViewHolder holder, List<DateGroup> groups, int groupPosition, int childPosition) {
        ImageView coverImg = (ImageView) holder.get(R.id.img);
        TextView durationView = (TextView) holder.get(R.id.time_v);
        View spaceView = holder.get(R.id.user_spaceV);
        ImageView iv_play = (ImageView) holder.get(R.id.iv_play);
        CheckBox selectBox = (CheckBox) holder.get(R.id.selector);
        if (groupPosition >= groups.size() + (header != null ? 1 : 0)) {
            return;
        }
        // Same overview shift as in onBindHeaderViewHolder.
        DateGroup gp = groups.get(header != null ? groupPosition - 1 : groupPosition);
        if (childPosition >= gp.children.size()) {
            return;
        }
        FileItem fileItem = gp.children.get(childPosition);
        ImageLoader2.displayUrl2(coverImg, fileItem.file.getIconUrl(), R.drawable.bg_default_image);

        /**
         * 文件类型，1视频
         */
        if (fileItem.file.getFileType() != null && 1 == fileItem.file.getFileType()
                && fileItem.file.getCreateTimestamp() != null && fileItem.file.getCreateTimestamp() != null) {
            durationView.setVisibility(View.VISIBLE);
            long dV = fileItem.file.getFileStartTs();
            // The label shows end minus start time, formatted by formatDuration.
            String dText = formatDuration(fileItem.file.getFileEndTs() - dV);
            durationView.setText(dText);
        } else {
            durationView.setVisibility(View.GONE);
        }

        if (fileItem.file.getFileType() != null && 1 == fileItem.file.getFileType()) {
            iv_play.setVisibility(View.VISIBLE);
        } else {
            iv_play.setVisibility(View.GONE);
        }

        if(fileItem.file.getUserSized() != null && fileItem.file.getUserSized() == 1){
            spaceView.setVisibility(View.GONE);
        }else{
            spaceView.setVisibility(View.GONE);
        }

        AppLog.logDebug("bind item ", " " + gp.checked + "  "+childPosition +"  "+groupPosition+ "  "+fileItem.file.getFileId());
        // In select mode the box mirrors this file's own checked flag, not the group's flag.
        if (host.isSelectModeShowing()) {
            selectBox.setVisibility(View.VISIBLE);
            selectBox.setChecked(fileItem.checked);
        } else {
            selectBox.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps only the overview, so group positions shift by one whenever it changes between null
     * and non-null.
     */
    public void setHeader(CloudGalleryOverView displayHeader) {
        this.header = displayHeader;
    }

    /**
     * Takes milliseconds and returns "00:00" for values of zero or less and for a full day or
     * more. For example, 3725000 ms is 3725 s, giving "1:02:05", and 65000 ms gives "01:05".
     */
    public static String formatDuration(long duration) {
        if (duration <= 0 || duration >= 86400000L) {
            return "00:00";
        }
        duration = duration / 1000; // 该处的单位为s
        long sec = duration % 60;
        long min = duration / 60 % 60;
        long hour = duration / 60 / 60;

        StringBuilder stringBuilder = new StringBuilder();
        // Uses the default locale, so digits follow the device settings.
        Formatter mFormatter = new Formatter(stringBuilder, Locale.getDefault());

        if (hour > 0) {
            return mFormatter.format("%d:%02d:%02d", hour, min, sec).toString();
        } else {
            return mFormatter.format("%02d:%02d", min, sec).toString();
        }
    }
}
