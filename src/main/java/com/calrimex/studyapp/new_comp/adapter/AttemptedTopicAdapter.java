/*
 * Lists AttemptedTopic items using rv_attempted_topic_item_layout, showing each topic's name plus
 * a time and a date, both split out of one stored date-time string. Each holder parses that text
 * with its own formatters in bindData. A tap anywhere on the row passes the item at the holder's
 * current position to the OnClickListener given to the constructor.
 */
package com.calrimex.studyapp.new_comp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrimex.studyapp.R;
import com.calrimex.studyapp.new_comp.model.AttemptedTopic;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AttemptedTopicAdapter extends RecyclerView.Adapter<AttemptedTopicAdapter.Viewholder> {
    List<AttemptedTopic> list;
    OnClickListener onClickListener;

    public AttemptedTopicAdapter(List<AttemptedTopic> list, OnClickListener onClickListener) {
        this.list = list;
        this.onClickListener = onClickListener;
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_attempted_topic_item_layout, parent, false);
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
        TextView tvTitle;
        TextView textView9;
        TextView textView10;
        ImageView imageView2;

        /**
         * These are made once per holder, not on each bind. The input pattern expects the seconds
         * followed directly by an AM/PM marker with no space. All three use the default locale, so
         * month names and whether the input's marker parses depend on the device's language
         * setting.
         */
        SimpleDateFormat fromFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssa");
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd MMM");
        SimpleDateFormat timeFormatter = new SimpleDateFormat("hh:mm a");


        public Viewholder(@NonNull View itemView) {
            super(itemView);
            tvTitle=  itemView.findViewById(R.id.tvTitle);
            textView9=  itemView.findViewById(R.id.textView9);
            textView10=  itemView.findViewById(R.id.textView10);
            imageView2=  itemView.findViewById(R.id.imageView2);
            itemView.setOnClickListener(v -> {
                onClickListener.onClick(list.get(getAdapterPosition()));
            });

        }

        public void bindData(AttemptedTopic attemptedTopic) {
            tvTitle.setText(attemptedTopic.getTopicName());

            // If the text does not match the input pattern, the stack trace is printed and both
            // date views keep whatever text they had from an earlier bind.
            try {
                Date dateTime = fromFormatter.parse(attemptedTopic.getDateTime());
                textView9.setText(timeFormatter.format(dateTime));
                textView10.setText(dateFormatter.format(dateTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public interface OnClickListener {
        void onClick(AttemptedTopic attemptedTopic);
    }
}
