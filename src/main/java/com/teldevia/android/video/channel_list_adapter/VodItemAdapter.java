/*
 * Binds VOD videos to grid cells with a name, a Picasso-loaded icon and a free flag, reusing cells
 * through a Hold kept in the view tag. The flag shows for videos with auth 0. It is hidden for any
 * other auth value and for a blank cell.
 */
package com.teldevia.android.video.channel_list_adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.teldevia.android.R;
import com.teldevia.android.video.ActionBarTabEnum;
import com.teldevia.base.KBaseActivity;

import java.util.List;

public class VodItemAdapter extends BaseChannelAdapter {
    List<VodEntity.VodVideo> videos;

    public VodItemAdapter(KBaseActivity activity, List<VodEntity.VodVideo> videos) {
        super(activity, ActionBarTabEnum.VOD);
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
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_vod_vodeo,parent,false);
            h = new Hold();
            h.icon = convertView.findViewById(R.id.img);
            h.name = convertView.findViewById(R.id.tvName);
            h.freeFlag = convertView.findViewById(R.id.flagFree);
            convertView.setTag(h);
        } else {
            h = (Hold)convertView.getTag();
        }

        VodEntity.VodVideo video = getItem(position);
        // A null video blanks the reused cell, including the flag, so nothing carries over from
        // the video it showed last.
        if(video == null) {
            h.name.setText("");
            h.icon.setImageResource(R.drawable.vod_empty);
            h.freeFlag.setVisibility(View.INVISIBLE);
            return convertView;
        }

        h.name.setText(video.name);

        // An empty icon address sets vod_empty directly instead of starting a load.
        if(TextUtils.isEmpty(video.icon)) {
            h.icon.setImageResource(R.drawable.vod_empty);
        } else {
            Picasso.get().load(video.icon).placeholder(R.drawable.vod_empty).into(h.icon);
        }
        // Each bind sets the flag one way or the other, because a recycled cell may have shown it
        // for another video.
        h.freeFlag.setVisibility(video.auth==0 ? View.VISIBLE : View.INVISIBLE);


        return convertView;
    }

    @Override
    public VodEntity.VodVideo getItem(int position) {
        // A null or empty list yields null, and other positions index the list directly.
        return videos==null || videos.isEmpty() ? null : videos.get(position);
    }

    class Hold {
        VodIconImage icon;
        TextView name;
        RelativeLayout freeFlag;
    }
}
