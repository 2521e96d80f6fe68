/*
 * Horizontal list of channel groups, with each tile showing the group name and the first channel's
 * icon. set stores the groups and the click listener and installs Divider and ChannelAdapter. The
 * adapter sizes tiles so three fit across the screen, loads the icon address with Picasso, and
 * colours the name red when any channel's url is a 360 address. A tap hands the position and group
 * to the listener, and a long press opens a GroupDialog for that group.
 */
package com.drateza.mucore.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.drateza.mucore.GroupDialog;
import com.drateza.mucore.Mapp;
import com.drateza.mucore.R;
import com.sky.twgpub.tools.ScreenTools;
import com.drateza.mucore.api.ChannelApi;
import com.drateza.mucore.api.KMuGroup;
import com.drateza.mucore.api.UrlType;
import com.drateza.obj.entity.ChannelEntity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MuGroupRecycler extends RecyclerHorizontal {


    /**
     * Read when each event happens; the positions captured by ItemClick and LongClick at bind time
     * index into this list.
     */
    List<KMuGroup> groups;
    GroupClickListener groupClickListener;

    public MuGroupRecycler(Context context) {
        super(context);
    }

    public MuGroupRecycler(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MuGroupRecycler(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void set(List<KMuGroup> groups, GroupClickListener listener) {
        this.groups = groups;
        this.groupClickListener = listener;

        // Each call adds another Divider, so calling set more than once widens the gaps.
        addItemDecoration(new Divider());
        setAdapter(new ChannelAdapter());
    }

    private void showGroupDialog(int i) {
        GroupDialog dialog = new GroupDialog(getContext(), true, groups.get(i));
        dialog.show();
    }

    class Divider extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // The right gap goes on every tile except the last, so no trailing space follows the
            // final tile.
            if (parent.getChildAdapterPosition(view) != (parent.getAdapter().getItemCount() -1)) {
                outRect.right = getContext().getResources().getDimensionPixelOffset(R.dimen.m8);
            }
        }
    }

    class ChannelAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return (groups == null) ? 0 : groups.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // onCreateViewHolder only ever creates Hold, so this cast always succeeds.
            Hold hold = (Hold) holder;

            KMuGroup group = groups.get(position);

            // 載入預設圖
            hold.icon.setImageResource(R.drawable.channel_icon_def);

            hold.nameView.setText(group.getName());
            hold.nameView.setTextColor(Color.BLACK);

            if (group.getChannels() != null && !group.getChannels().isEmpty()) {
                // 群組icon
                String iconBase64 = group.getChannels().get(0).icon;

                // Values that start with "http" are used as they are; any other value is treated
                // as Base64 text of the address and decoded with the platform's default charset.
                if (!iconBase64.startsWith("http")) {
                    iconBase64 = new String(Base64.decode(iconBase64, Base64.DEFAULT));
                }
                Picasso.get().load(iconBase64).placeholder(R.drawable.channel_icon_def).into(hold.icon);
                hold.icon.setOnClickListener(new ItemClick(position));
                hold.icon.setOnLongClickListener(new LongClick(position));

                for (ChannelEntity.Channel c : group.getChannels()) {
                    // is360 is true, so only url is checked; a 360 address present only in url2
                    // does not turn the name red.
                    UrlType urlType = ChannelApi.urlType(c, true);

                    //只要裡面任一頻道是360， 群就有360
                    if (urlType == UrlType._360) {
                        hold.nameView.setTextColor(Color.RED);
                        break;
                    }
                }
            }
            else {
                // Groups with no channels get no click listeners, nor the icon or listeners of the
                // tile's last group.
                Picasso.get().cancelRequest(hold.icon);
                hold.icon.setImageResource(R.drawable.channel_icon_def);
                hold.icon.setOnClickListener(null);
                hold.icon.setOnLongClickListener(null);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(Mapp.context).inflate(R.layout.item_channel, parent, false);

            // Four R.dimen.m8 offsets are taken off the screen width before it is split in three.
            // With a 1080 px screen and a 16 px offset: (1080 − 64) / 3 = 338.67, rounded to 339;
            // the icon height is then 339 × 0.52 = 176.28, rounded to 176.
            final int OFFSET = getContext().getResources().getDimensionPixelOffset(R.dimen.m8) * 4;
            final int ITEM_WIDTH = Math.round((ScreenTools.getScreenWidth(getContext()) - OFFSET) / 3f);

            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = ITEM_WIDTH;
            view.setLayoutParams(params);

            // 重設圖片寬高
            ImageView imgView = (ImageView) view.findViewById(R.id.ic);
            params = imgView.getLayoutParams();
            params.height = Math.round(ITEM_WIDTH * 0.52f);
            imgView.setLayoutParams(params);

            return new Hold(view) ;
        }

    }

    class Hold extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView nameView;

        public Hold(@NonNull View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.ic);
            nameView = (TextView) itemView.findViewById(R.id.tvChName);
        }
    }

    class ItemClick implements View.OnClickListener {
        int pos;
        public ItemClick(int pos) {
            // This is the position at bind time, used as the index into groups when clicked.
            this.pos = pos;
        }

        @Override
        public void onClick(View view) {
            KMuGroup group = groups.get(pos);
            groupClickListener.onGroupClicked(pos, group);

        }
    }

    class LongClick implements View.OnLongClickListener {
        int i;
        public LongClick(int i) {
            this.i = i;
        }

        @Override
        public boolean onLongClick(View view) {
            showGroupDialog(i);
            // Consumed, so releasing the press does not also click the tile.
            return true;
        }
    }
}
