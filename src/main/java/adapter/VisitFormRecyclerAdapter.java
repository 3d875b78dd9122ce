/*
 * Lists visit forms by name as tappable rows and hands the tapped form to a listener. The status
 * icon in the row layout is hidden on every bind.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renbetix.svsfood.R;

import datacontract.VisitSurveyFormItem;

import java.util.ArrayList;

public class VisitFormRecyclerAdapter extends RecyclerView.Adapter<VisitFormRecyclerAdapter.ViewHolder> {

    private ArrayList<VisitSurveyFormItem> formList;
    private OnVisitFormSelectionListener listener;

    public VisitFormRecyclerAdapter(
            ArrayList<VisitSurveyFormItem> formList, OnVisitFormSelectionListener listener) {

        this.formList = formList;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_form, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final VisitSurveyFormItem item = formList.get(position);
        if(item != null) {

            holder.tvForm.setText(item.name);
            // Hidden on each bind, so a recycled row never shows a status icon.
            holder.imgStatus.setVisibility(View.GONE);
            holder.view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // The listener is checked when the row is tapped, so a null listener means
                    // taps are ignored.
                    if(listener != null)
                        listener.onVisitFormSelected(item);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Expects formList to be non-null.
        return formList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        public final TextView tvForm;
        public final ImageView imgStatus;

        public ViewHolder(View view) {

            super(view);

            this.view = view;
            tvForm = view.findViewById(R.id.tvForm);
            imgStatus = view.findViewById(R.id.imgStatus);
        }
    }

    /**
     * Implemented by the host screen to open or act on the tapped form.
     */
    public interface OnVisitFormSelectionListener {
        void onVisitFormSelected(VisitSurveyFormItem item);
    }
}
