package com.teldevia.android.v360;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.drateza.obj.entity.ChannelEntity;
import com.teldevia.android.MyApplication;
import com.teldevia.android.api.entity._360Entity;

/**
 * A request to play a 360 video: startVR broadcasts the item's url, name and id, and the receiver
 * registered by the main screen hands them to onPlay360.
 */
public abstract class VR_Receiver extends BroadcastReceiver {
    public static final String ACTION = VR_Receiver.class.getSimpleName();
    public static final String KEY_URL = "url";
    public static final String KEY_NAME = "name";
    public static final String KEY_ID = "id";

    /**
     * 360 videos are added to the channel lists with the 360 list's file type.
     */
    public static boolean is360(ChannelEntity.Channel channel) {
        return channel != null && channel.filetype == _360Entity.filetype;
    }

    public static void startVR(ChannelEntity.Channel channel) {
        Context context = MyApplication.appContext;
        Intent intent = new Intent(ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(KEY_URL, channel.url);
        intent.putExtra(KEY_NAME, channel.name);
        intent.putExtra(KEY_ID, channel.id);
        context.sendBroadcast(intent);
    }

    protected abstract void onPlay360(String url, String name, String id);

    public VR_Receiver register(Context context) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(this, new IntentFilter(ACTION), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, new IntentFilter(ACTION));
        }
        return this;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        onPlay360(intent.getStringExtra(KEY_URL), intent.getStringExtra(KEY_NAME), intent.getStringExtra(KEY_ID));
    }
}
