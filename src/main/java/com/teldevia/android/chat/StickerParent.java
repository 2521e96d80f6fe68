/*
 * Builds a sticker picker: a category bar pinned to the bottom and a three-column sticker grid
 * filling the space above it. The constructor creates a MoodmapsApi whose returnlist callback
 * stores the category list and full entity and only then calls initview, so recycler and gridView
 * stay null until that callback runs. A category index from the bar refills the shared stickers
 * list, using recently used stickers for index 0 and mood_maps[index - 1] otherwise. In the grid,
 * a first tap on a sticker previews it and a second tap on the same one sends it.
 */
package com.teldevia.android.chat;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.teldevia.android.KConsKt;
import com.teldevia.android.R;
import com.teldevia.android.api.MoodmapsApi;
import com.teldevia.android.api.entity.MoodmapsEntity;

import java.util.ArrayList;
import java.util.List;

public class StickerParent extends RelativeLayout {
    final String tag = StickerParent.class.getSimpleName();
    List<Mood_maps_list> moodMapList;

    List<Sticker_item> stickers;
    StickerRecycler recycler;
    GridView gridView;

    Context context;

    public StickerParent(Context context) {
        super(context);
        this.context = context;
        // The fields have no initializers, so at construction these checks always create fresh
        // empty lists.
        if (moodMapList == null) moodMapList = new ArrayList<>();
        if (stickers == null) stickers = new ArrayList<>();

        new MoodmapsApi(context) {
            @Override
            public void returnlist(List<Mood_maps_list> mood_maps_lists, MoodmapsEntity moodmapsEntity) {
                StickerParent.this.moodMapList = mood_maps_lists;
                StickerParent.this.moodmapsEntity = moodmapsEntity;
                StickerParent.this.initview();
            }
        };

        // Each new panel resets the shared recent-use list to empty, so category 0 starts with no
        // stickers.
        KConsKt.setRecentuse(new ArrayList<>());

    }

    /**
     * Full API response kept for click, which reads categories only from its first data entry.
     */
    MoodmapsEntity moodmapsEntity;

    /**
     * Clearing current_P first means the first tap in the refilled grid previews rather than
     * sends.
     */
    public void click(int index) {

        stickers.clear();
        current_P = -1;
        if (index == 0) {
        int size = KConsKt.getRecentuse().size();

            if (size == 0) {
                gridView.setAdapter(new Sticker_items_adapter(context, stickers));
                return;
            }
            // newest first
            for (int i = size -1; i < size; i--) {
                String  url = KConsKt.getRecentuse().get(i).url;
                stickers.add(new Sticker_item(url));
                if (i == 0) {
                    break;
                }
            }
        } else {
            // Bar index 1 maps to mood_maps[0]; for example index 3 reads mood_maps[2]. The code
            // assumes data has an entry and the index is in range.
            List<MoodmapsEntity.Mood_maps> mood_maps = moodmapsEntity.data.get(0).mood_maps;
            int clip = index - 1;
            int size = mood_maps.get(clip).mood_items.size();
            for (int i = 0; i < size; i++) {
                String url = moodmapsEntity.data.get(0).mood_maps.get(clip).mood_items.get(i).mood_url;
                stickers.add(new Sticker_item(url));
            }
        }
        // A new adapter over the same stickers list is installed after every click, replacing the
        // previous one.
        gridView.setAdapter(new Sticker_items_adapter(context, stickers));

    }

    /**
     * Each call adds another bar and grid to this layout.
     */
    public void initview() {
        recycler = new StickerRecycler(context, moodMapList) {
            @Override
            public void stickerClick(int index) {
                StickerParent.this.click(index);
            }
        };

        // The id is what the grid's ABOVE rule anchors to; without it the grid could not sit over
        // the bar.
        recycler.setId(R.id.sticker_bar);
        LayoutParams lparam = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.m30));

        lparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        recycler.setLayoutParams(lparam);
        recycler.setBackgroundColor(Color.parseColor("#f7f8f8"));
        addView(recycler);

        gridView = new GridView(context);
        LayoutParams lparm = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        lparm.addRule(RelativeLayout.ABOVE, recycler.getId());
        gridView.setLayoutParams(lparm);

        gridView.setBackgroundResource(R.drawable.bg_sticker);

        gridView.setNumColumns(3);
        addView(gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes stickers, the list the current grid adapter was built from.
                String url = stickers.get(position).url;

                // second tap on the same sticker sends it, first tap previews
                if (current_P == position) {
                    current_P = -1;
                    send(url);
                } else {
                    preview(url);
                    current_P = position;
                }
            }
        });
    }


    /**
     * Hook called with the sticker URL on the first tap; its body is empty.
     */
    public void preview(String s) {

    }

    /**
     * Hook called with the sticker URL on the second tap of the same sticker; its body is empty.
     */
    public void send(String s) {

    }

    /**
     * Static, so the preview selection is shared by all panels; a category click clears it; -1
     * means none.
     */
    public static int current_P = -1;

}
