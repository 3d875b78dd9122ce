/*
 * Shows photos with their descriptions from one of two lists, chosen by isVisit. When isVisit is
 * false, SurveyResultImageItem paths are loaded from local files, scaled to 400 by 400 and
 * center-cropped. When it is true, VisitSurveyImageItem paths go to Picasso as they are, with a
 * placeholder shown while loading. Binding and counting read only the chosen list, so only that
 * one needs to be non-null.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renbetix.svsfood.R;
import com.squareup.picasso.Picasso;

import datacontract.SurveyResultImageItem;
import datacontract.VisitSurveyImageItem;

import java.util.ArrayList;

public class ImageRecyclerViewAdapter extends RecyclerView.Adapter<ImageRecyclerViewAdapter.ViewHolder> {
    private Context context;
    private ArrayList<SurveyResultImageItem> imageList;
    private ArrayList<VisitSurveyImageItem> visitImageList;
    /**
     * Set at construction. It selects the list for every bind and for the item count.
     */
    private boolean isVisit;

    public ImageRecyclerViewAdapter(Context context, ArrayList<SurveyResultImageItem> imageList,
                                    ArrayList<VisitSurveyImageItem> visitImageList, boolean isVisit) {
        this.context = context;
        this.imageList = imageList;
        this.visitImageList = visitImageList;
        this.isVisit = isVisit;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_lastrecord_photo, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (!isVisit) {
            SurveyResultImageItem image = imageList.get(position);
            if (image != null) {
                Picasso.with(context).load("file://" + image.imagePath)
                        .resize(400, 400)
                        .centerCrop()
                        .into(holder.imgPhoto);
                holder.tvDescription.setText(image.description);
            }
        } else {
            VisitSurveyImageItem image = visitImageList.get(position);
            if (image != null) {
                // imagePath is used as a complete URI here, so no prefix is added and no resize is
                // applied.
                Picasso.with(context).load(image.imagePath)
                        .placeholder(R.drawable.img_placeholder)
                        .into(holder.imgPhoto);
                holder.tvDescription.setText(image.description);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from the same list that onBindViewHolder reads, so positions always
        // index a list of matching size.
        return !isVisit ? imageList.size() : visitImageList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final ImageView imgPhoto;
        public final TextView tvDescription;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            imgPhoto = (ImageView) view.findViewById(R.id.imgPhoto);
            tvDescription = (TextView) view.findViewById(R.id.tvDescription);
        }
    }
}
