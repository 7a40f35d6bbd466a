/*
 * Tests MainActivity's exam list after sign-in: tab switches, refresh by event and by pull-down,
 * row state texts and colours, pressing back twice to exit, and submitting an unsubmitted exam
 * from the popup. Each test boots the server, changes a user's exam states, and signs in through
 * signIn, which waits for rows or the empty text. The package-visible helpers below are shared
 * with ExamRulesTest. position returns adapter positions counted past the header views; row and
 * tap pass these to the adapter as they are, and rows leaves header and footer views out of its
 * count.
 */
package com.fenlerix.myctu.exam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlerix.myctu.exam.entity.ExamList;
import com.fenlerix.myctu.exam.entity.RefreshExamListEvent;
import com.fenlerix.myctu.exam.ui.MainActivity;
import com.fenlerix.myctu.exam.ui.fragment.ExamScoreFragment;
import com.fenlerix.myctu.exam.ui.fragment.ExamUserFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import stubs.server.PlatformServer;

/** Main screen, exam list, submitting an unsubmitted exam from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void tabsRefreshEventAndBackTwiceExits() {
        PlatformServer server = Host.boot();
        MainActivity main = signIn("zhangsan", "123456");
        ListView list = list(main);
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        // The looper is run after each switch so the tab's fragment is added under the tag checked
        // next.
        tabs.setCurrentTab(1);
        Host.run(100);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("查成绩") instanceof ExamScoreFragment);
        tabs.setCurrentTab(2);
        Host.run(100);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("我") instanceof ExamUserFragment);

        // e104 moves to state 6 on the server. The list learns of it only through the refresh
        // event.
        server.setExamState("10001", "e104", "6", null);
        EventBus.getDefault().post(new RefreshExamListEvent());
        Host.waitUntil(() -> "考试结束".equals(state(list, "e104")));
        // After the event the first tab is current again, though tab 2 was chosen before.
        assertEquals(0, tabs.getCurrentTab());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and only shows a toast; the activity stays open.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再次点击退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        System.setSecurityManager(new SecurityManager() { // the second press ends the process: stop it there
            // Allows every other permission check, so only exiting is blocked.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Turning the exit into an exception keeps the test JVM alive and carries the
                // status to the assertion.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("the app did not exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // The second press both finishes the activity and calls System.exit(0).
        assertTrue(main.isFinishing());
    }

    @Test
    public void listStatesAndColours() {
        // e101 is put in state 2 on another device before sign-in.
        Host.boot().setExamState("10001", "e101", "2", "other-device-01");
        ListView list = list(signIn("zhangsan", "123456"));
        // Each row gives the exam id, the state text, the state text colour and the colour bar's
        // colour.
        Object[][] rows = {{"e101", "考试中", R.color.statu_red, R.color.statu_red},
                {"e102", "考试中", R.color.statu_orange, R.color.statu_orange},
                {"e103", "未交卷", R.color.statu_red, R.color.statu_red},
                {"e104", "即将开始", R.color.exam_gray, R.color.statu_green}, {"e107", "— —", R.color.exam_gray, R.color.statu_green}};
        Context app = RuntimeEnvironment.getApplication();
        for (Object[] r : rows) {
            View row = row(list, (String) r[0]);
            TextView state = row.findViewById(R.id.exam_item_state);
            assertEquals(r[1], state.getText().toString());
            assertEquals(app.getResources().getColor((Integer) r[2]), state.getCurrentTextColor());
            assertEquals(app.getResources().getColor((Integer) r[3]),
                    ((ColorDrawable) row.findViewById(R.id.exam_item_color).getBackground()).getColor());
        }
        EventBus.getDefault().post(new RefreshExamListEvent());
        // Right after the event the ListView's count already equals the adapter's, so the emptied
        // list was announced before the reload.
        assertEquals(list.getAdapter().getCount(), list.getCount()); // the emptied list was notified
        // Waits until the reload has filled the list again.
        Host.waitUntil(() -> rows(list) > 0);
    }

    @Test
    public void emptyListThenPullDownRefresh() {
        PlatformServer server = Host.boot();
        // lisi has no exams, so signIn returns on the empty text.
        MainActivity main = signIn("lisi", "abc123");
        TextView empty = main.findViewById(R.id.exam_list_empty);
        assertEquals("您没有待参加的考试", empty.getText().toString());

        server.setExamState("10002", "e101", "0", null);
        PullToRefreshListView pull = main.findViewById(R.id.exam_listViewId);
        // A drag at x 100 from y 0 down to y 700 and release, one event every 50 ms, long enough
        // to start a refresh.
        float[] ys = {0, 100, 120, 700, 700};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) pull.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, actions[i], 100, ys[i], 0));
        assertTrue(pull.isRefreshing());
        // The refresh ends with e101 as the only row, and the empty text is hidden.
        Host.waitUntil(() -> rows(list(main)) == 1 && !pull.isRefreshing());
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals("安全生产知识专项考试", text(row(list(main), "e101"), R.id.exam_item_name));
    }

    @Test
    public void unsubmittedExamSubmittedFromPopup() {
        PlatformServer server = Host.boot();
        // Both exams are in state 2 on this device, the case in which a tap opens the submit
        // popup.
        server.setExamState("10001", "e101", "2", Host.DEVICE_ID);
        server.setExamState("10001", "e110", "2", Host.DEVICE_ID);
        MainActivity main = signIn("zhangsan", "123456");
        ListView list = list(main);

        View confirm = popup(list, "e101");
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no network the confirm only shows a toast, and the server state stays "2".
        shadowOf(cm).setActiveNetworkInfo(null);
        confirm.performClick();
        assertEquals("没有网络，请检查网络设置...", ShadowToast.getTextOfLatestToast());
        assertEquals("2", server.examState("10001", "e101"));
        shadowOf(cm).setActiveNetworkInfo(network);

        popup(list, "e101").performClick();
        // The second try, with the network back, submits: the server state becomes "6" and the row
        // shows the ended text.
        Host.waitUntil(() -> "考试结束".equals(state(list, "e101")));
        assertEquals("提交完成", ShadowToast.getTextOfLatestToast());
        assertEquals("6", server.examState("10001", "e101"));

        // e110 is marked submitted on the server before confirming, so the app reports a repeated
        // submission.
        server.setExamState("10001", "e110", "6", Host.DEVICE_ID);
        popup(list, "e110").performClick();
        Host.waitUntil(() -> "考试结束".equals(state(list, "e110")));
        assertEquals("您已提交过该考试的答卷，请勿重复提交", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the row of a state-2 exam of this device; returns the confirm button of the popup it opens. */
    private static View popup(ListView list, String examId) {
        tap(list, examId);
        // The latest popup window known to the application, opened by the tap.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(popup.isShown());
        assertEquals("提交失败，请重试", text(popup, R.id.popup_window_hint));
        return popup.findViewById(R.id.confirm_pop);
    }

    /** Signs in and waits for the exam list or its empty text. */
    static MainActivity signIn(String login, String pwd) {
        MainActivity main = Host.signIn(login, pwd);
        // Returns once the list has a row or the empty text shows, whichever comes first;
        // Host.waitUntil fails after ten seconds.
        Host.waitUntil(() -> rows(list(main)) > 0 || main.findViewById(R.id.exam_list_empty).isShown());
        return main;
    }

    static ListView list(MainActivity main) {
        return ((PullToRefreshListView) main.findViewById(R.id.exam_listViewId)).getRefreshableView();
    }

    static int rows(ListView list) {
        // Counts data rows only, leaving out header and footer views; 0 before an adapter is set.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static int position(ListView list, String examId) {
        // Starts after the header views and skips items that are not ExamList. Returns -1 when no
        // row has the id.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ExamList && ((ExamList) item).getExamid().equals(examId)) return i;
        }
        return -1;
    }

    static View row(ListView list, String examId) {
        // Builds a fresh view from the adapter instead of reading a shown child, so rows off
        // screen can be checked too.
        return list.getAdapter().getView(position(list, examId), null, list);
    }

    /** The state text of the exam's row; null while the list has no such row. */
    static String state(ListView list, String examId) {
        return position(list, examId) < 0 ? null : text(row(list, examId), R.id.exam_item_state);
    }

    static void tap(ListView list, String examId) {
        int p = position(list, examId);
        // The adapter position is passed as both the position and the id.
        list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
