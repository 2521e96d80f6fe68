/*
 * Horizontal RecyclerView that smooth-scrolls to a chosen item, puts that item at the start edge
 * and reports the position through a hook that subclasses can override. ItemClickListener ties a
 * click on an item view to that scroll and to a subclass callback.
 */
package com.sky.twgpub.basic;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerHorizontal extends RecyclerView {
    protected LinearSmoothScroller smoothScroller;

    public RecyclerHorizontal(Context context) {
        super(context);
        initLayout();
    }

    private void initLayout() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        setLayoutManager(layoutManager);
        // SNAP_TO_START lines the target's leading edge up with the list's leading edge, instead
        // of scrolling only as far as needed to show it.
        smoothScroller = new LinearSmoothScroller(getContext()) {
            @Override
            protected int getHorizontalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
    }

    public void setPosition(int position) {
        // The same scroller object is reused; its target is set before each start.
        smoothScroller.setTargetPosition(position);
        getLayoutManager().startSmoothScroll(smoothScroller);
        // The hook runs as soon as the scroll starts, not when it ends.
        onPositionChanged(position);
    }

    protected void onPositionChanged(int position) {
    }

    /**
     * An inner class, so it belongs to a RecyclerHorizontal instance; each listener keeps the
     * position it was built with.
     */
    public abstract class ItemClickListener implements OnClickListener {
        int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        protected abstract void onItemClick(int position);

        @Override
        public void onClick(View v) {
            setPosition(position);
            onItemClick(position);
        }
    }
}
