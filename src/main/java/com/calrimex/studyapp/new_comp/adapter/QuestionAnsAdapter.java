/*
 * Lists answered questions, showing the question text, two fixed options and up to two optional
 * ones. Dot markers show which option was picked and which is correct. Each row binds one
 * QuestionAns from the list given to the constructor. Because every position has its own view
 * type, each holder stays tied to one row.
 */
package com.calrimex.studyapp.new_comp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrimex.studyapp.R;
import com.calrimex.studyapp.new_comp.model.QuestionAns;

import java.util.List;

public class QuestionAnsAdapter extends RecyclerView.Adapter<QuestionAnsAdapter.Viewholder> {

    List<QuestionAns> list;
    OnChapterClickListener onClickListener;

    public interface OnChapterClickListener {
        void onChapterClick(QuestionAns item);
    }

    public QuestionAnsAdapter(List<QuestionAns> list, OnChapterClickListener onClickListener) {
        this.list = list;
        this.onClickListener = onClickListener;
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_answers_item_layout, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder holder, int position) {
        holder.bindData(list.get(position));

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // Each position gets its own view type so holders are never reused across rows
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Holds the question view and four option views; options three and four can be hidden per row.
     */
    public class Viewholder extends RecyclerView.ViewHolder {

        TextView tvQuestion, tvOption, tvOption2, tvOption3, tvOption4;

        public Viewholder(@NonNull View itemView) {
            super(itemView);
            tvQuestion = itemView.findViewById(R.id.tvQuestion);
            tvOption = itemView.findViewById(R.id.tvOption);
            tvOption2 = itemView.findViewById(R.id.tvOption2);
            tvOption3 = itemView.findViewById(R.id.tvOption3);
            tvOption4 = itemView.findViewById(R.id.tvOption4);


        }

        public void bindData(QuestionAns model) {


            tvQuestion.setText(model.getQuestions());
            tvOption.setText(model.getOpt1());
            tvOption2.setText(model.getOpt2());
            // An option value of "0" marks that option as absent, so its view is hidden; its text
            // is still set below.
            if (model.getOpt3().equals("0")) {
                tvOption3.setVisibility(View.GONE);
            } else {
                tvOption3.setVisibility(View.VISIBLE);
            }
            if (model.getOpt4().equals("0")) {
                tvOption4.setVisibility(View.GONE);
            } else {
                tvOption4.setVisibility(View.VISIBLE);
            }
            tvOption3.setText(model.getOpt3());
            tvOption4.setText(model.getOpt4());
            // The picked option gets a red dot first. The correct option is marked green
            // afterwards, so if both name the same option, for example "opt2", green replaces red.
            // A wrong pick keeps its red dot while the right option turns green.
            if (model.getSelectedAns().equals("opt1")) {
                tvOption.setCompoundDrawablesWithIntrinsicBounds(R.drawable.red_dot, 0, 0, 0);
            }
            if (model.getSelectedAns().equals("opt2")) {
                tvOption2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.red_dot, 0, 0, 0);
            }
            if (model.getSelectedAns().equals("opt3")) {
                tvOption3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.red_dot, 0, 0, 0);
            }
            if (model.getSelectedAns().equals("opt4")) {
                tvOption4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.red_dot, 0, 0, 0);
            }

            // A value other than "opt1" to "opt4" in either field leaves every option without a
            // dot set by this method.
            if (model.getAnswer().equals("opt1")) {
                tvOption.setCompoundDrawablesWithIntrinsicBounds(R.drawable.green_dot, 0, 0, 0);
            }
            if (model.getAnswer().equals("opt2")) {
                tvOption2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.green_dot, 0, 0, 0);
            }
            if (model.getAnswer().equals("opt3")) {
                tvOption3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.green_dot, 0, 0, 0);
            }
            if (model.getAnswer().equals("opt4")) {
                tvOption4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.green_dot, 0, 0, 0);
            }


        }
    }
}
