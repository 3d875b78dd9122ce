/*
 * Pairs an answer id with its text and parcels both as strings, so SurveyItem can carry its
 * choices in a typed list.
 */
package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

public class MultiChoiceAnswerItem implements Parcelable {

    public String id;
    public String answer;

    public MultiChoiceAnswerItem() {

    }

    public MultiChoiceAnswerItem(Parcel parcel) {
        // Reads in the same order writeToParcel writes: id first, then answer.
        id = parcel.readString();
        answer = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeString(id);
        parcel.writeString(answer);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * SurveyItem's readTypedList uses this to rebuild each answer.
     */
    public static Parcelable.Creator<MultiChoiceAnswerItem> CREATOR = new Parcelable.Creator<MultiChoiceAnswerItem>() {
        @Override
        public MultiChoiceAnswerItem createFromParcel(Parcel parcel) {
            return new MultiChoiceAnswerItem(parcel);
        }

        @Override
        public MultiChoiceAnswerItem[] newArray(int i) {
            return new MultiChoiceAnswerItem[i];
        }
    };
}
