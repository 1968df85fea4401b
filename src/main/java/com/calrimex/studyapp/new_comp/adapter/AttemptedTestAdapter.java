/*
 * Lists AttemptedTest items in a RecyclerView using rv_attempted_test_layout, each row showing a
 * chapter title and how many times it was attempted. onBindViewHolder hands the item at the
 * position to the holder's bindData. A tap on the row's results text passes that item to the
 * OnChapterClickListener given to the constructor. The adapter keeps the caller's list reference
 * rather than a copy, so a change to that list only shows after the caller notifies the adapter.
 */
package com.calrimex.studyapp.new_comp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrimex.studyapp.R;
import com.calrimex.studyapp.new_comp.model.AttemptedTest;

import java.util.List;

public class AttemptedTestAdapter extends RecyclerView.Adapter<AttemptedTestAdapter.Viewholder> {
    List<AttemptedTest> list;
    OnChapterClickListener onClickListener;

    public AttemptedTestAdapter(List<AttemptedTest> list, OnChapterClickListener onClickListener) {
        this.list = list;
        this.onClickListener = onClickListener;
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_attempted_test_layout,parent,false);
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
        TextView tvTitle, tvDesc;
        TextView tvResults;

        public Viewholder(@NonNull View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvDesc = (TextView) itemView.findViewById(R.id.tvDesc);
            tvResults = (TextView) itemView.findViewById(R.id.tvResults);
            tvResults.setOnClickListener(v -> {
                // The position is read at tap time, not at bind time, so it matches the row after
                // later inserts or moves. A row being removed has none and ignores the tap.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onClickListener.onChapterClick(list.get(getAdapterPosition()));
                }
            });
        }

        public void bindData(AttemptedTest attemptedTest) {
            tvTitle.setText(attemptedTest.getChapterTitle());
            // The attempt value is joined as it is: 3 gives "3 Time Attempted".
            tvDesc.setText(attemptedTest.getAttempt() + " Time Attempted");
        }
    }

    /**
     * Receives the tapped AttemptedTest itself rather than its position, so the receiver needs no
     * access to the list.
     */
    public interface OnChapterClickListener {
        void onChapterClick(AttemptedTest attemptedTest);
    }
}
