/*
 * Records one store visit: start and end coordinates, the store's own coordinates, times, status,
 * rating, comment, images and filled-in forms. The nested lists are parceled through
 * SurveyResultImageItem and SurveyFormResultItem, which in turn carry their own answers and
 * images. The Parcel constructor and writeToParcel must walk the fields in the same order. The
 * four visit doubles come after storeName, and the two store doubles come after comment.
 */
package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class VisitItem implements Parcelable {

    public String id;
    public String storeId;
    public String storeName;
    public double startLatitude;
    public double startLongitude;
    public double endLatitude;
    public double endLongitude;
    public String startTime;
    public String endTime;
    public int status;
    public int rating;
    public String comment;
    public double storeLatitude;
    public double storeLongitude;

    public ArrayList<SurveyResultImageItem> imageList;
    public ArrayList<SurveyFormResultItem> formList;

    public VisitItem() {
    }

    /**
     * Copies field by field. imageList is shared with the source, so edits to that list show in
     * both. formList is left null for the caller to fill with copies.
     */
    public VisitItem(VisitItem visitItem) {

        id = visitItem.id;
        storeId = visitItem.storeId;
        storeName = visitItem.storeName;
        startLatitude = visitItem.startLatitude;
        startLongitude = visitItem.startLongitude;
        endLatitude = visitItem.endLatitude;
        endLongitude = visitItem.endLongitude;
        startTime = visitItem.startTime;
        endTime = visitItem.endTime;
        status = visitItem.status;
        rating = visitItem.rating;
        comment = visitItem.comment;
        storeLatitude = visitItem.storeLatitude;
        storeLongitude = visitItem.storeLongitude;
        imageList = visitItem.imageList;
    }

    public VisitItem(Parcel parcel) {
        id = parcel.readString();
        storeId = parcel.readString();
        storeName = parcel.readString();
        // The visit coordinates are read as start latitude, start longitude, end latitude, end
        // longitude, matching writeToParcel.
        startLatitude = parcel.readDouble();
        startLongitude = parcel.readDouble();
        endLatitude = parcel.readDouble();
        endLongitude = parcel.readDouble();
        startTime = parcel.readString();
        endTime = parcel.readString();
        status = parcel.readInt();
        rating = parcel.readInt();
        comment = parcel.readString();
        // The store coordinates come after comment in the stream, not next to the visit
        // coordinates.
        storeLatitude = parcel.readDouble();
        storeLongitude = parcel.readDouble();
        // Both lists are created before reading, since readTypedList fills a list it is given
        // rather than returning one.
        imageList = new ArrayList<>();
        parcel.readTypedList(imageList, SurveyResultImageItem.CREATOR);
        formList = new ArrayList<>();
        parcel.readTypedList(formList, SurveyFormResultItem.CREATOR);

    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeString(id);
        parcel.writeString(storeId);
        parcel.writeString(storeName);
        parcel.writeDouble(startLatitude);
        parcel.writeDouble(startLongitude);
        parcel.writeDouble(endLatitude);
        parcel.writeDouble(endLongitude);
        parcel.writeString(startTime);
        parcel.writeString(endTime);
        parcel.writeInt(status);
        parcel.writeInt(rating);
        parcel.writeString(comment);
        parcel.writeDouble(storeLatitude);
        parcel.writeDouble(storeLongitude);
        // The image list comes before the form list, and each form then writes its own nested
        // results.
        parcel.writeTypedList(imageList);
        parcel.writeTypedList(formList);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static Parcelable.Creator<VisitItem> CREATOR = new Parcelable.Creator<VisitItem>() {
        @Override
        public VisitItem createFromParcel(Parcel parcel) {
            return new VisitItem(parcel);
        }

        @Override
        public VisitItem[] newArray(int i) {
            return new VisitItem[i];
        }
    };
}
