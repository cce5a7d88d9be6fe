package com.evverex.voting;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.android.volley.RequestQueue;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;

/**
 * Each screen that loads from the service, left while its request is out: the reply is cancelled
 * or dropped, and no handler fails on the screen that is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class LateReplyTest {

    private final AtomicInteger finished = new AtomicInteger();
    private final RequestQueue.RequestEventListener counter = (request, event) -> {
        if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) finished.incrementAndGet();
    };

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestApp.start();
        main = TestApp.login(TestApp.EMAIL, TestApp.PASSWORD);
        TestApp.queue().addRequestEventListener(counter);
    }

    @After
    public void tearDown() throws Exception {
        TestApp.queue().removeRequestEventListener(counter);
        TestApp.stop();
    }

    /** Runs the step that leaves a screen, lets the request out come back, and returns the handlers' failures. */
    private List<String> leave(Runnable step) {
        int before = finished.get();
        ShadowLog.clear();
        step.run();
        TestApp.waitFor(() -> finished.get() > before);
        TestApp.idle(100);
        List<String> failures = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains("runTask")) failures.add(item.msg);
        }
        return failures;
    }

    @Test
    public void aReplyForAScreenThatIsGoneIsDropped() {
        FragmentManager fragments = main.getSupportFragmentManager();
        for (String screen : new String[]{"Agenda", "Quiz", "Results", "Venue", "Profile"}) {
            View card = screen.equals("Profile") ? null : TestApp.picto(main, screen);
            assertEquals(screen, new ArrayList<>(), leave(() -> {
                if (card == null) ((BottomNavigationViewEx) main.findViewById(R.id.bnb_navigation)).setSelectedItemId(R.id.navigation_5);
                else card.performClick();
                // The screen's request goes out, and back closes it before the looper runs again.
                fragments.executePendingTransactions();
                main.onBackPressed();
                fragments.executePendingTransactions();
            }));
        }

        // Home loads when no page is cached; Main is closed while it loads.
        AppState.getInstance().homeEntry = null;
        assertEquals("Home", new ArrayList<>(), leave(() -> Robolectric.buildActivity(MainActivity.class).create().start().stop().destroy()));
    }

    @Test
    public void aListRequestCancelledByAPauseIsSentAgainOnResume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity other = controller.get();
        ((BottomNavigationViewEx) other.findViewById(R.id.bnb_navigation)).setSelectedItemId(R.id.navigation_2);
        other.getSupportFragmentManager().executePendingTransactions();
        controller.pause().resume();
        CustomFragment agenda = (CustomFragment) other.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        TestApp.waitFor(() -> agenda._rv_content.getAdapter().getItemCount() == 4);
    }
}
