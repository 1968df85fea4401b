/*
 * Shows a list of Test items in a RecyclerView, each row built from custom_test with the test's
 * name, question count, duration and attempt count, plus a menu section whose visibility follows
 * the Test's expanded flag. The expanded state lives on the Test objects, not in the views. A tap
 * on the row's linear_layout, or a call to expandableMethod, flips the flag and asks for a rebind,
 * and onBindViewHolder then reads the flag back. Taps on the whole row and on the start button go,
 * with the row's adapter position, to the listener given through setClickListener.
 */
package com.calrimex.studyapp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrimex.studyapp.R;
import com.calrimex.studyapp.dataset.Test;
import com.calrimex.studyapp.fragment.TestFragment;
import com.calrimex.studyapp.util.RecycleItemClickListener;

import java.util.List;

public class TestAdapter extends RecyclerView.Adapter<TestAdapter.ViewHolder> {

    private Context context;
    private List<Test> testList;
    private RecycleItemClickListener clickListener;
    /**
     * Holds only the holder that onCreateViewHolder created last, so expandableMethod acts on
     * whichever row that holder is bound to when it is called.
     */
    private ViewHolder viewHolder;
    private static int currentPosition = 0;
    private TestFragment mFragment;


    public TestAdapter(Context context, List<Test> testList) {
        this.context = context;
        this.testList = testList;
    }

    public TestAdapter(List<Test> testList, TestFragment mFragment) {
        this.testList = testList;
        this.mFragment = mFragment;
        // The context comes from the fragment's activity, so the fragment must be attached when
        // this constructor runs; otherwise getActivity returns null and onCreateViewHolder has no
        // context to inflate with.
        this.context = mFragment.getActivity();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // LayoutInflater.from uses the context either constructor set.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_test, parent, false);
        viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Test test = testList.get(position);

        holder.txtTest.setText(test.getChTestName());
        holder.txt_questions.setText("Questions: " + test.getTotalQuestion());
        holder.txt_duration.setText("Duration: " + test.getDuration());
        holder.txt_attempt.setText("Attempt: " + test.getAttempt());

        // Visibility is set both ways on every bind because holders are recycled; setting only
        // VISIBLE would leave a reused row open for a collapsed Test.
        holder.expanded_menu.setVisibility(test.isExpanded() ? View.VISIBLE : View.GONE);

    }

    @Override
    public int getItemCount() {
        return testList.size();
    }

    public void setClickListener(RecycleItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtTest, txtQuestion, txtMarks, txtDuration, txt_duration, txt_attempt, txt_marks, txt_questions, txtAttempt;
        ImageView image_down;
        LinearLayout linear_layout, expanded_menu;
        Button btn_StartTest;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            txtTest = itemView.findViewById(R.id.txtTest);
            txt_questions = itemView.findViewById(R.id.txt_questions);
            txt_duration = itemView.findViewById(R.id.txt_duration);
            txt_marks = itemView.findViewById(R.id.txt_marks);
            txt_attempt = itemView.findViewById(R.id.txt_attempt);
            image_down = itemView.findViewById(R.id.image_down);
            expanded_menu = itemView.findViewById(R.id.expanded_menu);
            btn_StartTest = itemView.findViewById(R.id.btn_StartTest);
            linear_layout = itemView.findViewById(R.id.linear_layout);

            linear_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag on the Test itself and then rebinds only this row, so the
                    // open or closed state survives scrolling and recycling.
                    Test test = testList.get(getAdapterPosition());
                    test.setExpanded(!test.isExpanded());
                    notifyItemChanged(getAdapterPosition());
                }
            });

            btn_StartTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("button", "button clicked");
                    // Passes the button view, not the row, so the listener can tell a start tap
                    // from a row tap by the view it gets; setClickListener must have been called
                    // before this button is tapped.
                    clickListener.onClick(v, getAdapterPosition());
                }
            });
        }

        public void onClick(View v) {
            if (clickListener != null)
                clickListener.onClick(v, getAdapterPosition());
        }

    }

    public void expandableMethod() {

        // Each guard skips the toggle instead of failing: no holder yet, a holder with no position
        // (NO_POSITION is -1), or a position past the end, such as a holder at position 4 after
        // the list shrank to 3 items.
        if (viewHolder != null && viewHolder.getAdapterPosition() >= 0) {
            int len = testList.size();
            if (len > 0) {
                if (len > viewHolder.getAdapterPosition()) {
                    Test model = testList.get(viewHolder.getAdapterPosition());
                    model.setExpanded(!model.isExpanded());
                    notifyItemChanged(viewHolder.getAdapterPosition());
                }
            }
        }

    }


}
