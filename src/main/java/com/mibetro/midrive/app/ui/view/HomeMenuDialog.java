package com.mibetro.midrive.app.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.service.ServiceManager;
import com.mibetro.midrive.base.ui.view.MenuDialog;

/**
 * The car home's device menu: one row per device with its vehicle's logo (the default logo when
 * the URL is empty) and name.
 */
public class HomeMenuDialog extends MenuDialog {

    public HomeMenuDialog(Context context) {
        super(context);
    }

    /**
     * iconUrls runs parallel to items; must be called before the dialog is shown.
     */
    public void setItems(final CharSequence[] items, final String[] iconUrls, DialogInterface.OnClickListener listener) {
        setItems(items, listener);
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.length;
            }

            @Override
            public Object getItem(int position) {
                return items[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.item_home_menu, parent, false);
                ImageView icon = (ImageView) view.findViewById(R.id.icon);
                if (TextUtils.isEmpty(iconUrls[position])) {
                    icon.setImageResource(R.mipmap.ic_car_log_default);
                } else {
                    ServiceManager.getImageService(getContext()).displayIconImage(iconUrls[position], icon, true);
                }
                ((TextView) view.findViewById(R.id.text1)).setText(items[position]);
                return view;
            }
        });
    }
}
