/*
 * Binds videos of the _360 tab to cells with a name and an icon loaded by Picasso. It uses the
 * same VodIconImage sizing and vod_empty fallback as the VOD adapters. Cells are reused through a
 * Hold kept in the view tag, so each bind must reset every view set before.
 */
package com.teldevia.android.video.channel_list_adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.teldevia.android.R;
import com.teldevia.android.api.entity._360Entity;
import com.teldevia.android.video.ActionBarTabEnum;
import com.teldevia.base.KBaseActivity;

import java.util.List;

public class _360Adapter extends BaseChannelAdapter {

    List<_360Entity.Video> videos;

    public _360Adapter(KBaseActivity activity, List<_360Entity.Video> videos) {
        super(activity, ActionBarTabEnum._360);
        this.videos = videos;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Hold h;
        if(convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_360,parent,false);
            h = new Hold();
            h.icon = convertView.findViewById(R.id.img);
            h.name = convertView.findViewById(R.id.tvName);
            convertView.setTag(h);
        } else {
            h = (Hold)convertView.getTag();
        }

        _360Entity.Video video = getItem(position);
        // A null video blanks the name and icon, so the recycled cell shows nothing from its
        // earlier item.
        if(video == null) {
            h.name.setText("");
            h.icon.setImageResource(R.drawable.vod_empty);
            return convertView;
        }

        h.name.setText(video.name);

        // Without an icon address, the placeholder drawable is set directly, which also replaces
        // any image left on a reused cell.
        if(TextUtils.isEmpty(video.icon)) {
            h.icon.setImageResource(R.drawable.vod_empty);
        } else {
            Picasso.get().load(video.icon).placeholder(R.drawable.vod_empty).into(h.icon);
        }


        return convertView;
    }

    @Override
    public _360Entity.Video getItem(int position) {
        // A null or empty list gives null.
        return videos==null || videos.isEmpty() ? null : videos.get(position);
    }

    class Hold {
        VodIconImage icon;
        TextView name;
    }
}
