/*
 * Shows recently studied topics, with each row giving topic, chapter and subject names, a
 * date-time text and a subject image loaded from a URI through GlideToVectorYou. Both constructors
 * set context, which is used for inflating recent_viewed_item and, cast to Activity, for loading
 * images. A tap on a row forwards its adapter position to clickListener when that field is not
 * null.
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
import com.calrimex.studyapp.R;
import com.calrimex.studyapp.activity.RecentlyLearnedActivity;
import com.calrimex.studyapp.dataset.Recent;
import com.calrimex.studyapp.util.ItemClickListener;

import java.util.List;

public class RecentAdapter extends RecyclerView.Adapter<RecentAdapter.ViewHolder>{
    private List<Recent> recentList;
    private ItemClickListener clickListener;

    private Context context;
    private RecentlyLearnedActivity mActivity;

    /**
     * context is used for inflation and cast to Activity for image loading, so it must be an
     * Activity.
     */
    public RecentAdapter(Context context, List<Recent> recentList){
        this.context=context;
        this.recentList=recentList;
    }

    /**
     * The activity also serves as the inflation and image-loading context.
     */
    public RecentAdapter(List<Recent> recentList, RecentlyLearnedActivity mActivity){
        this.recentList=recentList;
        this.mActivity=mActivity;
        this.context=mActivity;
    }



    @Override
    public RecentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.recent_viewed_item,parent,false);
        return new RecentAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecentAdapter.ViewHolder holder, int position) {
        Recent recent;
        recent=recentList.get(position);
        // All four texts are set on every bind, so a recycled row shows nothing left over from an
        // earlier item.
        holder.TopicTitle.setText(recent.getTopicName());
        holder.ChapterTitle.setText(recent.getChapterTitle());
        holder.SubjectTitle.setText(recent.getSubName());
        holder.DateTitle.setText(recent.getDateTime());

        // The subjectImages field is read directly and parsed as a URI. The cast throws
        // ClassCastException if context is not an Activity.
        GlideToVectorYou
                .justLoadImage((Activity)context, Uri.parse(recent.subjectImages),
                        holder.imageView);


    }

    @Override
    public int getItemCount() {
        return recentList.size();
    }



    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView TopicTitle, ChapterTitle,SubjectTitle,DateTitle;
        public ImageView imageView;

        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            TopicTitle=(TextView)view.findViewById(R.id.TopicTitle);
            ChapterTitle= (TextView)view.findViewById(R.id.ChapterTitle);
            SubjectTitle=(TextView) view.findViewById(R.id.SubjectTitle);
            imageView=(ImageView) view.findViewById(R.id.imageView);
            DateTitle=(TextView) view.findViewById(R.id.DateTitle);

        }

        @Override
        public void onClick(View v) {
            // Taps are ignored while clickListener is null.
            if (clickListener != null)
                clickListener.onClick(v, getAdapterPosition());

        }
    }
}
