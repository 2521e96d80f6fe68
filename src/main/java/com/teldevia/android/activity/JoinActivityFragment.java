/*
 * Shows the details of one activity held in the static `data` field and lets the user join it by
 * typing the activity's serial number, plus up to three personal fields (name, mobile, email) that
 * `data.act_info` asks for. `initView` binds the views and fills them, and `showUpInfo` decides
 * which personal fields appear and sets the `has*Field` flags. `onResume` resets the payload and
 * flags and runs `showUpInfo` again. `send` checks the input, writes the field values into
 * `json_obj` under their `info_id` keys, and submits through `JoinActivityApi`. On success,
 * `act_type` 1 or 2 leads to `login`, and type 3 opens `VideoFragment`.
 */
package com.teldevia.android.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldevia.android.R;
import com.teldevia.android.api.JoinActivityApi;
import com.teldevia.android.api.LoginApi;
import com.teldevia.android.api.entity.Act_Data;
import com.teldevia.android.api.entity.LoginEntity;
import com.teldevia.android.launch.InitActivity;
import com.teldevia.android.tools.Tools;
import com.teldevia.android.video.VideoFragment;
import com.teldevia.base.BaseFragment;
import com.teldevia.base.KBaseActivity;
import com.teldevia.base.KBaseActivityKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinActivityFragment extends BaseFragment {

    final String tag = JoinActivityFragment.class.getSimpleName();
    /**
     * Must be assigned before this fragment's view is built; without it the view stays empty and
     * onResume's dialog sends the user back.
     */
    public static Act_Data data;
    /**
     * Replaced on each `login` call; an older dialog that is still showing is dismissed first, so
     * only one progress dialog is on screen.
     */
    ProgressDialog progressDialog;
    EditText snInput;
    Button confirmButton;
    TextView nameText, endTimeText, giftText, descText, userNameLabel, userMobileLabel, userEmailLabel;
    RelativeLayout upInfoLayout;
    EditText userNameInput, userMobileInput, userEmailInput;
    /**
     * Recreated in each `onResume`. `send` fills `json_obj` with `info_id` to input-text pairs,
     * then appends it to `json_arr`, which is the array handed to `JoinActivityApi`.
     */
    public JSONObject json_obj;
    public JSONArray json_arr;
    /**
     * Tell `send` which personal inputs to check and submit, and tell `initView` how to chain
     * focus. They are set only by `showUpInfo` and cleared in `onResume`.
     */
    boolean hasNameField, hasMobileField, hasEmailField;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_join_activity;
    }

    @Override
    public void initView(View view) {
        // Back goes through the host activity's back handling, the same path the dialogs in
        // `onResume` and `send` use to leave.
        view.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        upInfoLayout = (RelativeLayout) view.findViewById(R.id.upinfo);
        snInput= (EditText) view.findViewById(R.id.act_sn);
        nameText = (TextView) view.findViewById(R.id.act_name);
        endTimeText = (TextView) view.findViewById(R.id.act_endtime);
        giftText = (TextView) view.findViewById(R.id.act_gift);
        descText = (TextView) view.findViewById(R.id.act_dec);
        confirmButton = (Button) view.findViewById(R.id.confirm);
        userNameLabel = (TextView) view.findViewById(R.id.txt_user_name);
        userMobileLabel = (TextView) view.findViewById(R.id.txt_user_mobile);
        userEmailLabel = (TextView) view.findViewById(R.id.txt_user_email);
        userNameInput = (EditText) view.findViewById(R.id.user_name);
        userMobileInput = (EditText) view.findViewById(R.id.user_mobile);
        userEmailInput = (EditText) view.findViewById(R.id.user_email);
        // The views are bound before this check, so without `data` the screen stays unfilled and
        // the confirm button gets no listener; the `onResume` dialog then handles leaving.
        if (data == null) return;

        nameText.setText(data.act_name);
        endTimeText.setText(data.act_endtime);
        // The gift line joins `act_gift`, a space, `act_gift_day` and a day suffix. For example,
        // gift "VIP" with 7 days gives "VIP 7" followed by the suffix.
        String showGift = data.act_gift + " " + data.act_gift_day + "天";
        giftText.setText(showGift);
        descText.setText(data.act_dec);
        descText.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Type 1 hides the personal-info block, and types 2 and 3 show it. Any other type leaves
        // the layout's own visibility as it is.
        switch (data.act_type) {
            case 1:
                upInfoLayout.setVisibility(View.GONE);
                break;
            case 2:
                upInfoLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                upInfoLayout.setVisibility(View.VISIBLE);
                break;
        }

        // Must run before the focus chain below, because the `size() < 3` branch reads the
        // `has*Field` flags that `showUpInfo` sets.
        showUpInfo();

        // With all three info entries, the keyboard's action key moves serial → name → mobile →
        // email. With fewer entries, only the focus-down targets are linked, skipping hidden
        // inputs.
        if (data.act_type != 1 && data.act_info.size() == 3) {
            snInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            snInput.setNextFocusDownId(R.id.user_name);
            userNameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            userNameInput.setNextFocusDownId(R.id.user_mobile);
            userMobileInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            userMobileInput.setNextFocusDownId(R.id.user_email);
        } else if (data.act_type != 1 && data.act_info.size() < 3) {
            // Worked case: name and email present, mobile absent. Serial points to name, and name
            // points to email because `hasMobileField` is false.
            if (hasNameField) {
                snInput.setNextFocusDownId(R.id.user_name);
                if (hasMobileField) {
                    userNameInput.setNextFocusDownId(R.id.user_mobile);
                } else if (hasEmailField) {
                    userNameInput.setNextFocusDownId(R.id.user_email);
                }
            } else if (hasMobileField) {
                snInput.setNextFocusDownId(R.id.user_mobile);
                if (hasEmailField) {
                    userMobileInput.setNextFocusDownId(R.id.user_email);
                }
            } else if (hasEmailField) {
                snInput.setNextFocusDownId(R.id.user_email);
            }
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send();
            }
        });
    }

    public void login(String account, String pwd){
        // Dismissing the old dialog before making a new one keeps a repeated call from leaving an
        // orphaned dialog on screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("登入中，請稍候...");
        // Not cancelable, so the dialog can only be closed by one of the two `LoginApi` callbacks
        // below.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The anonymous subclass receives the result. `toLogin` starts the request with the
        // account and password returned by a successful join.
        new LoginApi(getContext()) {
            @Override
            protected void onLoginResult(LoginEntity loginEntity, boolean isOffline) {
                if(progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                //進入主程式
                Intent intent = new Intent(getActivity(), InitActivity.class);
                // Starts `InitActivity` and finishes the host activity, so Back cannot return to
                // the join screen after a successful login.
                getActivity().startActivity(intent);
                getActivity().finish();
            }

            @Override
            protected void onLoginFailed(boolean isOffline) {
                if(progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        }.toLogin(account, pwd,"","join activity");
    }

    @Override
    public void onResume() {
        super.onResume();
        ((KBaseActivity) getActivity()).hideActionbar();
        // A missing activity, id or serial shows a notice whose button triggers Back. The code
        // below still runs, but `showUpInfo` is skipped when `data` is null.
        if(data == null || data.act_id == null || data.act_sn == null) {
            new ShowDialog(getActivity(),"目前暫無活動") {
                @Override
                public void onDialogClick() {
                    super.onDialogClick();
                    getActivity().onBackPressed();
                }
            };
        }
        // Fresh payload objects on every resume; the field flags are cleared and set again from
        // the data.
        json_obj = new JSONObject();
        json_arr = new JSONArray();
        hasNameField = false;
        hasMobileField = false;
        hasEmailField = false;
        // Sets the flags again after the reset above. Without this call, `send` would treat every
        // personal field as absent after any resume.
        if (data != null) showUpInfo();
    }

    public void send(){
        // Hides the keyboard from the serial input and from each personal input that is in use
        // before the checks run.
        Tools.hideKeyboard(getContext(), snInput);
        if(hasNameField)
            Tools.hideKeyboard(getContext(), userNameInput);
        if(hasMobileField)
            Tools.hideKeyboard(getContext(), userMobileInput);
        if(hasEmailField)
            Tools.hideKeyboard(getContext(), userEmailInput);

        // check act_sn
        String actSn = snInput.getText().toString();
        // The typed serial must equal `data.act_sn` exactly (case-sensitive, no trimming). Any
        // mismatch stops the submit with a toast.
        if(!actSn.equals(data.act_sn)) {
            KBaseActivityKt.toast(getContext(), "請輸入正確活動序號");
            return;
        }

        // check up_info
        if(data.act_type != 1) {
            // With three info entries, the three inputs are required in the order name, mobile,
            // email. The mobile format is checked only after all three are non-empty.
            if(data.act_info.size() == 3){
                if(TextUtils.isEmpty(userNameInput.getText())){
                    KBaseActivityKt.toast(getContext(), "請輸入姓名");
                    return;
                }
                if(TextUtils.isEmpty(userMobileInput.getText())){
                    KBaseActivityKt.toast(getContext(), "請輸入電話");
                    return;
                }
                if(TextUtils.isEmpty(userEmailInput.getText())){
                    KBaseActivityKt.toast(getContext(), "請輸入E-mail");
                    return;
                } else if(userMobileInput.getText().toString().length() != 10 || !userMobileInput.getText().toString().substring(0,2).equals("09")) {
                    KBaseActivityKt.toast(getContext(), "手機號碼格式錯誤");
                    return;
                } else if (!Tools.matchesEmail(userEmailInput.getText().toString())) {
                    KBaseActivityKt.toast(getContext(), "E-mail格式不正確");
                    return;
                }

                // send up_info
                for(int i=0; i<3; i++){
                    // Each `info_id` is matched by substring, so a key such as "user_mobile" takes
                    // the mobile input. A key with none of the three substrings gets no value.
                    String info_id = data.act_info.get(i).info_id;
                    if(info_id.contains("name")){
                        try {
                            json_obj.put(info_id, userNameInput.getText().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if(info_id.contains("mobile")){
                        try {
                            json_obj.put(info_id, userMobileInput.getText().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if(info_id.contains("mail")){
                        try {
                            json_obj.put(info_id, userEmailInput.getText().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // With fewer than three entries, only the fields `showUpInfo` revealed are
                // checked. Each field is validated, then its first matching `info_id` receives the
                // input text.
                if(hasNameField) {
                    if(TextUtils.isEmpty(userNameInput.getText())) {
                        KBaseActivityKt.toast(getContext(), "請輸入姓名");
                        return;
                    }

                    // `break` stops at the first `info_id` containing "name", so only one key gets
                    // the name.
                    for (int i = 0; i < 3; i++) {
                        String info_id = data.act_info.get(i).info_id;
                        if (info_id.contains("name")) {
                            try {
                                json_obj.put(info_id, userNameInput.getText().toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                }

                if(hasMobileField) {
                    if(TextUtils.isEmpty(userMobileInput.getText())) {
                        KBaseActivityKt.toast(getContext(), "請輸入電話");
                        return;
                    } else if(userMobileInput.getText().toString().length() != 10 || !userMobileInput.getText().toString().substring(0,2).equals("09")) {
                        KBaseActivityKt.toast(getContext(), "手機號碼格式錯誤");
                        return;
                    }

                    for (int i = 0; i < 3; i++) {
                        String info_id = data.act_info.get(i).info_id;
                        if (info_id.contains("mobile")) {
                            try {
                                json_obj.put(info_id, userMobileInput.getText().toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                }

                if(hasEmailField) {
                    if(TextUtils.isEmpty(userEmailInput.getText())) {
                        KBaseActivityKt.toast(getContext(), "請輸入E-mail");
                        return;
                    } else if (!Tools.matchesEmail(userEmailInput.getText().toString())) {
                        KBaseActivityKt.toast(getContext(), "E-mail格式不正確");
                        return;
                    }

                    for (int i = 0; i < 3; i++) {
                        String info_id = data.act_info.get(i).info_id;
                        // Matching here uses the substring "mail", while `showUpInfo` sets
                        // `hasEmailField` on "email".
                        if (info_id.contains("mail")) {
                            try {
                                json_obj.put(info_id, userEmailInput.getText().toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                }
            }
        }

        // For `act_type` 1, `json_obj` is still empty here, so the array carries one empty object.
        json_arr.put(json_obj);
        // The request starts when the object is constructed. The overrides below react to its
        // outcome after calling the base handling.
        new JoinActivityApi((KBaseActivity) getActivity(), data.act_id, actSn, json_arr) {
            @Override
            public void error(String result) {
                // Both error and repeat results show the server text in a dialog whose button goes
                // Back.
                super.error(result);
                new ShowDialog(getActivity(), result) {
                    @Override
                    public void onDialogClick() {
                        super.onDialogClick();
                        getActivity().onBackPressed();
                    }
                };
            }

            @Override
            public void repeat(String result) {
                super.repeat(result);
                new ShowDialog(getActivity(), result) {
                    @Override
                    public void onDialogClick() {
                        super.onDialogClick();
                        getActivity().onBackPressed();
                    }
                };
            }

            @Override
            public void success(String account, String pwd) {
                super.success(account, pwd);
                // Types 1 and 2 log in with the credentials returned by the join, which ends in
                // `InitActivity`. Type 3 opens the video screen instead. Other types do nothing
                // further here.
                if(data.act_type == 1 || data.act_type == 2) {
                    // do login
                    login(account, pwd);
                }
                if(data.act_type == 3) {
                    ((KBaseActivity) getActivity()).replaceFragment(new VideoFragment());
                }
            }
        };
    }

    /**
     * Reads `data.act_info` and needs `data` to be non-null. For type 1 it changes nothing. For
     * other types with exactly three entries, it marks all three fields present and labels them.
     * Otherwise it hides all six views and reveals only those named by an `info_id`.
     */
    public void showUpInfo(){
        int act_info_size = data.act_info.size();
        if(data.act_type == 1 || act_info_size == 3) {
            // Here all three flags are set without checking the ids. Labels and hints are filled
            // only where an id contains "name", "mobile" or "email".
            if(data.act_type != 1 && act_info_size == 3) {
                hasNameField = true;
                hasMobileField = true;
                hasEmailField = true;
                for (int i = 0; i < act_info_size; i++) {
                    String info_id = data.act_info.get(i).info_id;
                    String info_title = data.act_info.get(i).info_title;
                    String info_dec = data.act_info.get(i).info_dec;

                    if (info_id.contains("name")) {
                        userNameLabel.setText(info_title);
                        userNameInput.setHint(info_dec);
                    }
                    if (info_id.contains("mobile")) {
                        userMobileLabel.setText(info_title);
                        userMobileInput.setHint(info_dec);
                    }
                    if (info_id.contains("email")) {
                        userEmailLabel.setText(info_title);
                        userEmailInput.setHint(info_dec);
                    }
                }
            }
        } else {
            // Hiding everything first means a field missing from `act_info` stays hidden. For
            // example, entries for name and email leave the mobile label and input gone.
            userNameLabel.setVisibility(View.GONE);
            userMobileLabel.setVisibility(View.GONE);
            userEmailLabel.setVisibility(View.GONE);
            userNameInput.setVisibility(View.GONE);
            userMobileInput.setVisibility(View.GONE);
            userEmailInput.setVisibility(View.GONE);

            // A single `info_id` containing two of the substrings would reveal and flag both
            // fields.
            for (int i = 0; i < act_info_size; i++) {
                String info_id = data.act_info.get(i).info_id;
                String info_title = data.act_info.get(i).info_title;
                String info_dec = data.act_info.get(i).info_dec;

                if (info_id.contains("name")) {
                    userNameLabel.setVisibility(View.VISIBLE);
                    userNameLabel.setText(info_title);
                    userNameInput.setVisibility(View.VISIBLE);
                    userNameInput.setHint(info_dec);
                    hasNameField = true;
                }
                if (info_id.contains("mobile")) {
                    userMobileLabel.setVisibility(View.VISIBLE);
                    userMobileLabel.setText(info_title);
                    userMobileInput.setVisibility(View.VISIBLE);
                    userMobileInput.setHint(info_dec);
                    hasMobileField = true;
                }
                if (info_id.contains("email")) {
                    userEmailLabel.setVisibility(View.VISIBLE);
                    userEmailLabel.setText(info_title);
                    userEmailInput.setVisibility(View.VISIBLE);
                    userEmailInput.setHint(info_dec);
                    hasEmailField = true;
                }
            }
        }
    }
}
