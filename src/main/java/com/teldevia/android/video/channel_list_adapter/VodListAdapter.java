/*
 * Binds VOD lists, each a named set of videos, to cells with a name and an icon. It uses the
 * vod_empty drawable when there is no icon address or no list. Cells are reused through a Hold
 * kept in the view tag.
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

public class VodListAdapter extends BaseChannelAdapter {
    List<VodEntity.VodList> lists;

    public VodListAdapter(KBaseActivity activity, List<VodEntity.VodList> lists) {
        super(activity, ActionBarTabEnum.VOD);
        this.lists = lists;
    }


    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Hold h;
        if(convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_vod_list,parent,false);
            h = new Hold();
            h.name = convertView.findViewById(R.id.tvName);
            h.icon = convertView.findViewById(R.id.img);
            convertView.setTag(h);
        } else {
            h = (Hold)convertView.getTag();
        }

        VodEntity.VodList list = getItem(position);
        // A null list clears the name and resets the icon, so a recycled cell shows nothing from
        // its earlier list.
        if(list == null) {
            h.name.setText("");
            h.icon.setImageResource(R.drawable.vod_empty);
            return convertView;
        }

        h.name.setText(list.name);

        if(TextUtils.isEmpty(list.icon)) {
            h.icon.setImageResource(R.drawable.vod_empty);
        } else {
            // Picasso shows vod_empty while the image loads.
            Picasso.get().load(list.icon).placeholder(R.drawable.vod_empty).into(h.icon);
        }


        return convertView;
    }

    @Override
    public VodEntity.VodList getItem(int position) {
        // A null or empty list yields null, and other positions index the list directly.
        return lists==null || lists.isEmpty() ? null : lists.get(position);
    }

    class Hold {
        TextView name;
        VodIconImage icon;
    }
}
