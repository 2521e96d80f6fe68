/*
 * Builds the navigation header's user area and sets which login state it shows: a Facebook
 * profile, a guest, or an account name. The constructor inflates the layout, registers Facebook
 * login callbacks that only log, and applies the current state through facebookLogin. That method
 * is public and can be called again after a login change. Taps on the profile frame or the login
 * button both go to onAccountClicked, which a subclass supplies. getView hands out the inflated
 * view for the caller to attach.
 */
package com.teldevia.android.navigation;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.squareup.picasso.Picasso;
import com.teldevia.android.R;
import com.teldevia.android.login.FbLoginButton;
import com.teldevia.android.login.FbLoginMgr;
import com.teldevia.android.tools.SPman;
import com.teldevia.base.MLogKt;
import com.teldevia.base.SettingsKt;

public abstract class NavUserView implements View.OnClickListener {
    final String tag = NavUserView.class.getSimpleName();
    Activity     activity;
    View         rootView;
    /**
     * Created in registerFacebookCallback; the registered callbacks only write log lines and do
     * not change the view.
     */
    CallbackManager callbackManager;
    FbLoginButton   fbLoginButton;
    public NavUserView(Activity activity, ViewGroup root) {
        this.activity = activity;
        inflateLayout(root);
    }

    private void registerFacebookCallback() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                final String userId = loginResult.getAccessToken().getUserId();
                MLogKt.logw(tag, "login facebook user id=" + userId);
            }

            @Override
            public void onCancel() {
                MLogKt.logw(tag, "login facebook onCancel");
            }

            @Override
            public void onError(FacebookException exception) {
                MLogKt.loge(tag, "login facebook onError: " + exception.getMessage());
            }

        });
    }

    private void inflateLayout(ViewGroup root) {
        // attachToRoot is false, so root only supplies layout params and the caller must add
        // getView() to a parent itself.
        rootView = LayoutInflater.from(activity).inflate(R.layout.layout_nav_user, root, false);
        // Looked up before facebookLogin runs, since its non-Facebook branches change this
        // button's visibility.
        fbLoginButton = rootView.findViewById(R.id.btnLoginFB);
        registerFacebookCallback();
        final boolean isFacebookLogin = FbLoginMgr.isFbLogin();
        MLogKt.logi(tag, "isFacebookLogin: " + isFacebookLogin);
        facebookLogin(isFacebookLogin);
    }

    private void updateFbInfo(String photoUrl, String name) {
        ImageView   img = rootView.findViewById(R.id.ic_user);
        // An empty photo URL skips the Picasso load and leaves the image as it was.
        if (!TextUtils.isEmpty(photoUrl)) Picasso.get().load(photoUrl).into(img);
        TextView    tv   = rootView.findViewById(R.id.tvFbName);
        tv.setText(name);
    }

    private void setFbName(String name) {
        TextView    tv   = rootView.findViewById(R.id.tvFbName);
        tv.setText(name);
    }

    public void onDestroy() {

    }

    void logNavMessage(String message) {
        MLogKt.logv(tag, "nav: "  + message);
    }

    protected abstract void onAccountClicked();

    /**
     * Three states: a Facebook login shows the saved profile; an empty account, the default
     * placeholder or "single" is treated as a guest and offered login; any other account is shown
     * by name on the login button.
     */
    public void facebookLogin(boolean isFbLogin) {
        NavLoginButton btn = rootView.findViewById(R.id.frame_login);
        if (isFbLogin) {
            btn.setVisibility(View.GONE);
            rootView.findViewById(R.id.btnLoginFB).setVisibility(View.GONE);
            rootView.findViewById(R.id.tvUserName).setVisibility(View.GONE);
            rootView.findViewById(R.id.frame_fb_info).setVisibility(View.VISIBLE);
            SharedPreferences sp = SPman.getFacebook();
            // Photo and name come from the Facebook preferences, each defaulting to empty.
            updateFbInfo(sp.getString("photo", ""), sp.getString("name", ""));
            rootView.findViewById(R.id.frame_fb_info).setOnClickListener(this);
        }
        else {
            final ContentValues values = SPman.getLogin();
            final String account = values.getAsString("account");
            logNavMessage("account: " + account);
            rootView.findViewById(R.id.tvUserName).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.hey).setVisibility(View.GONE);
            if (TextUtils.isEmpty(account)
                    || account.equals(activity.getString(R.string.default_account))
                    || account.equals("single")) {
                btn.setVisibility(View.VISIBLE);
                btn.setLogout();
                btn.setOnClickListener(this);
                // For guests the Facebook button appears only when the FB_SHOWING setting is on.
                fbLoginButton.setVisibility(SettingsKt.getFB_SHOWING() ? View.VISIBLE : View.GONE);
                rootView.findViewById(R.id.frame_fb_info).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.frame_fb_info).setOnClickListener(this);
                // The guest's account value, which may be empty or the placeholder, goes into the
                // profile name field.
                setFbName(account);
            }
            else {
                btn.setVisibility(View.VISIBLE);
                btn.setLogin(account);
                rootView.findViewById(R.id.frame_fb_info).setVisibility(View.GONE);
                // frame_login is the same view as btn, so a tap reaches onClick either way.
                rootView.findViewById(R.id.frame_login).setOnClickListener(this);
                fbLoginButton.setVisibility(View.GONE);
            }
        }
    }

    public View getView() { return rootView; }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frame_fb_info: onAccountClicked(); break;
            case R.id.frame_login:   onAccountClicked(); break;
        }
    }

    public void setHasBillingInApp(boolean hasBilled) {
        View container = rootView.findViewById(R.id.container);
        // The container is hidden once the user has billed and shown otherwise.
        container.setVisibility(hasBilled ? android.view.View.GONE : View.VISIBLE);
    }
}
