/*
 * Shows the join form for the activity held in the static data field, checks the entered serial
 * number and, for type 2, each user-info field, then submits through JoinActivityApi and logs in
 * with the account it returns. initView fills the header views and attaches UpInfoAdapter, whose
 * rows write typed text into infoValues under each info_id. send reads that map in act_info order
 * and copies valid values into json_obj, which is wrapped in json_arr for the request. send relies
 * on json_obj and json_arr that onResume creates afresh each time the fragment resumes. A
 * successful login replaces the hosting activity with InitActivity.
 */
package com.teldevia.android.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teldevia.android.MainActivity;
import com.teldevia.android.R;
import com.teldevia.android.api.JoinActivityApi;
import com.teldevia.android.api.LoginApi;
import com.teldevia.android.api.entity.Act_Data;
import com.teldevia.android.api.entity.Act_Info;
import com.teldevia.android.api.entity.LoginEntity;
import com.teldevia.android.launch.InitActivity;
import com.teldevia.android.tools.Tools;
import com.teldevia.base.BaseFragment;
import com.teldevia.base.KBaseActivity;
import com.teldevia.base.KBaseActivityKt;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinActivityFragment2 extends BaseFragment{

    final String TAG = JoinActivityFragment2.class.getSimpleName();

    /**
     * Shared by login and its callbacks; any dialog still showing is dismissed before a new one
     * replaces it.
     */
    ProgressDialog progressDialog;

    ListView upInfoListView;
    EditText snEditText;
    Button confirmButton;
    TextView actNameView, actEndTimeView, actGiftView, actDecView;

    /**
     * Static and shared by every instance; it must be set before this fragment's view is built,
     * else the view stays empty and onResume's dialog sends the user back.
     */
    public static Act_Data data;
    /**
     * Maps info_id to the latest text typed in that row; the row watchers write it and send reads
     * it.
     */
    Map<String, String> infoValues;

    /**
     * Recreated in onResume; send appends json_obj to it and passes it to JoinActivityApi.
     */
    public JSONArray json_arr;
    public JSONObject json_obj;

    /**
     * Without data the view is left unfilled for onResume's "no activity" dialog.
     */
    @Override
    public void initView(View root) {
        root.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        upInfoListView = root.findViewById(R.id.act_upinfo);
        snEditText = root.findViewById(R.id.act_sn);

        actNameView = root.findViewById(R.id.act_name);
        actEndTimeView = root.findViewById(R.id.act_endtime);
        actGiftView = root.findViewById(R.id.act_gift);
        actDecView = root.findViewById(R.id.act_dec);

        confirmButton = root.findViewById(R.id.confirm);
        // Returning here also leaves confirmButton without a click listener, so send cannot be
        // reached while data is null.
        if (data == null) return;

        actNameView.setText(data.act_name);
        actEndTimeView.setText(data.act_endtime);
        // Gift name, a space, the day count and 天, e.g. act_gift "VIP" and act_gift_day "30" give
        // "VIP 30天".
        String gs =data.act_gift + " " + data.act_gift_day + "天";
        actGiftView.setText(gs);
        actDecView.setText(data.act_dec);

        // A null divider makes getDividerHeight return 0, so setListViewHeight adds nothing for
        // dividers.
        upInfoListView.setDivider(null);

        // act_type 1: serial number only, 2: serial number plus user info
        switch (data.act_type) {
            case 1:
                upInfoListView.setVisibility(View.GONE);
                break;
            case 2:
                upInfoListView.setVisibility(View.VISIBLE);
                break;
        }
        // Any type other than 1 gets the adapter, including values the switch does not handle,
        // whose list visibility stays as the layout set it.
        if (data.act_type != 1) {
            showUpinfo();
        }
        // Must run after showUpinfo so the adapter exists; for type 1 there is no adapter and the
        // height is left unchanged.
        setListViewHeight(upInfoListView);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String actSn = data.act_sn;
                // Exact, case-sensitive comparison with no trimming, so "A1 " does not match "A1".
                if (!snEditText.getText().toString().equals(actSn)) {
                    KBaseActivityKt.toast(getContext(), "請輸入正確活動序號");
                } else {
                    send();
                }
            }
        });
    }

    /**
     * Shows a non-cancelable progress dialog and runs LoginApi; a result replaces the hosting
     * activity with InitActivity, while a failure only closes the dialog and leaves the user on
     * this form.
     */
    public void login(String username, String pwd) {

        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("登入中，請稍候...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        LoginApi loginApi = new LoginApi(getContext()) {

            @Override
            protected void onLoginResult(LoginEntity loginEntity, boolean onStart) {

                if (null != JoinActivityFragment2.this.progressDialog && JoinActivityFragment2.this.progressDialog.isShowing()) {
                    JoinActivityFragment2.this.progressDialog.dismiss();
                }
                Intent intent = new Intent(JoinActivityFragment2.this.getActivity(), InitActivity.class);
                JoinActivityFragment2.this.getActivity().startActivity(intent);
                JoinActivityFragment2.this.getActivity().finish();
            }

            @Override
            protected void onLoginFailed(boolean onStart) {

                if (null != JoinActivityFragment2.this.progressDialog && JoinActivityFragment2.this.progressDialog.isShowing()) {
                    JoinActivityFragment2.this.progressDialog.dismiss();
                }
            }
        };
        loginApi.toLogin(username, pwd, "", "join activity");
    }

    @Override
    public void onResume() {
        super.onResume();
        ((KBaseActivity) getActivity()).hideActionbar();
        // The dialog does not stop the rest of onResume, so the objects below are still reset
        // while data is missing.
        if (data == null || data.act_id == null || data.act_sn == null) {
            new ShowDialog(getActivity(), "目前暫無活動") {
                @Override
                public void onDialogClick() {
                    super.onDialogClick();
                    getActivity().onBackPressed();
                }
            };
        }
        // Kept over a pause, as the text shown in the fields is; showUpinfo starts it for new fields.
        if (infoValues == null) infoValues = new HashMap<>();
        // Fresh objects on every resume, so values put during an earlier send attempt are dropped.
        json_obj = new JSONObject();
        json_arr = new JSONArray();
    }

    /**
     * For type 2 each act_info entry is checked in order and the first empty or malformed value
     * stops with a toast, so no request is made. Other types skip the checks and send an empty
     * object. Server errors and repeats show a dialog that goes back; success with both
     * credentials logs in.
     */
    public void send() {
        if (data.act_type == 2) {

            for (int i = 0; i < data.act_info.size(); i++) {
                Act_Info info = data.act_info.get(i);
                String infoId = info.info_id;
                String infoValue = infoValues.get(infoId);
                // Covers both a row never typed in, where the map returns null, and a row whose
                // text was cleared.
                if (TextUtils.isEmpty(infoValue)) {
                    KBaseActivityKt.toast(getContext(), "請輸入完整資料");
                    return;
                }
                //check mail or mobile format
                if (infoId.contains("mail")) {
                    if (!Tools.matchesEmail(infoValue)) {
                        KBaseActivityKt.toast(getContext(), "E-mail格式錯誤");
                        return;
                    }
                }
                if (infoId.contains("mobile")) {
                    // Requires ten characters starting with "09": "0912345678" passes, "912345678"
                    // fails on length and "0812345678" on the prefix. Length is tested first, so
                    // substring never runs on text shorter than two characters.
                    if ((infoValue.length() != 10) || !infoValue.substring(0, 2).equals("09")) {
                        KBaseActivityKt.toast(getContext(), "手機格式錯誤");
                        return;
                    }
                }

                try {
                    // Keys are info_id values; two entries with the same id leave only the later
                    // value.
                    json_obj.put(infoId, infoValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
        // For type 1 the array holds one empty object.
        json_arr.put(json_obj);
        // The serial sent is the field's text, which the confirm handler has already matched
        // against act_sn.
        new JoinActivityApi((KBaseActivity) getActivity(), data.act_id, snEditText.getText().toString(), json_arr) {
            @Override
            public void error(String msg) {
                super.error(msg);
                new ShowDialog(JoinActivityFragment2.this.getActivity(), msg) {
                    @Override
                    public void onDialogClick() {
                        super.onDialogClick();
                        JoinActivityFragment2.this.getActivity().onBackPressed();
                    }
                };
            }

            @Override
            public void repeat(String msg) {
                super.repeat(msg);
                new ShowDialog(JoinActivityFragment2.this.getActivity(), msg) {
                    @Override
                    public void onDialogClick() {
                        super.onDialogClick();
                        JoinActivityFragment2.this.getActivity().onBackPressed();
                    }
                };
            }

            @Override
            public void success(String account, String pwd) {
                super.success(account, pwd);

                // Without both an account and a password nothing follows beyond the base class's
                // handling.
                if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
                    MainActivity.ACTIVITY_COUNT = 0;
                    JoinActivityFragment2.this.login(account, pwd);
                }
            }
        };
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_join_activity2;
    }

    /**
     * Sizes the list to show every row at once: each row is built and measured, and the heights
     * are summed with one divider between each pair. For example, three rows of 120 px with a 2 px
     * divider give 364 px.
     */
    public void setListViewHeight(ListView mListView) {
        if (mListView == null) {
            return;
        }
        ListAdapter adapter = mListView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View mView = adapter.getView(i, null, mListView);
            // Zero is MeasureSpec UNSPECIFIED with size 0, so each row reports its natural height.
            mView.measure(0, 0);
            totalHeight += mView.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        params.height = totalHeight + (mListView.getDividerHeight() * (adapter.getCount() - 1));
        mListView.setLayoutParams(params);
    }

    public void showUpinfo() {
        // Drops any values kept over a pause, since the new rows start with empty fields.
        infoValues = new HashMap<>();
        upInfoListView.setAdapter(new UpInfoAdapter());
    }

    class ViewHolder {
        TextView titleView;
        EditText valueView;
    }

    /**
     * One row per act_info entry; getItem and getItemId both return the position.
     */
    class UpInfoAdapter extends BaseAdapter {

        /**
         * Overwritten on each getView call and only used within that call.
         */
        ViewHolder holder;

        @Override
        public int getCount() {
            return data.act_info.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final Act_Info info = data.act_info.get(position);

            // The watcher is added only when a row is inflated and stores under the info_id
            // captured at that moment.
            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_activity_upinfo, parent, false);

                holder = new ViewHolder();
                holder.titleView = convertView.findViewById(R.id.act_info_title);
                holder.valueView = convertView.findViewById(R.id.act_info_value);
                holder.valueView.setTag(position);
                holder.valueView.addTextChangedListener(new EditTextChangedListener() {
                    @Override
                    public void afterTextChanged(Editable arg0) {
                        super.afterTextChanged(arg0);
                        // Stores the text under this row's info_id, where send looks it up.
                        if (arg0 != null) {
                            infoValues.put(info.info_id, arg0.toString());
                        }
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //update info
            String title = info.info_title;
            String dec = info.info_dec;

            holder.titleView.setText(title);
            holder.valueView.setHint(dec);

            //reset type
            if (info.info_id.contains("mobile")) {
                holder.valueView.setInputType(InputType.TYPE_CLASS_PHONE);
            } else if (info.info_id.contains("mail")) {
                holder.valueView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            } else {
                holder.valueView.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            return convertView;
        }
    }

    /**
     * No-op TextWatcher so row watchers need override only afterTextChanged.
     */
    class EditTextChangedListener implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
