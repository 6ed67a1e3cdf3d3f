/*
 * Stand-in for the app's PHP web service at http://portal.example/, which is not to be had: a small
 * HTTP server on a free local port that answers the app's functions from a data file of members and
 * notifications (stubs/webservice/data.json unless another is named) and keeps what the app sends,
 * in memory. The app reaches it through the JVM's proxy settings (http.proxyHost, http.proxyPort).
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brarono.com.khcaa.ProfEdit;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class WebService implements HttpHandler {
    /** Form fields of upload_task.php and the record keys they are stored under. */
    private static final String[][] FIELDS = {{"user", "name"}, {"type", "qualification"}, {"rno", "reg_no"},
            {"cno", "c_no"}, {"address", "address"}, {"address1", "address1"}, {"phn1", "mobile"},
            {"phn2", "phone"}, {"office", "office_no"}, {"email", "email_id"}, {"blood_group", "blood"},
            {"clerk_name", "clerk_name"}, {"clerk_number", "clerk_number"}, {"vechicle", "vechicle_no"}};
    private final HttpServer server;
    private final JSONArray notifications;
    private final Map<String, JSONObject> members = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    public WebService(String dataFile) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), UTF_8));
        notifications = data.getJSONArray("notifications");
        JSONArray list = data.getJSONArray("members");
        for (int i = 0; i < list.length(); i++) {
            members.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Points the JVM's HTTP proxy at this server, so that the app's requests reach it. */
    public void serveApp() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    public JSONObject member(String id) {
        return members.get(id);
    }

    public byte[] file(String path) {
        return files.get(path);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] answer;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.equals("/ws/upload_task.php")) {
                answer = upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            } else if (path.startsWith("/ws/") && path.endsWith(".php")) {
                answer = call(path.substring(4, path.length() - 4), new JSONObject(new String(body, UTF_8)));
            } else {
                answer = files.get(path.substring(1));
            }
        } catch (JSONException e) {
            answer = null;
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        }
        exchange.close();
    }

    private byte[] call(String function, JSONObject params) throws JSONException {
        JSONObject member = members.get(params.optString("A"));
        switch (function) {
            case "noti":
                return notifications.length() > 0 ? answer(1, "", notifications) : answer(2, "No notifications", null);
            case "get1":
                if (member != null && !member.getBoolean("editable")) {
                    return answer(3, "This profile can not be edited", null);
                }
                // fall through: an editable member's record, as for profile
            case "profile":
                return member == null ? answer(2, "No such member", null)
                        : answer(1, "", new JSONArray().put(member));
            default:
                return null;
        }
    }

    private byte[] upload(String contentType, byte[] body) throws JSONException {
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher head = name.matcher(part.substring(0, Math.max(split, 0)));
            if (!head.find()) {
                continue;
            }
            String field = head.group(1);
            byte[] value = part.substring(split + 4, part.length() - 2).getBytes(ISO_8859_1);
            if (head.find()) {
                file = value;
            } else {
                fields.put(field, new String(value, UTF_8));
            }
        }
        if (!ProfEdit.getMD5EncryptedString().equals(fields.get("security_token"))) {
            return answer(92, "Invalid security token", null);
        }
        JSONObject member = members.get(fields.get("member_id"));
        if (member == null) {
            return answer(4, "No such member", null);
        }
        for (String[] field : FIELDS) {
            member.put(field[1], fields.get(field[0]));
        }
        String pic = "";
        if ("1".equals(fields.get("is_filled")) && file != null) {
            pic = "uploads/" + member.getString("id") + ".png";
            files.put(pic, file);
        } else if ("0".equals(fields.get("is_filled"))) {
            pic = fields.get("filled_image_path");
        }
        member.put("pic", pic);
        return answer(3, "Profile updated", null);
    }

    private static byte[] answer(int flag, String message, JSONArray data) throws JSONException {
        return new JSONObject().put("err_flag", flag).put("disp_msg", message)
                .put("data", data == null ? new JSONArray() : data).toString().getBytes(UTF_8);
    }
}
