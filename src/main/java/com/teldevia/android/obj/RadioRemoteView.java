/*
 * Configures the playback notification: three buttons send action strings, tapping it opens
 * MainActivity, and a ControlReceiver updates the channel name, mute icon and play icon as player
 * events arrive. Each update reads PlayService.getChData() and does nothing when there is no
 * channel, no streamType or a video item. lastChannelName and playing cache what is shown, so the
 * notification is re-posted for the name and play icon only when they change.
 */
package com.teldevia.android.obj;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.teldevia.android.MainActivity;
import com.teldevia.android.R;
import com.teldevia.base.MLogKt;

import teldevia.com.play_module.BasicRemoteView;
import teldevia.com.play_module.ChData;
import teldevia.com.play_module.ItemType;
import teldevia.com.play_module.PlayService;
import teldevia.com.play_module.receivers.ControlReceiver;

public class RadioRemoteView extends BasicRemoteView {
    public final String TAG = RadioRemoteView.class.getSimpleName();
    String lastChannelName;
    boolean playing;

    public RadioRemoteView(Context context) {
        super(context, R.layout.layout_noti_control, R.drawable.twg_logo_96, 9);
    }

    /**
     * 設定面板事件等
     */
    @Override protected void initControls() {
        bindAction(R.id.btnPlay, "ACT_NOTIFICATION_PLAY");
        bindAction(R.id.btnMute, "ACT_MUTE_CLICK");
        bindAction(R.id.btnCancel, "ACT_NOTIFICATION_EXIT");

        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(resultIntent);
        stackBuilder.addNextIntentWithParentStack(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent and replaces its extras;
        // FLAG_ACTIVITY_SINGLE_TOP keeps an already-top MainActivity from being stacked again.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        ControlReceiver receiver = new ControlReceiver() {
            @Override protected void onCancelNotification() {
                dismiss();
            }

            @Override protected void onChannelClick(boolean alsoCheckMute) {

                ChData chData = PlayService.getChData();
                if (chData == null) return;

                //非廣播
                if (TextUtils.isEmpty(chData.streamType)) return;

                //影片
                if (chData.itemType == ItemType.VIDEO) return;
                String name = "";
                if (!TextUtils.isEmpty(chData.name)) {
                    name = chData.name;
                }
                MLogKt.log(TAG, "get channel name: " + name, 1);
                // Skips the repost when the name matches the last one shown; an empty cached name
                // never matches, so an empty name is pushed every time.
                if (!TextUtils.isEmpty(lastChannelName) && lastChannelName.equals(name)) {
                    return;
                }
                lastChannelName = name;
                MLogKt.log(TAG, "set channel name: " + name, 3);

                setTextViewText(R.id.noti_channel, name);
                getManager().notify(ID, notification);
            }

            @Override protected void onMute(boolean isMute) {

                ChData chData = PlayService.getChData();
                if (chData == null) return;
                //非廣播
                if (TextUtils.isEmpty(chData.streamType)) return;
                //影片
                if (chData.itemType == ItemType.VIDEO) return;

                // Swaps the mute button icon, then reposts; a RuntimeException from notify is
                // ignored so it does not leave the receiver.
                setImageViewResource(R.id.btnMute, isMute ? R.drawable.ic_mute_b : R.drawable.ic_voice_b);
                try {
                    getManager().notify(ID, notification);
                }catch (RuntimeException e){

                }
            }

            @Override protected void onPlaying(boolean isPlaying,String s) {
                if(!TextUtils.isEmpty(s)){
                    // Event tags containing stop but not stopRemote, or containing the exit
                    // action, leave the play icon untouched; a stopRemote tag still falls through
                    // to the update.
                    if(s.contains("stop")&&!s.contains("stopRemote")){
                        return;
                    }
                    if(s.contains("ACT_NOTIFICATION_EXIT")){
                        return;
                    }
                }
                ChData chData = PlayService.getChData();
                if (chData == null) return;
                if (TextUtils.isEmpty(chData.streamType)) return;

                if (chData.itemType == ItemType.VIDEO) return;
                // playing starts false, so a first not-playing event changes nothing; only a
                // transition swaps the icon and reposts.
                if(playing == isPlaying)return;
                playing = isPlaying;
                setImageViewResource(R.id.btnPlay, isPlaying ? R.drawable.ic_pause_b : R.drawable.ic_play_b);
                getManager().notify(ID, notification);

            }
        };
        receiver.register(context);
    }
}
