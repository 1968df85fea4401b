/*
 * Shows one card per finished test attempt: its label, the date, counts of right, wrong and
 * skipped answers, the time taken and a pie chart of the answer split. Each TestResult from the
 * constructor's list is bound in bindData. That method parses the numeric strings, reformats the
 * timestamp, hides the time line when no duration is given, and builds chart slices only for
 * non-zero categories. Tapping "view answer" passes the row's result to the listener.
 */
package com.calrimex.studyapp.new_comp.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.calrimex.studyapp.R;
import com.calrimex.studyapp.new_comp.model.TestResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TestResultAdapter extends RecyclerView.Adapter<TestResultAdapter.Viewholder> {

    /**
     * Results are read by position; this adapter does not change the list.
     */
    List<TestResult> list;
    OnChapterClickListener onClickListener;


    public interface OnChapterClickListener {
        void onChapterClick(TestResult item);
    }

    public TestResultAdapter(List<TestResult> list, OnChapterClickListener onClickListener) {
        this.list = list;
        this.onClickListener = onClickListener;

    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_test_result_item_layout, parent, false);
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


    /**
     * Each holder owns its own pair of date formatters, so rows do not share formatter state.
     */
    public class Viewholder extends RecyclerView.ViewHolder {

        TextView tvAttempt, tvDate, tvattempted, tvTimeTaken, tvViewAnswer, tvTotalMArks, tvRightMArks, tvWrongMArks, tvSkipMArks;
        PieChart pieChart;

        /**
         * The input uses a 12-hour clock with the AM/PM marker written directly after the seconds,
         * in English whatever the device's locale. The output uses the default locale for the
         * marker and month names.
         */
        SimpleDateFormat fromFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ssa", Locale.US);
        SimpleDateFormat toFormatter = new SimpleDateFormat("dd MMM yyyy hh:mm a");


        public Viewholder(@NonNull View itemView) {
            super(itemView);

            tvAttempt = itemView.findViewById(R.id.tvAttempt);
            tvDate = itemView.findViewById(R.id.tvDate);
            pieChart = itemView.findViewById(R.id.pieChart);
            tvattempted = itemView.findViewById(R.id.tvattempted);
            tvTimeTaken = itemView.findViewById(R.id.tvTimeTaken);
            tvViewAnswer = itemView.findViewById(R.id.tvViewAnswer);
            tvTotalMArks = itemView.findViewById(R.id.tvTotalMArks);
            tvRightMArks = itemView.findViewById(R.id.tvRightMArks);
            tvWrongMArks = itemView.findViewById(R.id.tvWrongMArks);
            tvSkipMArks = itemView.findViewById(R.id.tvSkipMArks);

            // The position is read at tap time, so the listener gets the result now in this row.
            tvViewAnswer.setOnClickListener(v -> onClickListener.onChapterClick((list.get(getAdapterPosition()))));


        }

        public void bindData(TestResult model) {


            // The attempt label is shown as given; the count below is derived from the right and
            // wrong fields.
            tvAttempt.setText(model.getAttempted());
            // Attempted equals right plus wrong, and both must parse as integers: right "7" and
            // wrong "2" show "Questions Attempted: 9". Skipped answers are not counted.
            tvattempted.setText("Questions Attempted: " + (Integer.parseInt(model.getRight()) + (Integer.parseInt(model.getWrong()))));
            tvTotalMArks.setText("Total Marks" + "\n\n" + model.getTotalMarks());
            tvRightMArks.setText("Right" + "\n\n" + model.getRight());
            tvWrongMArks.setText("Wrong" + "\n\n" + model.getWrong());
            tvSkipMArks.setText("Skip" + "\n\n" + model.getSkipped());
            // An empty duration hides the time line. Visibility is set both ways because a reused
            // holder may have hidden it for an earlier result.
            if (!model.getDuration().isEmpty()) {
                tvTimeTaken.setText("Taken Time: " + model.getDuration() + "min");
                tvTimeTaken.setVisibility(View.VISIBLE);
            } else {

                tvTimeTaken.setVisibility(View.GONE);
            }
            Date date = null;
            // If the timestamp does not parse, it is shown as it came.
            try {
                date = fromFormatter.parse(model.getAppearedOn());
                tvDate.setText(toFormatter.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
                tvDate.setText(model.getAppearedOn());
            }


            // Only non-zero categories get a slice, and a colour is added whenever a slice is. The
            // LinkedHashMap keeps the order Right, Wrong, Skipped, so the i-th colour matches the
            // i-th slice. For right "5", wrong "0" and skipped "3", the chart has a green Right
            // slice and a grey Skipped slice.
            ArrayList<PieEntry> entries = new ArrayList<>();
            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            List<Integer> colors = new ArrayList<>();

            if (!model.getRight().equals("0")) {
                map.put("Right", model.getRight());
                colors.add(Color.parseColor("#2AC53E"));

            }
            if (!model.getWrong().equals("0")) {
                map.put("Wrong", model.getWrong());
                colors.add(Color.parseColor("#EF3C06"));

            }
            if (!model.getSkipped().equals("0")) {
                map.put("Skipped", model.getSkipped());
                colors.add(Color.parseColor("#BDBDBD"));

            }

            for (Map.Entry<String, String> entry : map.entrySet()) {
                // Slice sizes come from the count strings parsed as floats, so "5" becomes 5.0.
                entries.add(new PieEntry(Float.parseFloat(entry.getValue()), entry.getKey()));

            }
            PieDataSet dataSet = new PieDataSet(entries, "Marks");
            dataSet.setValueTextSize(12);

            dataSet.setColors(colors);
            dataSet.setUsingSliceColorAsValueLineColor(true);
            dataSet.setValueTextColor(Color.parseColor("#FFFFFF"));

            PieData data = new PieData(dataSet);
            data.setDrawValues(true);

            // The total marks appear in the chart's centre as well as in the total-marks view.
            pieChart.setCenterText("Total Marks" + "\n" + model.getTotalMarks());
            pieChart.setCenterTextColor(Color.BLACK);

            pieChart.setData(data);
            // Forces a redraw so the chart shows the data just set on this reused view.
            pieChart.invalidate();


        }
    }

}
