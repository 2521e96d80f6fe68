/*
 * Grid adapter over a list of Sticker_item. Each cell inflates item_sticker, sets the icon to a
 * square one third of the screen width, shows a placeholder and then loads the sticker URL with
 * Picasso. The holder is kept in each view's tag so recycled cells skip findViewById.
 */
package com.teldevia.android.chat;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.teldevia.android.R;

import java.util.ArrayList;
import java.util.List;

public class Sticker_items_adapter extends BaseAdapter {
    List<Sticker_item> stickers;


    Context context;

    /**
     * Shared field reassigned on every getView call, so it is only meaningful during that call.
     */
    ViewHolder holder;
    public Sticker_items_adapter(Context context, List<Sticker_item> stickers) {
        this.context = context;
        this.stickers = stickers;
        // A null list becomes an empty one, so getCount returns 0.
        if (this.stickers == null) this.stickers = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return stickers.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the sticker; callers read the stickers list
        // directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
            convertView = inflater.inflate(R.layout.item_sticker, parent, false);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.sticker_bar_icon);
            convertView.setTag(holder);
        } else {
            // Recycled views carry the holder stored in their tag when they were first inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        String url = stickers.get(position).url;


        // Setting the placeholder first keeps a recycled cell from showing its previous sticker
        // while the new one loads.
        holder.icon.setImageResource(R.drawable.sticker2);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // One third of the screen width matches the grid's three columns; for example 1080 px
        // gives 360 by 360 px cells.
        int PixelsWidth = dm.widthPixels / 3;
        ViewGroup.LayoutParams lpstr = holder.icon.getLayoutParams();
        lpstr.width = (PixelsWidth);
        lpstr.height = (PixelsWidth);
        holder.icon.setLayoutParams(lpstr);

        Picasso.get().load(url).into(holder.icon);

        return convertView;
    }

    public class ViewHolder {
        ImageView icon;
    }
}
