/*
 * Builds a side navigation panel in code: a ScrollView holding one vertical column with the user
 * header, a list of program-group rows and a list of function rows. initView must run first; it
 * creates that column and fills it in a fixed order, and updateProduct can later rebuild only the
 * group rows inside the container it tagged by id. Group rows call selectProduct, which tells the
 * FunListener and broadcasts the chosen index, while function rows pass their NavigationEnum to
 * the FunListener. productListeners and buyView keep references to built rows so changeDot and
 * setHasBillingInApp can restyle them later.
 */
package com.teldevia.android.navigation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teldevia.android.R;
import com.teldevia.android.api.entity.LoginEntity;
import com.teldevia.android.api.entity.SystemEntity;
import com.teldevia.android.login.LoginFragment;
import com.teldevia.android.receiver.ChangeChannelGroupReceiver;
import com.teldevia.android.tools.SPman;
import com.teldevia.android.tools.Tools;
import com.teldevia.base.KBaseActivity;
import com.teldevia.base.MLogKt;
import com.teldevia.base.SettingsKt;

import java.util.ArrayList;
import java.util.List;

public class NavigationView extends LinearLayout {
    /**
     * Host activity; selectProduct broadcasts through it and the account click replaces its
     * fragment.
     */
    KBaseActivity activity;
    LinearLayout funContainer;
    NavUserView userView;
    FunListener funListener;
    /**
     * Function row whose title matched the literal in createFunItem; setHasBillingInApp relabels
     * it.
     */
    View buyView;
    /**
     * One listener per group row, in the same order as the groups, so index i is both the group
     * position and the row changeDot restyles.
     */
    List<ProductClickListener> productListeners;

    public void setHasBillingInApp(boolean hasBillingInApp) {
        if (userView != null) {
            userView.setHasBillingInApp(hasBillingInApp);
        }
        // Only works once the rows exist: buyView's title becomes R.string.has_buy when true,
        // otherwise the first entry of R.array.nav_fun.
        if (buyView != null) {
            TextView tvTitle = buyView.findViewById(R.id.tvTitle);
            String[] fun = getContext().getResources().getStringArray(R.array.nav_fun);
            tvTitle.setText(hasBillingInApp?getContext().getString(R.string.has_buy):fun[0]);
        }
    }

    public void changeDot(int position) {
        MLogKt.log(className, "change dot:" + position,3);
        if(productListeners == null){
            return;
        }
        // Only the row at position shows its dot; e.g. position 2 with five groups shows row 2 and
        // hides rows 0, 1, 3 and 4, and a position outside the list hides them all.
        for (int i = 0; i < productListeners.size(); i++) {
            ProductClickListener item = productListeners.get(i);
            View dot = item.itemView.findViewById(R.id.dot);
            dot.setVisibility( i == position?VISIBLE:INVISIBLE);
        }

    }

    class ProductClickListener implements OnClickListener {


        int index;
        View itemView;

        public ProductClickListener(int index, View itemView) {
            this.index = index;
            this.itemView = itemView;
        }

        @Override
        public void onClick(View view) {
            selectProduct(index);
        }
    }

    class FunClick implements OnClickListener {

        NavigationEnum funType;

        public FunClick(NavigationEnum funType) {
            this.funType = funType;
        }

        @Override
        public void onClick(View view) {
            if (funListener != null) {
                funListener.onFunClicked(funType);
            }
        }
    }

    final String className = NavigationView.class.getSimpleName();

    public NavigationView(Context context) {
        super(context);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public NavigationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Order matters: funContainer must exist before the sections are added, addProductSection
     * creates the container that updateProduct looks up by id, and addFunItems sets buyView before
     * setHasBillingInApp reads it. removeAllViews lets a repeat call rebuild the panel from
     * scratch.
     */
    public void initView(FunListener listener, KBaseActivity activity, List<LoginEntity.Group> groups, boolean hasBuy) {
        funListener = listener;
        this.activity = activity;
        setOrientation(VERTICAL);
        removeAllViews();
        setBackgroundResource(R.drawable.bg_nav);

        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setSmoothScrollingEnabled(true);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(scrollView);
        funContainer = new LinearLayout(getContext());
        funContainer.setOrientation(VERTICAL);
        LayoutParams linearParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        funContainer.setLayoutParams(linearParams);
        scrollView.addView(funContainer);
        addUserView();
        addProductSection(groups);
        addFunItems();
        setHasBillingInApp(hasBuy);
    }

    public void onDestroy() {
        // Requires initView to have created userView.
        userView.onDestroy();
    }


    /**
     * 選取節目群組
     *
     * @param position 從0開始
     */
    public void selectProduct(int position) {
        if (funListener != null) {
            funListener.onProductClicked(position);
        }
        // The action is the simple class name of ChangeChannelGroupReceiver; the from extra
        // carries this view's class name so receivers can tell where the change came from.
        Intent intent = new Intent(ChangeChannelGroupReceiver.class.getSimpleName());
        intent.putExtra("position", position);
        intent.putExtra("from", className);
        // A RuntimeException from sending is printed and swallowed; the listener has already been
        // told by then.
        try {
            activity.sendBroadcast(intent);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }


    private void addProductSection(List<LoginEntity.Group> groups) {
        LinearLayout productContainer = new LinearLayout(getContext());
        // updateProduct finds this container by this id, so the id must be set before it runs.
        productContainer.setId(R.id.id_product_container);
        productContainer.setOrientation(VERTICAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so the 50 top margin is not scaled by screen density.
        layoutParams.setMargins(0, 50, 0, 0);
        productContainer.setLayoutParams(layoutParams);
        funContainer.addView(productContainer);
        updateProduct(groups);
    }

    private void addFunItems() {
        View divider = new View(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.m1));
        int m = getResources().getDimensionPixelOffset(R.dimen.m16);
        params.setMargins(0, m, 0, m);
        divider.setLayoutParams(params);
        divider.setBackgroundColor(Color.parseColor("#003772"));
        funContainer.addView(divider);

        LinearLayout funView = new LinearLayout(getContext());
        funView.setId(R.id.nav_fun_view);
        funView.setOrientation(VERTICAL);
        m = getResources().getDimensionPixelOffset(R.dimen.m16);
        funView.setPadding(m, 0, m, m);
        funView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        funContainer.addView(funView);
        int[] icons;
        String[] titles;
        NavigationEnum[] enums ;
        SystemEntity.Paramter paramter = SPman.getParamter(className);

        // With activities switched on and not ignored, four items from R.array.nav_fun_2 include
        // ACTIVITY; otherwise three come from R.array.nav_fun. icons, titles and enums are
        // parallel, so each titles array needs at least as many entries as icons.
        if (paramter!=null&&paramter.actopen == 1&&!SettingsKt.getIGNORE_ACT()) {
            icons = new int[]{R.drawable.cart, R.drawable.icon_qrcode_white, R.drawable.icon_activity, R.drawable.info};
            titles = getContext().getResources().getStringArray(R.array.nav_fun_2);

             enums = new NavigationEnum[]{NavigationEnum.BUY, NavigationEnum.SCANNER_LOGIN, NavigationEnum.ACTIVITY, NavigationEnum.SYSTEM_VER};
            for (int i = 0; i < icons.length; i++) {
                funView.addView(createFunItem(icons[i], titles[i], funView, enums[i]));
            }
        } else {
            //去掉活動選項
             icons = new int[]{R.drawable.cart, R.drawable.icon_qrcode_white, R.drawable.info};
             titles = getContext().getResources().getStringArray(R.array.nav_fun);

             enums = new NavigationEnum[]{NavigationEnum.BUY, NavigationEnum.SCANNER_LOGIN, NavigationEnum.SYSTEM_VER};

            List<NavigationEnum> funs = new ArrayList<>();
            for (NavigationEnum e : enums) {
                if (e != NavigationEnum.ACTIVITY) {
                    funs.add(e);
                }
            }
            // funs holds the same three values as enums, so icons[i], titles[i] and funs.get(i)
            // stay aligned.
            for (int i = 0; i < icons.length; i++) {
                funView.addView(createFunItem(icons[i], titles[i], funView, funs.get(i)));
            }
        }

    }


    public void updateLoginForeign() {
        if (userView != null) {
            userView.facebookLogin(false);
        }
    }



    public void updateProduct(List<LoginEntity.Group> groups) {
        LinearLayout productContainer = funContainer.findViewById(R.id.id_product_container);
        // Clears old rows so a repeated call replaces the list rather than appending to it.
        productContainer.removeAllViews();

        // The header reuses the row layout with tvName hidden, while the group rows below hide
        // product_title instead.
        View title = LayoutInflater.from(getContext()).inflate(R.layout.item_nav_product, productContainer, false);
        TextView tvTitle = title.findViewById(R.id.product_title);
        ( title.findViewById(R.id.tvName)).setVisibility(GONE);
        tvTitle.setText(R.string.product_list);
        tvTitle.setTextColor(Color.parseColor("#b5b5b6"));
        productContainer.addView(title);
        // Replaced on every rebuild so changeDot and click indices match the new rows.
        productListeners = new ArrayList<>();
        int defaultIndex = 0;

        for (int i = 0; i < groups.size(); i++) {
            LoginEntity.Group group = groups.get(i);
            View itemNav = LayoutInflater.from(getContext()).inflate(R.layout.item_nav_product, productContainer, false);
            (itemNav.findViewById(R.id.product_title)).setVisibility(GONE);
            TextView tvName = itemNav.findViewById(R.id.tvName);
            String t = group.name;
            // With DEFAULT_GROUP_MAIN on, the last group whose name contains the literal checked
            // here becomes the default; otherwise 0 goes to SPman.setDefaultGroupIndex. group.name
            // must be non-null here.
            if (SettingsKt.getDEFAULT_GROUP_MAIN() && group.name.contains("手機")) {
                defaultIndex = i;
            }

            if (group.channels != null) {
                t += " (" + group.channels.size() + ")";
            }
            // Example: id 5, name A, 3 channels and playseq 3 give 5-A (3) pm; without
            // SHOW_CHANNEL_ID the label is A (3).
            if (SettingsKt.getSHOW_CHANNEL_ID()) {
                t = group.id + "-" + t + getPlaySeqTag(group.playseq);
            }
            tvName.setText(t);

            productContainer.addView(itemNav);
            ProductClickListener productClickListener = new ProductClickListener(i, itemNav);
            productListeners.add(productClickListener);
            itemNav.setOnClickListener(productClickListener);
        }
        SPman.setDefaultGroupIndex(defaultIndex);
    }

    /**
     * Maps playseq codes 1 to 4 to short suffixes; null, empty or any other code gives an empty
     * string.
     */
    private String getPlaySeqTag(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        switch (s) {

            case "1":
                return " p";
            case "2":
                return " m";
            case "3":
                return " pm";
            case "4":
                return " mp";
            default:
                return "";
        }
    }

    private View createFunItem(int iconRes, String title, ViewGroup parent, NavigationEnum enums) {
        // attachToRoot is false; the caller adds the returned row.
        View funItem = LayoutInflater.from(getContext()).inflate(R.layout.item_nav_fun, parent, false);
        // If several titles contain the literal, buyView ends up as the last of them.
        if (title.contains("購買")) {
            buyView = funItem;
        }
        funItem.setBackgroundResource(R.drawable.click_bkg);
        ((ImageView) funItem.findViewById(R.id.icon)).setImageResource(iconRes);
        ((TextView) funItem.findViewById(R.id.tvTitle)).setText(title);
        // Only the row titled R.string.version shows tvMSG, filled from Tools.getVersionName.
        if (title.equals(getContext().getString(R.string.version))) {
            TextView tvMSG = funItem.findViewById(R.id.tvMSG);
            tvMSG.setVisibility(VISIBLE);
            tvMSG.setText(Tools.getVersionName(getContext()));
        }
        funItem.setOnClickListener(new FunClick(enums));
        return funItem;
    }


    /**
     * The user header is added first, so it sits above the product section in funContainer.
     */
    private void addUserView() {
        // Clicking the account area opens the login fragment for this activity.
        userView = new NavUserView(activity, this) {
            @Override
            protected void onAccountClicked() {
                NavigationView.this.activity.replaceFragment(LoginFragment.getInstance(NavigationView.this.activity));
            }
        };
        funContainer.addView(userView.getView());
    }


    /**
     * 導覽列點擊事件
     */
    public interface FunListener {
        void onFunClicked(NavigationEnum enums);

        /**
         * Receives the zero-based group index, before selectProduct broadcasts it.
         */
        void onProductClicked(int position);
    }

    public enum NavigationEnum {
        BUY,
        SCANNER_LOGIN,
        ACTIVITY,
        LANGUAGE,
        SYSTEM_VER


    }


}
