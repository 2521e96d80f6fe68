/*
 * Binds VOD groups to grid cells with a name and an icon loaded by Picasso. It falls back to the
 * vod_empty drawable when the icon address is empty. Cells are reused through a Hold stored in the
 * view tag.
 */
package com.teldevia.android.video.channel_list_adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.teldevia.android.R;
import com.teldevia.android.video.ActionBarTabEnum;
import com.teldevia.base.KBaseActivity;

import java.util.List;

public class VodGroupAdapter extends BaseChannelAdapter {
    List<VodEntity.VodGroup> groups;

    public VodGroupAdapter(KBaseActivity activity, List<VodEntity.VodGroup> groups) {
        super(activity, ActionBarTabEnum.VOD);
        this.groups = groups;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Hold h;
        if(convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_vod_group,parent,false);
            h = new Hold();
            h.name = convertView.findViewById(R.id.tvName);
            h.icon = convertView.findViewById(R.id.icon);
            convertView.setTag(h);
        } else {
            h = (Hold)convertView.getTag();
        }

        VodEntity.VodGroup group = getItem(position);
        // A null group, whether from an empty list or a null entry, blanks the reused cell so
        // nothing carries over from its earlier group.
        if(group == null) {
            h.name.setText("");
            h.icon.setImageResource(R.drawable.vod_empty);
            return convertView;
        }

        h.name.setText(group.name);

        if(TextUtils.isEmpty(group.icon)) {
            h.icon.setImageResource(R.drawable.vod_empty);
        } else {
            // The placeholder shows while the image loads, and Picasso replaces any earlier
            // request bound to the same reused view.
            Picasso.get().load(group.icon).placeholder(R.drawable.vod_empty).into(h.icon);
        }

        return convertView;
    }

    @Override
    public VodEntity.VodGroup getItem(int position) {
        // A null or empty list gives null. getCount reads the list's size directly, so groups is
        // expected to be set before the grid counts it.
        return groups == null || groups.isEmpty() ? null : groups.get(position);
    }

    class Hold {
        TextView name;
        VodIconImage icon;
    }
}
