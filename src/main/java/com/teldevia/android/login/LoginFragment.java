/*
 * Builds the login screen at runtime inside one LinearLayout and drives both account-password and
 * Facebook-based sign-in. initView stacks these in order: a logo, then either an input form or the
 * saved account view with its product list, then an optional Facebook info block, then the button
 * row. A ProfileTracker started in onStart reacts to Facebook profile changes, either calling
 * loginWithAccount or clearing stored data. loginWithAccount calls LoginApi and broadcasts an
 * update. It then opens registration, restarts InitActivity, or binds the account to the Facebook
 * id before restarting. The activity field must be set through getInstance before the view is
 * created.
 */
package com.teldevia.android.login;

import android.app.Activity;
import androidx.fragment.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.teldevia.android.KConsKt;
import com.teldevia.android.MyApplication;
import com.teldevia.android.R;
import com.teldevia.android.api.BindApi;
import com.teldevia.android.api.LoginApi;
import com.teldevia.android.api.NicknameApi;
import com.teldevia.android.api.entity.LoginEntity;
import com.teldevia.android.launch.InitActivity;
import com.teldevia.android.obj.PhoneEditText;
import com.teldevia.android.receiver.LoginReceiver;
import com.teldevia.android.register.RegisterFragment;
import com.teldevia.android.tools.SPman;
import com.teldevia.android.tools.Tools;
import com.teldevia.base.BaseFragment;
import com.teldevia.base.KBaseActivity;
import com.teldevia.base.KBaseActivityKt;
import com.teldevia.base.MLogKt;
import com.teldevia.base.SettingsKt;

import java.util.List;

import teldevia.com.play_module.PlayService;

public class LoginFragment extends BaseFragment {
    /**
     * Used as the log tag and also suffixed with " 0" or " 1" so checkLogined and toLogin can tell
     * which call site invoked them.
     */
    final String logTag = LoginFragment.class.getSimpleName();
    /**
     * Set only by getInstance; many calls below cast it to KBaseActivity, so the host activity
     * must extend that class.
     */
    Activity activity;

    /**
     * Any resource lookup failure yields 0, so the logo gets zero height or margin instead of
     * throwing.
     */
    private int dimenOffset(int id) {
        try {
            return MyApplication.appContext.getResources().getDimensionPixelOffset(id);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * The fragment keeps the passed Activity; initView and every listener dereference it, so
     * creating the fragment any other way leaves it null.
     */
    public static LoginFragment getInstance(Activity activity) {
        LoginFragment fragment = new LoginFragment();
        fragment.activity = activity;
        return fragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_login;
    }

    LinearLayout contentLayout;
    View accountView;
    /**
     * Saved login returned by checkLogined, or null when none is stored. It decides input form
     * versus account view, the main button's label and action, and the Facebook button visibility
     * in onResume.
     */
    ContentValues loginValues;
    View fbInfoView;
    boolean profileChanged;
    View buttonsView;

    @Override
    public void initView(View v) {
        showProgress(false);
        contentLayout = v.findViewById(R.id.insertView);
        // Clearing first keeps a re-run of initView from duplicating rows; the addView order below
        // fixes the vertical order: logo, account section, Facebook block, buttons.
        contentLayout.removeAllViews();
        addLogo();

        loginValues = new BaseLogin(activity).checkLogined(logTag + " 0");
        if (loginValues == null) {
            addLoginInput();
        }
        else {
            addAccountView(loginValues);

            // Read from SPman rather than loginValues.
            String currentAccount =  SPman.getLogin().getAsString("account");

            // The placeholders "single" and default_account count as no real account. For example,
            // account "single" shows the input form below the account view and no product list.
            if (!TextUtils.isEmpty(currentAccount) &&
                    !(currentAccount.equals("single") || currentAccount.equals(getString(R.string.default_account)))
            ) {
                ((TextView) v.findViewById(R.id.tvAccount)).setText(currentAccount);
                // tvAccount belongs to layout_account_view, which addAccountView has just added.
                addProductList();
            }
            else {
                addLoginInput();
            }
        }

        // Shown only when the feature flag is on and FbLoginMgr reports a Facebook login.
        if (SettingsKt.getFB_SHOWING() && FbLoginMgr.isFbLogin())
            addFbInfo();

        boolean isAccountLogin = loginValues != null ? true : false;
        // Must run before the listeners below, because btnLoginAccount lives in
        // layout_login_buttons and findViewById would return null until that layout is added.
        addLoginButtons(isAccountLogin);

        v.findViewById(R.id.btnForgot).setOnClickListener( l -> {
            ((KBaseActivity) activity).replaceFragment( ForgotPasswordFragment.getInstance() );
        });

        v.findViewById(R.id.btnLoginAccount).setOnClickListener( l -> {
            // Re-read at click time because the Facebook block's click handler can reassign
            // loginValues.
            boolean isLogin = loginValues != null;
            if (isLogin) { // 如果已經登入，此按鈕變為（重設密碼）
                ((KBaseActivity) activity).replaceFragment( ModifyPasswordFragment.getInstance () );
                return;
            }
            // Only reached when loginValues is null, in which case addLoginInput ran and these
            // fields exist.
            PhoneEditText phoneEditText = getView().findViewById(R.id.etAccount);
            EditText etPassword = getView().findViewById(R.id.etPassword);
            // Spaces are stripped before the length check, so "0912 345 678" becomes "0912345678",
            // which has 10 characters and passes.
            String etAccount = phoneEditText.getText().toString().replaceAll(" ", "");
            String password = etPassword.getText().toString();

            Tools.hideKeyboard(activity, phoneEditText);

            // The account needs at least 10 characters after stripping, and the password must be
            // non-empty. A password with fewer than 4 characters is rejected separately with its
            // own message.
            if (TextUtils.isEmpty(etAccount) || etAccount.length() < 10 || TextUtils.isEmpty(password)) {
                KBaseActivityKt.toast(activity, "請輸入帳號密碼");
                return;
            }
            else if (password.length() < 4) {
                KBaseActivityKt.toast(activity, R.string.input_password_hint_limit);
                return;
            }

            // The stored Facebook id goes along with the credentials; it is empty when no Facebook
            // data is saved.
            String FBid = SPman.getFacebook().getString("id", "");
            loginWithAccount(etAccount, password, FBid);
        });
    }

    private void addLoginButtons(boolean isLogin) {
        // The parent is given only for layout params (attachToRoot false), then the view is added
        // explicitly.
        buttonsView = LayoutInflater.from(activity).inflate(R.layout.layout_login_buttons, contentLayout, false);
        contentLayout.addView(buttonsView);

        Button btnAccount = buttonsView.findViewById(R.id.btnLoginAccount);
        if (isLogin) {
            // When logged in, the same button becomes change-password; the click handler checks
            // loginValues so the action matches this label.
            btnAccount.setText(R.string.change_password);
        }
    }

    private void addFbInfo() {
        fbInfoView = LayoutInflater.from(activity).inflate(R.layout.layout_fb_info, contentLayout, false);
        contentLayout.addView(fbInfoView);

        // facebook
        SharedPreferences fb = SPman.getFacebook();
        String photo = fb.getString("photo", "");
        String name = fb.getString("name", "");
        ImageView ivPhoto = fbInfoView.findViewById(R.id.fb_icon);
        // An empty photo skips Picasso, so the icon keeps its layout default.
        if (!TextUtils.isEmpty(photo)) {
            Picasso.get().load(photo).into(ivPhoto);
        }
        ((TextView) fbInfoView.findViewById(R.id.fb_name)).setText(name);

        // A tap re-checks the stored login and opens registration in Facebook mode only when none
        // exists; otherwise it does nothing.
        fbInfoView.setOnClickListener( l -> {
            loginValues = new BaseLogin(activity).checkLogined(logTag + " 1");
            if (loginValues == null) {
                toRegisterPage(true, "loginCV == null");
                return;
            }
        });

        TextView tvNoBind = fbInfoView.findViewById(R.id.tvNoBind);
        boolean isBind = SPman.getBind();
        // The "not bound" hint is visible only when SPman reports no binding.
        int visibility = isBind ? View.GONE : View.VISIBLE;
        MLogKt.logv(logTag, "bind getBind (SPman): " + isBind);
        tvNoBind.setVisibility(visibility);
    }

    private void addLoginInput() {
        accountView = LayoutInflater.from(activity).inflate(R.layout.layout_login_input, contentLayout, false);
        contentLayout.addView(accountView);
    }

    private void addProductList() {
        LinearLayout productListView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.layout_member_product_list_view, contentLayout, false);
        contentLayout.addView(productListView);

        List<LoginEntity.Group> loginGroups = SPman.getLoginGroups();
        // Groups come from the stored login response; null leaves the list view added but empty.
        if (loginGroups == null) return;

        for (LoginEntity.Group group : loginGroups) {
            View item = LayoutInflater.from(activity).inflate(R.layout.item_mem_pro, productListView, false);
            ((TextView) item.findViewById(R.id.tvName)).setText(group.name);

            TextView tvDate = item.findViewById(R.id.tvDate);
            TextView txtDate = item.findViewById(R.id.txtDate);
            // An empty endtime hides both the date label and the value. Otherwise only the value
            // is set and shown, and txtDate is left as inflated.
            if (TextUtils.isEmpty(group.endtime)) {
                tvDate.setVisibility(View.INVISIBLE);
                txtDate.setVisibility(View.INVISIBLE);
            }
            else {
                tvDate.setText(group.endtime);
                tvDate.setVisibility(View.VISIBLE);
            }

            // These three checks hide the date whatever endtime holds. "hami" and "fb" are matched
            // case-insensitively, while the first substring is matched as written.
            if (group.name.contains("廣播")) {
                tvDate.setVisibility(View.INVISIBLE);
                txtDate.setVisibility(View.INVISIBLE);
            }

            if (group.name.toLowerCase().contains("hami")) {
                tvDate.setVisibility(View.INVISIBLE);
                txtDate.setVisibility(View.INVISIBLE);
            }

            if (group.name.toLowerCase().contains("fb")) {
                tvDate.setVisibility(View.INVISIBLE);
                txtDate.setVisibility(View.INVISIBLE);
            }

            productListView.addView(item);
        }
    }

    private void addAccountView(ContentValues loginCV) {
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_account_view, contentLayout, false);
        contentLayout.addView(view);

        String account = loginCV.getAsString("account");
        // Placeholder accounts are displayed as blank.
        if (!TextUtils.isEmpty(account) &&
                (account.equals("single") || account.equals(getString(R.string.default_account))))
            account = "";
        ((TextView) view.findViewById(R.id.tvAccount)).setText(account);

        TextView tvNickname = view.findViewById(R.id.nickname);
        String currentNickname = SPman.getNickname();
        // With no saved nickname, a prompt text is shown in its place.
        if (TextUtils.isEmpty(currentNickname)) {
            currentNickname = "請設定您的暱稱";
        }
        tvNickname.setText(currentNickname);
        tvNickname.setOnClickListener( l -> {

            // The saved nickname is read at click time, not the label text, so the prompt text is
            // never passed to the dialog as a nickname.
            String nickname = SPman.getNickname();
            new ModifyNicknameDialog(activity, nickname) {
                @Override
                protected void submitNickname(String nickname) {
                    // NicknameApi sends the change. On failure it shows msg only if it is
                    // non-empty. On success the label is looked up again in contentLayout and
                    // updated only if it is still present.
                    new NicknameApi ( (KBaseActivity) activity ) {
                        @Override
                        protected void onNicknameResult(boolean isSuccess, String nickname, String msg) {
                            if (!isSuccess) {
                                if (!TextUtils.isEmpty(msg))
                                    KBaseActivityKt.toast(activity, msg);
                                return;
                            }

                            TextView tvNickname = contentLayout.findViewById(R.id.nickname);
                            if (tvNickname != null)
                                tvNickname.setText(nickname);
                        }
                    } .set(nickname);
                }
            } .show();
        });
    }

    private void addLogo() {
        ImageView logo = new ImageView(activity);
        // Full width, height of m80, and a top margin of m60; each falls back to 0 through
        // dimenOffset.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dimenOffset(R.dimen.m80));
        params.setMargins(0, dimenOffset(R.dimen.m60), 0, 0);
        logo.setLayoutParams(params);

        logo.setImageResource(R.drawable.logo_2);
        contentLayout.addView(logo);
    }

    @Override
    public void onResume() {
        super.onResume();
        PlayService.playFlag = false;
        // A fresh CallbackManager is made on each resume; it is registered with LoginManager below
        // and fed by onActivityResult.
        callbackManager = CallbackManager.Factory.create();

        FbLoginButton btnFB = getView().findViewById(R.id.btnLoginFB);
        // The branches below run afterwards and can set the visibility again, so they override
        // this when loginValues is non-null.
        if (!SettingsKt.getFB_SHOWING())
            btnFB.setVisibility(View.GONE);

        if (loginValues != null) {
            String currentAccount = loginValues.getAsString("account");
            if (!TextUtils.isEmpty(currentAccount) &&
                    !(currentAccount.equals("single") || currentAccount.equals(getString(R.string.default_account)))) {
                // An account starting with a letter hides the Facebook button. Any other first
                // character, as in "0912345678", shows it only when a Facebook login already
                // exists.
                if (currentAccount.substring(0, 1).matches("[a-zA-Z]")) {
                    btnFB.setVisibility(View.GONE);
                }
                else {
                    int visibility = FbLoginMgr.isFbLogin() ? View.VISIBLE : View.GONE;
                    btnFB.setVisibility(visibility);
                }
            }
            else {
                // An empty or placeholder account shows the button.
                btnFB.setVisibility(View.VISIBLE);
            }
        }

        // On success the callback only logs the user id; the login request itself is made by the
        // ProfileTracker when the profile changes.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                String facebook_user_id = loginResult.getAccessToken().getUserId();
                MLogKt.logw(logTag, "FB login facebook user id=" + facebook_user_id);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });

        ((KBaseActivity) activity).hideActionbar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Forwards the result to the Facebook SDK; exceptions are swallowed so the super call
            // always runs.
            if (callbackManager != null)
                callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ex) {
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    ProfileTracker profileTracker;
    CallbackManager callbackManager;
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the tracker so profile callbacks no longer reach this fragment after it is
        // destroyed.
        if (profileTracker != null)
            profileTracker.stopTracking();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Creates at most one tracker per fragment instance, since onStart can run many times;
        // ProfileTracker starts tracking when constructed.
        if (profileTracker == null)
            startProfileTracker();
    }

    private void startProfileTracker() {
        MLogKt.logv(logTag, "startProfileTracker");
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                MLogKt.logi(logTag, "onCurrentProfileChanged");
                profileChanged = true;
                // The stored credentials are combined with the new Facebook id.
                ContentValues loginCV = SPman.getLogin();
                String loginaccount = loginCV.getAsString("account");
                String loginpwd = loginCV.getAsString("password");
                MLogKt.logi(logTag, "臉書登入// account:" + loginaccount + "  password:" + "***");
                // Placeholders become "" so loginWithAccount sends only the Facebook id.
                if (!TextUtils.isEmpty(loginaccount)) {
                    if (loginaccount.equals(getString(R.string.default_account))) {
                        loginaccount = "";
                    }
                    if (loginaccount.equals("single")) {
                        loginaccount = "";
                    }
                }
                // A non-null profile means a Facebook sign-in; a null profile means sign-out.
                if (currentProfile != null) {
                    String fbId = currentProfile.getId();
                    loginWithAccount(loginaccount, loginpwd, fbId);
                }
                else {
                    // On sign-out the Facebook data is cleared. With no real account, it only pops
                    // back if this page is showing. Otherwise it also clears the login and
                    // restarts init.
                    SPman.clearFacebook();

                    String actOld = SPman.getLogin().getAsString("account");
                    if (TextUtils.isEmpty(actOld) || actOld.equals(activity.getString(R.string.default_account))) {
                        Fragment currentFragment = ((KBaseActivity) activity).getSupportFragmentManager().findFragmentById(((KBaseActivity) activity).getContainerId());
                        boolean isLogPage = currentFragment != null && currentFragment.getClass().getSimpleName().equals(LoginFragment.class.getSimpleName());
                        if (isLogPage) {
                            activity.onBackPressed();
                        }
                        return;
                    }
                    SPman.clearLogin();
                    restartInit();
                }
            }
        };
    }

    private void loginWithAccount(String account, String password, String fbId) {
        Fragment currentFragment = ((KBaseActivity) activity).getSupportFragmentManager().findFragmentById(
                ((KBaseActivity) activity).getContainerId());
        if (currentFragment != null) {
            MLogKt.logw(logTag, "current fragmaet: " + currentFragment.getClass().getSimpleName());
        }
        // Proceeds only when the container is empty or holds a LoginFragment. For example, a
        // profile change while RegisterFragment is showing is ignored.
        if (currentFragment != null && !currentFragment.getClass().getSimpleName().equals(LoginFragment.class.getSimpleName())) {
            return;
        }
        boolean hasAccount = !TextUtils.isEmpty(account);
        boolean hasFb_Id = !TextUtils.isEmpty(fbId);
        // With neither account nor Facebook id, it logs in with the default account and password.
        if (!hasAccount && !hasFb_Id) {
            account = getString(R.string.default_account);
            password = getString(R.string.default_password);
        }

        MLogKt.logd(logTag, "dex loginApi: " + account + ", " + "***" + ", " + fbId);

        // 執行中..
        showProgress(true);

        new LoginApi(activity) {
            @Override
            protected void onLoginResult(LoginEntity loginEntity, boolean isSuccess) {
                MLogKt.logd(logTag, "dex login done");

                // Runs on every result: it clears the pause time, hides progress, and broadcasts
                // ACT_UPDATE to LoginReceiver before deciding where to go.
                SPman.clearPauseTime();
                showProgress(false);
                if (loginEntity != null) {
                    MLogKt.logv(logTag, "login response: " + new Gson().toJson(loginEntity));
                }
                Intent intent = new Intent(LoginReceiver.class.getSimpleName());
                intent.putExtra(LoginReceiver.KEY_ACTION, LoginReceiver.ACT_UPDATE);

                activity.sendBroadcast(intent);

                String fb_id = SPman.getFacebook().getString("id", "");
                // The first data entry's account is the account the server returned.
                String actThis = loginEntity.data.get(0).account;
                String defAct = getString(R.string.default_account);
                MLogKt.logi(logTag, "dex get account: " + actThis + " /fb: " + fb_id);

                // Empty or default account with a Facebook id opens registration. The same without
                // a Facebook id restarts init. A real account falls through to binding.
                if ((TextUtils.isEmpty(actThis) || actThis.equals(defAct)) &&
                        !TextUtils.isEmpty(fb_id)) {
                    showProgress(false);

                    toRegisterPage(false, "LoginApi"); // only FB id; the second argument tells the caller
                    return;
                }
                if ((TextUtils.isEmpty(actThis) || actThis.equals(defAct)) &&
                        TextUtils.isEmpty(fb_id)) {
                    MLogKt.logd(logTag, "dex debug ------------------------------------------------------");

                    showProgress(false);
                    restartInit();
                    return;
                }

                try {
                    // All three bind outcomes funnel into onBindSkipped, which hides progress and
                    // restarts init.
                    new BindApi (activity) {
                        @Override
                        // 執行完 bind api 就重新整理
                        protected void onBindResult(boolean isBindSuccess) {
                            onBindSkipped();
                        }

                        @Override
                        protected void onBindError() {
                            onBindSkipped();
                        }

                        @Override
                        protected void onBindSkipped() {
                            // 隱藏進度條
                            showProgress(false);

                            restartInit();
                        }
                    } .bind(actThis, fb_id);
                } catch (Exception ex) {
                    // If the bind call throws, the user stays on this page with progress hidden.
                    showProgress(false);
                    MLogKt.logw(LoginFragment.this.logTag, "dex debug err: " + ex.getMessage());
                }
            }

            @Override
            protected void onLoginFailed(boolean isFailed) {
                showProgress(false);
            }

            @Override
            protected void onLoginFinished() {
                // Opens registration in non-Facebook mode.
                toRegisterPage(false, "onOnlyFbAndToRegister");
            }
        } .toLogin(account, password, fbId, logTag+" 0");
    }

    /**
     * Clears the stored parameter and sets the refresh flag, then relaunches InitActivity and
     * finishes this activity so the app rebuilds with the new login state.
     */
    private void restartInit() {
        MLogKt.logw(logTag, "dex 9");
        MLogKt.logd(logTag, "dex refresh..........");
        SPman.setParamter(null);
        KConsKt.setFLAG_REFRESH(true);
        // reopen InitActivity
        Intent intent = new Intent(activity, InitActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    private void toRegisterPage(boolean isFbLog, String callWhere) {
        MLogKt.logd(logTag, "debug toRegisterPage...............from: " + callWhere + " /isRefresh " + isFbLog);

        showProgress(false);

        // The fragment replacement is posted to run 300 ms later on the shared handler.
        KBaseActivityKt.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((KBaseActivity) activity).replaceFragment( RegisterFragment.getInstance(activity, isFbLog, callWhere ) );
            }
        }, 300);
    }

    private void showProgress(boolean showing) {
        // Posted to the shared handler so API callbacks can call it; if the view is already
        // destroyed, getView is null and nothing happens.
        KBaseActivityKt.getHandler().post(new Runnable() {
            @Override
            public void run() {
                View v = getView();
                if (v == null) return;
                v.findViewById(R.id.progressBar).setVisibility(showing ? View.VISIBLE : View.GONE);
            }
        });
    }
}
