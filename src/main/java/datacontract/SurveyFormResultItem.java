/*
 * Records a filled-in form with its timing, status, optional flag and the answers given. Parceling
 * carries the whole tree down to each answer's images. The copy constructor does not copy
 * resultList, so the copy shares no result list with its source and holds null there until the
 * caller sets one. Reading and writing must keep the same field order.
 */
package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SurveyFormResultItem implements Parcelable {

    public String id;
    public String name;
    public int status;
    public String startTime;
    public String endTime;
    public boolean isOptional;
    public ArrayList<SurveyResultItem> resultList;

    public SurveyFormResultItem(){
    }

    public SurveyFormResultItem(SurveyFormResultItem formResultItem) {
        id = formResultItem.id;
        name = formResultItem.name;
        status = formResultItem.status;
        startTime = formResultItem.startTime;
        endTime = formResultItem.endTime;
        isOptional = formResultItem.isOptional;
    }

    /**
     * Sets up a form result at its start. status stays 0, and endTime and resultList stay null
     * until they are set.
     */
    public SurveyFormResultItem(String newId, String newName, String newStartTime, boolean newIsOptional) {
        id = newId;
        name = newName;
        startTime = newStartTime;
        isOptional = newIsOptional;
    }

    public SurveyFormResultItem(Parcel parcel) {
        id = parcel.readString();
        name = parcel.readString();
        status = parcel.readInt();
        startTime = parcel.readString();
        endTime = parcel.readString();
        // isOptional is written as an int after endTime, and 1 means true.
        isOptional = parcel.readInt() == 1;
        // The list is created here so readTypedList has one to fill; each entry is rebuilt through
        // SurveyResultItem.CREATOR.
        resultList = new ArrayList<>();
        parcel.readTypedList(resultList, SurveyResultItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeInt(status);
        parcel.writeString(startTime);
        parcel.writeString(endTime);
        parcel.writeInt(isOptional ? 1 : 0);
        parcel.writeTypedList(resultList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static Parcelable.Creator<SurveyFormResultItem> CREATOR = new Parcelable.Creator<SurveyFormResultItem>() {
        @Override
        public SurveyFormResultItem createFromParcel(Parcel parcel) {
            return new SurveyFormResultItem(parcel);
        }

        @Override
        public SurveyFormResultItem[] newArray(int i) {
            return new SurveyFormResultItem[i];
        }
    };
}
