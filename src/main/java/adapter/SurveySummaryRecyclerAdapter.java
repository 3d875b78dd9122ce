/*
 * Renders survey answers as numbered rows, each with a question, an answer and, when present, a
 * comment line and a photo marker, and reports taps to a listener supplied by the caller. The list
 * and flags come in through the constructor and are read on every bind. RecyclerView calls
 * onCreateViewHolder to inflate a row and onBindViewHolder to fill it, and getItemCount decides
 * how many rows exist. The item's numeric type decides how the answer and the comment are split
 * between the two text views.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renbetix.svsfood.R;

import datacontract.SurveyResultItem;

import java.util.ArrayList;

import calvevo.utilityhelper.StringHelper;

public class SurveySummaryRecyclerAdapter extends RecyclerView.Adapter<SurveySummaryRecyclerAdapter.ViewHolder> {

    /**
     * Held by reference, so changes the caller makes to this list appear only after the adapter is
     * notified.
     */
    private ArrayList<SurveyResultItem> resultList;
    /**
     * isOptional chooses which rating expression is used when binding types 0 and 1.
     */
    private boolean isOptional, isClockout;
    private OnSurveySummarySelectionListener listener;

    public SurveySummaryRecyclerAdapter(
            ArrayList<SurveyResultItem> resultList, boolean isOptional, boolean isClockout,
            OnSurveySummarySelectionListener listener) {

        this.resultList = resultList;
        this.isOptional = isOptional;
        this.isClockout = isClockout;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false because RecyclerView attaches the row itself; attaching
        // here as well would add the child twice.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_visits_details, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Null entries are skipped, so that holder keeps whatever it showed before.
        SurveyResultItem item = resultList.get(position);
        if(item != null) {

            // Display numbers are 1-based, so position 0 shows "1".
            holder.tvNumber.setText(String.valueOf(position+1));
            holder.tvQuestion.setText(item.question);

            /* This TextView's visibility is to be changed in switch statement. */
            holder.tvComment.setVisibility(
                    StringHelper.isNullOrEmpty(item.comment) ? View.GONE:View.VISIBLE);
            // The photo marker shows only when the item has at least one image, and a null list
            // counts as none.
            holder.imgPhoto.setVisibility(
                    (item.imageList == null || item.imageList.size() <= 0) ? View.GONE:View.VISIBLE);

            // Types 2 and 5 put the comment text in the answer slot and hide the comment line.
            // Types 1 and 4 set the comment text below the answer. Types 0 and 3 set only the
            // answer.
            switch(item.type) {
                case 0:
                    // Ratings of 0 or above show as numbers and lower values show as "NA" under
                    // either value of isOptional; for example, rating 4 shows "4" and rating -1
                    // shows "NA".
                    holder.tvAnswer.setText(
                            isOptional ?
                                    (item.rating > -2 && item.rating > -1 ?
                                            String.valueOf(item.rating): "NA"):

                                    (item.rating > -1 ?
                                            String.valueOf(item.rating): "NA"));
                    break;

                case 1:
                    holder.tvAnswer.setText(
                            isOptional ?
                                    (item.rating > -2 && item.rating > -1 ?
                                            String.valueOf(item.rating): "NA"):

                                    (item.rating > -1 ?
                                            String.valueOf(item.rating): "NA"));

                    holder.tvComment.setText(item.comment);
                    break;

                case 2:
                    holder.tvAnswer.setText(item.comment);
                    holder.tvComment.setVisibility(View.GONE);
                    break;

                case 3:
                    holder.tvAnswer.setText(item.answer);
                    break;

                case 4:
                    holder.tvAnswer.setText(item.answer);
                    holder.tvComment.setText(item.comment);
                    break;

                case 5:
                    holder.tvComment.setVisibility(View.GONE);
                    holder.tvAnswer.setText(item.comment);
                    break;

                default: break;
            }

            // The listener is read when the row is tapped, so a null listener makes taps do
            // nothing, and the position passed is the one captured when the row was bound.
            holder.view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if(listener != null)
                        listener.onSurveySummarySelected(item, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so no rows are created.
        return resultList == null ? 0:resultList.size();
    }

    /**
     * Looks up the row's child views once, so binding does not search the layout on each scroll.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        public final TextView tvNumber;
        public final TextView tvQuestion;
        public final TextView tvAnswer;
        public final TextView tvComment;
        public final ImageView imgPhoto;

        public ViewHolder(View view) {

            super(view);

            this.view = view;
            tvNumber = view.findViewById(R.id.tvNum);
            tvQuestion = view.findViewById(R.id.tvQuestion);
            tvAnswer = view.findViewById(R.id.tvAnswer);
            tvComment = view.findViewById(R.id.tvComment);
            imgPhoto = view.findViewById(R.id.imgPhoto);
        }
    }

    /**
     * Implemented by the host screen to react to a tapped row, and receives the item and its
     * adapter position.
     */
    public interface OnSurveySummarySelectionListener {
        void onSurveySummarySelected(SurveyResultItem item, int position);
    }
}
