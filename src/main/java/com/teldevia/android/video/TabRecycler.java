/*
 * A horizontal tab strip with two tabs, labelled from the first two entries of a string array and
 * tagged CHANNEL and PROGRAM. A tap calls the abstract onTabSelected with the tab's kind and
 * index. onPositionChanged moves the highlight by rebinding every item. It relies on the adapter
 * that set() creates, so set() has to run first.
 */
package com.teldevia.android.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.twgpub.basic.RecyclerHorizontal;
import com.teldevia.android.R;

import java.util.ArrayList;
import java.util.List;

public abstract class TabRecycler extends RecyclerHorizontal {
    /**
     * Index of the highlighted tab. It starts at 0, so the first tab is highlighted before any
     * change.
     */
    int selectedIndex;
    public TabRecycler(Context context) {
        super(context);
        setBackgroundResource(R.drawable.bg_bar_v);
    }

    @Override
    protected void onPositionChanged(int position) {
        selectedIndex = position;
        // Colours are applied in onBindViewHolder, so rebinding every item is what moves the
        // highlight.
        adapter.notifyDataSetChanged();
    }

    protected abstract void onTabSelected(FunTabEnum fte, int position);

    TabAdapter adapter;

    public void set(){
        setAdapter(adapter = new TabAdapter());
    }

    class Hold extends RecyclerView.ViewHolder{
        TextView nameView;
        View clickArea;
        public Hold(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
            clickArea = itemView.findViewById(R.id.clickView);
        }
    }

    class TabAdapter extends RecyclerView.Adapter{
        public TabAdapter() {
            tabs = new ArrayList<>();
            // The array needs at least two entries, or the indexing below fails.
            String[] arrs = getResources().getStringArray(R.array.video_data_tab);
            tabs.add(new TabBundle(arrs[0], FunTabEnum.CHANNEL));
            tabs.add(new TabBundle(arrs[1], FunTabEnum.PROGRAM));
        }

        List<TabBundle> tabs;

        int itemWidth;
        @Override
        public int getItemCount() {
            return tabs.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Hold hold = (Hold) holder;
            TabBundle bundle = tabs.get(position);
            hold.nameView.setText(bundle.getName());
            // Each listener carries its own position. The size check skips a position that is no
            // longer in the list.
            hold.clickArea.setOnClickListener(new ItemClickListener(position) {
                @Override
                protected void onItemClick(int position) {
                    if (tabs != null && tabs.size() > position ) {
                        TabBundle bundle = tabs.get(position);
                        onTabSelected(bundle.getFte(), position);
                    }
                }
            });
            // The selected tab gets the orange background and blue text. Other tabs reset the
            // background with resource 0 and use gray, so a recycled view does not keep an old
            // highlight.
            if (selectedIndex == position) {
                hold.itemView.setBackgroundResource(R.drawable.bg_orange_v);
                hold.nameView.setTextColor(getResources().getColor(R.color.blue_3));
            } else {
                hold.itemView.setBackgroundResource(0);
                hold.nameView.setTextColor(getResources().getColor(R.color.text_gray));
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Item width comes from the strip's measured width. With more than three tabs each
            // gets width / 3.5, so a partly visible tab shows that the strip scrolls. Otherwise
            // the tabs share the width evenly; for example, 1080 px and two tabs gives 540. A
            // result of 0, from an unmeasured strip, is recomputed on the next call because the
            // check repeats.
            if (itemWidth == 0) {
                if (tabs.size()> 3) {
                    itemWidth = Math.round(getMeasuredWidth() / 3.5f);
                } else {
                    itemWidth = Math.round(getMeasuredWidth() / tabs.size());
                }
            }
            View v = LayoutInflater.from(getContext()).inflate(R.layout.item_video_data_tab, parent, false);
            v.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            return new Hold(v);
        }
    }
}
