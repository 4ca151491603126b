/*
 * Base for app-level tests. It resets static singletons before each test, starts SplashActivity
 * and hands over to MainActivity as a launcher would, and offers polling helpers that step
 * Robolectric's main looper while background threads work. waitFor is the one loop the other
 * helpers build on, and waitForReport reads the report server's output to check what the app sent.
 */
package com.talnenor.skullbackgrounds;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.squareup.picasso.Picasso;
import com.talnenor.skullbackgrounds.activities.MainActivity;
import com.talnenor.skullbackgrounds.activities.SplashActivity;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as a launcher does, against the stub server under the app's own host names.
 */
public abstract class AppTestSupport {

    /**
     * EventBus and Picasso are singletons that outlive a test's application.
     */
    @Before
    public void resetSingletons() {
        // Cleared so that the next EventBus.getDefault and Picasso.with calls build fresh
        // instances, instead of keeping subscribers or a context from an earlier test.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
    }

    /**
     * Runs the main looper and its clock, with background work going on, until the condition holds.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 15 s of wall-clock time, not looper time, because background downloads
        // run in real time.
        final long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // Each round moves the paused main looper clock by 10 ms and runs the tasks now due,
            // then sleeps 10 ms so worker threads can post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /**
     * The launcher activity, then the screen it starts once it has loaded.
     */
    protected static ActivityController<MainActivity> startApp() throws InterruptedException {
        // setup runs create, start and resume; the wait below then lasts until SplashActivity
        // starts its next screen.
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        final Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // Cleared so that a later check for started activities sees only new ones.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // MainActivity is built from Splash's own intent, so it receives whatever extras Splash
        // put there.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * Waits for the report server to have received this query as its latest report.
     */
    protected static void waitForReport(String query) throws InterruptedException {
        waitFor(() -> query.equals(lastReport()));
    }

    private static String lastReport() {
        try (Scanner scanner = new Scanner(new URL("http://report.example/").openStream(), "UTF-8")) {
            String last = "";
            while (scanner.hasNextLine()) {
                // The newest report is taken to be the last line of the response.
                last = scanner.nextLine();
            }
            return last;
        } catch (IOException e) {
            // A failed read fails the test at once instead of looping until the timeout.
            throw new AssertionError(e);
        }
    }
}
