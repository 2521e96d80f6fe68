/*
 * Lists activities from the static list, which other code fills before this fragment is shown. If
 * the list is null on resume, a dialog says there are no activities and goes back when dismissed.
 * onResume also reads the saved login account, which the item click check needs. A tapped item
 * either gets a refusal dialog or is handed through a static field to the web or native join
 * fragment, depending on its type.
 */
package com.teldevia.android.activity;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teldevia.android.R;
import com.teldevia.android.api.entity.Act_Data;
import com.teldevia.android.tools.SPman;
import com.teldevia.base.BaseFragment;
import com.teldevia.base.KBaseActivity;

import java.util.List;

public class ActivityFragment extends BaseFragment {
    /**
     * Shared static state; null means no activities were loaded.
     */
    public static List<Act_Data> list;

    @Override
    public void initView(View view) {
        view.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        ListView activity_listview = view.findViewById(R.id.activity_listview);
        activity_listview.setDivider(null);
        activity_listview.setAdapter(new ActivityListAdapter());
        activity_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Refuses only a non-joinable item for a real account. An empty account or the
                // literal "user" passes through even when act_iscanjoin is 0.
                if (list.get(position).act_iscanjoin == 0 && !TextUtils.isEmpty(account) && !account.equals("user")) {
                    new ShowDialog(getActivity(), "無法參與此活動！");
                    return;
                }
                // Type 3 goes to the web join page and every other type to the native one. The
                // data field is set before replaceFragment so the new fragment can read it.
                if (list.get(position).act_type == 3) {
                    JoinActivityFragmentWeb.data = list.get(position);
                    ((KBaseActivity) getActivity()).replaceFragment(new JoinActivityFragmentWeb());
                } else {
                    JoinActivityFragment2.data = list.get(position);
                    ((KBaseActivity) getActivity()).replaceFragment(new JoinActivityFragment2());
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ((KBaseActivity) getActivity()).hideActionbar();
        if (list == null) {
            new ShowDialog(getActivity(), "目前暫無活動") {
                @Override
                public void onDialogClick() {
                    super.onDialogClick();
                    getActivity().onBackPressed();
                }
            };
        }
        // Read again on every resume, so the click check uses the latest saved login; account
        // stays null until the first resume.
        loginValues = SPman.getLogin();
        account = loginValues.getAsString("account");
    }

    ContentValues loginValues;
    String account;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_activitylist;
    }

    class ActivityListAdapter extends BaseAdapter {
        /**
         * One holder field is reused by every getView call and only stays valid for the row being
         * bound in that call.
         */
        ViewHolder holder;

        @Override
        public int getCount() {
            // no activities loaded yet: show an empty list behind the dialog
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position, not the Act_Data at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row stores its holder in its tag, and a recycled row reads it back, which
            // avoids a findViewById lookup on every bind.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_activity, parent, false);
                holder = new ViewHolder();
                holder.dateView = (TextView) convertView.findViewById(R.id.activity_date);
                holder.titleView = (TextView) convertView.findViewById(R.id.activity_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Act_Data tempData = list.get(position);
            // The date column shows the activity's end time.
            String endTime = tempData.act_endtime;

            String title = tempData.act_name;
            holder.dateView.setText(endTime);
            holder.titleView.setText(title);
            return convertView;
        }
    }

    class ViewHolder {
        TextView dateView;
        TextView titleView;
    }
}
