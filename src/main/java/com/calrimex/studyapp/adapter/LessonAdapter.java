/*
 * Lists lessons by topic name and shows a green circle only on the row at position key, which
 * starts at 0. A tap with a listener set records the row's position, passes it to the
 * RecycleItemClickListener, moves key there and rebinds all rows. setTickVisoble moves key
 * directly. Each bind also appends the holder's circle and text views to itemviewArray and
 * txtViewArray, and setgreenivinvisibl walks the first of these lists to make every recorded
 * circle INVISIBLE.
 */
package com.calrimex.studyapp.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrimex.studyapp.R;
import com.calrimex.studyapp.dataset.Lesson;
import com.calrimex.studyapp.fragment.LessonFragment;
import com.calrimex.studyapp.util.RecycleItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class LessonAdapter  extends RecyclerView.Adapter<com.calrimex.studyapp.adapter.LessonAdapter.LessonHolder>{
    private List<Lesson> mData;
    private RecycleItemClickListener clickListener;
    private LessonFragment mFragment;

    public  LessonAdapter( List<Lesson> mData,LessonFragment mFragment){
            this.mData=mData;
            this.mFragment=mFragment;
    }
    @Override
    public com.calrimex.studyapp.adapter.LessonAdapter.LessonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflation uses the parent's context, so no context is stored.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_layout,parent,false);
        return new com.calrimex.studyapp.adapter.LessonAdapter.LessonHolder(view);

    }
    /**
     * These lists gain one entry per bind, including repeat binds of the same recycled holder, so
     * a view can appear in them many times.
     */
    private ArrayList<Object> itemviewArray = new ArrayList<Object>();

    private ArrayList<Object> txtViewArray = new ArrayList<Object>();
    /**
     * Last tapped position. It is set only by a tap with a listener present.
     */
    private int row_index=0;
    // Position of the row whose green marker is shown.
    private int key=0;
    @Override
    public void onBindViewHolder(LessonHolder holder, int position) {
        Lesson lesson;
        lesson=mData.get(position);

        itemviewArray.add(holder.grncricl);

        holder.txtTopicName.setText(lesson.getTopicName());
        txtViewArray.add(holder.txtTopicName);
        // Both branches set visibility so that a recycled holder does not keep a stale circle.
        if (position!=key) {
            holder.grncricl.setVisibility(View.GONE);
        }
        else {

            holder.grncricl.setVisibility(View.VISIBLE);

        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        if (mData==null)
        { return  0;}
        else
            return mData.size();
    }

    public class LessonHolder extends RecyclerView.ViewHolder   implements View.OnClickListener{
        TextView txtTopicName;
        ImageView grncricl;
        public LessonHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            txtTopicName=(TextView)view.findViewById(R.id.txtTopicName);
            grncricl=view.findViewById(R.id.green_circle);
        }

        @Override
        public void onClick(View v) {
            // The whole block depends on the listener, so without one a tap neither moves the
            // marker nor redraws.
            if (clickListener != null) {
                row_index = getAdapterPosition();
                clickListener.onClick(v, row_index);
                key = getAdapterPosition();

                notifyDataSetChanged();


            }
        }
    }
    public void setClickListener(RecycleItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
    private void setgreenivinvisibl(){

        // INVISIBLE keeps each circle's space in the layout, unlike the GONE used in
        // onBindViewHolder. The cast holds because only holder ImageViews are added to this list.
        for (int i=0 ; i < itemviewArray.size();i++)
        {
            ImageView circleView = (ImageView)(itemviewArray.get(i));

            circleView.setVisibility(View.INVISIBLE);

        }


    }
    /**
     * notifyDataSetChanged only schedules rebinds, so both log lines print before any row actually
     * changes.
     */
    public  void  setTickVisoble( int key){
        this.key=key;
        Log.v("green",  key+" "+"b");
        notifyDataSetChanged();
        Log.v("green",  key+" "+"a");

    }

}
