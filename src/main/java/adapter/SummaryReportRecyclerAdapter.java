/*
 * Shows one row per SummaryItem with a name, total duration, visit count and average duration,
 * each number turned into text with String.valueOf. updateList can replace the list, which redraws
 * every row.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renbetix.svsfood.R;

import datacontract.SummaryItem;

import java.util.ArrayList;

public class SummaryReportRecyclerAdapter extends RecyclerView.Adapter<SummaryReportRecyclerAdapter.ViewHolder> {
    /**
     * May be null when passed to the constructor. getItemCount then reports zero rows, so no bind
     * reads it.
     */
    private ArrayList<SummaryItem> summaryList;

    public SummaryReportRecyclerAdapter(ArrayList<SummaryItem> summaryList) {
        this.summaryList = summaryList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_supervisorsummary, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final SummaryItem item = summaryList.get(position);
        if (item != null) {
            holder.tvName.setText(item.name);
            // Values appear exactly as String.valueOf renders them, without units or rounding.
            holder.tvTotalDuration.setText(String.valueOf(item.totalDuration));
            holder.tvVisit.setText(String.valueOf(item.visitCount));
            holder.tvAvgDuration.setText(String.valueOf(item.averageDuration));
        }
    }

    @Override
    public int getItemCount() {
        return summaryList == null ? 0 : summaryList.size();
    }

    /**
     * A null list is replaced with an empty one so that later counts and binds work. Otherwise the
     * caller's list is kept by reference, and notifyDataSetChanged rebinds all rows because no
     * per-item difference is computed.
     */
    public void updateList(ArrayList<SummaryItem> list) {
        if (list == null) {
            summaryList = new ArrayList<>();
        } else {
            summaryList = list;
        }

        notifyDataSetChanged();
    }

    /**
     * Holds the four text views, looked up once per row so that binding does not search the view
     * tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final TextView tvName;
        public final TextView tvTotalDuration;
        public final TextView tvVisit;
        public final TextView tvAvgDuration;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            tvName = (TextView) view.findViewById(R.id.tvName);
            tvTotalDuration = (TextView) view.findViewById(R.id.tvTotalDuration);
            tvVisit = (TextView) view.findViewById(R.id.tvVisit);
            tvAvgDuration = (TextView) view.findViewById(R.id.tvAvgDuration);
        }
    }
}
