/*
 * Binds a list of channels to grid cells that show an icon, a name, an optional number and a
 * reward flag. Dashed divider lines appear only between cells, as if the grid were laid out in
 * rows of three. getView reuses each cell's Hold through the view tag and picks divider lines from
 * the item count modulo 3. It loads the icon with Picasso and attaches an ItemClick for the
 * position. A click ignores the channel already playing; otherwise it stops playback and hands the
 * channel to the Listener.
 */
package com.teldevia.android.video.channel_list_adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sky.twgpub.tools.ScreenTools;
import com.squareup.picasso.Picasso;
import com.drateza.obj.entity.ChannelEntity;
import com.teldevia.Cons;
import com.teldevia.android.KCmdKt;
import com.teldevia.android.KConsKt;
import com.teldevia.android.R;
import com.teldevia.android.obj.KChannelItemImage;
import com.teldevia.android.video.ActionBarTabEnum;
import com.teldevia.base.KBaseActivity;
import com.teldevia.base.MLogKt;
import com.teldevia.base.SettingsKt;

import java.util.List;

import teldevia.com.play_module.PlayService;

public class ChannelAdapter extends BaseChannelAdapter {
    final String TAG = ChannelAdapter.class.getSimpleName();
    List<ChannelEntity.Channel> channels ;
    Listener listener;

    public ChannelAdapter(KBaseActivity activity, ActionBarTabEnum tab, List<ChannelEntity.Channel> channels, Listener listener) {
        super(activity, tab);
        this.channels = channels;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return channels == null ? 0 : channels.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Hold h;
        // A recycled cell already carries its Hold in the tag, so the findViewById lookups run
        // only when a new cell is inflated.
        if(convertView==null) {
            h = new Hold();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_channel_grid,parent,false);
            h.icon = convertView.findViewById(R.id.icon);
            h.name = convertView.findViewById(R.id.tvName);
            h.num = convertView.findViewById(R.id.tvNum);
            h.mask = convertView.findViewById(R.id.mask);
            h.rewardFlag = convertView.findViewById(R.id.reward_flag);
            h.dashBottom = convertView.findViewById(R.id.dash_bottom);
            h.dashRight = convertView.findViewById(R.id.dash_right);
            convertView.setTag(h);
        } else {
            h = (Hold)convertView.getTag();
        }
        ChannelEntity.Channel ch = getItem(position);
        // A null channel clears the name, icon, click handler and reward flag, so a recycled cell
        // keeps none of these from an earlier channel.
        if(ch == null) {
            h.name.setText("");
            h.icon.setImageBitmap(null);
            h.mask.setOnClickListener(null);
            h.rewardFlag.setVisibility(View.INVISIBLE);
            return convertView;
        }

        int count = getCount();
        // The last row drops its bottom line, and the rightmost column (position%3==2) drops its
        // right line. With count 7 (7%3==1), the last row holds only position 6. Positions 0 to 5
        // keep their bottom lines, and position 6 keeps its right line but loses its bottom one.
        switch (count%3) {
            // With count 6, the last row is positions 3, 4 and 5. Positions 3 and 4 keep their
            // right lines, and position 5 shows neither line.
            case 0 : {
                if(position == count-1) {
                    h.dashRight.setVisibility(View.GONE);
                    h.dashBottom.setVisibility(View.GONE);
                } else if(position == count-2) {
                    h.dashRight.setVisibility(View.VISIBLE);
                    h.dashBottom.setVisibility(View.GONE);
                } else if(position == count - 3) {
                    h.dashRight.setVisibility(View.VISIBLE);
                    h.dashBottom.setVisibility(View.GONE);
                } else {
                    if(position%3==2)
                        h.dashRight.setVisibility(View.GONE);
                    else
                        h.dashRight.setVisibility(View.VISIBLE);

                    h.dashBottom.setVisibility(View.VISIBLE);
                }
                break;
            }

            case 1 : {
                if(position == count-1) {
                    h.dashRight.setVisibility(View.VISIBLE);
                    h.dashBottom.setVisibility(View.GONE);
                } else {
                    if(position%3==2)
                        h.dashRight.setVisibility(View.GONE);
                    else
                        h.dashRight.setVisibility(View.VISIBLE);

                    h.dashBottom.setVisibility(View.VISIBLE);
                }
                break;
            }

            // With count 8, the last row is positions 6 and 7. Both keep their right lines and
            // lose their bottom lines.
            case 2 : {
                if(position == count-1 || position == count-2) {
                    h.dashRight.setVisibility(View.VISIBLE);
                    h.dashBottom.setVisibility(View.GONE);
                } else {
                    if(position%3==2)
                        h.dashRight.setVisibility(View.GONE);
                    else
                        h.dashRight.setVisibility(View.VISIBLE);

                    h.dashBottom.setVisibility(View.VISIBLE);
                }
                break;
            }
        }

        boolean showChannelId = SettingsKt.getSHOW_CHANNEL_ID() ;

        // With the channel-id setting on, id 12 and name News are shown as 12-News.
        String name = showChannelId ? ch.id+"-"+ch.name : ch.name;
        h.name.setText(name);

        // The number shows only when the setting is on and the build is debuggable. A number
        // containing a dash is drawn green, and any other is drawn white.
        if(SettingsKt.getSHOW_CHANNEL_NUM() && Cons.isDebuggable) {
            h.num.setVisibility(View.VISIBLE);
            h.num.setText(ch.num);

            int color = ch.num.contains("-") ? Color.GREEN : Color.WHITE;
            h.num.setTextColor(color);
        }

        // The selected state is what starts marquee scrolling on a TextView whose layout uses
        // marquee ellipsizing.
        h.name.setSelected(true);

        String icon = ch.icon;
        if(!TextUtils.isEmpty(icon)) {
            // An icon that does not start with http is taken as Base64 text, and its decoded bytes
            // form the image address.
            String img = icon.startsWith("http") ? icon : new String(Base64.decode(ch.icon,Base64.DEFAULT));
            int w = ScreenTools.getScreenWidth(activity);
            // The icon is resized to a fifth of the screen width, with a height of 0.51 times that
            // width. On a 1920-pixel-wide screen this gives 384 by 196.
            int iw = Math.round(w*0.2f);
            int ih = Math.round(iw*0.51f);
            Picasso.get().load(img).placeholder(R.drawable.channel_icon_def).resize(iw,ih).into(h.icon);
        } else {
            h.icon.setImageResource(R.drawable.channel_icon_def);
            h.icon.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        // A new ItemClick on each bind keeps the click tied to this position after the cell is
        // recycled.
        h.mask.setOnClickListener(new ItemClick(position));

        h.rewardFlag.setVisibility(ch.showAd ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    @Override
    public ChannelEntity.Channel getItem(int position) {
        // A null or empty list gives null, which lets getView draw a blank cell. Other positions
        // go straight to List.get.
        return channels == null || channels.isEmpty() ? null : channels.get(position);
    }

    class Hold {
        KChannelItemImage icon;
        TextView name;
        TextView num;
        View mask;
        View rewardFlag;
        View dashBottom;
        View dashRight;
    }

    public interface Listener {
        void onClickItem(ChannelEntity.Channel ch);
    }

    class ItemClick implements View.OnClickListener {
        int position;

        public ItemClick (int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            ChannelEntity.Channel ch = channels.get(position);


            //同一頻道不重複點播
            if(PlayService.getChData() != null && PlayService.getChData().id.equals(ch.id) && PlayService.isPlaying()) {
                return;
            }

            // Playback reaches this point for a different id, for no current channel, or when
            // nothing is playing. stopOnly then runs before the listener is told.
            KCmdKt.stopOnly();


            String txt = "channel item clicked:" + new Gson().toJson(ch);
            MLogKt.logv(TAG,txt+"\nplayseq=" + KConsKt.getCurrentGroup().playseq);
            listener.onClickItem(ch);
        }
    }
}
