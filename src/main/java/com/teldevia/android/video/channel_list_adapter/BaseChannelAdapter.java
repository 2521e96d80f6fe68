/*
 * Base for the channel and video grid adapters. It holds the activity their cells inflate from,
 * and every item id here is 0.
 */
package com.teldevia.android.video.channel_list_adapter;

import android.widget.BaseAdapter;

import com.teldevia.android.video.ActionBarTabEnum;
import com.teldevia.base.KBaseActivity;

public abstract class BaseChannelAdapter extends BaseAdapter {

    protected KBaseActivity activity;

    public BaseChannelAdapter(KBaseActivity activity, ActionBarTabEnum tab) {
        this.activity = activity;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
