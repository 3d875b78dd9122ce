package calvevo.utilityhelper;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** POSTs the JSON string given to execute and hands the body, or "" on failure, to the listener on the UI thread. */
public class ClientPostAsync extends AsyncTask<String, Void, String> {
    private String url;
    private OnPostCompleteListener listener;

    public ClientPostAsync(String url, OnPostCompleteListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(json[0].getBytes("UTF-8"));
            out.close();
            return ClientDownloadAsync.readBody(connection);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null) listener.onPostCompleted(result);
    }

    public interface OnPostCompleteListener {
        void onPostCompleted(String result);
    }
}
