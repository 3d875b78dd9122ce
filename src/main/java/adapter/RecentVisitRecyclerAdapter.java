/*
 * Lists recent visits with start time, store and sync status, and supports delayed deletion with
 * undo. pendingRemoval marks a visit, redraws its row as a red undo panel and posts a removal to
 * run after PENDING_REMOVE_TIMEOUT. Pressing undo before then cancels that Runnable and restores
 * the row. The visit list, the pending list and the Runnable map share visit objects, matched with
 * equals. Posted removals run through the Handler on the thread that created the adapter, and the
 * listener receives the updated list after each removal.
 */
package adapter;

import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renbetix.svsfood.R;

import datacontract.VisitItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import calvevo.utilityhelper.DateFormat;

public class RecentVisitRecyclerAdapter extends RecyclerView.Adapter<RecentVisitRecyclerAdapter.ViewHolder> {
    /**
     * Delay in milliseconds before a pending visit is removed, so 3000 means three seconds.
     */
    private static final int PENDING_REMOVE_TIMEOUT = 3000;

    /**
     * pendingRemoveList holds the visits whose rows show the undo panel. A visit stays in it from
     * pendingRemoval until undo or remove.
     */
    private ArrayList<VisitItem> visitList, pendingRemoveList;
    private Handler handler = new Handler();
    /**
     * Maps each pending visit to its posted removal, so undo can cancel exactly that Runnable.
     */
    HashMap<VisitItem, Runnable> pendingRunnable = new HashMap<>();

    private OnVisitInteractionListener listener;

    public RecentVisitRecyclerAdapter(ArrayList<VisitItem> visitList, OnVisitInteractionListener listener) {
        this.visitList = visitList;
        this.pendingRemoveList = new ArrayList<>();
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_recentvisits, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final VisitItem item = visitList.get(position);
        if (item != null) {
            // Both branches set visibility, background and the undo listener, because a recycled
            // holder carries state from the visit it showed before.
            if (pendingRemoveList.contains(item)) {
                holder.flUndo.setVisibility(View.VISIBLE);
                holder.flUndo.setBackgroundColor(Color.RED);
                holder.llVisit.setVisibility(View.GONE);
                holder.btnUndo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The Runnable is fetched and dropped from the map before it is cancelled.
                        // The visit then leaves the pending list, and its row is rebound in normal
                        // form at its current index.
                        Runnable pendingRemovalRunnable = pendingRunnable.get(item);
                        pendingRunnable.remove(item);
                        if (pendingRemovalRunnable != null) {
                            handler.removeCallbacks(pendingRemovalRunnable);
                        }
                        pendingRemoveList.remove(item);
                        notifyItemChanged(visitList.indexOf(item));
                    }
                });
            } else {
                holder.flUndo.setVisibility(View.GONE);
                holder.flUndo.setBackgroundColor(Color.WHITE);
                holder.llVisit.setVisibility(View.VISIBLE);
                // Cleared so that a recycled row cannot fire undo for a visit that is no longer
                // pending.
                holder.btnUndo.setOnClickListener(null);
                // startTime must match "yyyy/MM/dd HH:mm:ss". It is shown as day, month name and
                // year, followed by a 12-hour time with an AM/PM marker.
                Date startTime = DateFormat.stringToDate(item.startTime, "yyyy/MM/dd HH:mm:ss");
                holder.tvDatetime.setText(DateFormat.dateToString(startTime, "dd MMM yyyy, hh:mma"));
                holder.tvStore.setText(item.storeName);

                String text = "";
                int icon = 0;
                // Status 0, 1 and 2 map to draft, synced and pending. Any other value leaves the
                // text empty and the icon at 0, which clears the background.
                switch (item.status) {
                    case 0:
                        text = "Draft";
                        icon = R.drawable.status_draft;
                        break;
                    case 1:
                        text = "Sync complete";
                        icon = R.drawable.status_submit;
                        break;
                    case 2:
                        text = "Pending sync";
                        icon = R.drawable.status_pending;
                        break;
                }
                holder.tvStatus.setText(text);
                holder.flStatus.setBackgroundResource(icon);

                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onVisitSelected(item);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return visitList == null ? 0 : visitList.size();
    }

    /**
     * Does nothing for a visit that is already pending, so repeated calls post only one removal.
     */
    public void pendingRemoval(int position) {
        final VisitItem item = visitList.get(position);
        if (!pendingRemoveList.contains(item)) {
            pendingRemoveList.add(item);

            notifyItemChanged(position);

            Runnable pendingRemovalRunnable = new Runnable() {
                @Override
                public void run() {
                    // Looks up the index when the removal fires rather than reusing the original
                    // position, since earlier rows may have been removed during the delay.
                    remove(visitList.indexOf(item));
                }
            };

            handler.postDelayed(pendingRemovalRunnable, PENDING_REMOVE_TIMEOUT);
            pendingRunnable.put(item, pendingRemovalRunnable);
        }
    }

    /**
     * Drops the visit from the pending list and the visit list and notifies the removal. It then
     * reports the remaining list to the listener even if the visit was already gone.
     */
    public void remove(int position) {
        VisitItem item = visitList.get(position);
        if (pendingRemoveList.contains(item)) {
            pendingRemoveList.remove(item);
        }
        if (visitList.contains(item)) {
            visitList.remove(position);
            this.notifyItemRemoved(position);
        }
        if (listener != null) {
            listener.onVisitRemoved(visitList);
        }
    }

    /**
     * Tells whether the row at position is currently showing the undo panel.
     */
    public boolean isPendingRemoval(int position) {
        VisitItem item = visitList.get(position);
        return pendingRemoveList.contains(item);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final TextView tvDatetime;
        public final TextView tvStore;
        public final TextView tvStatus;
        public final FrameLayout flStatus;
        public final Button btnUndo;
        public final LinearLayout llVisit;
        public final FrameLayout flUndo;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            tvDatetime = (TextView) view.findViewById(R.id.tvDateTime);
            tvStore = (TextView) view.findViewById(R.id.tvStore);
            tvStatus = (TextView) view.findViewById(R.id.tvStatus);
            flStatus = (FrameLayout) view.findViewById(R.id.flStatus);
            btnUndo = (Button) view.findViewById(R.id.btnUndo);
            llVisit = (LinearLayout) view.findViewById(R.id.llVisit);
            flUndo = (FrameLayout) view.findViewById(R.id.flUndo);
        }
    }

    public interface OnVisitInteractionListener {
        public void onVisitSelected(VisitItem visit);

        public void onVisitRemoved(ArrayList<VisitItem> visitList);
    }
}
