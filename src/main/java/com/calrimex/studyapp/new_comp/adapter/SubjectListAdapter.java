/*
 * Shows subjects as selectable tiles with an icon and a name, keeping exactly one subject marked
 * after any tap. A tap marks the tapped History selected, reports it to the listener, clears the
 * flag on every other item, and then redraws the whole list. Binding maps each item's selected
 * flag onto the tile's selected state and loads its icon through Glide.
 */
package com.calrimex.studyapp.new_comp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calrimex.studyapp.R;
import com.calrimex.studyapp.new_comp.model.History;

import java.util.List;

public class SubjectListAdapter extends RecyclerView.Adapter<SubjectListAdapter.Viewholder> {

    List<History> list;
    OnClickListener onClickListener;

    public interface OnClickListener {
        void onClick(History item);
    }

    public SubjectListAdapter(List<History> list, OnClickListener onClickListener) {
        this.list = list;
        this.onClickListener = onClickListener;
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_subject_item_layout, parent, false);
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
        ImageView ivImage;
        ConstraintLayout cl;
        TextView tvSubjectName;


        public Viewholder(@NonNull View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
            cl = itemView.findViewById(R.id.cl);
            tvSubjectName = itemView.findViewById(R.id.tvSubjectName);

            // The listener runs before the other items are cleared, so at that moment an earlier
            // selection may still be flagged. notifyDataSetChanged then rebinds every row so all
            // tiles show the new flags.
            itemView.setOnClickListener(v -> {

                list.get(getAdapterPosition()).setSelected(true);
                onClickListener.onClick((list.get(getAdapterPosition())));

                for (int i = 0; i < list.size(); i++) {
                    if (i != getAdapterPosition()) {

                        list.get(i).setSelected(false);
                    }
                }
                notifyDataSetChanged();

            });
        }

        public void bindData(History model) {

            // The container's selected state follows the model flag, so the layout can style the
            // chosen tile.
            cl.setSelected(model.isSelected());
            // The icon value "all" loads a bundled drawable; any other value is handed to Glide as
            // the image source.
            if (model.getSubIcon().equals("all")) {
                Glide.with(itemView.getContext()).load(R.drawable.ic_all).into(ivImage);

            } else {
                Glide.with(itemView.getContext()).load(model.getSubIcon()).into(ivImage);
            }
            tvSubjectName.setText(model.getSubName());


        }
    }
}
