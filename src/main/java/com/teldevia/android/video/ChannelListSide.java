/*
 * A side ListView that its owner adds into a RelativeLayout with init, fills with set and toggles
 * with show and hide. The list keeps its own copy of the channels, and both the inner adapter and
 * the tap handler index that copy by position. A tap either broadcasts a 360 request or plays the
 * channel through KCmdKt and ControlReceiver, and then redraws the rows so the highlight follows
 * the channel PlayService reports as playing.
 */
package com.teldevia.android.video;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateza.obj.entity.ChannelEntity;
import com.teldevia.android.KCmdKt;
import com.teldevia.android.R;
import com.teldevia.android.v360.VR_Receiver;

import java.util.ArrayList;
import java.util.List;

import teldevia.com.play_module.ChData;
import teldevia.com.play_module.PlayService;
import teldevia.com.play_module.receivers.ControlReceiver;

/**
 * The channel list at the left of the player in full-screen landscape: the current group's
 * channels, the playing one highlighted. A tap plays the channel (a 360 item opens the 360 player)
 * and calls onChannelSelected; touching or scrolling the list calls onListInteraction, so the
 * controls stay up while the list is used.
 */
public abstract class ChannelListSide extends ListView {
    private final String tag = ChannelListSide.class.getSimpleName();
    /**
     * The only data source for the adapter and the tap handler, so list positions and indexes here
     * always match.
     */
    private final List<ChannelEntity.Channel> channels = new ArrayList<>();
    private final SideAdapter adapter = new SideAdapter();

    public ChannelListSide(Context context) {
        super(context);
    }

    protected abstract void onChannelSelected(ChannelEntity.Channel channel);

    protected abstract void onListInteraction();

    /**
     * Adds the list to the left edge of the player, drawn under the control bar.
     */
    public void init(RelativeLayout parent, View controlBar) {
        // A generated id lets other views in the RelativeLayout refer to this list in their layout
        // rules.
        setId(View.generateViewId());
        setBackgroundResource(R.color.side_list_bkg);
        setAdapter(adapter);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                getResources().getDimensionPixelOffset(R.dimen.side_list_width), RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        setLayoutParams(lp);
        // Inserting at the control bar's index puts the list before the bar in drawing order, so
        // the bar is drawn over it. If the bar is not a child (index -1), the list is appended and
        // drawn above every sibling.
        int index = parent.indexOfChild(controlBar);
        if (index >= 0) {
            parent.addView(this, index);
        } else {
            parent.addView(this);
        }

        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ChannelEntity.Channel channel = channels.get(position);
                // Interaction is reported first, so it happens for 360 taps as well.
                onListInteraction();
                // A 360 item is only broadcast to the 360 player: it skips playChannel,
                // onChannelSelected and the highlight refresh.
                if (VR_Receiver.is360(channel)) {
                    VR_Receiver.startVR(channel);
                    return;
                }
                KCmdKt.playChannel(channel, tag);
                // The tag marks this list as the source of the channel click.
                ControlReceiver.setOnChannelClick(getContext(), tag, false);
                onChannelSelected(channel);
                // Redraws the rows so getView recolors them against the channel PlayService now
                // reports.
                adapter.notifyDataSetChanged();
            }
        });
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only touch scrolling and flinging count; settling back to idle does not.
                if (scrollState != SCROLL_STATE_IDLE) {
                    onListInteraction();
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
    }

    /**
     * Copies the caller's list; a null list leaves the side list empty.
     */
    public void set(List<ChannelEntity.Channel> list) {
        channels.clear();
        if (list != null) {
            channels.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    public void show() {
        // With no channels, show does nothing and the list stays hidden.
        if (channels.isEmpty()) {
            return;
        }
        // The playing channel may have changed while the list was hidden, so the rows are
        // recolored before they appear.
        adapter.notifyDataSetChanged();
        setVisibility(VISIBLE);
        // This moves the list to the end of the parent's children, so after show it is drawn above
        // the control bar too, unlike its placement in init.
        bringToFront();
    }

    public void hide(String from) {
        setVisibility(GONE);
    }

    private class SideAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public ChannelEntity.Channel getItem(int position) {
            return channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled, so both texts and the color are set on every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_channel_side, parent, false);
            }
            ChannelEntity.Channel channel = channels.get(position);
            TextView num = convertView.findViewById(R.id.tvNum);
            TextView name = convertView.findViewById(R.id.tvName);
            num.setText(channel.num);
            name.setText(channel.name);
            ChData playing = PlayService.getChData();
            // The highlight compares ids. With nothing playing or a null id, every row stays
            // white.
            boolean current = playing != null && playing.id != null && playing.id.equals(channel.id);
            name.setTextColor(current ? getResources().getColor(R.color.tv_green) : Color.WHITE);
            return convertView;
        }
    }
}
