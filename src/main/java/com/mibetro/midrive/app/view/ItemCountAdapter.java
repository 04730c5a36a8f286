/*
 * Adapter base that requires subclasses to report an item count.
 */
package com.mibetro.midrive.app.view;

import android.widget.BaseAdapter;

public abstract class ItemCountAdapter extends BaseAdapter {

    /**
     * 获取item个数
     */
    public abstract int getItemCount();
}
