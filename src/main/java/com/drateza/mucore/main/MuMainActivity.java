/*
 * Group grid, opened by MuLauncher when more than one group exists. Its adapter and click handlers
 * read ChannelApi.channelList directly, so that list must be set before this activity is created.
 * onCreate keeps the screen on, shows the version, hides the message view outside debug builds,
 * restores the 360 checkbox from preferences, and builds the grid. A tap goes through
 * onGroupClicked, which picks VideoActivity2 or MuVideoActivity and passes the group as the
 * "group" extra.
 */
package com.drateza.mucore.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.squareup.picasso.Picasso;
import com.drateza.mucore.GroupDialog;
import com.drateza.mucore.R;
import com.sky.twgpub.tools.ScreenTools;
import com.drateza.mucore.Tools;
import com.drateza.mucore.api.ChannelApi;
import com.drateza.mucore.api.KMuGroup;
import com.drateza.mucore.api.UrlType;
import com.drateza.mucore.mu_baseActivity;
import com.drateza.mucore.video.MuVideoActivity;
import com.drateza.mucore.video2.VideoActivity2;

public class MuMainActivity extends mu_baseActivity implements GroupClickListener {
    final String tag = MuMainActivity.class.getSimpleName();

    /**
     * Per-row view cache stored in the row's tag, so findViewById runs only when a row is
     * inflated.
     */
    class Hold {
        ImageView icon;
        TextView nameView;
    }


    class ChannelAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // There is no null check; this relies on channelList having been set by ChannelApi.
            return ChannelApi.channelList.size();
        }

        @Override
        public KMuGroup getItem(int position) {
            return ChannelApi.channelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; clicks identify items by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Hold hold;

            if (convertView == null) {

                convertView = LayoutInflater.from(MuMainActivity.this).inflate(R.layout.item_channel, parent, false);
                hold = new Hold();
                hold.icon = (ImageView) convertView.findViewById(R.id.ic);
                hold.nameView = (TextView) convertView.findViewById(R.id.tvChName);
                convertView.setTag(hold);
            }
            else {
                hold = (Hold) convertView.getTag();
            }

            // Unlike MuGroupRecycler, no gaps are subtracted. A 1080 px screen gives 360, and an
            // icon height of 360 × 0.52 = 187.2, rounded to 187. This is recomputed on every bind.
            final int ITEM_WIDTH = Math.round(ScreenTools.getScreenWidth(MuMainActivity.this) / 3f);
            ViewGroup.LayoutParams params = hold.icon.getLayoutParams();
            params.height = Math.round(ITEM_WIDTH * 0.52f);
            hold.icon.setLayoutParams(params);

            KMuGroup mugroup = getItem(position);

            hold.nameView.setText(mugroup.getName());

            //群組icon
            if (mugroup.getChannels() == null || mugroup.getChannels().isEmpty()) {
                Picasso.get().cancelRequest(hold.icon);
                hold.icon.setImageResource(R.drawable.channel_icon_def);
                return convertView;
            }
            String iconBase64 = mugroup.getChannels().get(0).icon;

            // Same decoding rule as MuGroupRecycler: "http" values are used as they are, and
            // anything else is Base64-decoded into the address text.
            if (!iconBase64.startsWith("http")) {
                iconBase64 = new String(Base64.decode(iconBase64, Base64.DEFAULT));
            }

            Picasso.get().load(iconBase64).into(hold.icon);

            return convertView;
        }
    }

    private void setupGridView() {
        GridView gridView = findViewById(R.id.gridView);
        gridView.setAdapter(new ChannelAdapter());

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Indexes the same static list the adapter shows, so position matches the tapped
                // tile.
                MuMainActivity.this.onGroupClicked(position, ChannelApi.channelList.get(position));
            }
        });

        if (Tools.isDebuggable()) {
            // Only debuggable builds get the long-press dialog; returning true consumes the press.
            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    GroupDialog dialog = new GroupDialog(MuMainActivity.this, true, ChannelApi.channelList.get(position));
                    dialog.show();
                    return true;
                }
            });
        }
    }


    @Override
    public void onBackPressed() {
        if (showToastIfIdle(R.string.p_again_exit_app)) {
            // Exits the whole process instead of only finishing the activity, and only once
            // showToastIfIdle returns true.
            System.exit(0);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //螢幕保持開啟狀態
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_mu_main);

        ImageView adPager = findViewById(R.id.adImgTemp);
        adPager.setImageResource(R.drawable.ad);

        // 版本號
        TextView tvVer = findViewById(R.id.tvVer);
        tvVer.setText("Ver:" + Tools.getVersionName(this));

        // 非除錯版不顯示訊息
        if (!Tools.isDebuggable()) {
            findViewById(R.id.tvMsg).setVisibility(View.GONE);
        }

        CheckBox checkbox360 = findViewById(R.id.checkbox_360);
        SharedPreferences prefs = getSharedPreferences("user", MODE_PRIVATE);
        // Defaults to unchecked when "use360" has never been saved.
        checkbox360.setChecked(prefs.getBoolean("use360", false));
        checkbox360.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes synchronously. onGroupClicked reads the checkbox itself, not this
                // preference.
                MuMainActivity.this.getSharedPreferences("user", MODE_PRIVATE).edit().putBoolean("use360", isChecked).commit();
            }
        });

        setupGridView();

    }

    @Override
    public void onGroupClicked(int pos, KMuGroup group) {
        if (group.getChannels() == null || group.getChannels().isEmpty()) {
            Toast.makeText(this, "無頻道", Toast.LENGTH_SHORT).show();
        }
        else {
            Intent intent = null;

            // is360 is false here, so url2 is checked when url is empty. A first channel of type
            // _360 always opens VideoActivity2; otherwise the checkbox decides.
            if (ChannelApi.urlType(group.getChannels().get(0), false) == UrlType._360) {
                intent = new Intent(this, VideoActivity2.class);
            }
            else {
                CheckBox checkbox360 = findViewById(R.id.checkbox_360);
                if (checkbox360.isChecked()) {
                    intent = new Intent(this, VideoActivity2.class);
                }
                else {
                    intent = new Intent(this, MuVideoActivity.class);
                }
            }

            // Uses the same "group" key as MuLauncher.startMuVideos, so either player receives the
            // group the same way.
            intent.putExtra("group", group);
            startActivity(intent);
        }
    }

}
