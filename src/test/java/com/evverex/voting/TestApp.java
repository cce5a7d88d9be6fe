package com.evverex.voting;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.evverex.voting.Core.VolleyManager;
import com.evverex.voting.Login.LoginActivity;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: a fresh app state with the API stand-in started in-process (the serverUrl setting
 * points at it), the program's screens launched as it joins them, and replies awaited with the
 * main looper idled.
 */
public final class TestApp {

    public static final String EMAIL = "alice@example.com";
    public static final String PASSWORD = "secret1";

    public static ApiServer api;

    private TestApp() { }

    public static void start() {
        AppState.getInstance().useSettings(new UserSettings());
        AppState.getInstance().reset();
        api = ApiServer.start(0);
        AppState.getInstance().settings.serverUrl = api.baseUrl();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.evverex.voting.com.squareup.picasso");
    }

    public static void stop() {
        api.stop();
    }

    /** The app's Volley queue, to follow its requests. */
    public static RequestQueue queue() throws ReflectiveOperationException {
        Field field = VolleyManager.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        return (RequestQueue) field.get(VolleyManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Idles the main looper, where Volley and Picasso deliver, until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Builds the activity that from started last, as Android would.
     */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void waitForNext(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
    }

    /**
     * The launcher's start: SplashScreen, then Login.
     */
    public static LoginActivity launch() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        idle(2000);
        return next(splash, LoginActivity.class);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /**
     * Logs in through the real Login screen and returns the MainActivity it opens.
     */
    public static MainActivity login(String email, String password) {
        LoginActivity login = launch();
        type(login, R.id.input_email, email);
        type(login, R.id.input_password, password);
        click(login, R.id.button_login);
        waitForNext(login);
        MainActivity main = next(login, MainActivity.class);
        idle(100);
        return main;
    }

    /**
     * The row at that position of a list, scrolled into view and laid out.
     */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle(50);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /**
     * The card of the pictogram of that title in the home grid, once the grid is loaded.
     */
    public static View picto(MainActivity main, String title) {
        RecyclerView grid = main.findViewById(R.id.rv_content);
        waitFor(() -> grid.getAdapter().getItemCount() > 0);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View row = row(grid, i);
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                return row.findViewById(R.id.cv_content);
            }
        }
        throw new AssertionError("no pictogram " + title);
    }

    /**
     * Taps the pictogram of that title in the home grid.
     */
    public static void openPicto(MainActivity main, String title) {
        picto(main, title).performClick();
        idle(100);
    }

    /**
     * Pulls a refresh layout down from its top, as a finger does.
     */
    public static void pull(View layout) {
        float x = layout.getWidth() / 2f;
        long time = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 60; y <= 1000; y += 50) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, 1000, 0));
    }
}
