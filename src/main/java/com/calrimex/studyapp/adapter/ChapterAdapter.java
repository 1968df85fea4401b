/*
 * Lists chapters, with each row showing a title, a topic count and, when they are not zero,
 * exercise and test counts with their separator views. onCreateViewHolder inflates
 * single_chapter_item from the stored context, and onBindViewHolder fills the row from the Chapter
 * at that position. A tap anywhere on a row passes the row view and its adapter position to the
 * ItemClickListener given to setClickListener. The click handler calls that listener without a
 * null check, so it must be set before any row can be tapped.
 */
package com.calrimex.studyapp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrimex.studyapp.R;
import com.calrimex.studyapp.activity.ChapterActivity;
import com.calrimex.studyapp.dataset.Chapter;
import com.calrimex.studyapp.util.ItemClickListener;

import java.util.List;

public class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.ViewHolder>{
    private List<Chapter> chapterList;
    private Context context;
    private ChapterActivity mActivity;
    private ItemClickListener clickListener;
    /**
     * Both constructors set context, and onCreateViewHolder inflates from it.
     */
    public ChapterAdapter(Context context, List<Chapter> chapterList){
        this.context=context;
        this.chapterList=chapterList;
    }
    /**
     * The activity also serves as the inflation context.
     */
    public ChapterAdapter(List<Chapter> chapterList, ChapterActivity mActivity){
        this.chapterList=chapterList;
        this.mActivity=mActivity;
        this.context=mActivity;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.single_chapter_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
       Chapter chapter;
       chapter=chapterList.get(position);
       holder.txt_Topic_Name.setText(chapterList.get(position).getChapterTitle());
       holder.txtTopic.setText(chapterList.get(position).getTopicCount());
        Log.i("niuy",chapter.getExerciseCount());
       // The hiding rule compares whole strings: only the exact text "0 Exercise" hides the count.
       // For example, "0 Exercises" or "0 exercise" would still be shown.
       if (!chapter.getExerciseCount().equals("0 Exercise"))
       {
           holder.txtExercise.setText(chapter.getExerciseCount());
           holder.vw.setVisibility(View.VISIBLE);
       }
       else
       {
           // Only the separator view is hidden, and the label keeps its place with empty text.
           // This stops a recycled row from showing the previous chapter's count.
           holder.txtExercise.setText("");
           holder.vw.setVisibility(View.GONE);
       }
        // Same rule for tests, but keyed on the exact text "0 Tests".
        if (!chapter.getTestCount().equals("0 Tests"))
        {
            holder.txtTest.setText(chapter.getTestCount());
            holder.vw1.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.txtTest.setText("");
            holder.vw1.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return chapterList.size();
    }
    public class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView imageView;
        public TextView txt_Subject_Name;
        public TextView txt_Topic_Name;
        public ImageView imageView3;
        public ImageView imageView4;
        public TextView txtTopic,txtExercise,txtTest;
        public View vw,vw1;

        public ViewHolder(View view) {
            super(view);
            // Raises the row above its siblings in its parent's drawing order.
            view.bringToFront();
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.d("chapadp", "cl_"+v);
                    // getAdapterPosition is read at click time, so it reflects moves since the
                    // bind. It can be RecyclerView.NO_POSITION (-1) while the row is being removed
                    // or an update is pending layout.
                    clickListener.onClick(v, getAdapterPosition());
                }
            });
            txt_Topic_Name=(TextView)view.findViewById(R.id.txt_Topic_Name);
            txtTopic=(TextView)view.findViewById(R.id.txtTopic);
            txtExercise=(TextView)view.findViewById(R.id.txtExercise);
            txtTest=(TextView)view.findViewById(R.id.txtTest);
            vw1=view.findViewById(R.id.view1);
            vw=view.findViewById(R.id.view);
            imageView4=(ImageView) view.findViewById(R.id.imageView4);

        }
    }
    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;

        Log.d("chapadp", "cl"+clickListener);
    }

}
