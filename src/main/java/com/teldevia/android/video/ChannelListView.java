/*
 * Shows the current group's channels, or the VOD and 360 menus, on a pager page. It uses a
 * three-column grid for TV and RADIO and a single list for VOD and 360. Group changes arrive
 * through the static listener this view installs on ChangeChannelGroupReceiver, and each change
 * swaps in a new adapter. VOD browsing walks groups, then lists, then videos by replacing the
 * list's adapter at each level, and onBackPressed walks back up using the adapter's runtime type
 * as the current level. Every click handler shares the adapter field, so each one first checks its
 * type. Construction also selects an initial product in the navigation view.
 */
package com.teldevia.android.video;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sky.twgpub.PreviewRecord;
import com.sky.twgpub.obj.KBasePagerLayout;
import com.drateza.obj.entity.ChannelEntity;
import com.teldevia.Cons;
import com.teldevia.android.KCmdKt;
import com.teldevia.android.KConsKt;
import com.teldevia.android.MainActivity;
import com.teldevia.android.R;
import com.teldevia.android.api.entity.LoginEntity;
import com.teldevia.android.api.entity.SystemEntity;
import com.teldevia.android.api.entity._360Entity;
import com.teldevia.android.receiver.ChangeChannelGroupReceiver;
import com.teldevia.android.record.ClickType;
import com.teldevia.android.record.RecordMgr;
import com.teldevia.android.tools.SPman;
import com.teldevia.android.v360.VR_Receiver;
import com.teldevia.android.video.channel_list_adapter.BaseChannelAdapter;
import com.teldevia.android.video.channel_list_adapter.ChannelAdapter;
import com.teldevia.android.video.channel_list_adapter.VodEntity;
import com.teldevia.android.video.channel_list_adapter.VodGroupAdapter;
import com.teldevia.android.video.channel_list_adapter.VodItemAdapter;
import com.teldevia.android.video.channel_list_adapter.VodListAdapter;
import com.teldevia.android.video.channel_list_adapter._360Adapter;
import com.teldevia.base.KBaseActivity;
import com.teldevia.base.KBaseActivityKt;
import com.teldevia.base.MLogKt;

import java.util.ArrayList;
import java.util.List;

import teldevia.com.play_module.ChData;
import teldevia.com.play_module.ItemType;
import teldevia.com.play_module.PlayService;
import teldevia.com.play_module.receivers.ControlReceiver;

public class ChannelListView extends KBasePagerLayout {
    final String tag = ChannelListView.class.getSimpleName();
    GridView gridView;
    ListView listView;
    /**
     * Reassigned only when a group change has a non-null source and the current group has
     * channels; ChannelAdapter receives it for TV and RADIO.
     */
    List<ChannelEntity.Channel> channels;
    OnGroupChangeListener groupChangeListener;
    /**
     * Static, so every instance shares it. It is told the position and source after each group
     * change that reaches the tab switch.
     */
    public static ActionbarTabListener actionbarTabListener;
    /**
     * Adapter now on screen, used by both views. Its runtime type (channel, VOD group, VOD list,
     * VOD item or 360) tells onBackPressed and the click handlers which level is showing.
     */
    BaseChannelAdapter adapter;
    /**
     * Static, holding the most recently created adult password dialog; each showDialog call
     * replaces it.
     */
    public static AdultPasswordDialog dialog;
    /**
     * Position of the last VOD group clicked, used by onBackPressed to rebuild that group's lists
     * from the video level. It keeps its earlier value when the single-group shortcut skips the
     * group menu.
     */
    int selectedGroupIndex;
    OnlyListListener onlyListListener;
    public interface OnGroupChangeListener {
        void onGroupChange(int position, ActionBarTabEnum from);
    }
    public interface OnlyListListener {
        void onlyListView(boolean isOnly);
    }
    public interface ActionbarTabListener {
        void toChangeTab(int pos, ActionBarTabEnum from);
    }

    /**
     * A null group list falls back to the login groups stored in SPman.
     */
    public ChannelListView(KBaseActivity activity, List<LoginEntity.Group> gs) {
        super(activity);

        if(gs == null) {
            gs = SPman.getLoginGroups();
        }

        initChannelViews(gs);
    }

    /**
     * Both views are built once and stacked, with only the grid visible; tabs later switch between
     * them by visibility alone. Next the group-change listener is installed, and last an initial
     * product is selected.
     */
    private void initChannelViews(List<LoginEntity.Group> gs) {
        // Covers stored groups that are also null; with an empty list the loops below select
        // nothing.
        if (gs == null) gs = new ArrayList<>();

        gridView = new GridView(getContext());
        gridView.setNumColumns(3);
        listView = new ListView(getContext());
        listView.setDividerHeight(0);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        int m6 = getResources().getDimensionPixelOffset(R.dimen.m6);
        // The grid gets m6 on the sides and bottom and m12 on top; the list has no margins.
        rlp.setMargins(m6, getResources().getDimensionPixelOffset(R.dimen.m12), m6, m6);
        gridView.setLayoutParams(rlp);
        addView(gridView);

        RelativeLayout.LayoutParams rlpL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(rlpL);
        addView(listView);
        listView.setVisibility(GONE);

        // The receiver keeps this listener in a static field, so the most recently built view
        // handles every group change.
        ChangeChannelGroupReceiver.listener = new ChangeChannelGroupReceiver.ChangeChannelGroupListener() {
            @Override
            public void onGroupChanged(int position, ActionBarTabEnum from) {
                if (groupChangeListener != null) {
                    groupChangeListener.onGroupChange(position, from);
                }

                // A null source hides both views and leaves the adapter and the tab listener
                // untouched.
                if(from == null) {
                    if(gridView != null) gridView.setVisibility(GONE);
                    if(listView != null) listView.setVisibility(GONE);
                } else {
                    ChannelEntity.Group group = KConsKt.getCurrentGroup();
                    // With no current group or no channel list, both views are hidden and the
                    // method returns before the tab listener is told.
                    if (group == null || group.channels == null) {
                        if (gridView != null) gridView.setVisibility(GONE);
                        if (listView != null) listView.setVisibility(GONE);
                        return;
                    }
                    channels = KConsKt.getCurrentGroup().channels;

                    switch (from) {
                        case TV:
                        case RADIO:
                            if(onlyListListener != null) onlyListListener.onlyListView(false);
                            gridView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            // The list's listener and adapter are dropped so no earlier VOD or 360
                            // level stays attached behind the grid.
                            listView.setOnItemClickListener(null);
                            listView.setAdapter(null);
                            adapter = new ChannelAdapter(getActivity(), from, channels, new ChannelAdapter.Listener() {
                                @Override
                                public void onClickItem(ChannelEntity.Channel channel) {
                                    // 360 channels go to the VR player. Other channels first copy
                                    // the stored preview seconds into PreviewRecord when the
                                    // parameters exist, then play.
                                    if(VR_Receiver.is360(channel)) {
                                        VR_Receiver.startVR(channel);
                                    } else {
                                        SystemEntity.Paramter pp = SPman.getParamter(tag);
                                        if(pp != null) {
                                            PreviewRecord.setLastPreviewSec(pp.preview_sec);
                                        }
                                        playChannel(channel);
                                    }
                                }
                            });
                            gridView.setAdapter(adapter);
                            break;
                        case VOD:
                            if(onlyListListener != null) onlyListListener.onlyListView(false);
                            showVodGroups();
                            break;
                        case _360:
                            if(onlyListListener != null) onlyListListener.onlyListView(true);
                            show360Channels();
                            break;
                    }
                    if(actionbarTabListener != null) actionbarTabListener.toChangeTab(position, from);
                }
            }

            @Override
            public void showDialog(final int position) {
                // A correct password rebroadcasts the change; a wrong one only dismisses the
                // dialog.
                dialog = new AdultPasswordDialog(getContext()) {
                    @Override
                    public void pass() {
                        // On a correct password the same group change is broadcast again under the
                        // receiver's action name, carrying the position and the channel-switch action.
                        Intent intent = new Intent(ChangeChannelGroupReceiver.class.getSimpleName());
                        intent.putExtra("position", position);
                        intent.putExtra(ChangeChannelGroupReceiver.KEY_ACT, ChangeChannelGroupReceiver.ACT_CHANNEL);
                        getContext().sendBroadcast(intent);
                    }

                    @Override
                    public void failed() {
                        dismiss();
                    }
                };
                dialog.show();
            }
        };

        // The context must be a MainActivity. Without a navigation view no initial product is
        // selected.
        MainActivity mainActivity = (MainActivity) getContext();
        if(mainActivity.navigationView == null) return;
        int size = gs.size();
        ChData chData = PlayService.getChData();
        // While a radio channel is playing, the first group whose name contains the listed string
        // is selected. If no group matches, the method returns without selecting anything.
        if(PlayService.isPlaying() && chData != null && chData.itemType != null && chData.itemType.equals(ItemType.RADIO)) {
            for (int i = 0; i < size; i++) {
                LoginEntity.Group group = gs.get(i);
                if(group.name.contains("廣播")) {
                    MainActivity.navigationView.selectProduct(i);
                    return;
                }
            }
            return;
        }
        // Otherwise the first group whose name contains none of the three listed strings is
        // selected. For example, with groups [skipped, B, C], B at index 1 is chosen. If every
        // group is skipped, nothing is selected.
        for (int i = 0; i < size; i++) {
            LoginEntity.Group group = gs.get(i);
            String name = group.name;
            if(name.contains("舒活") || name.contains("\u9a5a\u8277") || name.contains("監看")) {
                continue;
            }
            MainActivity.navigationView.selectProduct(i);
            return;
        }
    }

    /**
     * Hides and clears the grid and lists the 360 videos from KConsKt.get_360List().
     */
    void show360Channels() {
        gridView.setVisibility(GONE);
        gridView.setAdapter(null);

        listView.setVisibility(VISIBLE);
        listView.setOnItemClickListener(null);
        adapter = new _360Adapter(getActivity(),  KConsKt.get_360List());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Ignores the click if the shared adapter has been swapped to another level since
                // this listener was installed.
                if (!(adapter instanceof _360Adapter)) return;
                // A position at or past the adapter's count is dropped and the adapter is told to
                // refresh.
                if (position >= adapter.getCount()) {
                    adapter.notifyDataSetChanged();
                    return;
                }
                // Any running playback is stopped and its channel data cleared before control
                // leaves for an external player.
                if(PlayService.isPlaying()) {
                    KCmdKt.stopChannel();
                    PlayService.setChData(null);
                }

                _360Entity.Video video = (_360Entity.Video) adapter.getItem(position);
                if(video == null || TextUtils.isEmpty(video.url)) return;
                final String url = video.url;
                // The video id is taken as the text after "v=" in the URL, or else as its last
                // path segment (a short link), and cut at the first "&" if more query parameters
                // follow.
                String vid = url.contains("v=") ? url.split("v=")[1] : Uri.parse(url).getLastPathSegment();
                // For example, a URL ending in "watch?v=abc&t=5" splits to "abc&t=5" and then
                // "abc".
                if(vid.contains("&")) {
                    vid = vid.split("&")[0];
                }
                MLogKt.logd(tag, "click 360: " + video.url + " /vid: " + vid);
                try {
                    // The id is first handed to the YouTube app through the vnd.youtube scheme. If
                    // no activity handles it, a dialog offers the full URL in a browser or the
                    // app's store page.
                    Intent intentApp = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + vid));
                    getActivity().startActivity(intentApp);
                } catch (ActivityNotFoundException ex) {
                    // The dialog is built only while the activity is still running.
                    if(!KBaseActivityKt.isRunning()) return;
                    // youtube is not installed.Will be opened in a browser
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.msg_no_youtube)
                            .setPositiveButton("使用瀏覽器", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A failure to start the activity is swallowed, and the dialog
                                    // closes as AlertDialog buttons do by default.
                                    try {
                                        Intent intentBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        getActivity().startActivity(intentBrowser);
                                    } catch (Exception ex) {}
                                }
                            })
                            .setNegativeButton("前往安裝", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        Intent bIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.youtube"));
                                        getActivity().startActivity(bIntent);
                                    } catch (Exception ex) {}
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * Top VOD level. With exactly one group, its lists are shown directly and the group menu is
     * skipped; otherwise all groups are listed.
     */
    void showVodGroups() {
        gridView.setVisibility(GONE);
        gridView.setAdapter(null);

        listView.setVisibility(VISIBLE);
        listView.setOnItemClickListener(null);
        List<VodEntity.VodGroup> groups = KConsKt.getVodGroups();
        if(groups != null && groups.size() == 1) {
            setVodList(groups.get(0));
            return;
        }

        adapter = new VodGroupAdapter(getActivity(), KConsKt.getVodGroups());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (!(adapter instanceof VodGroupAdapter)) return;
                if (position >= adapter.getCount()) {
                    adapter.notifyDataSetChanged();
                    return;
                }
                // Stored before the item is read, so onBackPressed can return to this group's
                // lists.
                selectedGroupIndex = position;
                VodEntity.VodGroup group = (VodEntity.VodGroup) adapter.getItem(position);
                if(group == null) return;

                // The whole group is serialized with Gson only in debuggable builds.
                if(Cons.isDebuggable) MLogKt.logw(tag, "vod group click:" + new Gson().toJson(group));

                setVodList(group);
            }
        });
    }

    public void playVod(VodEntity.VodVideo vv) {
        KCmdKt.playVod(getActivity(), vv, tag);
    }

    /**
     * Starts the channel and records the click under the channel's name. It then passes this class
     * name and the flag false to ControlReceiver.setOnChannelClick.
     */
    public void playChannel(ChannelEntity.Channel channel) {
        String from = ChannelListView.class.getSimpleName();
        KCmdKt.playChannel(channel, from);
        RecordMgr.record(getActivity(), ClickType.CHANNEL, channel.name);
        ControlReceiver.setOnChannelClick(getContext(), from + " [playChannel]", false);
    }

    public void setOnGroupChangeListener(OnGroupChangeListener groupChangeListener) {
        this.groupChangeListener = groupChangeListener;
    }

    public void setOnlyListListener(OnlyListListener onlyListListener) {
        this.onlyListListener = onlyListListener;
    }

    /**
     * Third VOD level: lists one list's videos, and clicking a video may play it.
     */
    void setVodItems(List<VodEntity.VodVideo> vvs) {
        listView.setOnItemClickListener(null);
        adapter = new VodItemAdapter(getActivity(), vvs);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (!(adapter instanceof VodItemAdapter)) return;
                if (position >= adapter.getCount()) {
                    adapter.notifyDataSetChanged();
                    return;
                }
                VodEntity.VodVideo vv = (VodEntity.VodVideo) adapter.getItem(position);
                if(vv == null) return;

                if(Cons.isDebuggable) MLogKt.logw(tag, "vod video click:" + new Gson().toJson(vv));

                // A video plays when its auth is 0 or SPman.isHami() holds. Otherwise the login
                // prompt is shown for an empty account, for "user" or "single", or for any account
                // containing "demo". Any other account plays only when SPman.isQrcode() holds. For
                // example, auth 1 with account "demo01" shows the prompt.
                if(vv.auth == 0 || SPman.isHami()) {
                    playVod(vv);
                } else {
                    String account = SPman.getLogin().getAsString("account");
                    if (TextUtils.isEmpty(account) || account.equals("user") || account.contains("demo") || account.equals("single")) {
                        Toast.makeText(getContext(), R.string.login_first, Toast.LENGTH_SHORT).show();
                    } else {
                        if (SPman.isQrcode()) {
                            playVod(vv);
                        } else {
                            Toast.makeText(getContext(), R.string.login_first, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Second VOD level: lists one group's lists, and clicking a list moves to its videos.
     */
    void setVodList(VodEntity.VodGroup group) {
        listView.setOnItemClickListener(null);
        adapter = new VodListAdapter(getActivity(), group.lists);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (!(adapter instanceof VodListAdapter)) return;
                if (position >= adapter.getCount()) {
                    adapter.notifyDataSetChanged();
                    return;
                }
                VodEntity.VodList list = (VodEntity.VodList) adapter.getItem(position);
                if(list == null) return;

                if(Cons.isDebuggable) MLogKt.logw(tag, "vod list click:" + new Gson().toJson(list));

                setVodItems(list.videos);
            }
        });

    }
    /**
     * Steps back one VOD level and returns true when it handled the press; false leaves the press
     * to the caller. From the list level it goes back to the groups unless there is exactly one
     * group, the level that was skipped, in which case it returns false. From the video level it
     * rebuilds the lists of the group at selectedGroupIndex. Any other adapter returns false.
     */
    public boolean onBackPressed() {
        if(adapter != null) {
            List<VodEntity.VodGroup> groups = KConsKt.getVodGroups();
            if (adapter instanceof VodListAdapter) {
                if (groups == null || groups.size() > 1) {
                    showVodGroups();
                    return true;
                } else {
                    return false;
                }
            }
            if (adapter instanceof VodItemAdapter) {
                setVodList(groups.get(selectedGroupIndex));
                return true;
            }
        }
        return false;
    }

}
