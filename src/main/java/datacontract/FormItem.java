/*
 * Describes a form with its surveys and passes it between Android components as a Parcelable. The
 * Parcel constructor and writeToParcel must handle the fields in the same order. surveyList is
 * nested through SurveyItem's own parceling, which in turn carries each question's choices.
 */
package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FormItem implements Parcelable {

    public String id;
    public String name;
    public boolean isOptional;
    public int status;
    public String bannerId;
    public ArrayList<SurveyItem> surveyList;

    public FormItem() {
    }

    public FormItem(Parcel parcel) {
        id = parcel.readString();
        name = parcel.readString();
        // Booleans travel as an int, and any value other than 1 reads back as false.
        isOptional = parcel.readInt() == 1;
        status = parcel.readInt();
        bannerId = parcel.readString();
        // A new list is created first because readTypedList fills a list it is given rather than
        // returning one.
        surveyList = new ArrayList<>();
        parcel.readTypedList(surveyList, SurveyItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeInt(isOptional ? 1 : 0);
        parcel.writeInt(status);
        parcel.writeString(bannerId);
        parcel.writeTypedList(surveyList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static Parcelable.Creator<FormItem> CREATOR = new Parcelable.Creator<FormItem>() {
        @Override
        public FormItem createFromParcel(Parcel parcel) {
            return new FormItem(parcel);
        }

        @Override
        public FormItem[] newArray(int i) {
            return new FormItem[i];
        }
    };
}
