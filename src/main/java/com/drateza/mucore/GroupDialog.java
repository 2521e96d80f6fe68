/*
 * Lists every channel of a KMuGroup in a dialog. baseDialog sets the group layout, and once the
 * dialog is shown the list view gets an adapter that reads channels from the group field on each
 * callback. Each row shows the name and both URLs. An empty URL is replaced by a fixed no-link
 * label, and a URL that ChannelApi classifies as a 360 type is tinted with the accent color.
 */
package com.drateza.mucore;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drateza.mucore.api.ChannelApi;
import com.drateza.mucore.api.KMuGroup;
import com.drateza.mucore.api.UrlType;
import com.drateza.obj.entity.ChannelEntity;

public class GroupDialog extends baseDialog{
    KMuGroup group;

    public GroupDialog(@NonNull Context context, boolean cancelable, KMuGroup group) {
        super(context, cancelable);
        this.group = group;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_group;
    }

    @Override
    protected void onDialogShown() {
        ListView listView = (ListView) findViewById(R.id.listView);
        // The adapter is attached here because baseDialog calls onDialogShown only after
        // super.show().
        listView.setAdapter(new MAdapter());
    }

    class MAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // A null group or a null channel list gives an empty list instead of a crash.
            if(group == null)return 0;
            if(group.getChannels() == null)return 0;
            return group.getChannels().size();
        }

        @Override
        public ChannelEntity.Channel getItem(int i) {
            // There is no null guard here; the list view asks only for positions below getCount,
            // which is zero in those cases.
            return group.getChannels().get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so the ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            Hold hold;
            // A recycled row keeps its Hold in the view tag, so the findViewById lookups run only
            // when a row is first inflated.
            if(view == null){
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_group_data, parent, false);
                hold = new Hold();
                hold.nameView = (TextView) view.findViewById(R.id.t_name);
                hold.urlView = (TextView) view.findViewById(R.id.t0);
                hold.url2View = (TextView) view.findViewById(R.id.t1);
                view.setTag(hold);
            }else{
                hold = (Hold) view.getTag();
            }
            ChannelEntity.Channel c = getItem(i);
            hold.nameView.setText(c.name);
            hold.urlView.setText(TextUtils.isEmpty(c.url)?"無連結":c.url);
            hold.url2View.setText(TextUtils.isEmpty(c.url2)?"無連結":c.url2);

            // Both branches set a color because a recycled row may still carry the accent color
            // from an earlier 360 channel.
            if(ChannelApi.urlType(c.url) == UrlType._360){
                hold.urlView.setTextColor(getContext().getResources().getColor(R.color.colorAccent));
            }else{
                hold.urlView.setTextColor(Color.GRAY);
            }
            if(ChannelApi.urlType(c.url2) == UrlType._360){
                hold.url2View.setTextColor(getContext().getResources().getColor(R.color.colorAccent));
            }else{
                hold.url2View.setTextColor(Color.GRAY);
            }
            return view;
        }
    }
    class Hold{
        TextView nameView;
        TextView urlView;
        TextView url2View;
    }
}
