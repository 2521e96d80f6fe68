/*
 * Lists past search strings with a visible cancel button on each row. A subclass overrides
 * onItemCancelled to react when a row's cancel button is tapped.
 */
package com.teldevia.android.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldevia.android.R;

import java.util.List;

public class QueryHistoryAdapter extends BaseAdapter {
    Context context;

    public QueryHistoryAdapter(List<String> lists, Context context) {
        this.lists = lists;
        this.context = context;
    }

    List<String> lists;

    /**
     * Swaps in the new list reference and redraws all rows.
     */
    public void setList(List<String> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public String getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class Hold {
        TextView nameView;
        ImageView cancelView;
    }

    /**
     * Empty by default, so tapping cancel has no effect unless a subclass overrides this method.
     */
    protected void onItemCancelled(int position, String name) {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Hold hold;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_query, parent, false);
            hold = new Hold();
            hold.nameView = convertView.findViewById(R.id.tvName);
            hold.cancelView = convertView.findViewById(R.id.btnCancel);
            convertView.setTag(hold);
        } else {
            hold = (Hold) convertView.getTag();
        }
        String name = getItem(position);
        hold.nameView.setText(name);
        hold.cancelView.setVisibility(View.VISIBLE);
        // Every bind sets a new listener tied to the current position, replacing the one from the
        // row's earlier use. A recycled row therefore reports the position it shows now.
        hold.cancelView.setOnClickListener(new CancelClick(position));
        // Same rule as the search list: the last row's divider is INVISIBLE.
        convertView.findViewById(R.id.divider).setVisibility(position >= getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    /**
     * Stores only the position. The name is looked up when tapped, so it comes from whatever list
     * is current at that moment, for example after setList.
     */
    class CancelClick implements View.OnClickListener {
        int position;

        public CancelClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            onItemCancelled(position, lists.get(position));
        }
    }
}
