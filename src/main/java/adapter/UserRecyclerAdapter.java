/*
 * Shows a list of user names that can be tapped and narrowed by a keyword. userList keeps the full
 * set, while filteredList is what RecyclerView draws. filterList rebuilds filteredList and
 * notifies the view, and every bind and count reads filteredList, so positions always refer to the
 * filtered rows. A tap passes the bound user to the listener.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renbetix.svsfood.R;

import datacontract.ReportUserItem;

import java.util.ArrayList;

import calvevo.utilityhelper.StringHelper;

public class UserRecyclerAdapter extends RecyclerView.Adapter<UserRecyclerAdapter.ViewHolder> {

    private ArrayList<ReportUserItem> userList;
    private ArrayList<ReportUserItem> filteredList;
    private OnUserSelectionListener listener;

    public UserRecyclerAdapter(ArrayList<ReportUserItem> userList,
                               OnUserSelectionListener listener) {

        this.userList = userList;
        // Starts out as the same list object as userList, so every user is shown until filterList
        // is called.
        this.filteredList = userList;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_user, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Reads from the filtered list, so position indexes the visible rows, not the full set.
        final ReportUserItem item = filteredList.get(position);
        if(item != null) {

            holder.tvName.setText(item.name);
            holder.view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // The listener is checked when the row is tapped, so a null listener leaves
                    // taps ignored.
                    if(listener != null)
                        listener.onUserSelected(item);
                }
            });
        }
    }

    @Override
    public int getItemCount() {

        return filteredList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        public final TextView tvName;

        public ViewHolder(View view) {

            super(view);

            this.view = view;
            tvName = view.findViewById(R.id.tvName);
        }
    }

    /**
     * A null or empty keyword restores the full list. Otherwise a user is kept when the lowercased
     * name contains the keyword as given; for example, keyword "an" keeps "Anna" because "anna"
     * contains "an". notifyDataSetChanged redraws every row because any position may have shifted.
     */
    public void filterList(String keyword) {

        filteredList = new ArrayList<>();
        if (StringHelper.isNullOrEmpty(keyword)) {

            filteredList = userList;
        } else {

            for (ReportUserItem user : userList) {

                if(user.name.toLowerCase().contains(keyword)) {

                    filteredList.add(user);
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Implemented by the host screen to receive the tapped user.
     */
    public interface OnUserSelectionListener {
        void onUserSelected(ReportUserItem item);
    }
}
