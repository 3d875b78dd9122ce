/*
 * Lists completed survey forms by name in a read-only list with no click handling. Rows come
 * straight from the list passed to the constructor.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renbetix.svsfood.R;

import datacontract.SurveyFormResultItem;

import java.util.ArrayList;

public class CompleteFormRecyclerAdapter extends RecyclerView.Adapter<CompleteFormRecyclerAdapter.ViewHolder> {
    /**
     * May be null, in which case getItemCount reports zero rows and no bind takes place.
     */
    private ArrayList<SurveyFormResultItem> formList;

    public CompleteFormRecyclerAdapter(ArrayList<SurveyFormResultItem> formList) {
        this.formList = formList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot set to false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_clockoutforms, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final SurveyFormResultItem form = formList.get(position);
        if (form != null) {
            holder.tvForm.setText(form.name);
        }
    }

    @Override
    public int getItemCount() {
        return formList == null ? 0 : formList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvForm;
        public final View view;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            // The form name view is looked up once per holder, so each bind only sets its text.
            tvForm = (TextView) view.findViewById(R.id.tvForm);
        }
    }
}
