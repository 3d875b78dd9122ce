/*
 * Lists stores by name, narrows them with a text filter, and passes a tapped store to an
 * OnStoreSelectListener. storeList holds every store, while rows and the count read filteredList,
 * which starts as the same list object.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renbetix.svsfood.R;

import datacontract.StoreItem;

import java.util.ArrayList;

import calvevo.utilityhelper.StringHelper;

public class StoreRecyclerAdapter extends RecyclerView.Adapter<StoreRecyclerAdapter.ViewHolder> {
    /**
     * filteredList is either storeList itself or a new list of matches built by filterList.
     * Nothing here changes storeList.
     */
    private ArrayList<StoreItem> storeList, filteredList;

    private OnStoreSelectListener listener;

    public StoreRecyclerAdapter(ArrayList<StoreItem> storeList, OnStoreSelectListener listener) {
        this.storeList = storeList;
        this.filteredList = storeList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_branchlist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Positions index filteredList, so after filtering they differ from positions in
        // storeList.
        final StoreItem item = filteredList.get(position);
        holder.tvStore.setText(item.name);

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStoreSelected(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    /**
     * A null or empty key restores the full list. Otherwise it keeps, in original order, each
     * store whose lowercased name contains key as given, so key "mart" keeps "City Mart" because
     * "city mart" contains it. All rows are then redrawn. Every store name must be non-null.
     */
    public void filterList(String key) {
        filteredList = new ArrayList<>();
        if (StringHelper.isNullOrEmpty(key)) {
            filteredList = storeList;
        } else {
            for (StoreItem item : storeList) {
                if (item.name.toLowerCase().contains(key)) {
                    filteredList.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final TextView tvStore;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            tvStore = (TextView) view.findViewById(R.id.tvStore);
        }
    }

    public interface OnStoreSelectListener {
        public void onStoreSelected(StoreItem store);
    }
}
