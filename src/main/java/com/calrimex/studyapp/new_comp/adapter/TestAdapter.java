/*
 * Lists chapters with how many of their tests have been taken. For each Tested item, the row shows
 * "appeared/total", a truncated percentage on a circular bar, a linear bar and a text label.
 * Tapping the row's view button passes that item to the listener given to the constructor. It uses
 * the same row layout as the chapter rows in LearnAllAdapter.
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
import com.calrimex.studyapp.new_comp.model.Tested;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.List;

public class TestAdapter extends RecyclerView.Adapter<TestAdapter.Viewholder> {

    /**
     * Rows are read by position; the adapter neither copies nor changes this list.
     */
    List<Tested> list;
    OnTestClickListener onClickListener;

    /**
     * Fired from a row's view button with the Tested item at that row.
     */
    public interface OnTestClickListener {
        void onTestClick(Tested item);
    }

    public TestAdapter(List<Tested> list, OnTestClickListener onClickListener) {
        this.list = list;
        this.onClickListener = onClickListener;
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

    /**
     * Caches the row's views once; ivImage is looked up but not set during binding.
     */
    public class Viewholder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvMins;

        ImageView ivImage;
        CircularProgressBar progressBar;
        LinearProgressIndicator linearProgressIndicator;
        TextView tvView, tv1;

        public Viewholder(@NonNull View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            progressBar = itemView.findViewById(R.id.progressBar);
            linearProgressIndicator = itemView.findViewById(R.id.progress);
            tv1 = itemView.findViewById(R.id.tv1);
            tvMins = itemView.findViewById(R.id.tvMins);
            tvView = itemView.findViewById(R.id.tvView);

            // The position is read at tap time, so the listener gets the item now shown in this
            // row.
            tvView.setOnClickListener(v -> onClickListener.onTestClick((list.get(getAdapterPosition()))));


        }

        public void bindData(Tested model) {

            tvTitle.setText(model.getChapterTitle());
            // getTestAppeared is numeric while getTests is a string, which must parse as an
            // integer below.
            tvMins.setText(model.getTestAppeared() + "/" + model.getTests());
            int progress = 0;
            // A row with no appeared tests shows 0 progress. A chapter with an appeared test has
            // tests, so the guard also keeps the divisor from being zero.
            if (model.getTestAppeared() != 0) {
                // Integer division truncates the percentage toward zero: 1 of 2 tests gives 50.
                progress = (model.getTestAppeared() * 100 / Integer.parseInt(model.getTests()));

            }
            // One value feeds both bars and the label, so they always show the same percentage.
            progressBar.setProgress(progress);
            linearProgressIndicator.setProgress(progress);
            tv1.setText("Progress(" + progress + "%)");


        }
    }
}
