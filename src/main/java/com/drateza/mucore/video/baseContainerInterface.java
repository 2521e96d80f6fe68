/*
 * Contract shared by containers: index, backing view and stopPlay are required, while release,
 * onClick and resumePlay default to no-ops.
 */
package com.drateza.mucore.video;

import android.view.View;

public interface baseContainerInterface extends View.OnClickListener {

    int getIndex();

    View getView();

    void stopPlay();

    default void release() {}

    @Override default void onClick(View v) {}

    default void resumePlay() {}
}
