/*
 * Shows a review list of answered questions, with each row holding a question and up to four
 * options, and each option marked right, wrong or neutral. RecyclerView calls onCreateViewHolder
 * to inflate answer_layout and cache its views in a ViewHolder. It then calls onBindViewHolder,
 * which sets the question and passes the Answer to setAnswerDataOnUi. That method fills or hides
 * each option row and asks getImage for the option's marker.
 */
package com.calrimex.studyapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrimex.studyapp.R;
import com.calrimex.studyapp.activity.AnswerActivity;
import com.calrimex.studyapp.dataset.Answer;

import java.util.List;

public class AnswerAdapter extends RecyclerView.Adapter<AnswerAdapter.ViewHolder>{
    /**
     * The list is kept by reference, and getItemCount and onBindViewHolder read it directly, so
     * the adapter must be notified before changes to it appear.
     */
    private List<Answer> answerList;
    private Context context;
    private AnswerActivity mActivity;


    public AnswerAdapter(Context context, List<Answer> answerList){
        this.context=context;
        this.answerList=answerList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, so the RecyclerView adds the row itself while the parent's layout
        // params still apply to it.
        View view=LayoutInflater.from(context).inflate(R.layout.answer_layout,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Answer answer;
        answer=answerList.get(position);
        holder.txt_Question.setText(answer.getQuestions());

        setAnswerDataOnUi(holder,answer);
    }

    @Override
    public int getItemCount() {
        return answerList.size();
    }

    /**
     * Views are looked up once per inflated row, so rebinding a recycled row only touches these
     * cached references.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView txt_Question,txtOpt1,txtOpt2,txtOpt3,txtOpt4;
        public ImageView imageOpt1,imageOpt2,imageOpt3,imageOpt4;
        public View itemView;
        public LinearLayout linear_Opt1,linearOpt2,linearOpt3,linearOpt4;

        public ViewHolder(View itemView) {
            super(itemView);

            this.itemView=itemView;
            txt_Question=(TextView)itemView.findViewById(R.id.txt_Question);
            txtOpt1=(TextView)itemView.findViewById(R.id.txtOpt1);
            txtOpt2=(TextView)itemView.findViewById(R.id.txtOpt2);
            txtOpt3=(TextView)itemView.findViewById(R.id.txtOpt3);
            txtOpt4=(TextView)itemView.findViewById(R.id.txtOpt4);
            linear_Opt1=itemView.findViewById(R.id.linear_Opt1);
            linearOpt2=itemView.findViewById(R.id.linearOpt2);
            linearOpt3=itemView.findViewById(R.id.linearOpt3);
            linearOpt4=itemView.findViewById(R.id.linearOpt4);
            imageOpt1=itemView.findViewById(R.id.imageOpt1);
            imageOpt2=itemView.findViewById(R.id.imageOpt2);
            imageOpt3=itemView.findViewById(R.id.imageOpt3);
            imageOpt4=itemView.findViewById(R.id.imageOpt4);

        }

    }
    // An option text of "0" means the option does not exist and its row is hidden.
    private void setAnswerDataOnUi(ViewHolder holder, Answer answer) {

        // Each option sets both its text and its visibility in both branches, because holders are
        // recycled: a row hidden for one answer would stay hidden when reused for another unless
        // it is made VISIBLE again here. Option texts must be non-null, since equals is called on
        // them.
        if (!answer.getOpt1().equals("0")) {
            holder.txtOpt1.setText(answer.getOpt1());
            holder.imageOpt1.setImageResource(getImage(answer,"opt1"));
            holder.linear_Opt1.setVisibility(View.VISIBLE);
        } else {
            holder.txtOpt1.setText("");
            holder.linear_Opt1.setVisibility(View.GONE);
        }

        if (!answer.getOpt2().equals("0")) {
            holder.txtOpt2.setText(answer.getOpt2());
            holder.imageOpt2.setImageResource(getImage(answer,"opt2"));
            holder.linearOpt2.setVisibility(View.VISIBLE);
        } else {
            holder.txtOpt2.setText("");
            holder.linearOpt2.setVisibility(View.GONE);
        }

        if (!answer.getOpt3().equals("0")) {
            holder.txtOpt3.setText(answer.getOpt3());
            holder.imageOpt3.setImageResource(getImage(answer,"opt3"));
            holder.linearOpt3.setVisibility(View.VISIBLE);
        } else {
            holder.txtOpt3.setText("");
            holder.linearOpt3.setVisibility(View.GONE);
        }

        if (!answer.getOpt4().equals("0")) {
            holder.txtOpt4.setText(answer.getOpt4());
            holder.imageOpt4.setImageResource(getImage(answer,"opt4"));
            holder.linearOpt4.setVisibility(View.VISIBLE);
        } else {
            holder.txtOpt4.setText("");
            holder.linearOpt4.setVisibility(View.GONE);
        }
    }
    // Picks the marker for an option: right for the correct one, wrong for a wrongly selected one.
    private int getImage(Answer answer,String opt) {

        // Branches are checked in order. Example with answer "opt2" and selected "opt3": opt3 gets
        // wrong (second branch), opt2 gets right (third branch), and opt1 gets the neutral circle.
        // With nothing selected, only the fourth branch applies, so opt2 alone gets right. All
        // comparisons ignore case, so "OPT2" matches "opt2".
        int imageId;

        if (!TextUtils.isEmpty(answer.getSelectedAns()) && answer.getSelectedAns().equalsIgnoreCase(opt) && (answer.getSelectedAns()).equalsIgnoreCase(answer.getAnswer())) {
            imageId=R.drawable.right_answer;
        }else if (!TextUtils.isEmpty(answer.getSelectedAns()) && answer.getSelectedAns().equalsIgnoreCase(opt) && !(answer.getSelectedAns()).equalsIgnoreCase(answer.getAnswer())) {
            imageId=R.drawable.wrong_answer;
        }else if (!TextUtils.isEmpty(answer.getSelectedAns()) && !answer.getSelectedAns().equalsIgnoreCase(answer.getAnswer()) && answer.getAnswer().equalsIgnoreCase(opt)) {
            imageId=R.drawable.right_answer;
        }else if (answer.getAnswer().equalsIgnoreCase(opt)) {
            imageId=R.drawable.right_answer;
        } else {
            imageId=R.drawable.ic_baseline_panorama_fish_eye_24;
        }
        return imageId;
    }

}
