/*
 * Runs the app's networked features against a QuizServer on a free loopback port, started once for
 * the class. Tests point the quiz.server system property at that server, at a closed port or at a
 * socket that holds requests, and put it back afterwards. get lets a test act as another device by
 * calling the server's endpoints directly, and Screens.waitFor drives the main looper while the
 * app's requests run on other threads.
 */
package jp.co.vellalio.pretest_dental_trial;

import static jp.co.vellalio.pretest_dental_trial.Screens.follow;
import static jp.co.vellalio.pretest_dental_trial.Screens.start;
import static jp.co.vellalio.pretest_dental_trial.Screens.text;
import static jp.co.vellalio.pretest_dental_trial.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import quizserver.QuizServer;

/** The jobs that go through the quiz statistics server, against its stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {
    private static QuizServer server;
    private static String url;
    private static String before;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which port() reports for the base URL.
        server = QuizServer.start(0, Paths.get("stubs/server/notice.txt"));
        url = "http://127.0.0.1:" + server.port() + "/cgi-bin/app/";
        before = System.setProperty("quiz.server", url);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.setProperty("quiz.server", before);
    }

    /** What another device sees, or sends, at the server. */
    private static String get(String endpoint) throws Exception {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(url + endpoint).openStream(), StandardCharsets.UTF_8))) {
            return in.readLine();
        }
    }

    private ExplainModeActivity rowRateTest() {
        return follow(start(MainActivity.class, null), R.id.btn_rowrate, ExplainModeActivity.class);
    }

    @Test
    public void lowGeneralRateTestAsksTheServersQuestions() throws Exception {
        // Three devices rate 5 at 20, 9 at 40, 1 at 100 and 2 at 10, and a fourth adds 2 at 10, so
        // 2, 5 and 9 have the lowest rates while 1 stays at 100.
        for (String device : Arrays.asList("dev1", "dev2", "dev3")) {
            get("setsomequesinf_x.cgi?" + device + "&5:20&9:40&1:100&2:10");
        }
        get("setsomequesinf_x.cgi?dev4&2:10");
        ExplainModeActivity explain = rowRateTest();
        explain.findViewById(R.id.btn_starttest).performClick();
        waitFor(() -> shadowOf(explain).peekNextStartedActivity() != null);
        List<Integer> list = Screens.started(explain, QuestionActivity.class).getIntegerArrayListExtra("QUES_LIST");
        // The ten-entry list must hold the three low-rated questions; the other seven are not
        // checked.
        assertEquals(10, list.size());
        assertTrue(list.containsAll(Arrays.asList(2, 5, 9)));
    }

    @Test
    public void lowGeneralRateTestTellsWhenNetworkIsOffOrTheServerFails() throws Exception {
        Screens.app().getSettingManager().setEnableNetwork(false);
        ExplainModeActivity off = rowRateTest();
        off.findViewById(R.id.btn_starttest).performClick();
        assertEquals(off.getString(R.string.explain_rowrate_network_error_setting_msg), Screens.message(Screens.dialog()));

        Screens.app().getSettingManager().setEnableNetwork(true);
        // Notice numbers up to 2 count as seen, so no notice dialog can become the latest dialog
        // these checks read.
        Screens.app().getSettingManager().setNotifyNum(2);
        int closed;
        // A port is reserved and released at once, so nothing listens there and connections to it
        // fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("quiz.server", "http://127.0.0.1:" + closed + "/");
        try {
            ExplainModeActivity failing = rowRateTest();
            failing.findViewById(R.id.btn_starttest).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            // The progress dialog is the latest one after the click; a different latest dialog
            // means the failure has been reported.
            waitFor(() -> ShadowDialog.getLatestDialog() != progress);
            assertFalse(progress.isShowing());
            assertEquals(failing.getString(R.string.explain_rowrate_getques_error_msg), Screens.message(Screens.dialog()));
        } finally {
            System.setProperty("quiz.server", url);
        }
    }

    @Test
    public void generalRatesAreFetchedShownAndSent() throws Exception {
        get("setsomequesinf_x.cgi?dev1&3:40");
        get("setsomequesinf_x.cgi?dev2&3:60");
        QuestionActivity quiz = TakingTestTest.startQuestions();
        // The activity's own list of general rates, read by reflection and watched until its first
        // entry is no longer -10.
        ArrayList<Integer> rates = ReflectionHelpers.getField(quiz, "g_rate_list");
        waitFor(() -> rates.get(0) != -10);
        ResultActivity result = start(ResultActivity.class, TakingTestTest.answerAll(quiz));
        ListView list = result.findViewById(R.id.result_listView);
        // The first row's question has 40 and 60 at the server, which average to the 50% shown;
        // the second row has no rates there.
        assertEquals("全体(X) 正答率 50%", text(list.getAdapter().getView(0, null, list), R.id.result_gen_rate));
        assertEquals("全体(X) データなし", text(list.getAdapter().getView(1, null, list), R.id.result_gen_rate));

        // This device answered 3 right and 21 wrong; ResultActivity sends those rates.
        waitFor(() -> {
            try {
                // Polled because ResultActivity sends from another thread; "1,0" is one answer at
                // rate 0 for the missed question 21.
                return get("getquesinf_x.cgi?21").equals("1,0");
            } catch (Exception e) {
                return false;
            }
        });
        // The server answers a count and a sum: 40, 60 and this device's 100 give 3 and 200, and
        // 200/3 drops to the 66% the bookmark and search rows show below.
        assertEquals("3,200", get("getquesinf_x.cgi?3"));

        Screens.app().getBookmarkManeger().setBookMark(3);
        BookMarkActivity bookmarks = follow(start(MainActivity.class, null), R.id.btn_bookmark, BookMarkActivity.class);
        assertEquals("全体(X) 正答率 66%", rowRate(bookmarks, R.id.bookmark_listview, R.id.bookmark_gen_rate));

        SearchActivity search = follow(start(MainActivity.class, null), R.id.btn_search, SearchActivity.class);
        Screens.search(search, "エナメル質");
        assertEquals("全体(X) 正答率 66%", rowRate(search, R.id.search_listview, R.id.search_gen_rate));
    }

    @Test
    public void aLateRateOfAReplacedListChangesNoRow() throws Exception {
        // The first search fills the list, and the second replaces it while the first row's rate
        // is still pending.
        assertEquals("", lateRate(() -> {
            SearchActivity search = follow(start(MainActivity.class, null), R.id.btn_search, SearchActivity.class);
            Screens.search(search, "象牙質");
            return search;
        }, search -> Screens.search((SearchActivity) search, "歯"), "search_list", R.id.search_listview, R.id.search_gen_rate));

        Screens.app().getBookmarkManeger().setBookMark(3);
        Screens.app().getBookmarkManeger().setBookMark(5);
        assertEquals("", lateRate(() -> follow(start(MainActivity.class, null), R.id.btn_bookmark, BookMarkActivity.class),
                bookmarks -> Screens.click(bookmarks, R.id.bookmark_asc_btn), "bookmark_list", R.id.bookmark_listview, R.id.bookmark_gen_rate));
    }

    /**
     * Opens a list against a server that holds every request, replaces the list, then lets the
     * old first row's rate arrive as 90%, and returns the new first row's rate label.
     */
    private String lateRate(Callable<Activity> open, Consumer<Activity> replace, String list_field, int list_id, int rate_id) throws Exception {
        List<Socket> held = new ArrayList<>();
        try (ServerSocket slow = new ServerSocket(0)) {
            // accept gives up after 10 seconds rather than blocking the test when no request
            // comes.
            slow.setSoTimeout(10000);
            System.setProperty("quiz.server", "http://127.0.0.1:" + slow.getLocalPort() + "/");
            Activity screen = open.call();
            int first = ReflectionHelpers.<List<Integer>>getField(screen, list_field).get(0);
            BufferedReader request;
            String line;
            do {
                held.add(slow.accept());
                request = new BufferedReader(new InputStreamReader(held.get(held.size() - 1).getInputStream()));
                line = request.readLine();
            } while (!line.contains("?" + first + " "));
            // The remaining header lines are read up to the blank line that ends them, before any
            // answer is written.
            while (!request.readLine().isEmpty()) {
                // the request's headers
            }

            replace.accept(screen);
            ListView list = screen.findViewById(list_id);
            boolean[] redrawn = {false};
            list.getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    redrawn[0] = true;
                }
            });
            try (Socket answer = held.remove(held.size() - 1)) {
                // A bare HTTP/1.0 reply with one answer at 90, so a row showing 90% would mean the
                // old rate landed on the new list; closing the socket ends the reply.
                answer.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n1,90\n".getBytes(StandardCharsets.US_ASCII));
            }
            waitFor(() -> redrawn[0]);
            return text(list.getAdapter().getView(0, null, list), rate_id);
        } finally {
            for (Socket socket : held) {
                socket.close();
            }
            System.setProperty("quiz.server", url);
        }
    }

    /** The general rate on the first row, once the row's request has come back. */
    private static String rowRate(android.app.Activity screen, int list_id, int rate_id) throws InterruptedException {
        ListView list = screen.findViewById(list_id);
        // Polled until the label is filled, since the rate arrives after the row is first drawn.
        waitFor(() -> text(list.getAdapter().getView(0, null, list), rate_id).length() > 0);
        return text(list.getAdapter().getView(0, null, list), rate_id);
    }

    @Test
    public void mainScreenShowsANewNoticeOnce() throws Exception {
        start(MainActivity.class, null);
        // The notice request runs on another thread, so the test idles until a dialog appears; its
        // number, 2, is then the stored one.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("解剖学と歯周病学の問題を追加しました。設定画面から通信をオンにすると全体の正答率も見られます。", Screens.message(Screens.dialog()));
        assertEquals(2, Screens.app().getSettingManager().getNofityNum());
        start(MainActivity.class, null);
        // The second start gets time to fetch the same notice; only the first dialog may have been
        // shown.
        Thread.sleep(500);
        Screens.idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void serverAnswersAreParsed() {
        // Only entries with a numeric count and sum are kept: 300/4 gives 75, 0:0 gives -1, and
        // "x" and "1:2:3" are dropped.
        assertEquals(Arrays.asList(75, -1), NetWorkManager.getsomequesinf_to_rate("4:300,0:0,x,1:2:3"));
        // Question lists keep the first number of each numeric pair; "x:1" and the lone "7" are
        // dropped, and an empty answer gives an empty list.
        assertEquals(Arrays.asList(12, 30), NetWorkManager.getgenlistinf_to_queslist("12:5,x:1,30:2,7"));
        assertTrue(NetWorkManager.getgenlistinf_to_queslist("").isEmpty());
        assertEquals(75, NetWorkManager.getquesinf_to_rate("4,300"));
        assertEquals(-1, NetWorkManager.getquesinf_to_rate("0,0"));
        assertEquals(-100, NetWorkManager.getquesinf_to_rate("4"));
        assertEquals(-100, NetWorkManager.getquesinf_to_rate("a,b"));
    }
}
