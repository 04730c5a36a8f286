/*
 * Lists the plugins this app supports as help entries and opens a plugin's H5 help page when its
 * row is tapped. The plugin list is loaded in onCreate before the RecyclerView is set up, because
 * the adapter and view holders read the activity's plugins field directly for the item count,
 * binding and clicks.
 */
package com.mibetro.midrive.app.ui.activity;

import android.os.Bundle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.base.service.IPlatformPlugin;

import java.util.List;

public class HelpersActivity extends BaseActivity {
    private List<IPlatformPlugin> plugins;
    private RecyclerView recyclerView;
    private HelpersAdapter adapter;

    private void initRecyclerView(){
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new HelpersAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helpers);
        setTitle(R.string.usercenter_help);
        // Must run before initRecyclerView, since the adapter's getItemCount reads this list.
        plugins = AppUtils.getSupportedPlugins(this);
        initRecyclerView();

    }

    public class HelpersAdapter extends RecyclerView.Adapter<HelpersItemViewHolder>{

        @Override
        public void onBindViewHolder(HelpersItemViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // The row count follows the list size exactly, so position n in bind and onClick is
            // plugins.get(n).
            return plugins.size();
        }

        @Override
        public HelpersItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HelpersItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_helpers, parent, false));
        }
    }

    class HelpersItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView icon;
        TextView title;
        View divider;

        public HelpersItemViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView)itemView.findViewById(R.id.icon);
            title = (TextView)itemView.findViewById(R.id.title);
            // The divider view is looked up by the id R.id.divide.
            divider = itemView.findViewById(R.id.divide);
            itemView.setOnClickListener(this);
        }

        public void bind(int position){
            IPlatformPlugin plugin = plugins.get(position);
            icon.setImageResource(plugin.getPluginSmallIcon());
            title.setText(plugin.getPluginName());
            // The first row hides its divider so that no line shows above the list; every later
            // row shows a divider.
            if(position == 0){
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // Uses the holder's current adapter position, so the row that was tapped maps to its
            // plugin even after the list has changed.
            IPlatformPlugin plugin = plugins.get(getAdapterPosition());
            plugin.startH5Helper(HelpersActivity.this);
        }
    }


}
