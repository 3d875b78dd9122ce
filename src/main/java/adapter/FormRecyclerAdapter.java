/*
 * Lists forms by name with a status icon, and passes the tapped form and its position to an
 * OnFormSelectionListener. Status 1 shows a tick and any other positive status shows a draft icon.
 * A status of zero or less hides the icon, except for the form named "Regular Checklist", which
 * then shows a tick.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renbetix.svsfood.R;

import datacontract.FormItem;

import java.util.ArrayList;

public class FormRecyclerAdapter extends RecyclerView.Adapter<FormRecyclerAdapter.ViewHolder> {
    private ArrayList<FormItem> formList;

    private OnFormSelectionListener listener;

    public FormRecyclerAdapter(ArrayList<FormItem> formList, OnFormSelectionListener listener) {
        this.formList = formList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_form, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final FormItem item = formList.get(position);
        if (item != null) {
            holder.tvForm.setText(item.name);
            if (item.status > 0) {
                holder.imgStatus.setVisibility(View.VISIBLE);
                // For example, status 2 gives the draft icon and status 1 gives the tick.
                holder.imgStatus.setImageResource(item.status == 1 ? R.drawable.icn_tick : R.drawable.icn_draft);
            } else {
                // Hidden first because holders are recycled; without this reset a row could keep
                // the icon of a form bound to it earlier.
                holder.imgStatus.setVisibility(View.GONE);
                // item.name must be non-null here, since equals is called on it.
                if (item.name.equals("Regular Checklist")) {
                    holder.imgStatus.setVisibility(View.VISIBLE);
                    holder.imgStatus.setImageResource(R.drawable.icn_tick);
                }
            }

            // The position passed to the listener is the one captured when this row was bound.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFormSelected(item, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // formList must be non-null, since its size is read directly.
        return formList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final TextView tvForm;
        public final ImageView imgStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            tvForm = (TextView) view.findViewById(R.id.tvForm);
            imgStatus = (ImageView) view.findViewById(R.id.imgStatus);
        }
    }

    public interface OnFormSelectionListener {
        public void onFormSelected(FormItem form, int position);
    }
}
