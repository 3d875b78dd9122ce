/*
 * Holds a user's id, name and area for reports, and parcels the three strings so the item can be
 * passed between Android components.
 */
package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

public class ReportUserItem implements Parcelable {

    public String id;
    public String name;
    public String area;

    /**
     * Leaves all fields null for direct assignment.
     */
    public ReportUserItem() {

    }

    public ReportUserItem(Parcel parcel) {
        // A Parcel has no field names, so this order must mirror writeToParcel exactly.
        id = parcel.readString();
        name = parcel.readString();
        area = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(area);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static Parcelable.Creator<ReportUserItem> CREATOR = new Parcelable.Creator<ReportUserItem>() {
        @Override
        public ReportUserItem createFromParcel(Parcel parcel){
            return new ReportUserItem(parcel);
        }

        @Override
        public ReportUserItem[] newArray(int i) {
            return new ReportUserItem[i];
        }
    };
}
