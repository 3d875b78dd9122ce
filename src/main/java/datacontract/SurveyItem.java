/*
 * Describes one survey question with its type and list of choices, and parcels the choices through
 * MultiChoiceAnswerItem.
 */
package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SurveyItem implements Parcelable {

    public String id;
    public String question;
    public int type;
    public ArrayList<MultiChoiceAnswerItem> answerList;

    public SurveyItem() {

    }

    public SurveyItem(Parcel parcel) {
        id = parcel.readString();
        question = parcel.readString();
        type = parcel.readInt();
        // A new list is handed to readTypedList, which appends each answer it reads, so answerList
        // is not null after unparceling.
        answerList = new ArrayList<>();
        parcel.readTypedList(answerList, MultiChoiceAnswerItem.CREATOR);


    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeString(id);
        parcel.writeString(question);
        parcel.writeInt(type);
        // Written last, so the Parcel constructor must also read it last.
        parcel.writeTypedList(answerList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static Parcelable.Creator<SurveyItem> CREATOR = new Parcelable.Creator<SurveyItem>() {
        @Override
        public SurveyItem createFromParcel(Parcel parcel) {
            return new SurveyItem(parcel);
        }

        @Override
        public SurveyItem[] newArray(int i) {
            return new SurveyItem[i];
        }
    };
}
