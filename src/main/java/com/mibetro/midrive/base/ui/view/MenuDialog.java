/*
 * A menu dialog pinned to the top of the screen at full width, listing either plain text items or
 * a supplied adapter, with a cancel view. onCreate builds the whole window: it inflates the
 * layout, colours the window depending on the Android version, sets the animations and size, and
 * attaches the list. setItems, setAdapter and setBackgroundColor only store values that onCreate
 * reads, so they must be called before the dialog is first created. A tapped row dismisses the
 * dialog and passes its position to the DialogInterface listener.
 */
package com.mibetro.midrive.base.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.util.DensityUtils;
import com.mibetro.midrive.base.util.StatusBarUtils;

public class MenuDialog extends Dialog {

    ListView listView;

    BaseAdapter adapter;

    LayoutInflater inflater;

    CharSequence[] items;

    DialogInterface.OnClickListener listener;

    /**
     * As an ARGB int, -1 is also opaque white, so backgroundColorSet, not this value, tells
     * whether a colour was chosen.
     */
    int backgroundColor = -1;

    private boolean backgroundColorSet;

    View contentView;

    private Context context;

    public MenuDialog(Context context) {
        super(context, R.style.MenuDialog);
        this.context = context;
    }

    public void setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * super.onBackPressed cancels only a cancelable dialog; the explicit dismiss closes it in
     * either case.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setGravity(Gravity.TOP);

        inflater = LayoutInflater.from(getContext());
        contentView = inflater.inflate(R.layout.menu_dialog, null);

        // Resolves the theme's colorPrimaryDark attribute to a colour resource, which is used
        // below as the window background when a status bar call succeeds.
        TypedValue tv = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimaryDark, tv, true);
        int colorPrimary = context.getResources().getColor(tv.resourceId);

        // On API 21 and up the window goes fullscreen; it uses the theme colour when
        // StatusBarUtils.setStatusBarDarkMode returns true, and a fixed light grey otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (StatusBarUtils.setStatusBarDarkMode(getWindow(), true)) {
                getWindow().setBackgroundDrawable(new ColorDrawable(colorPrimary));
            } else {
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0xFF, 0xCF, 0xCF, 0xCF)));
            }

            // Up to API 23, the content also gets a 25dp top padding.
            if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.M){
                contentView.setPadding(0,(int) DensityUtils.dpToPx(getContext().getResources(),25),0,0);
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19 and 20 the status bar is made translucent, and the theme colour is used if
            // either status bar call returns true; below API 19 none of this styling is applied.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (StatusBarUtils.setStatusBarDarkMode(getWindow(), true)) {
                getWindow().setBackgroundDrawable(new ColorDrawable(colorPrimary));
            } else if (StatusBarUtils.setStatusBarDarkIcon(getWindow(), true)) {
                getWindow().setBackgroundDrawable(new ColorDrawable(colorPrimary));
            } else {
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0xFF, 0xCF, 0xCF, 0xCF)));
            }
        }

        applyWindowAnimations(getWindow());
        getWindow().setContentView(contentView);
        // Applied after setContentView on the inflated root, so it replaces whatever background
        // that root had.
        if (backgroundColorSet) {
            contentView.setBackgroundColor(backgroundColor);
        }

        // Full width with wrap-content height; together with TOP gravity this places the menu at
        // the top edge.
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.y = 0;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        getWindow().setAttributes(lp);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        listView = (ListView) findViewById(R.id.select_dialog_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows do nothing without a listener; with one, the dialog is dismissed first and
                // the listener gets null in place of the dialog, plus the row position.
                if (listener != null) {
                    dismiss();
                    listener.onClick(null, position);
                }
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // A supplied adapter takes precedence over items; if neither was set, the list gets no
        // adapter and stays empty.
        if (adapter == null && items != null) {
            adapter = new BaseAdapter() {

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
                    // Every row reports id 0.
                    return 0;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view;
                    if (convertView != null) {
                        view = convertView;
                    } else {
                        // Recycled rows are reused, so the text is always reset for the new
                        // position.
                        view = inflater.inflate(R.layout.menu_dialog_item, null);
                    }
                    TextView textView = (TextView) view.findViewById(R.id.text1);
                    textView.setText(items[position]);
                    return view;
                }
            };
        }
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
    }

    public void setBackgroundColor(@ColorInt int color) {
        this.backgroundColor = color;
        this.backgroundColorSet = true;
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    private void applyWindowAnimations(Window window) {
        window.setWindowAnimations(R.style.MenuDialogAnimation);
    }

}
