/*
 * A dialog that lists the years from 150 years ago up to the current year. A tapped year is passed
 * as a string to onYearSelected, then the dialog dismisses. initView builds the years list that
 * the adapter reads, and tapping the view with id click only dismisses.
 */
package com.teldevia.android.obj;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teldevia.android.R;
import com.teldevia.base.BaseDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class YearSelector extends BaseDialog {
    public YearSelector(Context context) {
        super(context);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.year_selector;
    }

    protected abstract void onYearSelected(String year);

    @Override
    protected void initView() {
        setCancelable(true);
        findViewById(R.id.click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ListView listView = findViewById(R.id.listView);

        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        // startYear is inclusive, so for current year Y the list holds 151 years, oldest first:
        // Y-150 at index 0 and Y at index 150.
        int startYear = thisYear - 150;
        years = new ArrayList<>();
        for(int y=startYear;y<=thisYear;y++) years.add(String.valueOf(y));

        listView.setAdapter(new MAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The year is handed over as its decimal string, not an int.
                onYearSelected(years.get(position));
                dismiss();
            }
        });
        // Index years.size()-20 is 131, the year 19 before the current one. The list therefore
        // opens near recent years rather than at the oldest.
        listView.setSelection(years.size() - 20);
    }

    List<String> years;
    class MAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return years.size();
        }

        @Override
        public String getItem(int position) {
            return years.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // On reuse only the inflation is skipped, and the text view is looked up again every
            // time.
            if(convertView==null) convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_year, parent, false);
            TextView text = convertView.findViewById(R.id.year);
            String year = getItem(position);
            text.setText(year);
            return convertView;
        }
    }
}
