/*
 * Shows a mixed list of subject headers and chapter rows for tests taken. Each position's runtime
 * type picks its layout and binding: TestAll.History becomes a header, and anything else is
 * treated as a TestAll.History.Detail chapter row. Chapter rows show "attempted/total", and a
 * percentage computed from those two strings fills two progress bars and a label. Tapping a row's
 * view button sends that row's detail to the listener given to the constructor.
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
import com.calrimex.studyapp.new_comp.model.TestAll;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.List;

public class TestAllAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each element must be a TestAll.History header or a TestAll.History.Detail row, in display
     * order.
     */
    List<Object> list;
    OnClickListener onClickListener;

    public interface OnClickListener {
        void onClick(TestAll.History.Detail item);
    }

    public TestAllAdapter(List<Object> list, OnClickListener onClickListener) {
        this.list = list;
        this.onClickListener = onClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 inflates the header layout; all other types inflate the shared test-item row
        // layout.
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

        // Dispatch uses the holder's view type, which getItemViewType set for this position, so
        // the casts line up with the holder.
        if (holder.getItemViewType() == 0) {
            Headerholder headerholder = ((Headerholder) holder);
            headerholder.bindData((TestAll.History) list.get(position));
        } else {
            Viewholder viewholder = ((Viewholder) holder);
            viewholder.bindData((TestAll.History.Detail) list.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any element that is not a History is typed as a row and later cast to Detail.
        if (list.get(position) instanceof TestAll.History) {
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

        public void bindData(TestAll.History model) {
            // An exception while setting the title is printed, and the header keeps its earlier
            // text.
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

            // The position is looked up when the tap happens, so the listener receives the item at
            // that row now.
            tvView.setOnClickListener(v -> onClickListener.onClick(((TestAll.History.Detail) list.get(getAdapterPosition()))));


        }

        public void bindData(TestAll.History.Detail model) {
            tvTitle.setText(model.getChapterTitle());
            // The raw strings are joined, so 2 attempted of 3 shows "2/3".
            tvMins.setText(model.getAttempted() + "/" + model.getToatlTest());
            // Both strings must parse as integers. Integer division truncates, so 2 of 3 gives 200
            // / 3 = 66.
            int progress = (Integer.parseInt(model.getAttempted()) * 100 / Integer.parseInt(model.getToatlTest()));
            progressBar.setProgress(progress);
            linearProgressIndicator.setProgress(progress);
            tv1.setText("Progress(" + progress + "%)");

        }
    }
}
