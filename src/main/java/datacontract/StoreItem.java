package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A store, parcelled as id, name, latitude, longitude. Both methods must keep that order.
 */
public class StoreItem implements Parcelable {

    public String id;
    public String name;
    public double latitude;
    public double longitude;

    public StoreItem() {
    }

    public StoreItem(Parcel parcel) {
        id = parcel.readString();
        name = parcel.readString();
        latitude = parcel.readDouble();
        longitude = parcel.readDouble();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static Parcelable.Creator<StoreItem> CREATOR = new Parcelable.Creator<StoreItem>() {
        @Override
        public StoreItem createFromParcel(Parcel parcel) {
            return new StoreItem(parcel);
        }

        @Override
        public StoreItem[] newArray(int i) {
            return new StoreItem[i];
        }
    };
}
