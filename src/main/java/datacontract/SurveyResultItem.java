/*
 * Holds one answered question: its type, rating, text answer and answer id, a comment, and
 * attached images. The images are parceled through SurveyResultImageItem. The copy constructor
 * copies every field except imageList, which stays null in the copy.
 */
package datacontract;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SurveyResultItem implements Parcelable {

    public String id;
    public String question;
    public int type;
    public int rating;

    public ArrayList<SurveyResultImageItem> imageList;
    public String answer;
    public String answerId;
    public String comment;

    public SurveyResultItem() {
    }

    public SurveyResultItem(SurveyResultItem resultItem) {
        id = resultItem.id;
        question = resultItem.question;
        type = resultItem.type;
        rating = resultItem.rating;
        answerId = resultItem.answerId;
        answer = resultItem.answer;
        comment = resultItem.comment;
    }

    /**
     * Starts a result from the question data; answer, answerId, comment and imageList stay null.
     */
    public SurveyResultItem(String newId, String newQuestion, int newType, int newRating) {
        id = newId;
        question = newQuestion;
        type = newType;
        rating = newRating;
    }

    public SurveyResultItem(Parcel parcel) {
        id = parcel.readString();
        question = parcel.readString();
        type = parcel.readInt();
        rating = parcel.readInt();
        // The image list sits between rating and answer in the stream, so writeToParcel must write
        // it at the same point. Moving it on one side alone would shift every later string.
        imageList = new ArrayList<>();
        parcel.readTypedList(imageList, SurveyResultImageItem.CREATOR);
        answer = parcel.readString();
        answerId = parcel.readString();
        comment = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        // Field order: id, question, type, rating, images, answer, answerId, comment.
        parcel.writeString(id);
        parcel.writeString(question);
        parcel.writeInt(type);
        parcel.writeInt(rating);
        parcel.writeTypedList(imageList);
        parcel.writeString(answer);
        parcel.writeString(answerId);
        parcel.writeString(comment);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static Parcelable.Creator<SurveyResultItem> CREATOR = new Parcelable.Creator<SurveyResultItem>() {
        @Override
        public SurveyResultItem createFromParcel(Parcel parcel) {
            return new SurveyResultItem(parcel);
        }

        @Override
        public SurveyResultItem[] newArray(int i) {
            return new SurveyResultItem[i];
        }
    };
}
