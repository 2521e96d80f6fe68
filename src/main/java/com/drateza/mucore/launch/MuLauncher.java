/*
 * First screen: it loads the channel groups, then opens the next screen. The steps are codes in
 * flowQueue, drained one per Handler message. onCreate queues 200 then 300 and posts once, and 200
 * starts the request. Only a successful callback posts again, which runs 300 and opens either the
 * video screen for the single group or the group grid. A failed request shows a dialog, and
 * closing it exits the process.
 */
package com.drateza.mucore.launch;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.drateza.mucore.api.ChannelApi;
import com.drateza.mucore.api.ChannelApiListener;
import com.drateza.mucore.api.KMuGroup;
import com.drateza.mucore.main.MuMainActivity;
import com.drateza.mucore.mu_baseActivity;
import com.drateza.mucore.video.MuVideoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 進入app後,第一個畫面
 *
 *
 * 功能：先請求後台API，並將API下來的資料做解析,處理
 * 流程：(跟後台請求) > (執行分組及360、網址轉換之類的) > (開啟後續畫面)
 */
public class MuLauncher extends mu_baseActivity {
    final String tag = MuLauncher.class.getSimpleName() ;

    /**
     * Each message removes and runs only the head step, so step order is the order of the add
     * calls in onCreate.
     */
    List<Integer> flowQueue;
    /**
     * Created with the activity on the main thread, so handleMessage, and with it openNextScreen,
     * runs there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // An empty queue makes extra messages harmless.
            if (flowQueue.isEmpty())    return;

            int flow = flowQueue.get(0);
            flowQueue.remove(0);
            switch (flow) {
                // 跟後台請求
                case 200:
                    loadChannels();
                    break;
                case 300:
                    openNextScreen();
                    break;
            }
        }
    };

    /**
     * 跟後台請求
     */
    private void loadChannels() {
        MuLauncher.getMuChannels(new ChannelApiListener() {
            @Override
            public void done(boolean isSuccess, List<KMuGroup> list) {
                if (isSuccess) {
                    // The next message pops 300; on failure 300 stays queued but is never posted.
                    postStartFlow();
                }
                else {
                    // Because the dialog can't be cancelled, the button is the only way out; it
                    // dismisses the dialog, and onDismiss ends the process.
                    new AlertDialog.Builder(MuLauncher.this)
                            .setMessage("取得資料失敗, 請稍候再試")
                            .setPositiveButton("關閉app", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setCancelable(false)
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    System.exit(0);
                                }
                            })
                            .show();
                }

            }
        });
    }

    /**
     * 跟後台請求API
     */
    public static void getMuChannels(ChannelApiListener listener) {
        ChannelApi api = new ChannelApi();
        api.getChannels(listener);
    }

    private void postStartFlow() {
        handler.sendEmptyMessage(0);
    }

    private void openNextScreen() {
        // Nothing opens when no groups are stored, and the launcher stays on screen.
        if (ChannelApi.channelList == null || ChannelApi.channelList.isEmpty()) return;

        if (ChannelApi.channelList.size() == 1) {
            MuLauncher.startMuVideos(this, ChannelApi.channelList.get(0));
            // finish removes the launcher, so pressing back from the next screen doesn't return
            // here.
            finish();
        }
        else {
            // 開啟後續畫面
            startActivity(new Intent(this, MuMainActivity.class));
            finish();
        }
    }

    public static void startMuVideos(Activity act, KMuGroup channelGroup) {
        Intent intent = new Intent(act, MuVideoActivity.class);
        // The "group" key is the same one MuMainActivity.onGroupClicked uses, so both paths hand
        // the player the group the same way.
        intent.putExtra("group", channelGroup);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        flowQueue = new ArrayList<>();
        flowQueue.add(200);
        flowQueue.add(300);
        postStartFlow();
    }



}
