/*
 * Gives every test class a running local WebService and a helper that pumps the main looper while
 * the app's background fetches run.
 */
package brarono.com.khcaa;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import portal.WebService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh web-service stand-in with the data of stubs/webservice/data.json.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WebServiceTest {
    WebService web;

    @Before
    public void startWebService() throws Exception {
        // A fresh server per test means edits saved by one test never reach the next.
        web = new WebService("stubs/webservice/data.json");
        web.serveApp();
    }

    @After
    public void stopWebService() {
        web.stop();
    }

    /** Runs the main looper until the background work is done, as the phone's main thread would. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 500 rounds of 10 ms, about five seconds, and returns quietly on timeout, so
        // callers check the state themselves.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
