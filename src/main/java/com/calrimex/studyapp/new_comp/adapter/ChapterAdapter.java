/*
 * Lists chapters from new_comp.model.Chapter using rv_learn_item_layout, showing each title, the
 * viewed and total topic counts, and a progress percentage. The percentage is drawn on a circular
 * bar, a linear bar and a text label. bindData computes it once from the two counts and gives the
 * same value to all three views. A tap on the row's tvView passes the chapter at the holder's
 * current position to the OnChapterClickListener given to the constructor.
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
import com.calrimex.studyapp.new_comp.model.Chapter;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.List;

public class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.Viewholder> {
    List<Chapter> list;
    OnChapterClickListener onClickListener;

    public ChapterAdapter(List<Chapter> list, OnChapterClickListener onClickListener) {
        this.list = list;
        this.onClickListener = onClickListener;
    }

    public interface OnChapterClickListener {
        void onChapterClick(Chapter chapter);
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_learn_item_layout,parent,false);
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
            ivImage=  itemView.findViewById(R.id.ivImage);
            tvTitle=  itemView.findViewById(R.id.tvTitle);
            progressBar=  itemView.findViewById(R.id.progressBar);
            linearProgressIndicator = itemView.findViewById(R.id.progress);
            tv1=  itemView.findViewById(R.id.tv1);
            tvMins=  itemView.findViewById(R.id.tvMins);
            tvView=  itemView.findViewById(R.id.tvView);
            tvView.setOnClickListener(v -> {
                // The position is read at tap time so it matches the row after moves, and the
                // listener receives the Chapter object, not the index.
                onClickListener.onChapterClick(list.get(getAdapterPosition()));
            });
        }

        public void bindData(Chapter chapter){
            tvTitle.setText(chapter.getChapterTitle());
            // Shows the raw count strings, e.g. "3/8". This line runs before either count is
            // parsed, so the text is set even when the parsing below throws.
            tvMins.setText(chapter.getTotalViews()+"/"+chapter.getTotalTopics());
            // Integer division truncates: 3 viewed of 8 topics gives 300 / 8 = 37. parseInt throws
            // on null or non-numeric text. A chapter with no topics shows 0.
            int total=Integer.parseInt(chapter.getTotalTopics());
            // Multiplying before dividing keeps the fraction. Dividing first, 3 / 8 = 0, would
            // show 0 for any partial progress.
            int percen=total==0?0:(Integer.parseInt(chapter.getTotalViews())*100)/total;
            progressBar.setProgress(percen);
            // Nothing limits it to 0–100: 10 viewed of 8 gives 125.
            linearProgressIndicator.setProgress(percen);
            tv1.setText("Progress("+percen+"%)");
        }
    }
}
