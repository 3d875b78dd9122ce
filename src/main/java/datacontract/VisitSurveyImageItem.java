/*
 * Holds a visit image's path and description and parcels the two strings.
 */
package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

public class VisitSurveyImageItem implements Parcelable {

    public String imagePath;
    public String description;

    public VisitSurveyImageItem() {
    }

    public VisitSurveyImageItem(Parcel parcel) {
        // description is read before imagePath, mirroring writeToParcel. Swapping only one side
        // would exchange the two values after a round trip.
        description = parcel.readString();
        imagePath = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeString(description);
        parcel.writeString(imagePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * VisitSurveyResultItem uses this to rebuild its image list.
     */
    public static Parcelable.Creator<VisitSurveyImageItem> CREATOR = new Parcelable.Creator<VisitSurveyImageItem>() {
        @Override
        public VisitSurveyImageItem createFromParcel(Parcel parcel) {
            return new VisitSurveyImageItem(parcel);
        }

        @Override
        public VisitSurveyImageItem[] newArray(int i) {
            return new VisitSurveyImageItem[i];
        }
    };
}
