/*
 * Lists Learn items using rv_test_item_layout, with the subject name, the viewed and total chapter
 * counts, and a progress percentage on a circular bar, a linear bar and a text label. It works
 * like ChapterAdapter but counts chapters instead of topics. bindData computes the percentage once
 * and gives the same value to all three views. A tap on tvView passes the Learn at the holder's
 * current position to the OnClickListener from the constructor.
 */
package com.calrimex.studyapp.new_comp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.calrimex.studyapp.R;
import com.calrimex.studyapp.new_comp.model.Learn;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.List;

public class LearnAdapter extends RecyclerView.Adapter<LearnAdapter.Viewholder> {
    List<Learn> list;
    OnClickListener onClickListener;

    public LearnAdapter(List<Learn> list, OnClickListener onClickListener) {
        this.list = list;
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onClick(Learn learn);
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_test_item_layout, parent, false);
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

    public class Viewholder extends RecyclerView.ViewHolder {
        ImageView ivImage;
        TextView tvTitle;
        CircularProgressBar progressBar;
        TextView tv1;
        TextView tvMins;
        TextView tvView;
        LinearProgressIndicator linearProgressIndicator;

        public Viewholder(@NonNull View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            progressBar = itemView.findViewById(R.id.progressBar);
            linearProgressIndicator = itemView.findViewById(R.id.progress);
            tv1 = itemView.findViewById(R.id.tv1);
            tvMins = itemView.findViewById(R.id.tvMins);
            tvView = itemView.findViewById(R.id.tvView);
            tvView.setOnClickListener(v -> {
                // The callback gets the Learn object itself, looked up by the position at tap time
                // rather than at bind time.
                onClickListener.onClick(list.get(getAdapterPosition()));
            });
        }

        public void bindData(Learn learn) {
            tvTitle.setText(learn.getSubName());
            // Shows the two count strings unparsed, e.g. "5/12". It is set before parsing, so it
            // stays even if the parsing below throws.
            tvMins.setText(learn.getTotalViews() + "/" + learn.getTotalChapters());
            // Integer division truncates: 5 of 12 chapters gives 500 / 12 = 41. parseInt throws on
            // null or non-numeric text. A subject with no chapters shows 0.
            int total = Integer.parseInt(learn.getTotalChapters());
            // Multiplying by 100 before dividing keeps the fraction. 5 / 12 on its own would be 0
            // in integer arithmetic.
            int percen = total == 0 ? 0 : (Integer.parseInt(learn.getTotalViews()) * 100) / total;
            progressBar.setProgress(percen);
            // Nothing limits it to 0–100: 15 of 12 gives 125.
            linearProgressIndicator.setProgress(percen);
            tv1.setText("Progress(" + percen + "%)");
        }
    }
}
