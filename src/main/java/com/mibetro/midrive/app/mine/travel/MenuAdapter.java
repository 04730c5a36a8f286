/*
 * Lists menu entries by plugin name, with an icon picked from device type and selection, and keeps
 * one entry selected. A tap first tells the optional listener the entry's name and position. It
 * then marks only that entry selected in the list passed to the constructor and rebinds every row
 * so the icons follow.
 */
package com.mibetro.midrive.app.mine.travel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.MenuData;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
    public class MenuViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView iconView;

        public MenuViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
            iconView = itemView.findViewById(R.id.ivLogo);
        }
    }

    /**
     * Stored as given, so selection flags set here are seen by whoever holds the same list.
     */
    private List<MenuData> menuItems;

    /**
     * May stay null; taps then only move the selection.
     */
    private OnMenuItemClickListener listener;

    public MenuAdapter(List<MenuData> menuItems) {
        this.menuItems = menuItems;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    @NonNull
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MenuAdapter.MenuViewHolder(LayoutInflater.from(parent
                .getContext()).inflate(R.layout.item_wheel_path_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {
        holder.nameView.setText(menuItems.get(position).getPluginName());
        // Types 1, 2 and 3 each choose a light icon when selected and a normal one otherwise. Any
        // other type sets no icon, so a recycled row keeps the image it last showed.
        switch (menuItems.get(position).getDeviceType()){
            case 1:
                if (menuItems.get(position).isSelect()){
                    holder.iconView.setImageResource(R.mipmap.ic_wheel_path_menu_dash_light);
                }else {
                    holder.iconView.setImageResource(R.mipmap.ic_wheel_path_menu_dash_normal);
                }
                break;
            case 2:
                if (menuItems.get(position).isSelect()){
                    holder.iconView.setImageResource(R.mipmap.ic_wheel_path_menu_electrocar_light);
                }else {
                    holder.iconView.setImageResource(R.mipmap.ic_wheel_path_menu_electrocar_normal);
                }
                break;
            case 3:
                if (menuItems.get(position).isSelect()){
                    holder.iconView.setImageResource(R.mipmap.ic_wheel_path_menu_vehicle_light);
                }else {
                    holder.iconView.setImageResource(R.mipmap.ic_wheel_path_menu_vehicle_normal);
                }
                break;
        }
        holder.itemView.setOnClickListener(v -> {
            // The listener runs before the flags change, so it still sees the previous selection
            // in the list.
            if (listener != null) {
                listener.onItemClick(menuItems.get(position).getPluginName(),position);
            }
            // Clears every other flag, so at most one entry is selected after a tap; with items 0
            // to 3 and a tap on 2, only item 2 ends up true.
            for (int i=0;i<menuItems.size();i++){
                if (i==position){
                    menuItems.get(i).setSelect(true);
                }else {
                    menuItems.get(i).setSelect(false);
                }
            }
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    public interface OnMenuItemClickListener {
        void onItemClick(String item, int position);
    }
}
