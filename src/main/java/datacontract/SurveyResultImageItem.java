/*
 * Describes an image attached to a survey answer: its URI, file path and description. It also has
 * an imageData string, which is set only through the two-argument copy constructor. Parceling
 * carries only the first three fields, so imageData is null on any item rebuilt from a Parcel.
 */
package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

public class SurveyResultImageItem implements Parcelable {

    public String imageUri;
    public String imagePath;
    public String description;
    public String imageData;

    public SurveyResultImageItem() {
    }

    /**
     * Copies the URI, path and description from the source and attaches the given data string.
     */
    public SurveyResultImageItem(SurveyResultImageItem resultImageItem, String data) {
        imageUri = resultImageItem.imageUri;
        imagePath = resultImageItem.imagePath;
        description = resultImageItem.description;
        imageData = data;
    }

    /**
     * imageData stays null here.
     */
    public SurveyResultImageItem(String uri, String path, String desc) {
        imageUri = uri;
        imagePath = path;
        description = desc;
    }

    public SurveyResultImageItem(Parcel parcel) {
        imageUri = parcel.readString();
        imagePath = parcel.readString();
        description = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        // The order of these three strings must match the Parcel constructor.
        parcel.writeString(imageUri);
        parcel.writeString(imagePath);
        parcel.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static Parcelable.Creator<SurveyResultImageItem> CREATOR = new Parcelable.Creator<SurveyResultImageItem>() {
        @Override
        public SurveyResultImageItem createFromParcel(Parcel parcel) {
            return new SurveyResultImageItem(parcel);
        }

        @Override
        public SurveyResultImageItem[] newArray(int i) {
            return new SurveyResultImageItem[i];
        }
    };
}
