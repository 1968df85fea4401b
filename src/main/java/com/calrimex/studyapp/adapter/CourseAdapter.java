/*
 * Shows subjects as course cards, each with a name, a progress bar with a percent label and a
 * vector image loaded from a URI. onCreateViewHolder inflates single_item from the stored context.
 * onBindViewHolder parses the subject's percent text and loads the image through GlideToVectorYou,
 * which receives that context cast to Activity. A tap on a card reaches the ItemClickListener from
 * setClickListener, if one is set, along with the card's adapter position.
 */
package com.calrimex.studyapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.twocoffeesoneteam.glidetovectoryou.GlideToVectorYou;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.calrimex.studyapp.R;
import com.calrimex.studyapp.activity.CoursesActivity;
import com.calrimex.studyapp.dataset.Subject;
import com.calrimex.studyapp.util.ItemClickListener;

import java.util.List;

public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.ViewHolder>{
    private List<Subject> subjectList;
    private Context context;
    private CoursesActivity mActivity;
    private ItemClickListener clickListener;

    public CourseAdapter(Context context, List<Subject> subjectList){
        this.context=context;
        this.subjectList=subjectList;
    }

    public CourseAdapter(List<Subject> subjectList,CoursesActivity mActivity){
        this.subjectList=subjectList;
        this.mActivity=mActivity;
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
        holder.txtSubject.setText(subjectList.get(position).getSubName());
        // getPercent must be a plain integer string. For example, "40" puts the bar at 40 and the
        // label reads "Progress(40%)", while "40.5", "40%" or empty text makes Integer.parseInt
        // throw NumberFormatException.
        holder.progress.setProgress(Integer.parseInt(subject.getPercent()));
        holder.tv_progress.setText("Progress("+subject.getPercent()+"%)");
        // The btnBg field is read directly and parsed as a URI. The cast means context must be an
        // Activity, or binding throws ClassCastException.
        GlideToVectorYou
                .justLoadImage((Activity)context, Uri.parse(subjectList.get(position).btnBg),
                        holder.image_Subject);
    }

    @Override
    public int getItemCount() {
        return subjectList.size();
    }



    /**
     * Each holder is its own click listener, so a tap resolves its position from this holder
     * alone.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txtSubject, tv_progress;
        public LinearProgressIndicator progress;
        public ImageView image_Subject;

        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            txtSubject=(TextView)view.findViewById(R.id.txtSubject);
             image_Subject= (ImageView) view.findViewById(R.id.image_Subject);
            progress= (LinearProgressIndicator) view.findViewById(R.id.progressBar);
            txtSubject=(TextView) view.findViewById(R.id.txtSubject);
            tv_progress=(TextView) view.findViewById(R.id.tv_progress);
            image_Subject= (ImageView) view.findViewById(R.id.image_Subject);
        }

        @Override
        public void onClick(View v) {
            // Taps made before setClickListener is called are ignored.
            if (clickListener != null)
                clickListener.onClick(v, getAdapterPosition());

        }
    }


    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
