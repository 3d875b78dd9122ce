package calvevo.utilityhelper;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** GETs the URL given to execute and hands the body, or "" on failure, to the listener on the UI thread. */
public class ClientDownloadAsync extends AsyncTask<String, Void, String> {
    private OnDownloadCompleteListener listener;

    public ClientDownloadAsync(OnDownloadCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            return readBody(connection);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null) listener.onDownloadCompleted(result);
    }

    /** The answer's body, from the error stream when the status is not 2xx. */
    static String readBody(HttpURLConnection connection) throws IOException {
        try {
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) return "";
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    public interface OnDownloadCompleteListener {
        void onDownloadCompleted(String result);
    }
}
