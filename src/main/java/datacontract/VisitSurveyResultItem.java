/*
 * Holds one answer given during a visit: question, type, rating, free text, a chosen multi-choice
 * answer, images and a start time. The images are parceled through VisitSurveyImageItem.
 */
package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class VisitSurveyResultItem implements Parcelable {

    public String id;
    public String question;
    public int type;
    public int rating;
    public String answerText;
    public String multiChoiceAnswer;
    public ArrayList<VisitSurveyImageItem> imageList;
    public String startTime;


    /**
     * Leaves imageList null until it is set; only the Parcel constructor creates it.
     */
    public VisitSurveyResultItem() {
    }

    public VisitSurveyResultItem(Parcel parcel) {
        id = parcel.readString();
        question = parcel.readString();
        type = parcel.readInt();
        rating = parcel.readInt();
        answerText = parcel.readString();
        multiChoiceAnswer = parcel.readString();
        // The image list is read between multiChoiceAnswer and startTime, the same place
        // writeToParcel writes it. Because the list sits mid-stream, an order change on one side
        // alone misreads every field after it.
        imageList = new ArrayList<>();
        parcel.readTypedList(imageList, VisitSurveyImageItem.CREATOR);
        startTime = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeString(id);
        parcel.writeString(question);
        parcel.writeInt(type);
        parcel.writeInt(rating);
        parcel.writeString(answerText);
        parcel.writeString(multiChoiceAnswer);
        parcel.writeTypedList(imageList);
        parcel.writeString(startTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static Parcelable.Creator<VisitSurveyResultItem> CREATOR = new Parcelable.Creator<VisitSurveyResultItem>() {
        @Override
        public VisitSurveyResultItem createFromParcel(Parcel parcel) {
            return new VisitSurveyResultItem(parcel);
        }

        @Override
        public VisitSurveyResultItem[] newArray(int i) {
            return new VisitSurveyResultItem[i];
        }
    };
}
