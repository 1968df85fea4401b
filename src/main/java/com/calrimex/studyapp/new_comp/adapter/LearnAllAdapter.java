/*
 * Shows a mixed list of subject headers and chapter rows for learning progress, choosing a header
 * or a chapter layout for each element by its runtime type. getItemViewType tags each position,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the element to the
 * type that tag implies before binding. Chapter rows turn view and topic counts into one
 * percentage shown on two progress bars and a label. Tapping a row's view button passes that row's
 * detail object to the listener given to the constructor.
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
import com.calrimex.studyapp.new_comp.model.LearnAll;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.List;

public class LearnAllAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each element must be either a LearnAll.History, drawn as a header, or a
     * LearnAll.History.Detail, drawn as a chapter row; list position is display position.
     */
    List<Object> list;
    OnClickListener onClickListener;

    public LearnAllAdapter(List<Object> list, OnClickListener onClickListener) {
        this.list = list;
        this.onClickListener = onClickListener;

    }

    /**
     * Called only from a chapter row's view button, with the detail found at the tapped position.
     */
    public interface OnClickListener {
        void onClick2(LearnAll.History.Detail item);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 gets the header layout; every other type gets the test-item row layout, which
        // TestAdapter also uses.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_layout, parent, false);
            return new Headerholder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_test_item_layout, parent, false);
            return new Viewholder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The holder's view type was taken from getItemViewType for this position, so each cast
        // matches the holder that was inflated.
        if (holder.getItemViewType() == 0) {
            Headerholder headerholder = ((Headerholder) holder);
            headerholder.bindData((LearnAll.History) list.get(position));
        } else {
            Viewholder viewholder = ((Viewholder) holder);
            viewholder.bindData((LearnAll.History.Detail) list.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any element that is not a History gets type 1 and is later cast to Detail, so the list
        // may hold only these two kinds.
        if (list.get(position) instanceof LearnAll.History) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class Headerholder extends RecyclerView.ViewHolder {
        TextView tvTitle;

        public Headerholder(@NonNull View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tvTitle);
        }

        public void bindData(LearnAll.History model) {
            // If setting the title throws, the error is printed and the header keeps whatever text
            // it had before.
            try {

                tvTitle.setText(model.getSubName());
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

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

            // The position is read when the tap happens, so the listener gets the item now at that
            // row, not the one bound earlier.
            tvView.setOnClickListener(v -> onClickListener.onClick2(((LearnAll.History.Detail) list.get(getAdapterPosition()))));


        }

        public void bindData(LearnAll.History.Detail model) {


            tvTitle.setText(model.getChapterTitle());
            // Shows the raw counts as "views/topics", for example "3/8".
            tvMins.setText(model.getTotalViews() + "/" + model.getTotalTopics());
            // Both counts arrive as strings and must parse as integers; a chapter with no topics
            // shows 0. The division is integer division and truncates, so 3 views of 8 topics
            // gives 300 / 8 = 37.
            int total = Integer.parseInt(model.getTotalTopics());
            int progress = total == 0 ? 0 : (Integer.parseInt(model.getTotalViews()) * 100 / total);
            // The same percentage drives the circular bar, the linear bar and the text label, so
            // the three always agree.
            progressBar.setProgress(progress);
            linearProgressIndicator.setProgress(progress);
            tv1.setText("Progress(" + progress + "%)");
        }
    }
}
