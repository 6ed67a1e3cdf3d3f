/*
 * Collects the whole request body in memory and sends it only in finish. The calls therefore go:
 * the constructor, then any mix of addHeaderField, addFormField and addFilePart, then finish once.
 * Every part opens with a boundary line, and finish adds the closing boundary. The Content-Type
 * header announces the same boundary, so the server can split the parts.
 */
package brarono.com.khcaa.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Builds a multipart/form-data request of form fields and files, and sends it as one POST in
 * finish(), which returns the answer's text.
 */
public class MultiPartUtility {
    private static final String LINE = "\r\n";
    /**
     * There is one boundary per instance, built from the current time in milliseconds between ===
     * marks, and every part and the closing line must use it.
     */
    private final String boundary = "===" + System.currentTimeMillis() + "===";
    private final HttpURLConnection httpConn;
    private final String charset;
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    public MultiPartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setDoOutput(true);
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
    }

    public void addHeaderField(String name, String value) {
        // Headers must be set before finish, because getOutputStream there starts the request.
        httpConn.setRequestProperty(name, value);
    }

    public void addFormField(String name, String value) throws IOException {
        write("--" + boundary + LINE + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE + LINE
                + value + LINE);
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        // Each file part carries its file name and a content type guessed from the extension, e.g.
        // image/png for 101.png.
        write("--" + boundary + LINE + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\""
                + fileName + "\"" + LINE + "Content-Type: " + URLConnection.guessContentTypeFromName(fileName)
                + LINE + LINE);
        InputStream in = new FileInputStream(uploadFile);
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            body.write(buffer, 0, read);
        }
        in.close();
        // The CRLF ends the raw file bytes before the next boundary line.
        write(LINE);
    }

    private void write(String text) throws IOException {
        body.write(text.getBytes(charset));
    }

    public String finish() throws IOException {
        // The boundary followed by two dashes closes the body.
        write("--" + boundary + "--" + LINE);
        OutputStream out = httpConn.getOutputStream();
        body.writeTo(out);
        out.close();
        // getInputStream throws an IOException for an error status such as 404, so finish then
        // throws instead of returning text.
        BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset));
        StringBuilder response = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            response.append(line);
        }
        reader.close();
        httpConn.disconnect();
        return response.toString();
    }
}
