/*
 * Lists exercises by topic name and marks at most one row, the one at position key, with a green
 * circle. A tap forwards the row's position to the optional RecycleItemClickListener, then moves
 * key to that row and rebinds all rows. setTickVisoble moves key from outside in the same way. key
 * starts at 0, so the first row is marked before any tap.
 */
package com.calrimex.studyapp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrimex.studyapp.R;
import com.calrimex.studyapp.dataset.Exercise;
import com.calrimex.studyapp.fragment.ExerciseFagment;
import com.calrimex.studyapp.util.RecycleItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ExerciseAdapter extends RecyclerView.Adapter<ExerciseAdapter.ExerciseHolder>{
    private List<Exercise> mData;
    private RecycleItemClickListener clickListener;
    private ExerciseFagment mFragment;

    private ImageView grncricl;

    public  ExerciseAdapter( List<Exercise> mData, ExerciseFagment mFragment){
        this.mData=mData;
        this.mFragment=mFragment;
    }
    @Override
    public ExerciseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context is used for inflation, so the adapter stores none of its own.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_layout,parent,false);
        return new ExerciseHolder(view);

    }
    private ArrayList<Object> itemviewArray = new ArrayList<Object>();

    private ArrayList<Object> txtViewArray = new ArrayList<Object>();

    // Position of the row whose green marker is shown.
    private int key=0;
    @Override
    public void onBindViewHolder(ExerciseHolder holder, int position) {
        Exercise exercise;
        exercise=mData.get(position);

        itemviewArray.add(grncricl);

        holder.txtTopicName.setText(exercise.getTopicName());
        // Both branches set visibility, because a recycled holder keeps whatever state its last
        // bind left.
        if (position!=key) {
            holder.grncricl.setVisibility(View.GONE);
        }
        else {

            holder.grncricl.setVisibility(View.VISIBLE);

        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        if (mData==null)
        { return  0;}
        else
            return mData.size();
    }

    public class ExerciseHolder extends RecyclerView.ViewHolder   implements View.OnClickListener{
        TextView txtTopicName;
        ImageView grncricl;
        public ExerciseHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            grncricl=view.findViewById(R.id.green_circle);
            txtTopicName=(TextView)view.findViewById(R.id.txtTopicName);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null)
                clickListener.onClick(v, getAdapterPosition());
            // The marker moves even when no listener is set. notifyDataSetChanged rebinds every
            // visible row, which hides the old circle and shows the new one.
            key = getAdapterPosition();
            notifyDataSetChanged();

        }
    }
    public void setClickListener(RecycleItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
    private void setgreenivinvisibl(){




    }
    /**
     * For example, setTickVisoble(3) marks the fourth row and clears the others once the rows are
     * rebound.
     */
    public  void  setTickVisoble( int key){
        this.key=key;
        notifyDataSetChanged();

    }

}
