/*
 * Checks four groups of exam rules under Robolectric. Objective scoring runs on a one-question
 * paper stored through MySQLiteHelper. Remaining time is computed by TestTimeUtlis. ExamList's
 * device and end-time tests run on exams built from JSON with Gson. The last test covers what a
 * tap on each exam row of the main screen does. That test signs in through the MainScreenTest and
 * Host helpers, then reads the started intents, toasts, alert dialogs and popup windows from
 * Robolectric's shadows. Host.boot resets the server's exam states, so each test that boots starts
 * from the seed data whatever an earlier test changed.
 */
package com.fenlerix.myctu.exam;

import static com.fenlerix.myctu.exam.ExamFlowTest.che;
import static com.fenlerix.myctu.exam.ExamFlowTest.rad;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.fenlerix.myctu.exam.entity.ExamList;
import com.fenlerix.myctu.exam.entity.Question;
import com.fenlerix.myctu.exam.ui.ExamInfoActivity;
import com.fenlerix.myctu.exam.ui.ExamTestActivity;
import com.fenlerix.myctu.exam.ui.MainActivity;
import com.fenlerix.myctu.exam.utils.FileOperateUtils;
import com.fenlerix.myctu.exam.utils.FilePathUtils;
import com.fenlerix.myctu.exam.utils.MySQLiteHelper;
import com.fenlerix.myctu.exam.utils.TestTimeUtlis;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import stubs.server.PlatformServer;

/** The rules the exam jobs rest on: objective score, remaining time, devices and end time, list taps. */
@RunWith(RobolectricTestRunner.class)
public class ExamRulesTest {

    @Test
    public void objectiveScoreByAnswerForm() {
        // Each call stores a fresh question worth 10 and saves one answer, so the score is either
        // the full 10 or 0. A radio answer scores only when its letter is the correct one.
        assertEquals(10, score("radio", "B", rad("B")), 0);
        assertEquals(0, score("radio", "B", rad("A")), 0);
        // Checkbox answers score only when the chosen letters match in the given order. "A","C"
        // gives 10, while "C","A", a letter short or a letter too many all give 0.
        assertEquals(10, score("checkbox", "AC", che("A", "C")), 0);
        assertEquals(0, score("checkbox", "AC", che("C", "A")), 0);
        assertEquals(0, score("checkbox", "AC", che("A")), 0);
        assertEquals(0, score("checkbox", "AC", che("A", "B", "C")), 0);
        // Text and textarea questions give 0 here whatever their answer holds, and an empty answer
        // string gives 0 for a radio question.
        assertEquals(0, score("text", "A", "{\"text1\":\"QQ==\"}"), 0);
        assertEquals(0, score("textarea", "A", "{\"txt\":\"QQ==\"}"), 0);
        assertEquals(0, score("radio", "B", ""), 0);
    }

    @Test
    public void remainingTime() {
        // One hour in milliseconds, 3,600,000.
        long hour = 3600_000L;
        // The start-time key is the current user's id, an underscore and the exam id. The
        // assertions after setExamTimeOver hold only if it updates this same key for exam "e1".
        String key = TcaApplication.getApplication().getCurrentId() + "_e1";
        // With no saved start time, the whole duration passed in is returned.
        assertEquals(hour, TestTimeUtlis.getRemainTime(key, hour));
        TestTimeUtlis.savaStartTime(key);
        // Right after the start time is saved, almost the full hour remains, within one second.
        assertEquals(hour, TestTimeUtlis.getRemainTime(key, hour), 1000);
        // An effecttime of 60 moves the stored start back by one hour. Asking with 1 hour then
        // leaves nothing, and asking with 1.5 hours leaves 5,400,000 - 3,600,000 = 1,800,000 ms,
        // half an hour.
        new TestTimeUtlis().setExamTimeOver(exam("{\"examid\":\"e1\",\"effecttime\":60}"));
        assertTrue(TestTimeUtlis.getRemainTime(key, hour) <= 0);
        assertEquals(hour / 2, TestTimeUtlis.getRemainTime(key, hour * 3 / 2), 1000);
    }

    @Test
    public void devicesAndEndTime() {
        // Host.boot gives the device the ANDROID_ID Host.DEVICE_ID, which the deviceid fields
        // below are compared against.
        Host.boot();
        // An end time one minute from now, written as a millisecond timestamp string.
        String future = "\"endtime\":\"" + (System.currentTimeMillis() + 60_000) + "\"";
        ExamList pc = exam("{\"deviceid\":\"\"," + future + "}"), noDevice = exam("{}");
        ExamList mine = exam("{\"deviceid\":\"" + Host.DEVICE_ID + "\"}"), other = exam("{\"deviceid\":\"other-device-01\"}");
        Context c = RuntimeEnvironment.getApplication();
        // An empty or absent deviceid makes a PC exam. Any non-empty id, this device's or
        // another's, does not.
        assertTrue(pc.isPc(c) && noDevice.isPc(c) && !mine.isPc(c) && !other.isPc(c));
        // Only a non-empty deviceid that differs from this device's id counts as another mobile.
        assertTrue(!pc.isOtherMobile(c) && !mine.isOtherMobile(c) && other.isOtherMobile(c));
        // isOtherPcOrMobile holds for PC exams and other-device exams, and fails only for this
        // device's own exam.
        assertTrue(pc.isOtherPcOrMobile(c) && !mine.isOtherPcOrMobile(c) && other.isOtherPcOrMobile(c));
        assertTrue(pc.isNoOverEndTime());
        // An end time one millisecond in the past is over.
        assertFalse(exam("{\"endtime\":\"" + (System.currentTimeMillis() - 1) + "\"}").isNoOverEndTime());
        // An end time that is not a number, or no end time at all, also gives false, the same
        // answer as an end time that has passed.
        assertFalse(exam("{\"endtime\":\"abc\"}").isNoOverEndTime() || noDevice.isNoOverEndTime());
    }

    @Test
    public void listTapPerState() {
        FileOperateUtils.deleteFile(new File(FilePathUtils.ROOT)); // no paper left by an earlier test in this JVM
        PlatformServer server = Host.boot();
        // Exam e108 is put in state 1 on this device before sign-in, so the list loads it with
        // that state.
        server.setExamState("10001", "e108", "1", Host.DEVICE_ID);
        MainActivity main = MainScreenTest.signIn("zhangsan", "123456");
        ListView list = MainScreenTest.list(main);
        ShadowActivity shadow = shadowOf(main);

        // Rows whose tap only shows a toast: each must show its own message and start no activity.
        String[][] toasts = {{"e102", "已使用电脑参加考试，请在电脑上继续答题"}, {"e104", "考试还未开始,请耐心等待......"},
                {"e105", "考试已完成"}, {"e106", "考试已结束"}};
        for (String[] t : toasts) {
            MainScreenTest.tap(list, t[0]);
            assertEquals(t[0], t[1], ShadowToast.getTextOfLatestToast());
            assertNull(t[0], shadow.getNextStartedActivity());
        }

        // Tapping e101 starts ExamInfoActivity for a result with request code 11, with the source
        // extra "ExamInfoActivity".
        MainScreenTest.tap(list, "e101");
        assertEquals(11, shadow.getNextStartedActivityForResult().requestCode);
        assertStarted(shadow.getNextStartedActivity(), ExamInfoActivity.class, "ExamInfoActivity");
        MainScreenTest.tap(list, "e109");
        assertStarted(shadow.getNextStartedActivity(), ExamInfoActivity.class, "ExamInfoActivity");
        // e108, in state 1 on this device, opens the same screen but with the source
        // "ExamListFragment".
        MainScreenTest.tap(list, "e108");
        assertStarted(shadow.getNextStartedActivity(), ExamInfoActivity.class, "ExamListFragment");

        // e110 opens the other-mobile alert, which is then dismissed with its negative button.
        dialog(list, "e110", "您已使用其他移动设备参加考试", "提交答卷").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // e103 opens the PC alert. Its positive button leads, after a short delay run by Host.run,
        // to the popup window checked below.
        dialog(list, "e103", "您已使用PC设备参加考试", "提交重新答题").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(10);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // The exams are taken from the adapter itself, so their time is marked over under the same
        // ids the row taps use.
        for (String id : new String[] {"e101", "e108"}) {
            new TestTimeUtlis().setExamTimeOver((ExamList) list.getAdapter().getItem(MainScreenTest.position(list, id)));
        }
        // With its time over, e101 only shows a toast and starts nothing.
        MainScreenTest.tap(list, "e101");
        assertEquals("考试时间已经结束", ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());
        // Waits until the list holds all 11 rows again before the next tap, so position() finds
        // e108 in the current adapter.
        Host.waitUntil(() -> MainScreenTest.rows(list) == 11);
        MainScreenTest.tap(list, "e108");
        // Even with its time over, e108 goes straight to ExamTestActivity, with the source
        // "ExamInfoActivity".
        assertStarted(shadow.getNextStartedActivity(), ExamTestActivity.class, "ExamInfoActivity");
    }

    /**
     * Taps the row, checks that the latest alert's message starts with the expected text and that
     * its positive button has the expected label, and returns the dialog so the caller can press a
     * button.
     */
    private static AlertDialog dialog(ListView list, String examId, String message, String positive) {
        MainScreenTest.tap(list, examId);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith(message));
        assertEquals(positive, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        return dialog;
    }

    private static void assertStarted(Intent intent, Class<?> screen, String source) {
        // Only the target class and the "source" extra are compared; other extras are not checked.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(source, intent.getStringExtra("source"));
    }

    private static ExamList exam(String json) {
        // Fields missing from the JSON keep their defaults, which is how "{}" gives an exam with
        // no deviceid and no end time.
        return new Gson().fromJson(json, ExamList.class);
    }

    /** The objective score of a one-question paper answered with the given answer. */
    private static double score(String type, String correct, String answer) {
        // Each call opens the database "rules.db" and stores question "t1", of type and correct
        // answer as given and score 10, for user "u1" in exam "e1". The answer is then saved under
        // the same test id "t1".
        MySQLiteHelper helper = new MySQLiteHelper(RuntimeEnvironment.getApplication(), "rules.db");
        SQLiteDatabase db = helper.getWritableDatabase();
        Question q = new Question();
        q.setTestid("t1");
        q.setType(type);
        q.setCorrect(correct);
        q.setScore("10");
        q.setSequence("1");
        helper.insertData(db, Collections.singletonList(q), "u1", "e1");
        helper.saveAnswer(db, "t1", answer);
        // Callers compare the result with a delta of 0, so it must be exactly 10 or 0.
        return helper.getObjectiveScore(db);
    }
}
