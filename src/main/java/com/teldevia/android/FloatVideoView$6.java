/*
 * Adds a vertical-resize icon into the panel's volumeLayout, centred, with wrap-content width and
 * a fixed height from float_view_img_volume_height; volumeLayout must already be set.
 */
package com.teldevia.android;

import android.widget.ImageView;
import android.widget.RelativeLayout;

class FloatVideoView$6 implements Runnable {

	FloatVideoView owner;

	@Override
	public void run() {
		ImageView iv = new ImageView(owner.getContext());
		iv.setImageResource(R.drawable.resize_ver);
		int height = owner.getResources().getDimensionPixelOffset(R.dimen.float_view_img_volume_height);
		RelativeLayout.LayoutParams ivParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height);
		ivParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		iv.setLayoutParams(ivParam);
		owner.volumeLayout.addView(iv);
	}

}
