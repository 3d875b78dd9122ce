/*
 * Renders saved visit survey results as numbered rows showing each question with its answer, an
 * optional text line and a photo marker, and passes taps to a listener. Binding first resets the
 * shared views to a default state. A switch on the item's numeric type then decides what the
 * answer and text views show. Photo visibility and the click handler are set last for every row.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renbetix.svsfood.R;

import datacontract.VisitSurveyResultItem;

import java.util.ArrayList;

import calvevo.utilityhelper.StringHelper;

public class VisitResultRecyclerAdapter extends RecyclerView.Adapter<VisitResultRecyclerAdapter.ViewHolder> {

    /**
     * Read on every bind and count, so the caller must keep it non-null and notify the adapter
     * after changing it.
     */
    private ArrayList<VisitSurveyResultItem> resultList;
    private OnVisitSurveyResultSelectionListener listener;

    public VisitResultRecyclerAdapter(
            ArrayList<VisitSurveyResultItem> resultList, OnVisitSurveyResultSelectionListener listener) {

        this.resultList = resultList;
        this.listener = listener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_visits_details, parent, false);
        return new VisitResultRecyclerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final VisitSurveyResultItem item = resultList.get(position);
        if(item != null) {

            // Display numbers are 1-based, so position 0 shows "1".
            holder.tvNumber.setText(String.valueOf(position+1));
            holder.tvQuestion.setText(item.question);
            // The text line shows only when answerText has content and is filled with it up front,
            // and the switch then overrides this for types that use the text elsewhere.
            holder.tvComment.setVisibility(
                    StringHelper.isNullOrEmpty(item.answerText) ? View.GONE:View.VISIBLE);
            holder.tvComment.setText(item.answerText);
            /* Recycled holders may have had the answer hidden by a text-only question. */
            holder.tvAnswer.setVisibility(View.VISIBLE);

            switch(item.type) {
                case 0:
                    // A rating of 0 or above shows as a number, and anything lower shows as "NA";
                    // for example, rating -1 shows "NA".
                    holder.tvAnswer.setText(item.rating > -1 ? String.valueOf(item.rating): "NA");
                    break;

                case 1:
                    holder.tvAnswer.setText(item.rating > -1 ? String.valueOf(item.rating): "NA");
                    holder.tvComment.setText(item.answerText);
                    break;

                // Type 2 moves the text into the answer slot and hides the text line, so the same
                // text is not shown twice.
                case 2:
                    holder.tvAnswer.setText(item.answerText);
                    holder.tvComment.setVisibility(View.GONE);
                    break;

                // Types 3 and 4 show the multiple-choice answer, and type 4 also sets the text
                // line.
                case 3:
                    holder.tvAnswer.setText(item.multiChoiceAnswer);
                    break;

                case 4:
                    holder.tvAnswer.setText(item.multiChoiceAnswer);
                    holder.tvComment.setText(item.answerText);
                    break;

                // Type 5 hides the answer and keeps only the text line. When answerText is null,
                // setText is skipped and the text set above is left as it is.
                case 5:
                    if(item.answerText != null)
                        holder.tvComment.setText(item.answerText);
                    holder.tvAnswer.setVisibility(View.GONE);
                    break;

                default: break;
            }

            // The photo marker shows only when at least one image exists, and a null list counts
            // as none.
            holder.imgPhoto.setVisibility(
                    (item.imageList == null || item.imageList.size() <= 0) ? View.GONE:View.VISIBLE);

            holder.view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // The listener is checked when the row is tapped, so a null listener leaves
                    // taps ignored.
                    if(listener != null)
                        listener.onVisitSurveyResultSelected(item);
                }
            });
        }
    }

    @Override
    public int getItemCount() {

        return resultList.size();
    }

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
     * Implemented by the host screen to receive the tapped result item.
     */
    public interface OnVisitSurveyResultSelectionListener {
        void onVisitSurveyResultSelected(VisitSurveyResultItem item);
    }
}
