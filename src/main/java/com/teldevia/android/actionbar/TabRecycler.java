/*
 * Shows a horizontal strip of tabs and marks one of them as selected. The labels come from a
 * string array, with VOD and 360 entries added depending on settings. A second list holds the tab
 * type at each matching index. selectedIndex controls which row is highlighted, and a click
 * updates the base class position before reporting the tab type and index to the abstract
 * onTabSelected. set() must run before any position change, because onPositionChanged notifies
 * tabAdapter without checking it.
 */
package com.teldevia.android.actionbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.twgpub.basic.RecyclerHorizontal;
import com.teldevia.android.KConsKt;
import com.teldevia.android.R;
import com.teldevia.android.video.ActionBarTabEnum;
import com.teldevia.android.video.channel_list_adapter.VodEntity;
import com.teldevia.base.MLogKt;
import com.teldevia.base.SettingsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

abstract public class TabRecycler extends RecyclerHorizontal {
    int selectedIndex;
    TabAdapter tabAdapter;

    public TabRecycler(Context context) {
        super(context);
    }


    @Override
    protected void onPositionChanged(int position) {
        // A position past the tab count, such as VOD's while that tab is hidden, falls back to 0.
        if (tabAdapter != null && tabAdapter.labels != null && position >= tabAdapter.labels.size()) {
            position = 0;
        }
        // Rebinding every row is what moves the highlight from the old tab to the new one.
        selectedIndex = position;
        tabAdapter.notifyDataSetChanged();
    }

    public void set() {
        TabAdapter adapter = new TabAdapter();
        tabAdapter = adapter;
        setAdapter(adapter);
    }

    protected abstract void onTabSelected(ActionBarTabEnum tab, int position);

    class TabAdapter extends RecyclerView.Adapter {
        /**
         * Labels and tabTypes stay index-aligned only if the action_bar array has exactly two
         * entries, matching TV and RADIO.
         */
        List<String> labels;
        List<ActionBarTabEnum> tabTypes;
        int w;

        public TabAdapter() {

            String[] labStr = getResources().getStringArray(R.array.action_bar);
            List<String> asList = Arrays.asList(labStr);
            // Copied into an ArrayList because the list from Arrays.asList has a fixed size, and
            // the adds below would throw UnsupportedOperationException.
            labels = new ArrayList(asList);
            tabTypes = new ArrayList<>();
            tabTypes.add(ActionBarTabEnum.TV);
            tabTypes.add(ActionBarTabEnum.RADIO);

            // VOD is left out only when this setting is on and there are no VOD groups. With 360
            // enabled in that case, the tabs are TV, RADIO and 360 at index 2 instead of 3.
            if (SettingsKt.getHIDE_VOD_TAB_IF_EMPTY()) {
                List<VodEntity.VodGroup> vodGroups = KConsKt.getVodGroups();
                if (vodGroups != null && vodGroups.size() > 0) {
                    labels.add("VOD");
                    tabTypes.add(ActionBarTabEnum.VOD);
                }
            } else {
                labels.add("VOD");
                tabTypes.add(ActionBarTabEnum.VOD);
            }

            if (SettingsKt.getSHOW_360()) {
                labels.add("360");
                tabTypes.add(ActionBarTabEnum._360);
            }


        }

        @Override
        public int getItemCount() {
            return labels.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Hold hold = (Hold) holder;
            hold.label.setText(labels.get(position));
            // A new listener is attached on each bind, carrying that row's position, so a recycled
            // row never reports its old index.
            hold.clickArea.setOnClickListener(new RecyclerHorizontal.ItemClickListener(position) {
                @Override
                protected void onItemClick(int position) {
                    TabRecycler.this.setPosition(position);
                    onTabSelected(tabTypes.get(position), position);
                }
            });
            if (selectedIndex == position) {
                hold.iconView.setImageResource(R.drawable.bg_action_bar_tab_item_focus);
                hold.label.setTextColor(0xffffffff);
                hold.label.setShadowLayer(8, 6, 6, getResources().getColor(R.color.shadow));
            } else {
                hold.iconView.setImageResource(R.drawable.bg_action_bar_tab_item);
                hold.label.setTextColor(getResources().getColor(R.color.text_gray));
                // A shadow colour of 0 is fully transparent, so unselected labels show no shadow
                // while keeping the same radius and offset.
                hold.label.setShadowLayer(8, 6, 6, 0);
            }

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Width is worked out once from the strip's own width: 960 px / 3.2 gives 300, so
            // three tabs fit with part of a fourth showing. If the strip is still unmeasured, w
            // stays 0 and is tried again for the next row.
            if (w == 0) {
                w = Math.round(getMeasuredWidth() / 3.2f);
            }
            View v = LayoutInflater.from(getContext()).inflate(R.layout.item_actionbar, parent, false);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT);
            v.setLayoutParams(params);
            return new Hold(v);
        }
    }

    class Hold extends RecyclerView.ViewHolder {
        TextView label;
        View clickArea;
        ImageView iconView;

        public Hold(@NonNull View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tvName);
            clickArea = itemView.findViewById(R.id.clickView);
            iconView = itemView.findViewById(R.id.bg);
        }
    }

    /**
     * The filetype is used directly as a tab index, not looked up in tabTypes. Filetype 2 with VOD
     * hidden and 360 off leaves two labels, so onPositionChanged falls back to 0. onTabSelected is
     * not called here.
     */
    public void setCurrentTab(int filetype) {
        MLogKt.logw("TabRecycler", "setCurrentTab " + filetype);
        switch (filetype) {
            case 1:
            case 2:
                onPositionChanged(filetype);
                break;
            default:
                onPositionChanged(0);
        }
    }
}
