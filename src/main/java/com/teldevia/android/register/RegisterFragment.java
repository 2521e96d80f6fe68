/*
 * Builds a member registration form at run time, prefills it from stored and live Facebook profile
 * data, and on submit runs a chain of server calls. initView creates each labelled row through
 * addField or addGenderRow, and createRow appends it to the container, so rows appear in call
 * order and the container must be set first. The submit handler checks the form with
 * validateInput, sends a RegisterBundle through RegisterApi, then binds the account, then logs in
 * with the default password, with 300 ms delays between steps. Every outcome ends in returnToInit,
 * which reopens InitActivity after 500 ms. The registerSuccess flag and the static isLogin flag
 * decide whether Facebook is logged out and whether onDestroy also routes back.
 */
package com.teldevia.android.register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.GraphResponse;
import com.teldevia.android.tools.Tools;
import com.teldevia.android.R;
import com.teldevia.android.api.BindApi;
import com.teldevia.android.api.LoginApi;
import com.teldevia.android.api.RegisterApi;
import com.teldevia.android.api.bundle.RegisterBundle;
import com.teldevia.android.api.entity.LoginEntity;
import com.teldevia.android.launch.InitActivity;
import com.teldevia.android.login.FbLoginMgr;
import com.teldevia.android.obj.PhoneEditText;
import com.teldevia.android.obj.YearSelector;
import com.teldevia.android.tools.SPman;
import com.teldevia.base.BaseFragment;
import com.teldevia.base.KBaseActivity;
import com.teldevia.base.MLogKt;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends BaseFragment {
    /**
     * Static, so it outlives this instance. isLogin is set only when the login after registration
     * succeeds, and onDestroy reads it. here is set by getInstance.
     */
    public static boolean isLogin, here;
    Activity activity;
    /**
     * Holds only the rows added with isInput true (name, phone, e-mail), keyed by view id.
     * validateInput reads them, so it must run after initView has filled this map.
     */
    HashMap<Integer, View> inputViews;
    /**
     * Assigned in initView before any row is built, because createRow appends every row to it.
     */
    LinearLayout container;
    boolean exitOnDestroy;
    /**
     * Created by getInstance, or lazily by getHandler when the fragment was built another way. It
     * schedules the delayed steps of the submit chain.
     */
    Handler handler;
    /**
     * True only after the follow-up login succeeds. While it is false, returnToInit and onDestroy
     * both log out of Facebook.
     */
    boolean registerSuccess;

    /**
     * The label has no required star and the group is not stored in inputViews. Neither button
     * starts checked: the Facebook callback or the user checks one, and submit maps the checked id
     * to the sex code.
     */
    private void addGenderRow() {
        LinearLayout createRow = createRow("性別", false, null);
        RadioGroup g = new RadioGroup(this.activity);
        g.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        createRow.addView(g);
        g.setOrientation(LinearLayout.HORIZONTAL);
        RadioButton b = new RadioButton(this.activity);
        b.setId(R.id.id_gender_male);
        b.setText("男");
        g.addView(b);
        b = new RadioButton(this.activity);
        b.setId(R.id.id_gender_female);
        b.setText("女");
        g.addView(b);
    }

    /**
     * Settings go straight into fields rather than fragment arguments, so a fragment rebuilt by
     * the system loses them. The Handler binds to the calling thread's looper.
     */
    public static RegisterFragment getInstance(Activity activity, boolean exitOnDestroy, String from) {
        MLogKt.log(RegisterFragment.class.getSimpleName(), "debug new fragment from: " + from, 2);
        RegisterFragment fragment = new RegisterFragment();
        fragment.activity = activity;
        fragment.exitOnDestroy = exitOnDestroy;
        here = true;
        fragment.handler = new Handler();
        return fragment;
    }

    /**
     * Builds one labelled row with a single child widget. inputType only matters for EDIT_TEXT.
     * isInput both adds the red star and registers the widget for validation.
     */
    private void addField(String title, String text, int viewId, ViewType type, boolean isInput, OnClickListener listener, int inputType) {
        if (this.inputViews == null) {
            this.inputViews = new HashMap<>();
        }
        LinearLayout createRow = createRow(title, isInput, listener);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A left margin separates the widget from the fixed-width label.
        params.setMargins(getResources().getDimensionPixelOffset(R.dimen.m16), 0, 0, 0);
        EditText v;
        switch (type) {
            case EDIT_TEXT:
                // input type 3 (phone) gets the formatting phone field
                if (inputType == InputType.TYPE_CLASS_PHONE) {
                    v = new PhoneEditText(this.activity, InputType.TYPE_CLASS_PHONE);
                } else {
                    v = new EditText(this.activity);
                    // Plain edit fields are capped at 50 characters. The phone field gets no
                    // filter here.
                    InputFilter[] FilterArray = new InputFilter[]{new LengthFilter(50)};
                    v.setInputType(inputType);
                    v.setFilters(FilterArray);
                }
                v.setId(viewId);
                if (!TextUtils.isEmpty(text)) {
                    v.setText(text);
                }
                v.setLayoutParams(params);
                v.setSingleLine();
                // Both branches attach the widget. Only required fields are also kept in
                // inputViews.
                if (isInput) {
                    createRow.addView(v);
                    this.inputViews.put(viewId, v);
                    return;
                }
                createRow.addView(v);
                return;
            // Used for the birth year: a read-only text whose row listener opens the year picker.
            case TEXT_VIEW:
                TextView txt = new TextView(this.activity);
                txt.setId(viewId);
                if (!TextUtils.isEmpty(text)) {
                    txt.setText(text);
                }
                txt.setLayoutParams(params);
                if (isInput) {
                    createRow.addView(txt);
                    this.inputViews.put(viewId, txt);
                    return;
                }
                createRow.addView(txt);
                return;
            default:
                return;
        }
    }

    /**
     * Both outcomes, bound or skipped, clear the pause time and log in after 300 ms. isSuccess is
     * only logged, so a failed bind still leads to login.
     */
    final void bindAccount(final String phone, final String fb_id) {
        MLogKt.log(RegisterFragment.class.getSimpleName(), "bindAccount: " + phone + ", " + fb_id, 1);
        new BindApi(this.activity) {
            @Override
            protected void onBindResult(boolean isSuccess) {
                SPman.clearPauseTime();
                MLogKt.log(RegisterFragment.class.getSimpleName(), "after bind account............. BindApi: " + isSuccess, 3);
                RegisterFragment.this.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RegisterFragment.this.loginAfterRegister(phone, RegisterFragment.this.getMString(R.string.default_password), fb_id);
                    }
                }, 300);
            }

            @Override
            protected void onBindSkipped() {
                SPman.clearPauseTime();
                RegisterFragment.this.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            RegisterFragment.this.loginAfterRegister(phone, RegisterFragment.this.getMString(R.string.default_password), fb_id);
                        } catch (Exception e) {
                        }
                    }
                }, 300);
            }
        }.bind(phone, fb_id);
    }

    /**
     * The lazy fallback creates the Handler on the looper of whichever thread first calls this.
     */
    final Handler getHandler() {
        if (this.handler == null) {
            this.handler = new Handler();
        }
        return this.handler;
    }

    /**
     * The row is added to the container at once, before the caller adds its widget. The label gets
     * the fixed m60 width, so all widgets line up.
     */
    private LinearLayout createRow(String title, boolean star, OnClickListener listener) {
        LinearLayout root = new LinearLayout(this.activity);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setOnClickListener(listener);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = getResources().getDimensionPixelOffset(R.dimen.m8);
        root.setLayoutParams(lp);
        int padding = getResources().getDimensionPixelOffset(R.dimen.m6);
        root.setPadding(padding, padding, padding, padding);
        this.container.addView(root);
        TextView label = new TextView(this.activity);
        if (star) {
            // required fields get a red trailing asterisk
            String starPlus = title + "*";
            SpannableStringBuilder colorTextBuilder = new SpannableStringBuilder(starPlus);
            // The span covers only the last character. For "姓名*" (length 3) it colors indices 2 to
            // 3, the asterisk. EXCLUSIVE_EXCLUSIVE keeps text typed at either edge uncolored.
            colorTextBuilder.setSpan(new ForegroundColorSpan(Color.RED), starPlus.length() - 1, starPlus.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            label.setText(colorTextBuilder);
        } else {
            label.setText(title);
        }
        label.setLayoutParams(new ViewGroup.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.m60), ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(label);
        return root;
    }

    /**
     * Writes the chosen year as text into the birth year view, which submit reads back later.
     */
    private void showYearSelector() {
        new YearSelector(this.activity) {
            @Override
            protected void onYearSelected(String yearSelected) {
                ((TextView) RegisterFragment.this.container.findViewById(R.id.id_birth)).setText(yearSelected);
            }
        }.show();
    }

    /**
     * Both callbacks end in returnToInit. Success also sets the static isLogin. The last argument
     * is a caller tag, here "RegisterFragment/RegisterApi".
     */
    final void loginAfterRegister(String phone, String psw, String fb_id) {
        MLogKt.log(RegisterFragment.class.getSimpleName(), "toLogin: " + phone + ", " + fb_id, 1);
        new LoginApi(this.activity) {
            @Override
            protected void onLoginResult(LoginEntity result, boolean isFB) {
                MLogKt.log(RegisterFragment.class.getSimpleName(), "debug LoginApi after RegisterApi", 3);
                RegisterFragment.isLogin = true;
                RegisterFragment.this.registerSuccess = true;
                RegisterFragment.this.returnToInit();
            }

            @Override
            protected void onLoginFailed(boolean isfb) {
                RegisterFragment.this.showToast("登入錯誤");
                RegisterFragment.this.registerSuccess = false;
                RegisterFragment.this.returnToInit();
            }
        }.toLogin(phone, getMString(R.string.default_password), fb_id, RegisterFragment.class.getSimpleName() + "/" + RegisterApi.class.getSimpleName());
    }

    final void showToast(String msg) {
        Toast.makeText(this.activity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the first error message, or null once every check passes. The checks run in order:
     * name, phone, e-mail, privacy checkbox.
     */
    final String validateInput() {
        String etName = ((EditText) this.inputViews.get(R.id.id_name)).getText().toString().trim();
        if (TextUtils.isEmpty(etName)) {
            return "請填入姓名";
        }
        String etPhone = ((PhoneEditText) this.inputViews.get(R.id.id_phone)).getText().toString().trim();
        if (TextUtils.isEmpty(etPhone)) {
            return "請填手機號碼";
        }
        // Spaces are removed before the length check. "0912 345 678" becomes "0912345678", which
        // has length 10 and starts with "09", so it passes.
        etPhone = etPhone.replaceAll(" ", "");
        MLogKt.log(RegisterFragment.class.getSimpleName(), "phone:" + etPhone, 3);
        // A number shorter than 10 digits gets the same message as an empty one.
        if (etPhone.length() < 10) {
            return "請填手機號碼";
        }
        // The 10-digit minimum above ensures substring(0, 2) cannot go out of range.
        if (!etPhone.substring(0, 2).equals("09")) {
            return "手機號碼格式錯誤";
        }
        String etEmail = ((EditText) this.inputViews.get(R.id.id_email)).getText().toString().trim();
        if (TextUtils.isEmpty(etEmail)) {
            return "請填入您的E-mail";
        }
        if (!Tools.matchesEmail(etEmail)) {
            return "E-mail格式不正確";
        }
        // The checkbox is found in the fragment's inflated layout, not in the generated container.
        if (((CheckBox) getView().findViewById(R.id.checkbox)).isChecked()) {
            return null;
        }
        return "必須同意隱私權政策";
    }

    /**
     * Any failure, such as a null activity, yields an empty string instead of an exception.
     */
    public String getMString(int resId) {
        String str = "";
        try {
            return this.activity.getString(resId);
        } catch (Exception e) {
            return str;
        }
    }

    @Override
    public void initView(View view) {
        // a fragment the system rebuilt did not come through getInstance
        if (this.activity == null) this.activity = getActivity();
        // The layout must provide insertView, btnSubmit and checkbox, which are looked up by id
        // here and in validateInput.
        this.container = view.findViewById(R.id.insertView);
        ViewType viewType = ViewType.EDIT_TEXT;
        addField("姓名", null, R.id.id_name, viewType, true, null, InputType.TYPE_CLASS_TEXT);
        // If no activity is available, only the name row is built and nothing is wired up.
        if (this.activity == null) {
            return;
        }
        // A name saved from an earlier Facebook session prefills the field. The live callback
        // below may replace it.
        String facebookName = SPman.getFacebook().getString("name", "");
        if (!TextUtils.isEmpty(facebookName)) {
            EditText etName = this.container.findViewById(R.id.id_name);
            if (etName != null) {
                etName.setText(facebookName);
            }
        }
        addField("電話", null, R.id.id_phone, viewType, true, null, InputType.TYPE_CLASS_PHONE);
        addField("E-mail", null, R.id.id_email, viewType, true, null, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Nickname is optional: it has no star and is not validated, but submit still reads it by
        // id.
        addField("暱稱", null, R.id.id_nick_name, viewType, false, null, InputType.TYPE_CLASS_TEXT);
        addGenderRow();
        // Starts at "1990", and tapping anywhere on the row opens the year selector.
        addField("出生年", "1990", R.id.id_birth, ViewType.TEXT_VIEW, false, new OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterFragment.this.showYearSelector();
            }
        }, InputType.TYPE_NULL);
        // A JSONException leaves the missing value empty. If "name" is absent, the prefilled name
        // is cleared.
        new FbLoginMgr() {
            @Override
            protected void onGetLoginInfo(JSONObject object, GraphResponse response) {
                if (object != null) {
                    String userName = "";
                    String gender = "";
                    try {
                        userName = object.getString("name");
                        gender = object.getString("gender");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e2) {
                    }
                    ((TextView) RegisterFragment.this.container.findViewById(R.id.id_name)).setText(userName);
                    // Gender "female" or text containing "女" checks female. "male", an empty value
                    // or a missing key checks male.
                    if (TextUtils.isEmpty(gender) || !(gender.contains("fe") || gender.contains("女"))) {
                        ((RadioButton) RegisterFragment.this.container.findViewById(R.id.id_gender_male)).setChecked(true);
                    } else {
                        ((RadioButton) RegisterFragment.this.container.findViewById(R.id.id_gender_female)).setChecked(true);
                    }
                }
            }
        }.requestFbLoginInfo(this.activity, this);
        // This listener drives the submit chain: register, then bind after 300 ms, then log in
        // after 300 ms, then reopen InitActivity after 500 ms.
        view.findViewById(R.id.btnSubmit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String errString = RegisterFragment.this.validateInput();
                if (TextUtils.isEmpty(errString)) {
                    final RegisterBundle bundle = new RegisterBundle();
                    String birthyear = ((TextView) RegisterFragment.this.getView().findViewById(R.id.id_birth)).getText().toString();
                    // The double negative means: if the text equals the pls_select placeholder,
                    // send an empty year. Otherwise send it as shown, e.g. "1990".
                    if (!(TextUtils.isEmpty(birthyear) || !birthyear.equals(RegisterFragment.this.getMString(R.string.pls_select)))) {
                        birthyear = "";
                    }
                    bundle.birthyear = birthyear;
                    bundle.name = ((TextView) RegisterFragment.this.getView().findViewById(R.id.id_name)).getText().toString().trim();
                    // Female maps to "0" and male to "1". If neither is checked, sex is not set
                    // here.
                    if (((RadioButton) RegisterFragment.this.container.findViewById(R.id.id_gender_female)).isChecked()) {
                        bundle.sex = "0";
                    }
                    if (((RadioButton) RegisterFragment.this.container.findViewById(R.id.id_gender_male)).isChecked()) {
                        bundle.sex = "1";
                    }
                    bundle.phone = ((PhoneEditText) RegisterFragment.this.getView().findViewById(R.id.id_phone)).getText().toString();
                    // Spaces are stripped the same way as in validateInput, so the server gets
                    // bare digits.
                    bundle.phone = bundle.phone.replaceAll(" ", "");
                    bundle.mail = ((EditText) RegisterFragment.this.getView().findViewById(R.id.id_email)).getText().toString().trim();
                    bundle.nickname = ((EditText) RegisterFragment.this.getView().findViewById(R.id.id_nick_name)).getText().toString().trim();
                    // On failure the chain ends at once: registerSuccess stays false and
                    // returnToInit logs out of Facebook.
                    new RegisterApi(RegisterFragment.this.activity) {
                        @Override
                        protected void onRegistered(boolean isSuccess) {
                            MLogKt.log(RegisterFragment.class.getSimpleName(), "isSuccess: " + isSuccess, 2);
                            if (isSuccess) {
                                RegisterFragment.this.showToast("註冊成功，將自動登入");
                                RegisterFragment.this.getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // uses the bundle held by the register call
                                        RegisterFragment.this.bindAccount(bundle.phone, bundle.fb_id);
                                    }
                                }, 300);
                                return;
                            }
                            RegisterFragment.this.showToast("註冊失敗");
                            RegisterFragment.this.registerSuccess = false;
                            RegisterFragment.this.returnToInit();
                        }
                    }.register(bundle);
                    // Returning here skips the error toast below, which shows only when validation
                    // failed.
                    return;
                }
                RegisterFragment.this.showToast(errString);
            }
        });
    }

    /**
     * The try covers only the logout, the parameter reset and the posting. The delayed runnable
     * runs later, outside it.
     */
    void returnToInit() {
        MLogKt.log("RegisterFragment", "debug refresh isRegister:" + this.registerSuccess, 3);
        try {
            if (!this.registerSuccess) {
                FbLoginMgr.logout();
            }
            // Clears the stored parameter before leaving, whatever the outcome.
            SPman.setParamter(null);
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Starts InitActivity and finishes the host activity, using the activity field
                    // captured earlier.
                    Intent intent = new Intent(RegisterFragment.this.activity, InitActivity.class);
                    RegisterFragment.this.activity.startActivity(intent);
                    RegisterFragment.this.activity.finish();
                }
            }, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If registration did not complete, the Facebook session is dropped when the fragment is
        // destroyed.
        if (!this.registerSuccess) {
            FbLoginMgr.logout();
        }
        // Because isLogin is static, a success in any earlier instance also stops this route back
        // to InitActivity.
        if (!isLogin && this.exitOnDestroy) {
            this.registerSuccess = false;
            returnToInit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((KBaseActivity) this.activity).hideActionbar();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_register;
    }

    /**
     * Chooses the widget addField builds: an editable field or a plain text view.
     */
    enum ViewType {
        EDIT_TEXT,
        TEXT_VIEW
    }
}
