/*
 * Shows a user's medals in a three-column grid under a collapsing header. The page can switch
 * between all medals and received ones only, and it adds a share row on the signed-in user's own
 * page. onCreate reads the user id, name and avatar from saved state or the intent, builds the
 * views and then requests the medal groups. On success, refreshItems flattens the groups into
 * category, medal and share items for the adapter to render. The toggle rebuilds that list from
 * the same groups without a new request. Tapping a medal opens its detail page, and the share
 * button passes the received medals to the share page.
 */
package com.mibetro.midrive.app.mine.medal;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.ApiRequests;
import com.mibetro.midrive.app.model.Medal;
import com.mibetro.midrive.app.model.MedalGroup;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.base.util.ImageLoader2;
import com.mibetro.midrive.base.util.NavigationUtils;
import com.mibetro.midrive.base.util.StatusBarUtils;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

@Route(group = "app_second", path = "/app_second/medal")
public class MyMedalActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These keys match the string literals that onCreate and onSaveInstanceState use for the same
     * values.
     */
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_USER_NAME = "userName";
    public static final String EXTRA_USER_AVATAR = "userAvatar";
    private AppBarLayout appBar;
    private RecyclerView recyclerView;
    private TextView medalWallButton;
    private ImageView avatarView;
    private TextView medalCountView;
    private View headContainer;
    private View toolbar;
    private View titleBar;
    private View titleBarReturn;
    private MedalAdapter adapter;

    private long userId;
    private String userName;
    private String userAvatar;

    /**
     * Groups as delivered by the request. refreshItems and the share handler read them without
     * changing them.
     */
    private List<MedalGroup> medalGroups;
    /**
     * Flat adapter data: each group with shown medals contributes a CategoryItem followed by its
     * MedalItems, and a share item may close the list.
     */
    private List<ListItem> items = new ArrayList<>();
    /**
     * True shows every medal and false shows only received ones. onCreate forces it to false for
     * other users, whose toggle button is hidden.
     */
    private boolean showAllMedals = true;

    /**
     * These values serve both as view types and as ListItem.type. The grid gives category and
     * share items all three columns, and each medal takes one.
     */
    private static final int TYPE_CATEGORY = 0;
    private static final int TYPE_MEDAL = 1;
    private static final int TYPE_SHARE = 2;

    /**
     * Base list entry. A plain instance with TYPE_SHARE and a null title represents the share row.
     */
    class ListItem {
        int type;
        String title;

        ListItem(int type, String title) {
            this.type = type;
            this.title = title;
        }
    }

    class CategoryItem extends ListItem {
        CategoryItem(String title) {
            super(TYPE_CATEGORY, title);
        }
    }

    class MedalItem extends ListItem {
        String iconUrl;
        long medalId;

        MedalItem(String title, String iconUrl, long medalId) {
            super(TYPE_MEDAL, title);
            this.iconUrl = iconUrl;
            this.medalId = medalId;
        }
    }

    private void initViews() {
        appBar = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.toolbar);
        titleBar = findViewById(R.id.title_bar);
        headContainer = findViewById(R.id.head_container);
        titleBarReturn = findViewById(R.id.title_bar_return);
        medalWallButton = findViewById(R.id.personal_medal_wall);
        avatarView = findViewById(R.id.personal_avatar);
        medalCountView = findViewById(R.id.personal_medal_count);
        recyclerView = findViewById(R.id.recyclerview);
        titleBarReturn.setOnClickListener(this);
        medalWallButton.setOnClickListener(this);
        // The toggle button appears only on the signed-in user's own page, with its text matching
        // the current mode.
        if (isOtherUser()) {
            medalWallButton.setVisibility(View.GONE);
        } else {
            medalWallButton.setVisibility(View.VISIBLE);
            updateWallButtonText();
        }
        ImageLoader2.displayUrl2(avatarView, userAvatar, R.mipmap.ic_avatar_default);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        // Category headers and the share row span the full width
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == TYPE_CATEGORY || adapter.getItemViewType(position) == TYPE_SHARE ? 3 : 1;
            }
        });
        adapter = new MedalAdapter();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private boolean isOtherUser() {
        // True when nobody is signed in or when the signed-in user's id is not the userId shown on
        // this page.
        return !LoginManager.getInstance().isLoggedIn() || !LoginManager.getInstance().getUserToken().userID.equals(userId);
    }

    private void refreshItems() {
        items.clear();
        // Counts received medals in every group even in received-only mode, so the header count
        // does not change when the toggle is used. For example, a group of 5 medals with 2
        // received adds 5 medal items with all shown and 2 with received only, and the count is 2
        // either way.
        int medalCount = 0;
        if (medalGroups != null && medalGroups.size() > 0) {
            for (MedalGroup medalGroup : medalGroups) {
                if (medalGroup.getMedals() != null && medalGroup.getMedals().size() > 0) {
                    List<MedalItem> medalItems = new ArrayList<>();

                    for (Medal medal : medalGroup.getMedals()) {
                        if (medal.isReceiveFlag()) {
                            medalCount++;
                        }
                        if (!showAllMedals && !medal.isReceiveFlag()) {
                            continue;
                        }
                        medalItems.add(new MedalItem(medal.getTitle(), medal.getIconUrl(), medal.getId()));
                    }

                    // In received-only mode, a group with no received medal adds no category
                    // header.
                    if (medalItems.size() > 0) {
                        items.add(new CategoryItem(medalGroup.getTypeName()));
                        items.addAll(medalItems);
                    }
                }
            }
        }

        // Sets the scroll flags on the app bar's first child. When there are items, the header
        // collapses with scrolling until its minimum height and snaps fully open or closed.
        View view = appBar.getChildAt(0);
        final AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) view.getLayoutParams();
        if (items.size() > 0) {
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
            view.setLayoutParams(params);
        } else {
            // Nothing to scroll: expand the header and stop it from collapsing
            appBar.setExpanded(true, false);
            // The NO_SCROLL flag is applied 100 ms after the unanimated expand instead of at once.
            handler.postDelayed(() -> {
                params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL);
                view.setLayoutParams(params);
            }, 100L);
        }

        // Added after the scroll flags are chosen, so the share row does not count toward the
        // items check above. It appears only on the user's own page when at least one medal has
        // been received.
        if (!isOtherUser() && medalCount > 0) {
            items.add(new ListItem(TYPE_SHARE, null));
        }

        medalCountView.setText(String.valueOf(medalCount));
        adapter.notifyDataSetChanged();
    }

    private void updateWallButtonText() {
        medalWallButton.setText(showAllMedals ? R.string.medal_show_received : R.string.medal_show_all);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_return) {
            onBackPressedSupport();
        } else if (v.getId() == R.id.personal_medal_wall) {
            // Rebuilds the list from the groups already loaded; no new request is made.
            showAllMedals = !showAllMedals;
            updateWallButtonText();
            refreshItems();
        } else if (v.getId() == R.id.share) {
            // This local list shadows the field. It receives a new group for each original group,
            // holding only the received medals, and groups with none are left out.
            ArrayList<MedalGroup> medalGroups = new ArrayList<>();
            if (this.medalGroups != null && this.medalGroups.size() > 0) {
                for (MedalGroup medalGroup : this.medalGroups) {
                    if (medalGroup.getMedals() != null) {
                        List<Medal> received = new ArrayList<>();
                        for (Medal medal : medalGroup.getMedals()) {
                            if (medal.isReceiveFlag()) {
                                received.add(medal);
                            }
                        }
                        if (received.size() > 0) {
                            MedalGroup newMedalGroup = new MedalGroup();
                            newMedalGroup.setType(medalGroup.getType());
                            newMedalGroup.setTypeName(medalGroup.getTypeName());
                            newMedalGroup.setMedals(received);
                            medalGroups.add(newMedalGroup);
                        }
                    }
                }
            }
            // When no medal has been received, nothing is opened.
            if (medalGroups.size() > 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);
                bundle.putString("userName", userName);
                bundle.putString("userAvatar", userAvatar);
                bundle.putParcelableArrayList("medalList", medalGroups);
                NavigationUtils.navigateFromActivityWithBundle("/app_second/medal/share", this, bundle);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTranslucentStatus(getWindow(), true);
        StatusBarUtils.setStatusBarDarkMode(getWindow(), false);
        setContentView(R.layout.activity_medal);

        // Saved state takes priority over the intent, so a recreated activity shows the same user.
        // Without a userId extra, the id is -1.
        if (savedInstanceState != null) {
            userId = savedInstanceState.getLong("userId");
            userName = savedInstanceState.getString("userName");
            userAvatar = savedInstanceState.getString("userAvatar");
        } else {
            userId = getIntent().getLongExtra("userId", -1);
            userName = getIntent().getStringExtra("userName");
            userAvatar = getIntent().getStringExtra("userAvatar");
        }

        if (isOtherUser()) {
            showAllMedals = false;
        }

        // Must run after userId and showAllMedals are set, because it uses them to decide the
        // toggle button's visibility and text.
        initViews();

        ((ViewGroup.MarginLayoutParams) titleBar.getLayoutParams()).topMargin = StatusBarUtils.getStatusBarHeight((Context) this);
        ((ViewGroup.MarginLayoutParams) toolbar.getLayoutParams()).topMargin = StatusBarUtils.getStatusBarHeight((Context) this);

        // Fade out the header as the app bar collapses
        appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (layout, offset) -> {
            if (appBar.getTotalScrollRange() > 0) {
                // Header alpha falls linearly from 1 when fully expanded to 0 when fully
                // collapsed. With a range of 300 px and an offset of -150, alpha is 1 - 150/300 =
                // 0.5; at -300 it is 0. When the range is 0, the alpha is left as it is.
                float overlayAlpha = 0 + Math.abs(offset) >= appBar.getTotalScrollRange() ? 0 : 1 - Math.abs(offset) * 1.0f / appBar.getTotalScrollRange();
                headContainer.setAlpha(overlayAlpha);
            }
        });

        showCircleProgress();

        // A result that is not a success only hides the progress indicator, leaving the list and
        // the count untouched. An error also shows the network-error snackbar.
        addDisposable(ApiRequests.getMedalGroups(userId)
                .subscribe(result -> {
                    hideCircleProgress();
                    if (result.isSuccess()) {
                        // The body object is cast to the group list without a check.
                        medalGroups = (List<MedalGroup>) result.resultBodyObject;
                        refreshItems();
                    }
                }, throwable -> {
                    hideCircleProgress();
                    showSnackRes(R.string.net_error);
                }));
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong("userId", userId);
        outState.putString("userName", userName);
        outState.putString("userAvatar", userAvatar);
    }

    private class MedalAdapter extends RecyclerView.Adapter<MedalViewHolder> {

        @Override
        @NonNull
        public MedalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Any type other than category or share, which means TYPE_MEDAL, gets the single medal
            // layout.
            if (viewType == TYPE_CATEGORY) {
                return new MedalViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_personal_medal_cate, parent, false), viewType);
            } else if (viewType == TYPE_SHARE) {
                return new MedalViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_personal_medal_share, parent, false), viewType);
            } else {
                return new MedalViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_personal_medal, parent, false), viewType);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull MedalViewHolder holder, int position) {
            ListItem item = items.get(position);
            // Layouts without an R.id.title view leave titleView null, so the text is set only
            // where such a view exists.
            if (holder.titleView != null) {
                holder.titleView.setText(item.title);
            }
            if (item instanceof MedalItem) {
                MedalItem medalItem = (MedalItem) item;
                // The icon is loaded only for a non-empty URL, otherwise the view shows the
                // default medal image.
                if (!TextUtils.isEmpty(medalItem.iconUrl)) {
                    ImageLoader2.displayUrl2(holder.iconView, medalItem.iconUrl, R.mipmap.ic_medal_default);
                } else {
                    holder.iconView.setImageResource(R.mipmap.ic_medal_default);
                }
            }
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }
    }

    private class MedalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private ImageView iconView;

        public MedalViewHolder(@NonNull View itemView, int type) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            iconView = itemView.findViewById(R.id.iv);

            // Medal rows handle their own clicks to open the detail page. The share row's button
            // goes to the activity's onClick, which handles R.id.share. Category rows take no
            // clicks.
            if (type == TYPE_MEDAL) {
                itemView.setOnClickListener(this);
            } else if (type == TYPE_SHARE) {
                itemView.findViewById(R.id.share).setOnClickListener(MyMedalActivity.this);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION means the row no longer maps to an adapter position, for example during
            // a pending data change, so the click is dropped instead of indexing items.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            ListItem item = items.get(position);

            if (item instanceof MedalItem) {
                Bundle bundle = new Bundle();
                // The detail page receives the medal id together with the id, name and avatar of
                // the user whose page this is.
                bundle.putLong("id", ((MedalItem) item).medalId);
                bundle.putLong("userId", userId);
                bundle.putString("userName", userName);
                bundle.putString("userAvatar", userAvatar);
                NavigationUtils.navigateFromActivityWithBundle("/app_second/medal/detail", MyMedalActivity.this, bundle);
            }
        }
    }
}
