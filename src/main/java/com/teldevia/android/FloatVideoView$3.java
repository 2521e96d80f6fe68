/*
 * Click handler that brings the app forward by starting its own package's launch intent from the
 * floating panel's context.
 */
package com.teldevia.android;

import android.content.Intent;
import android.view.View;

class FloatVideoView$3 implements View.OnClickListener {

	FloatVideoView owner;

	@Override
	public void onClick(View v) {
		Intent i = owner.getContext().getPackageManager()
				.getLaunchIntentForPackage(owner.getContext().getPackageName());
		owner.getContext().startActivity(i);
	}

}
