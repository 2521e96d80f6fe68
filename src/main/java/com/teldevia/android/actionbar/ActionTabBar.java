/*
 * Builds a horizontal action bar with a menu button on the left, a search view pinned to the
 * right, and a tab strip filling the space between them. Events from these three children all go
 * to one ActionTabBarListener given through setActionTabBarListener. Search callbacks skip a null
 * listener, but menu and tab clicks call it directly, so it has to be set before those views can
 * be tapped.
 */
package com.teldevia.android.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.teldevia.android.R;
import com.teldevia.android.obj.KSquareImageHeight;
import com.teldevia.android.obj.SearchV;
import com.teldevia.android.video.ActionBarTabEnum;
import com.teldevia.base.MLogKt;

public class ActionTabBar extends LinearLayout {
    /**
     * Updated only when the user taps a tab; setTabFiletype moves the highlight without changing
     * this field or notifying the listener.
     */
    public ActionBarTabEnum currentTab;
    TabRecycler tabRecycler;
    ActionTabBarListener listener;
    SearchV searchView;

    /**
     * Each constructor calls initView, so the children exist however the view is created.
     */
    public ActionTabBar(Context context) {
        super(context);
        initView();
    }

    public ActionTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ActionTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    /**
     * Adds children on every call, so calling it again after construction would stack a second
     * menu button and container.
     */
    public void initView() {
        // One dimension value serves as padding on all four sides of the menu icon.
        final int m10 = getResources().getDimensionPixelOffset(R.dimen.m10);
        this.setBackgroundResource(R.drawable.bg_bar_v);
        setOrientation(LinearLayout.HORIZONTAL); //LinearLayout的方向
        //menu btn
        ImageView menuBtn = new KSquareImageHeight(getContext());
        menuBtn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        menuBtn.setPadding(m10, m10, m10, m10);
        menuBtn.setImageResource(R.drawable.menu);
        menuBtn.setBackgroundResource(R.drawable.bg_bar_h);
        menuBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMenuClicked();
            }
        });
        addView(menuBtn);

        //search & tab
        RelativeLayout rcontainer = new RelativeLayout(getContext());
        rcontainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(rcontainer);

        //search

        searchView = new SearchV(getContext()) {
            @Override
            protected boolean onSubmit(String query) {
                if (listener != null) listener.querySubmit();
                return super.onSubmit(query);
            }

            @Override
            protected void onCancel() {
                if (listener != null) listener.queryCancel();
            }

            @Override
            protected boolean onTextChanged(String text) {
                MLogKt.logd(ActionTabBar.class.getSimpleName(), "onTextChanged: " + text);
                if (listener != null) listener.onQuery(text);
                return super.onTextChanged(text);
            }

            @Override
            protected void onHasFocus() {
                if (listener != null) listener.onQueryHasFocus();
            }
        };
        // The id is what the tab strip's LEFT_OF rule points at; without it the tabs would have no
        // anchor and could overlap the search view.
        searchView.setId(R.id.id_search_view);
        // Wrap width plus right alignment lets the search view take only the space it needs,
        // leaving the rest to the tabs.
        RelativeLayout.LayoutParams searchParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        searchParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        searchView.setLayoutParams(searchParams);
        rcontainer.addView(searchView);

        //tabs
        tabRecycler = new TabRecycler(getContext()) {
            @Override
            protected void onTabSelected(ActionBarTabEnum tab, int position) {
                // The tab is recorded before the listener runs, so the listener can already read
                // currentTab.
                currentTab = tab;
                listener.onTabClicked(tab, position);
            }
        };
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.LEFT_OF, searchView.getId());
        tabRecycler.setLayoutParams(params);
        rcontainer.addView(tabRecycler);
        // Creates and attaches the adapter; the strip shows no tabs and cannot take a position
        // change until this runs.
        tabRecycler.set();
    }

    public void removeSearchList() {
        if (searchView != null) searchView.cancelView();
    }


    public interface ActionTabBarListener {
        void onTabClicked(ActionBarTabEnum tab, int position);

        void onMenuClicked();

        void onQuery(String txt);

        void querySubmit();

        void queryCancel();

        void onQueryHasFocus();
    }

    public void setActionTabBarListener(ActionTabBarListener listener) {
        this.listener = listener;
    }

    public void setSearchText(String query) {
        if (searchView != null) searchView.setText(query);
    }

    /**
     * Filetype 1 or 2 highlights the tab at that index, and any other value highlights index 0, as
     * mapped in TabRecycler.setCurrentTab.
     */
    public void setTabFiletype(int filetype) {
        tabRecycler.setCurrentTab(filetype);
    }
}
