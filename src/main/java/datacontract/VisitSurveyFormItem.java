/*
 * Holds a form filled in during a visit, with its timing, optional flag and answers, and parcels
 * the answers through VisitSurveyResultItem. It has no status field, and it writes isOptional
 * right after name.
 */
package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class VisitSurveyFormItem implements Parcelable {

    public String id;
    public String name;
    public boolean isOptional;
    public String startTime;
    public String endTime;

    public ArrayList<VisitSurveyResultItem> resultList;

    public VisitSurveyFormItem() {
    }

    public VisitSurveyFormItem(Parcel parcel) {
        id = parcel.readString();
        name = parcel.readString();
        // The flag is stored as an int in the stream, and only 1 reads back as true.
        isOptional = parcel.readInt() == 1;
        startTime = parcel.readString();
        endTime = parcel.readString();
        // resultList is created here before readTypedList fills it.
        resultList = new ArrayList<>();
        parcel.readTypedList(resultList, VisitSurveyResultItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeInt(isOptional ? 1 : 0);
        parcel.writeString(startTime);
        parcel.writeString(endTime);
        // Written last, matching the read at the end of the Parcel constructor.
        parcel.writeTypedList(resultList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static Parcelable.Creator<VisitSurveyFormItem> CREATOR = new Parcelable.Creator<VisitSurveyFormItem>() {
        @Override
        public VisitSurveyFormItem createFromParcel(Parcel parcel) {
            return new VisitSurveyFormItem(parcel);
        }

        @Override
        public VisitSurveyFormItem[] newArray(int i) {
            return new VisitSurveyFormItem[i];
        }
    };
}
