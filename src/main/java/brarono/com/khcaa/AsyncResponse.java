/*
 * Implemented by activities such as Profile, which set themselves as a fetch's delegate.
 */
package brarono.com.khcaa;

/**
 * Receives the answer text of a WebServiceFetch on the main thread.
 */
public interface AsyncResponse {
    void processFinish(String output);
}
