/*
 * Lays items out in one horizontal row and moves to a chosen item with a smooth scroll that ends
 * with that item at the start edge. setPosition starts the scroll and then calls the
 * onPositionChanged hook. The click listener goes through setPosition and then onPositionSelected,
 * so a subclass sees both calls in that order.
 */
package com.drateza.mucore.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerHorizontal extends RecyclerView {
    protected LinearSmoothScroller scroller;

    public RecyclerHorizontal(Context context) {
        super(context);
        initLayout();
    }

    public RecyclerHorizontal(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public RecyclerHorizontal(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(lm);

        // SNAP_TO_START scrolls until the target's start edge meets the list's start, even when
        // the item is already fully visible.
        scroller = new LinearSmoothScroller(getContext()){
            @Override
            protected int getHorizontalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
    }

    /**
     * The single scroller instance is reused on every call, and the hook fires as soon as the
     * scroll starts rather than when it ends.
     */
    public void setPosition(int position) {
        scroller.setTargetPosition(position);
        getLayoutManager().startSmoothScroll(scroller);
        onPositionChanged(position);
    }

    protected void onPositionChanged(int position) {
    }

    protected abstract class ItemClickListener implements OnClickListener {
        int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            setPosition(position);
            onPositionSelected(position);
        }

        protected abstract void onPositionSelected(int position);
    }
}
