/*
 * Shows the home screen's subject list, with each row holding a name, a progress bar with its
 * percent label and an image that Glide loads from getPngBg. onCreateViewHolder inflates
 * single_item from the activity given to the first constructor, while Glide takes the row view's
 * own context. A tap on a row is forwarded, with its adapter position, to the ItemClickListener
 * from setClickListener if one is set.
 */
package com.calrimex.studyapp.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.calrimex.studyapp.R;
import com.calrimex.studyapp.activity.HomeScreenActivity;
import com.calrimex.studyapp.dataset.Subject;
import com.calrimex.studyapp.util.ItemClickListener;

import java.util.List;

public class SubjectAdapter extends RecyclerView.Adapter<SubjectAdapter.ViewHolder>{
    private List<Subject> subjectList;
    /**
     * Typed as HomeScreenActivity, so only that activity can back inflation through this
     * constructor.
     */
    private HomeScreenActivity context;
    private HomeScreenActivity activity;
    private ItemClickListener clickListener;

    public SubjectAdapter(HomeScreenActivity context, List<Subject> subjectList){
        this.context=context;
        this.subjectList=subjectList;
    }
    public SubjectAdapter(List<Subject> subjectList, HomeScreenActivity activity){
        this.subjectList=subjectList;
        this.activity=activity;
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.single_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Subject subject;
        subject=subjectList.get(position);
        // getPercent must parse as an int. For example, "75" sets the bar to 75 and the label to
        // "Progress(75%)", while non-numeric text throws NumberFormatException.
        holder.progress.setProgress(Integer.parseInt(subject.getPercent()));
        holder.tv_progress.setText("Progress("+subject.getPercent()+"%)");
        holder.txtSubject.setText(subjectList.get(position).getSubName());
        Log.v("btnbg",subject.pngBg);
            // Glide.with ties the load to the lifecycle of the row's context. Loading into the
            // same ImageView replaces any earlier request for it, so a recycled row does not end
            // up with the previous subject's image.
            Glide.with(holder.itemView.getContext())
                    .load(subjectList.get(position).getPngBg())
                    .into(holder.image_Subject);

    }

    @Override
    public int getItemCount() {
        return subjectList.size();
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView  txtSubject, tv_progress;
        public ImageView image_Subject;
        public LinearProgressIndicator progress;

        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            progress = (LinearProgressIndicator) view.findViewById(R.id.progressBar);
            txtSubject=(TextView)view.findViewById(R.id.txtSubject);
            tv_progress=(TextView)view.findViewById(R.id.tv_progress);
            image_Subject=(ImageView)view.findViewById(R.id.image_Subject);

        }
        @Override
        public void onClick(View v) {
            // A tap made before a listener is set is ignored.
            if (clickListener!=null)
                clickListener.onClick(v,getAdapterPosition() );
        }
    }
}
