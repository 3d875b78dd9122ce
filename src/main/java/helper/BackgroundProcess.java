/*
 * Builds a copy of a visit on a background thread, filling each survey image with its file content
 * encoded as Base64. It then serializes the copy to JSON with Gson and hands the string to a
 * listener on the main thread. Only the first VisitItem passed to execute is used.
 */
package helper;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import datacontract.SurveyFormResultItem;
import datacontract.SurveyResultImageItem;
import datacontract.SurveyResultItem;
import datacontract.VisitItem;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class BackgroundProcess extends AsyncTask<VisitItem, Void, String> {
    private OnBackgroundProcessCompletionListener listener;
    private Context context;

    public BackgroundProcess(Context context, OnBackgroundProcessCompletionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(VisitItem... visitItems) {
        VisitItem visit = visitItems[0];
        // Forms, results and images are read from visit and appended to the matching lists of v,
        // each list created on demand when null.
        VisitItem v = new VisitItem(visitItems[0]);

        for (int i = 0; i < visit.formList.size(); i++) {
            if (v.formList == null) v.formList = new ArrayList<>();
            v.formList.add(new SurveyFormResultItem(visit.formList.get(i)));
            // The source's formList, each resultList and each imageList must be non-null, or the
            // loop throws NullPointerException.
            for (int j = 0; j < visit.formList.get(i).resultList.size(); ++j) {
                SurveyResultItem item = visit.formList.get(i).resultList.get(j);
                SurveyFormResultItem formCopy = v.formList.get(i);
                if (formCopy.resultList == null) formCopy.resultList = new ArrayList<SurveyResultItem>();
                formCopy.resultList.add(new SurveyResultItem(item));

                for (int k = 0; k < item.imageList.size(); ++k) {
                    SurveyResultItem resultCopy = formCopy.resultList.get(j);
                    if (resultCopy.imageList == null) resultCopy.imageList = new ArrayList<SurveyResultImageItem>();
                    // Each image copy takes the Base64 text that ImageHelper produces from the
                    // stored URI and path.
                    resultCopy.imageList.add(new SurveyResultImageItem(item.imageList.get(k),
                            ImageHelper.encodeBase64String(context, Uri.parse(item.imageList.get(k).imageUri), item.imageList.get(k).imagePath)));
                }
            }
        }

        // TypeToken gives Gson the declared VisitItem type to serialize against.
        Type type = new TypeToken<VisitItem>(){}.getType();
        return new Gson().toJson(v, type);
    }

    @Override
    protected void onPostExecute(String json) {
        // Runs on the UI thread; with no listener, the JSON is discarded.
        if (listener != null) listener.onBackgroundProcessCompleted(json);
    }

    public interface OnBackgroundProcessCompletionListener {
        void onBackgroundProcessCompleted(String value);
    }
}
