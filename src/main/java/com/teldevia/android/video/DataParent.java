/*
 * Builds a vertical screen with a tab strip above a pager that holds two pages, a channel list and
 * a program view. set() must run before the other members are used, because it creates the tab
 * strip, the pager and the channel list. Tapping a tab moves the pager. A page change moves the
 * tab highlight back, hides the keyboard and tells each KBasePagerLayout page whether it is shown
 * or hidden. The channel list can hide the tabs and lock paging in list-only mode, and a group
 * change returns the pager to the first page.
 */
package com.teldevia.android.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.sky.twgpub.basic.BasicPager;
import com.sky.twgpub.basic.BasicPagerAdapter;
import com.sky.twgpub.obj.KBasePagerLayout;
import com.teldevia.android.KConsKt;
import com.teldevia.android.R;
import com.teldevia.android.api.entity.LoginEntity;
import com.teldevia.android.program.KProgramView;
import com.teldevia.android.tools.Tools;
import com.teldevia.base.KBaseActivity;
import com.teldevia.base.SettingsKt;

import java.util.ArrayList;
import java.util.List;

public class DataParent extends LinearLayout {
    final String tag = DataParent.class.getSimpleName();

    TabRecycler tabRecycler;
    public BasicPager viewPager;
    List<View> pages;
    ChannelListView channelList;

    /**
     * Returns the measured height of the tab strip, so the value is only meaningful after set()
     * and a layout pass.
     */
    public int getTabHeight() {
        return tabRecycler.getHeight();
    }
    /**
     * Hands the back press to the channel list. It returns false, meaning not consumed, while
     * set() has not run yet.
     */
    public boolean onBackPressed() {
        if (channelList != null) {
            return channelList.onBackPressed();
        }
        return false;
    }

    public void set(final KBaseActivity activity, final List<LoginEntity.Group> groups){
        setBackgroundColor(Color.WHITE);
        setOrientation(VERTICAL);
        // Clearing the children lets set() rebuild everything when called again. The fields are
        // then replaced with new views.
        removeAllViews();

        // The tab position is used directly as the pager index. This works because the tabs and
        // the pages are both added in the order channel, then program.
        tabRecycler = new TabRecycler(getContext()) {
            @Override
            protected void onTabSelected(FunTabEnum fte, int position) {
                viewPager.setCurrentItem(position);
            }
        };
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.tab_height));
        tabRecycler.setLayoutParams(lp);
        addView(tabRecycler);
        // Installs the tab adapter. Until this runs, the strip shows no tabs.
        tabRecycler.set();

        // A RelativeLayout lets the background image and the pager overlap. The pager is added
        // later, so it draws on top.
        RelativeLayout pagerContainer = new RelativeLayout(getContext());
        pagerContainer.setId(R.id.pagerContainer);
        pagerContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(pagerContainer);

        ImageView bg = new ImageView(getContext());
        bg.setScaleType(ImageView.ScaleType.FIT_XY);
        // The yellow band sits behind the pager at its top.
        bg.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.m120)));
        bg.setImageResource(R.drawable.bg_yellow);
        pagerContainer.addView(bg);

        viewPager = new BasicPager(getContext());
        viewPager.setPagingEnabled(true);
        LinearLayout.LayoutParams mLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(mLp);
        pagerContainer.addView(viewPager);

        pages = new ArrayList<>();
        // The channel list is page 0 and is kept in a field so onBackPressed can reach it.
        pages.add(channelList = new ChannelListView(activity, groups));
        // The listener is only registered if the setting is on at build time. The setting is
        // checked again inside, so turning it off later stops the effect.
        if (SettingsKt.getIF_360_LIST_ONLY()) {
            channelList.setOnlyListListener(new ChannelListView.OnlyListListener() {
                @Override
                public void onlyListView(boolean only) {
                    if (tabRecycler == null) {
                        return;
                    }
                    if (SettingsKt.getIF_360_LIST_ONLY()) {
                        // In list-only mode the tab strip is removed from layout and swiping is
                        // turned off, so the user stays on page 0. Leaving that mode restores
                        // both.
                        tabRecycler.setVisibility(only ? GONE : VISIBLE);
                        viewPager.setPagingEnabled(!only);
                    }
                }
            });
        }
        channelList.setOnGroupChangeListener(new ChannelListView.OnGroupChangeListener() {
            @Override
            public void onGroupChange(int groupPosition, ActionBarTabEnum tabEnum) {
                // Returning to the channel page happens before the null check, so it occurs even
                // when tabEnum is null.
                viewPager.setCurrentItem(0);
                if (tabEnum == null) {
                    return;
                }
                if (tabEnum == ActionBarTabEnum._360) {
                    // Only the _360 tab clears the refresh flag. Other tabs leave it unchanged.
                    KConsKt.setFLAG_REFRESH(false);
                }
            }
        });
        pages.add(new KProgramView(activity));
        BasicPagerAdapter pagerAdapter = new BasicPagerAdapter(activity, pages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new BasicPagerAdapter.PageChangedListener() {
            @Override
            public void onPageSelected(int currentPage) {
                Tools.hideKeyboard(getContext(), viewPager);
                // Swipes do not go through onTabSelected, so the highlight is synced here.
                tabRecycler.setPosition(currentPage);
                if (pages == null)return;
                // Each KBasePagerLayout page gets exactly one callback per change. For example,
                // with currentPage 1, page 0 gets onHideView and page 1 gets onShowView, provided
                // each is a KBasePagerLayout.
                for (int i = 0;i<pages.size();i++){
                    View v = pages.get(i);
                    if (v != null && v instanceof KBasePagerLayout) {
                        KBasePagerLayout n = (KBasePagerLayout) v;
                        if (i == currentPage) {
                            n.onShowView();
                        } else {
                            n.onHideView();
                        }
                    }
                }
            }
        });
    }

    public void setPage(int page){
        // Does nothing until set() has created the pager.
        if (viewPager == null)return;
        viewPager.setCurrentItem(page);
    }

    public DataParent(Context context) {
        super(context);
    }

    public DataParent(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DataParent(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
