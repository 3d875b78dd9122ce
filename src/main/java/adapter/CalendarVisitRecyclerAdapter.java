/*
 * Shows each ReportStoreUserItem as a calendar-style row with its day of month, weekday, name and
 * duration, and reports a tapped row to an OnStoreUserSelectionListener. Every bind and count
 * reads the list passed to the constructor or to updateList directly, so that list is shared with
 * the caller and is not copied here.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renbetix.svsfood.R;

import datacontract.ReportStoreUserItem;

import java.util.ArrayList;
import java.util.Date;

import calvevo.utilityhelper.DateFormat;

public class CalendarVisitRecyclerAdapter extends RecyclerView.Adapter<CalendarVisitRecyclerAdapter.ViewHolder> {
    /**
     * May be null when passed to the constructor, in which case getItemCount reports no rows.
     * updateList replaces a null list with an empty one.
     */
    private ArrayList<ReportStoreUserItem> storeUserList;

    /**
     * Optional. Clicks are ignored while it is null.
     */
    private OnStoreUserSelectionListener listener;

    public CalendarVisitRecyclerAdapter(ArrayList<ReportStoreUserItem> storeUserList, OnStoreUserSelectionListener listener) {
        this.storeUserList = storeUserList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_calendar_brief, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ReportStoreUserItem item = storeUserList.get(position);
        if (item != null) {
            // endTime must match the pattern "dd MMM yyyy HH:mm". The single parsed Date feeds
            // both the day-of-month ("dd") and abbreviated weekday ("EEE") fields.
            Date date = DateFormat.stringToDate(item.endTime, "dd MMM yyyy HH:mm");
            holder.tvDate.setText(DateFormat.dateToString(date, "dd"));
            holder.tvDay.setText(DateFormat.dateToString(date, "EEE"));
            holder.tvName.setText(item.name);
            // Appends a fixed unit, so a duration of 3 shows as "3 hrs".
            holder.tvDuration.setText(item.duration + " hrs");

            // A new listener is set on every bind so that a recycled row reports the item it shows
            // now, not one it showed earlier.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onStoreUserSelected(item);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return storeUserList == null ? 0 : storeUserList.size();
    }

    /**
     * Swaps in the new list and redraws all rows; a null list becomes an empty one so the count
     * stays zero.
     */
    public void updateList(ArrayList<ReportStoreUserItem> list) {
        this.storeUserList = list == null ? new ArrayList<ReportStoreUserItem>() : list;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final TextView tvDate;
        public final TextView tvDay;
        public final TextView tvName;
        public final TextView tvDuration;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            tvDate = (TextView) view.findViewById(R.id.tvDate);
            tvDay = (TextView) view.findViewById(R.id.tvDay);
            tvName = (TextView) view.findViewById(R.id.tvName);
            tvDuration = (TextView) view.findViewById(R.id.tvDuration);
        }
    }

    public interface OnStoreUserSelectionListener {
        public void onStoreUserSelected(ReportStoreUserItem storeUser);
    }
}
