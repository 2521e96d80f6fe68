/*
 * A dialog that shows the first entry of a vote (title, content and a list of options) and reports
 * the option tapped. initView fills the views and stores the options in boxes, which the adapter
 * reads for its count and rows. A tap passes the row index and option to the subclass's selected,
 * then dismisses. Touching outside cancels it.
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
import com.teldevia.android.api.entity.GetVoteEntity;
import com.teldevia.base.BaseDialog;

import java.util.List;

/**
 * 投票
 */
public abstract class VoteDialog extends BaseDialog {
    protected GetVoteEntity vote;
    public abstract void selected(int position, GetVoteEntity.Box box);

    public VoteDialog(Context context, GetVoteEntity vote) {
        super(context);
        this.vote = vote;
    }

    @Override
    protected void initView() {
        setCanceledOnTouchOutside(true);

        TextView tvTitle = findViewById(R.id.tvTitle);
        // Only the first data entry is shown, and an empty data list makes get(0) throw.
        GetVoteEntity.Data data = vote.data.get(0);
        tvTitle.setText(data.votetitle);

        TextView tvContent = findViewById(R.id.tvContent);
        tvContent.setText(data.votecontent);

        // boxes must be set before the adapter is attached, because getCount reads it.
        boxes = data.votechosebox;

        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(new Adapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected(position, boxes.get(position));
                dismiss();
            }
        });
    }

    class Adapter extends BaseAdapter{

        @Override
        public int getCount() {
            return boxes.size();
        }

        @Override
        public GetVoteEntity.Box getItem(int position) {
            return boxes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A new row stores a Hold caching its text view in the tag, and a
            // reused row reads it back.
            Hold hold;
            if(convertView==null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_vote, parent, false);
                hold = new Hold();
                hold.text = convertView.findViewById(R.id.tvItem);
                convertView.setTag(hold);
            } else {
                hold = (Hold) convertView.getTag();
            }
            // Hides the divider only on the last row, so with three options row 2 has no line.
            // Reused rows are reset both ways.
            convertView.findViewById(R.id.line).setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
            GetVoteEntity.Box box = getItem(position);
            hold.text.setText(box.option);
            return convertView;
        }
    }
    class Hold{
        TextView text;
    }

    List<GetVoteEntity.Box> boxes;
    @Override
    protected int getLayoutRes() {
        return R.layout.layout_vote;
    }
}
