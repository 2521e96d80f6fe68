/*
 * Horizontal category bar over a list of Mood_maps_list, built on RecyclerHorizontal. When the
 * base class reports a new position, the bar stores it in selectedPosition, rebinds all items so
 * icons show the selection, and passes the position to the abstract stickerClick. Position 0
 * always shows a built-in recent icon; every other position loads its entry's icon URL with
 * Picasso, using mood_icon_done only for the selected one.
 */
package com.teldevia.android.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.sky.twgpub.basic.RecyclerHorizontal;
import com.squareup.picasso.Picasso;
import com.teldevia.android.R;

import java.util.ArrayList;
import java.util.List;

public abstract class StickerRecycler extends RecyclerHorizontal {
    List<Mood_maps_list> moodMapList;
    StickerAdapter adapter;
    int selectedPosition = 0;
    public abstract void stickerClick(int index);

    /**
     * A null list becomes an empty one, so getItemCount returns 0 rather than failing.
     */
    public StickerRecycler(Context context, List<Mood_maps_list> list) {
        super(context);
        this.moodMapList = list;

        if (list == null) {
            this.moodMapList = new ArrayList<>();
        }
        adapter = new StickerAdapter();
        setAdapter(adapter);
    }

    /**
     * Icons are refreshed before stickerClick so the highlighted category is already updated when
     * the caller refills its grid.
     */
    @Override
    protected void onPositionChanged(int position) {
        selectedPosition = position;
        adapter.notifyDataSetChanged();
        stickerClick(selectedPosition);
    }


    public class StickerAdapter extends RecyclerView.Adapter<StickerViewHolder> {
        /**
         * Item width in pixels, worked out on the first view creation; 0 means not yet worked out.
         */
        int itemWidth;

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (itemWidth == 0) {
                // The bar width is split into 8.5 slots, for example 1020 px gives 120 px items.
                // If the bar is unmeasured this stays 0 and is tried again on the next creation.
                itemWidth = Math.round(getMeasuredWidth() / 8.5f);
            }
            View inflate = LayoutInflater.from(getContext()).inflate(R.layout.item_sticker, parent, false);

            ViewGroup.LayoutParams lparm = new ViewGroup.LayoutParams(
                    itemWidth,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );

            inflate.setLayoutParams(lparm);


            return new StickerViewHolder((inflate));
        }

        @Override
        public void onBindViewHolder(StickerViewHolder holder, int position) {
            // The listener carries the bound position, but its override has an empty body.
            holder.icon.setOnClickListener(new ItemClickListener(position) {
                @Override
                protected void onItemClick(int position) {

                }
            });

            // When selectedPosition is 0, slot 0 shows icon_recent02 and all other slots show
            // plain icons. Otherwise slot 0 shows icon_recent01 and only the selected slot uses
            // mood_icon_done. The list entry at index 0 is never loaded as an image.
            if (selectedPosition == 0) {
                if (position == 0) {
                    holder.icon.setImageResource(R.drawable.icon_recent02);
                } else {
                    String moodMap = moodMapList.get(position).mood_icon;
                    Picasso.get().load(moodMap).into(holder.icon);
                }
            } else {
                if (position == 0) {
                    holder.icon.setImageResource(R.drawable.icon_recent01);
                } else {
                    if (selectedPosition == position) {
                        String moodMap = moodMapList.get(position).mood_icon_done;
                        Picasso.get().load(moodMap).into(holder.icon);
                    } else {
                        String moodMap = moodMapList.get(position).mood_icon;
                        Picasso.get().load(moodMap).into(holder.icon);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // The count includes slot 0, so the first list entry's position is taken by the recent
            // icon.
            return moodMapList.size();
        }
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;

        public StickerViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.sticker_bar_icon);
        }
    }
}
