/*
 * Each instance serves one request: set fxname and delegate, then call execute with the JSON text.
 * AsyncTask then runs doInBackground off the main thread and onPostExecute on it.
 */
package brarono.com.khcaa;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the JSON parameters to the web service's function fxname and hands the answer text to
 * delegate.processFinish on the main thread. A failed connection hands on the error's text, which
 * is no JSON, so that the caller shows its connection error.
 */
public class WebServiceFetch extends AsyncTask<String, Void, String> {
    /**
     * Must be set before execute, because doInBackground builds the script name from it; for
     * example, "profile" gives profile.php under ws.
     */
    public String fxname;
    public AsyncResponse delegate;

    @Override
    protected String doInBackground(String... params) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL("http://portal.example/ws/" + fxname + ".php").openConnection();
            // setDoOutput makes the request a POST that carries the JSON body.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            // Only the first parameter is sent.
            out.write(params[0].getBytes("UTF-8"));
            out.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder answer = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops the line breaks, so a multi-line answer arrives joined into one
                // line.
                answer.append(line);
            }
            reader.close();
            return answer.toString();
        } catch (IOException e) {
            return e.toString();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        delegate.processFinish(result);
    }
}
