/*
 * Drives the exam module end to end on Robolectric against PlatformServer, from the exam list
 * through the info screen, the paper download, the exam pages, the answer card and the result, and
 * checks texts, toasts, server state and files on disk. The fields carry state between helpers
 * within one test: openInfo signs in once and keeps main, startTest stores the exam controller in
 * test, and card(), backToExam() and resumeToCard() drive that controller's lifecycle, so
 * startTest must run before them. call() reaches the exam page's JavaScript bridge by reflection
 * and reads the answer back from the last URL loaded into the WebView.
 */
package com.fenlerix.myctu.exam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlevio.myctu.mobilebase.account.MBSharedPrefrenceWithAccount;
import com.fenlerix.myctu.exam.entity.User;
import com.fenlerix.myctu.exam.service.CountDownService;
import com.fenlerix.myctu.exam.ui.ExamInfoActivity;
import com.fenlerix.myctu.exam.ui.ExamTestActivity;
import com.fenlerix.myctu.exam.ui.MainActivity;
import com.fenlerix.myctu.exam.ui.ShowCardActivity;
import com.fenlerix.myctu.exam.ui.ShowResultActivity;
import com.fenlerix.myctu.exam.ui.ToolUtil;
import com.fenlerix.myctu.exam.ui.fragment.ExamFragment;
import com.fenlerix.myctu.exam.utils.FileOperateUtils;
import com.fenlerix.myctu.exam.utils.FilePathUtils;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.server.PlatformServer;

/** Exam info and paper, taking the exam, answer card, result, crash log. */
@RunWith(RobolectricTestRunner.class)
public class ExamFlowTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set afresh by Host.boot() before each test; tests change exam states on it to steer the app.
     */
    private PlatformServer server;
    /**
     * Null at the start of each test, since JUnit makes a new instance per test; openInfo fills it
     * on first use.
     */
    private MainActivity main;
    /**
     * Controller of the exam screen made by startTest; the card and submit helpers rely on it.
     */
    private ActivityController<ExamTestActivity> test;
    /**
     * The network that offline(true) removed, kept so offline(false) can put the same one back.
     */
    private NetworkInfo network;

    @Before
    public void freshDevice() {
        // as after a fresh install: no paper, crash log or countdown left by an earlier test in this JVM
        FileOperateUtils.deleteFile(new File(FilePathUtils.ROOT));
        // The countdown map is static, so without clearing it a timer from an earlier test in the
        // same JVM would remain in it.
        CountDownService.map.clear();
        server = Host.boot();
    }

    @Test
    public void wholeExamFromListToResult() throws Exception {
        ExamInfoActivity info = openInfo("e101");
        assertEquals("安全生产知识专项考试 60分钟 100.0分 10题", texts(info, R.id.info_nameTv, R.id.info_durationTv,
                R.id.info_total_scoreTv, R.id.info_countTv));
        assertTrue(texts(info, R.id.info_contentTv1).startsWith("考试须知："));
        View button = info.findViewById(R.id.info_progressId);
        // The start button gets its click listener only later, so clicks before that would do
        // nothing.
        Host.waitUntil(button::hasOnClickListeners);
        button.performClick();
        // Starting without ticking the notice box is refused with this toast, and nothing
        // downloads.
        assertEquals("请阅读并同意考试须知", toast());
        download(info);
        ProgressBar progress = info.findViewById(R.id.info_progressBarId);
        assertTrue(progress.getMax() > 0 && progress.getProgress() == progress.getMax());
        // The download leaves twelve entries in the paper's cache folder for user 10001 and paper
        // p1001.
        assertEquals(12, new File(FilePathUtils.ROOT_CACHE + "10001/p1001").list().length);
        button.performClick();
        ExamTestActivity exam = startTest(waitNext());
        // Opening the exam marks it as state "1" on the server.
        assertEquals("1", server.examState("10001", "e101"));
        assertEquals("1/10", page(exam));

        exam.findViewById(R.id.test_preId).performClick();
        assertEquals("已经是第一题了", toast());
        // Entry i answers question i+1; rad is a single choice, che a multiple choice, and the
        // text objects carry base64 text; the three nulls leave questions 3, 8 and 10 unanswered,
        // which the popup and the card later count as 3.
        String[] answers = {rad("B"), rad("C"), null, che("A", "C"), che("A", "B"), che("C", "B"),
                "{\"text1\":\"" + b64("隔离") + "\",\"text2\":\"" + b64("窒息") + "\"}", null,
                "{\"txt\":\"" + b64("先断电，再施救") + "\"}", null};
        for (int i = 0; i < answers.length; i++) {
            if (answers[i] != null) {
                call(exam, i + 1, "saveData", answers[i]);
                // getData hands back exactly the saved answer, as a JSON string literal, hence the
                // quoting.
                assertEquals(JSONObject.quote(answers[i]), call(exam, i + 1, "getData"));
            }
            exam.findViewById(R.id.test_nextId).performClick();
            Host.run(100);
        }
        // After ten "next" taps the pager stays on the last page and shows the unanswered-count
        // popup.
        assertEquals("10", texts(exam, R.id.currentPageId));
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        assertTrue(texts(popup, R.id.popup_window_hint).startsWith("当前已是最后一题，您还有3题未答"));
        exam.findViewById(R.id.test_nextId).performClick();
        assertEquals("已经是最后一题了", toast());
        popup.findViewById(R.id.cancel_pop).performClick();

        ActivityController<ShowCardActivity> card = card();
        assertEquals("(3)", texts(card.get(), R.id.card_noResult_countTv));
        GridView grid = card.get().findViewById(R.id.gridview);
        assertEquals(10, grid.getAdapter().getCount());
        // Answered and unanswered cells use different background selectors: cell 0 was answered,
        // cell 2 was skipped.
        assertEquals(R.drawable.exam_test_card_item2_selector, cell(grid, 0)); // answered
        assertEquals(R.drawable.exam_test_card_item_selector, cell(grid, 2));
        // Position 4 is question 5, which the next page check confirms as "5/10".
        grid.performItemClick(null, 4, 4);
        backToExam(card);
        assertEquals("5/10", page(exam));
        card = card();
        // Showing only unanswered questions switches the counter to "1/余3": page 1 of the 3 left.
        card.get().findViewById(R.id.card_noResultTv).performClick();
        backToExam(card);
        assertEquals("1/余3", page(exam));

        TextView time = exam.findViewById(R.id.test_title_timeTvId);
        // With the 60-minute exam, 44 minutes in the clock is still white, at 45 it takes the
        // warning colour, and at 60 it shows 00:00 and the exam screen closes itself.
        Host.run(44 * 60 * 1000);
        assertEquals(app.getResources().getColor(R.color.white), time.getCurrentTextColor());
        Host.run(60 * 1000);
        assertEquals(app.getResources().getColor(R.color.test_time_warn), time.getCurrentTextColor());
        Host.run(15 * 60 * 1000);
        assertEquals("00:00", time.getText().toString());
        assertTrue(exam.isFinishing());
        // The closed exam opens the card; tapping a cell there is then refused because time is up.
        card = Robolectric.buildActivity(ShowCardActivity.class, waitNext()).setup();
        ((GridView) card.get().findViewById(R.id.gridview)).performItemClick(null, 2, 2);
        assertEquals("考试时间结束，请交卷", toast());
        submit(card.get());
        ShowResultActivity result = Host.next();
        // The server scores this submission as 20.
        assertEquals("20", texts(result, R.id.result_scoreTvId));
        Host.waitUntil(() -> texts(result, R.id.result_tv1).equals("姓    名：张三"));
        assertEquals("手机号：13800000001 单    位：示例公司网络部", texts(result, R.id.result_tv2, R.id.result_tv3));
        JsonObject sent = server.enrolment("10001", "e101");
        assertEquals("6", sent.get("status").getAsString());
        // One answer per question joined by '|' with a trailing '|'; skipped questions give empty
        // slots, and the two fill-in blanks come back as "隔离,,窒息,,".
        assertEquals("B|C||AC|AB|CB|隔离,,窒息,,||先断电，再施救||", answersOf(sent));
        // A successful submission deletes the downloaded paper.
        assertFalse(new File(FilePathUtils.ROOT_CACHE + "10001/p1001").exists());
        Host.waitUntil(() -> "考试结束".equals(MainScreenTest.state(MainScreenTest.list(main), "e101")));

        result.findViewById(R.id.result_backId).performClick();
        MainActivity scores = Host.next();
        // Going back from the result opens the main screen on tab index 1.
        assertEquals(1, ((FragmentTabHost) scores.findViewById(android.R.id.tabhost)).getCurrentTab());
    }

    @Test
    public void resumedExamCardRefusalsThenHiddenResult() throws Exception {
        // e111 resumed with no answers given in this test shows 4 unanswered on the card.
        ShowCardActivity card = resumeToCard("e111");
        assertEquals("(4)", texts(card, R.id.card_noResult_countTv));
        offline(true);
        // While offline, confirming in the popup is refused with the no-network toast and the
        // popup stays open.
        card.findViewById(R.id.card_submitId).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.cancel_pop).performClick();
        assertEquals("没有网络，请检查网络设置...", toast());
        assertTrue(popup.isShown());
        offline(false);

        String key = MBSharedPrefrenceWithAccount.getSessionkey(app);
        // After the reset, the session key the app holds is no longer accepted, so the submit
        // fails with "网络异常", writes one crash log and makes the app obtain a new key.
        server.reset(); // the session key runs out
        server.setExamState("10001", "e111", "1", Host.DEVICE_ID);
        submit(card);
        Host.waitUntil(() -> "网络异常".equals(toast()));
        String[] logs = new File(FilePathUtils.ROOT_CRASH).list();
        assertEquals(1, logs.length);
        Host.waitUntil(() -> !key.equals(MBSharedPrefrenceWithAccount.getSessionkey(app)));

        // In state "7" the server refuses the submission; its message is shown as "code错误:message"
        // and the card stays open.
        server.setExamState("10001", "e111", "7", Host.DEVICE_ID);
        submit(card);
        Host.waitUntil(() -> "10001错误:该考试当前不能交卷".equals(toast()));
        assertFalse(card.isFinishing());

        server.setExamState("10001", "e111", "1", Host.DEVICE_ID);
        // The name on the result screen then comes from the locally saved user rather than the
        // server.
        ToolUtil.saveUserInfoEntity(app, new User("张三（本机）", "10001", "")); // as the "me" tab saves it
        submit(card);
        ShowResultActivity result = Host.next();
        // This submission's result hides the score and shows the no-score view instead.
        assertEquals(View.VISIBLE, result.findViewById(R.id.tv_no_score).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.result_scoreTvId).getVisibility());
        assertEquals("姓    名：张三（本机）", texts(result, R.id.result_tv1));
        assertEquals("6", server.examState("10001", "e111"));
    }

    @Test
    public void repeatSubmissionFromCardGoesBackToMain() throws Exception {
        ShowCardActivity card = resumeToCard("e101");
        // State "6" means already submitted: the app returns to the main screen with a toast and
        // closes both the card and the exam.
        server.setExamState("10001", "e101", "6", Host.DEVICE_ID);
        submit(card);
        Intent back = waitNext();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("您已提交过该考试的答卷，请勿重复提交", toast());
        assertTrue(card.isFinishing() && test.get().isFinishing());
    }

    @Test
    public void examInfoRefusalsAndCode10003() throws Exception {
        // State "1" with an empty device id means the exam is in progress on a PC, so the info
        // screen refuses to start it here.
        server.setExamState("10001", "e108", "1", ""); // taken on a PC
        ExamInfoActivity info = openInfo("e108");
        Host.waitUntil(() -> "已通过PC参与了考试".equals(texts(info, R.id.info_downloadTv)));
        info.findViewById(R.id.info_progressId).performClick();
        assertEquals("已使用电脑参加考试，请在电脑上继续答题", toast());
        info.findViewById(R.id.info_backId).performClick();

        ExamInfoActivity again = openInfo("e101");
        View button = again.findViewById(R.id.info_progressId);
        Host.waitUntil(button::hasOnClickListeners);
        again.findViewById(R.id.info_hasReadImg).performClick();
        offline(true);
        button.performClick();
        assertEquals("没有网络，请检查网络设置...", toast());
        offline(false);

        // A directory sitting at the zip's path makes writing the zip fail, which switches the
        // label to "重新下载试卷"; once the directory is gone after that failure, the next click
        // downloads normally.
        new File(FilePathUtils.ROOT_CACHE + "10001/p1001.zip").mkdirs(); // the zip can't be written
        button.performClick();
        Host.waitUntil(() -> "重新下载试卷".equals(texts(again, R.id.info_downloadTv)));
        assertEquals("下载出错,请重新下载", toast());
        button.performClick();
        Host.waitUntil(() -> "我要考试".equals(texts(again, R.id.info_downloadTv)));

        // A finished exam closes the info screen with result code 10003; handing that result to
        // main makes the list show the exam as finished.
        server.setExamState("10001", "e101", "6", null);
        button.performClick();
        Host.waitUntil(again::isFinishing);
        assertEquals("您已完成该考试", toast());
        assertEquals(10003, shadowOf(again).getResultCode());
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 10003, shadowOf(again).getResultIntent());
        Host.waitUntil(() -> "考试结束".equals(MainScreenTest.state(MainScreenTest.list(main), "e101")));
    }

    @Test
    public void paperJsonThatDoesNotParseOpensNoQuestions() throws Exception {
        ExamInfoActivity info = openInfo("e101");
        download(info);
        // The paper JSON is cut short so it no longer parses; the exam then opens with no pages
        // ("1/0") but the card can still be reached.
        Files.write(new File(FilePathUtils.ROOT_CACHE + "10001/p1001/p1001.json").toPath(), "{\"questions\":[".getBytes());
        info.findViewById(R.id.info_progressId).performClick();
        ExamTestActivity exam = startTest(waitNext());
        assertEquals("1/0", page(exam));
        exam.findViewById(R.id.test_title_cardId).performClick();
        assertEquals(ShowCardActivity.class.getName(), waitNext().getComponent().getClassName());
    }

    @Test
    public void clearedAnswerIsSavedWhenThePageIsLeft() throws Exception {
        ExamInfoActivity info = openInfo("e101");
        download(info);
        info.findViewById(R.id.info_progressId).performClick();
        ExamTestActivity exam = startTest(waitNext());
        // Finishing each page's load by hand lets the pages set up their bridge as they would in a
        // real WebView.
        for (Fragment f : exam.getSupportFragmentManager().getFragments()) {
            WebView web = f.getView().findViewById(R.id.exam_webViewId);
            shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        }
        test.pause(); // the page hands its answer over (setValue)
        Host.run(10);
        call(exam, 1, "saveData", rad("B"));
        test.resume();
        exam.findViewById(R.id.test_nextId).performClick(); // leaving page 1, which the user has cleared
        Host.run(10);
        call(exam, 1, "saveData", "");
        // The empty answer given on leaving page 1 replaces the earlier "B" instead of being
        // dropped.
        assertEquals("\"\"", call(exam, 1, "getData"));
    }

    @Test
    public void finishedCountdownIsNoLongerCounting() {
        CountDownService service = Robolectric.buildService(CountDownService.class).create().get();
        // A 2000 ms countdown ticking every 1000 ms under the key "10001_e101"; after 3000 ms it
        // is over and no longer counted as running.
        service.startCountDownTimer(2000, 1000, "10001_e101");
        assertTrue(service.isCountDowning("10001_e101"));
        Host.run(3000);
        assertFalse(service.isCountDowning("10001_e101"));
    }

    @Test
    public void uncaughtExceptionWritesCrashLog() throws Exception {
        // An exception escaping a plain thread reaches the uncaught-exception handler in place,
        // which writes one crash log starting with the exception's toString.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("exam crashed");
        });
        thread.start();
        thread.join();
        File[] logs = new File(FilePathUtils.ROOT_CRASH).listFiles();
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath())).startsWith("java.lang.IllegalStateException: exam crashed"));
    }

    /** The device loses (true) or regains its network. */
    private void offline(boolean off) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved only when going offline; offline(false) with nothing saved
        // leaves the device with no network.
        if (off) network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(off ? null : network);
    }

    /** From the list of a signed-in zhangsan to the exam's info screen. */
    private ExamInfoActivity openInfo(String examId) {
        // Sign-in happens once per test; later calls reuse the same main screen.
        if (main == null) main = MainScreenTest.signIn("zhangsan", "123456");
        MainScreenTest.tap(MainScreenTest.list(main), examId);
        return Host.next();
    }

    /** Agrees to the notice and downloads the paper. */
    private void download(ExamInfoActivity info) {
        View button = info.findViewById(R.id.info_progressId);
        // As in the main test, the listener arrives late, so the box tick and the click must wait
        // for it.
        Host.waitUntil(button::hasOnClickListeners);
        info.findViewById(R.id.info_hasReadImg).performClick();
        button.performClick();
        // "我要考试" is the label the button shows once the paper is downloaded and ready.
        Host.waitUntil(() -> "我要考试".equals(texts(info, R.id.info_downloadTv)));
    }

    /** An exam in state 1 on this device, resumed from the list: the card opens over the exam. */
    private ShowCardActivity resumeToCard(String examId) {
        // State "1" with this device's id makes the app treat the exam as already started here, so
        // opening it resumes it.
        server.setExamState("10001", examId, "1", Host.DEVICE_ID);
        ExamInfoActivity info = openInfo(examId);
        download(info);
        info.findViewById(R.id.info_progressId).performClick();
        startTest(waitNext());
        // Pausing and stopping the exam screen mimics it being covered by the card it has just
        // started.
        test.pause().stop();
        return Robolectric.buildActivity(ShowCardActivity.class, waitNext()).setup().get();
    }

    /** Starts the exam screen, the host binding CountDownService as Android would. */
    private ExamTestActivity startTest(Intent intent) {
        ComponentName service = new ComponentName(app, CountDownService.class);
        // Robolectric does not create bound services by itself; registering this binder makes the
        // exam screen's bindService connect to a real CountDownService.
        shadowOf(app).setComponentNameAndServiceForBindService(service,
                Robolectric.buildService(CountDownService.class).create().get().onBind(new Intent().setComponent(service)));
        test = Robolectric.buildActivity(ExamTestActivity.class, intent).setup();
        return test.get();
    }

    private ActivityController<ShowCardActivity> card() {
        test.get().findViewById(R.id.test_title_cardId).performClick();
        // Pausing and stopping the exam screen here mimics the card covering it, in the order
        // Android would.
        test.pause().stop();
        return Robolectric.buildActivity(ShowCardActivity.class, waitNext()).setup();
    }

    private void backToExam(ActivityController<ShowCardActivity> card) {
        assertTrue(card.get().isFinishing());
        // Android's order when a covering activity finishes: it pauses, the screen below restarts
        // and resumes, then it stops and is destroyed.
        card.pause();
        test.restart().resume();
        card.stop().destroy();
        Host.run(100);
    }

    /** The card's submit button, then the popup's "提交考试". */
    private void submit(ShowCardActivity card) {
        card.findViewById(R.id.card_submitId).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.cancel_pop).performClick();
    }

    /** Calls the page's bridge "exam" as its exam.js does; getData's answer comes back as onload(answer). */
    private static String call(ExamTestActivity exam, int sequence, String method, Object... args) throws Exception {
        for (Fragment f : exam.getSupportFragmentManager().getFragments()) {
            // The fragment is picked by its "sequence" argument, a string such as "1" for the
            // first page.
            if (f instanceof ExamFragment && String.valueOf(sequence).equals(f.getArguments().getString("sequence"))) {
                WebView web = f.getView().findViewById(R.id.exam_webViewId);
                Object bridge = shadowOf(web).getJavascriptInterface("exam");
                // getData takes no argument and saveData takes one String, so the parameter list
                // follows the number of args.
                Method m = bridge.getClass().getMethod(method, args.length == 0 ? new Class<?>[0] : new Class<?>[] {String.class});
                m.setAccessible(true);
                m.invoke(bridge, args);
                Host.run(10);
                String url = shadowOf(web).getLastLoadedUrl();
                // "javascript:onload(" is 18 characters, so the substring keeps what was passed:
                // for javascript:onload("x") it returns "x" with its quotes; any other last URL
                // gives null.
                return url.startsWith("javascript:onload(") ? url.substring(18, url.length() - 1) : null;
            }
        }
        throw new AssertionError("no page " + sequence);
    }

    private static int cell(GridView grid, int position) {
        // A fresh cell view is built from the adapter rather than taken from the screen, so the
        // grid need not be laid out.
        View cell = grid.getAdapter().getView(position, null, grid).findViewById(R.id.card_number_itemTv);
        return shadowOf(cell.getBackground()).getCreatedFromResId();
    }

    private static String answersOf(JsonObject enrolment) {
        StringBuilder b = new StringBuilder();
        enrolment.getAsJsonArray("answers").forEach(a -> b.append(a.getAsJsonObject().get("answer").getAsString()).append('|'));
        return b.toString();
    }

    private static String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    private static String page(ExamTestActivity exam) {
        // texts() joins with spaces and the page counter spans three views, so "1 / 10" becomes
        // "1/10".
        return texts(exam, R.id.currentPageId, R.id.holder_pageId, R.id.totalPageId).replace(" ", "");
    }

    private static String texts(Object parent, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            // Parent must be an Activity or a View; anything else throws ClassCastException.
            View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
            b.append(b.length() == 0 ? "" : " ").append(((TextView) v).getText());
        }
        return b.toString();
    }

    private Intent waitNext() {
        Intent[] started = new Intent[1];
        // Polls until an activity start is recorded and returns it, consuming that start so the
        // next call sees the following one.
        Host.waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    private static String b64(String s) {
        // NO_WRAP keeps the encoding free of line breaks, so it fits inside a JSON string.
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    static String rad(String v) {
        return "{\"rad\":\"" + b64(v) + "\"}";
    }

    static String che(String... v) {
        StringBuilder b = new StringBuilder("{");
        // Values are numbered from che1: che("A", "C") gives {"che1":"QQ==","che2":"Qw=="}.
        for (int i = 0; i < v.length; i++) b.append(i == 0 ? "" : ",").append("\"che").append(i + 1).append("\":\"").append(b64(v[i])).append('"');
        return b.append('}').toString();
    }
}
