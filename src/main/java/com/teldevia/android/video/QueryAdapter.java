/*
 * Shows channel search results as rows of names, coloured by whether each id is in the saved set
 * of login channel ids. The cancel button in the shared row layout stays hidden.
 */
package com.teldevia.android.video;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateza.obj.entity.ChannelEntity;
import com.teldevia.android.R;
import com.teldevia.android.tools.SPman;

import java.util.List;
import java.util.Set;

public class QueryAdapter extends BaseAdapter {
    Context context;

    public QueryAdapter(List<ChannelEntity.Channel> lists, Context context) {
        this.lists = lists;
        this.context = context;
        // The id set is read once here and reused. getView reloads it only if it came back null.
        loginChannelIds = SPman.getLoginChannelIds();
    }

    List<ChannelEntity.Channel> lists;
    Set<String> loginChannelIds;

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public ChannelEntity.Channel getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class Hold{
        TextView nameView;
        ImageView cancelView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Hold hold;
        // Rows are inflated once and then reused. The Hold tag caches the child views, so
        // findViewById runs only for new rows.
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.item_query,parent,false);
            hold=new Hold();
            hold.nameView=convertView.findViewById(R.id.tvName);
            hold.cancelView=convertView.findViewById(R.id.btnCancel);
            convertView.setTag(hold);
        } else {
            hold= (Hold) convertView.getTag();
        }
        if (loginChannelIds == null) {
            loginChannelIds = SPman.getLoginChannelIds();
        }
        ChannelEntity.Channel channel = getItem(position);
        hold.nameView.setText(channel.name);
        // Ids found in the set show in black, and all others in tv_green.
        hold.nameView.setTextColor(loginChannelIds.contains(channel.id) ? Color.BLACK : context.getResources().getColor(R.color.tv_green));
        hold.cancelView.setVisibility(View.GONE);
        // The divider is hidden on the last row. For example, with 3 items, position 2 meets 2 >=
        // 3 - 1 and becomes INVISIBLE, which keeps its space in the layout.
        convertView.findViewById(R.id.divider).setVisibility(position >= getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }
}
