/*
 * A plain value pair: both fields are set once in the constructor and are only read back through
 * the getters.
 */
package brarono.com.khcaa;

/**
 * One notification of the list: its title and its HTML body.
 */
public class noti {
    private String title, body;

    public noti(String title, String body) {
        this.title = title;
        this.body = body;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
