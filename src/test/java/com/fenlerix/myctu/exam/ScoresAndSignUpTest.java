/*
 * Tests the scores tab, the sign-up page in ExamMainListFragment's pager, sign-up by QR code
 * through CaptureActivity, and the user tab, each after Host.boot and sign-in. The helpers read
 * rows straight from list adapters, offset past the header views, and drive pull-to-refresh with
 * synthetic touch gestures until a refresh starts. Tabs are switched through tab(), and host()
 * adds the pager fragment to MainActivity. QR codes are drawn into camera preview frames with
 * zxing and passed to the capture activity's preview callback. The user test puts an avatar in the
 * user's cache and clears MainActivity.mUser, so the user is loaded afresh.
 */
package com.fenlerix.myctu.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlerix.myctu.exam.ui.LoginWebActivity;
import com.fenlerix.myctu.exam.ui.MainActivity;
import com.fenlerix.myctu.exam.ui.fragment.ExamMainListFragment;
import com.fenlerix.myctu.exam.utils.FileOperateUtils;
import com.fenlerix.myctu.exam.utils.FilePathUtils;
import com.fenlerix.myctu.exam.zxing.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import stubs.server.PlatformServer;

/** Scores, sign-ups, QR sign-up and the user page, from sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ScoresAndSignUpTest {

    /** First page with its states, pull-up to the last page and its toast, pull-down to page 1. */
    @Test
    public void scoresPageByPage() {
        Host.boot();
        MainActivity main = Host.signIn("zhangsan", "123456");
        tab(main, 1);
        PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.exam_score_listViewId);
        // The first page of scores holds 20 rows.
        Host.waitUntil(() -> rows(ptr) == 20);
        // The first four rows cover four score states: scored, being marked, score hidden and
        // unsubmitted.
        View done = row(ptr, 0), marking = row(ptr, 1), hidden = row(ptr, 2), unsubmitted = row(ptr, 3);
        assertEquals("85.0", text(done, R.id.score_item_score));
        // The total is shown beside the score, with a leading space and slash. A row being marked
        // hides it.
        assertEquals(" / 总分100.0", text(done, R.id.score_item_totalScore_tv));
        assertEquals(color(main, R.color.statu_green), bar(done));
        assertEquals("40.0", text(marking, R.id.score_item_score));
        assertEquals(View.GONE, marking.findViewById(R.id.score_item_totalScore_tv).getVisibility());
        // For a hidden score the no-score text takes the place of the whole score layout.
        assertEquals(View.VISIBLE, hidden.findViewById(R.id.tv_no_score).getVisibility());
        assertEquals(View.GONE, hidden.findViewById(R.id.score_item_score_layout).getVisibility());
        assertEquals("未交卷", text(unsubmitted, R.id.score_item_statuTv));
        assertEquals(color(main, R.color.statu_red), bar(unsubmitted));
        // Row 4 shows a dash placeholder as its state.
        assertEquals("- -", text(row(ptr, 4), R.id.score_item_statuTv));

        // Pulling up from the end loads the next page, which adds 5 rows, 20 + 5 = 25; that page
        // is the last.
        pull(ptr, false);
        Host.waitUntil(() -> rows(ptr) == 25);
        // The last row, index 24, is an exam not taken, with a placeholder in place of its time.
        assertEquals("未参考", text(row(ptr, 24), R.id.score_item_statuTv));
        assertEquals("——— ——", text(row(ptr, 24), R.id.score_item_time));
        // The refresh must end before the next pull. Otherwise pull() would see isRefreshing()
        // still true after its first gesture and return without starting a new load.
        Host.waitUntil(() -> !ptr.isRefreshing());
        // A pull past the last page only shows a toast, and the count stays at 25.
        pull(ptr, false);
        assertEquals("已经到最后一页", ShadowToast.getTextOfLatestToast());
        Host.waitUntil(() -> !ptr.isRefreshing());
        assertEquals(25, rows(ptr));

        // Pulling down reloads page 1, so the list drops back to 20 rows with the first exam on
        // top.
        pull(ptr, true);
        Host.waitUntil(() -> rows(ptr) == 20 && !ptr.isRefreshing());
        assertEquals("新员工入职考试", text(row(ptr, 0), R.id.score_item_name));
    }

    /** The exams/sign-ups pager with its tab labels in step, and the sign-ups' approval states. */
    @Test
    public void signUpsInTheExamPager() {
        Host.boot();
        MainActivity main = Host.signIn("zhangsan", "123456");
        // Sign-in alone shows no pager, so host() adds ExamMainListFragment over the content view.
        host(main);
        ViewPager pager = (ViewPager) main.findViewById(R.id.exam_main_viewpager);
        // The two title labels act as the pager's tabs. Clicking one selects its page, and moving
        // the pager selects the matching label.
        View mine = main.findViewById(R.id.main_title_examTv), open = main.findViewById(R.id.main_title_signUpTv);
        assertTrue(mine.isSelected() && !open.isSelected());
        open.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(open.isSelected() && !mine.isSelected());
        pager.setCurrentItem(0);
        assertTrue(mine.isSelected() && !open.isSelected());

        // Page 1 of the pager is the sign-up list, reached through the adapter's item view.
        PullToRefreshListView signups = page(pager, 1);
        Host.waitUntil(() -> rows(signups) == 3);
        View approved = row(signups, 0), pending = row(signups, 1), refused = row(signups, 2);
        assertEquals("年度认证考试（一）", text(approved, R.id.exam_item_name));
        // The approved and pending texts end with a space and the refused text has none; they are
        // checked as they are.
        assertEquals("审批通过 ", text(approved, R.id.exam_item_state));
        assertEquals("审批中 ", text(pending, R.id.exam_item_state));
        assertEquals(color(main, R.color.statu_orange), ((TextView) pending.findViewById(R.id.exam_item_state)).getCurrentTextColor());
        assertEquals("审批拒绝", text(refused, R.id.exam_item_state));
        // The time column is a range of two "dd/dd dd:dd" groups joined by " - ".
        assertTrue(text(approved, R.id.exam_item_time).matches("\\d\\d/\\d\\d \\d\\d:\\d\\d - \\d\\d/\\d\\d \\d\\d:\\d\\d"));
        assertEquals(View.GONE, signups.getRootView().findViewById(R.id.exam_list_empty).getVisibility());

        ExamMainListFragment host = (ExamMainListFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // showSignupAndRefresh empties the sign-up list and tells the ListView at once, then
        // reloads the same three rows.
        host.showSignupAndRefresh();
        ListView list = signups.getRefreshableView();
        assertEquals(list.getAdapter().getCount(), list.getCount()); // the emptied list was notified
        Host.waitUntil(() -> rows(signups) == 3);
        // A pull-down refresh of the sign-ups leaves three rows again.
        pull(signups, true);
        Host.waitUntil(() -> rows(signups) == 3 && !signups.isRefreshing());

        // The exams page is taken before the host fragment is removed, to check afterwards that it
        // went too.
        Fragment exams = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        main.getSupportFragmentManager().beginTransaction().remove(host).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        assertFalse(exams.isAdded()); // the pages go with the pager's fragment
    }

    /** Scores and sign-ups for a user with nothing: the empty texts. */
    @Test
    public void emptyScoresAndSignUps() {
        Host.boot();
        MainActivity main = Host.signIn("lisi", "abc123");
        // lisi has neither scores nor sign-ups. The scores tab shows its empty text once the load
        // returns.
        tab(main, 1);
        TextView noScores = (TextView) main.findViewById(R.id.exam_score_empty);
        Host.waitUntil(() -> noScores.getVisibility() == View.VISIBLE);
        assertEquals("您没有已提交的考试", noScores.getText().toString());
        host(main);
        // The sign-up page is item 1 of the pager adapter; its empty text lives in that page's
        // view.
        View signUpPage = ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.exam_main_viewpager)).getAdapter()).getItem(1).getView();
        TextView noSignUps = (TextView) signUpPage.findViewById(R.id.exam_list_empty);
        Host.waitUntil(() -> noSignUps.getVisibility() == View.VISIBLE);
        assertEquals("您没有已报名的考试", noSignUps.getText().toString());
    }

    /** A code that is no sign-up, a repeated sign-up, then a sign-up that refreshes the list. */
    @Test
    public void qrCodeSignUp() throws Exception {
        PlatformServer server = Host.boot();
        MainActivity main = Host.signIn("zhangsan", "123456");
        tab(main, 0);
        // The scan button is found by its label anywhere in the window.
        withText(main.getWindow().getDecorView(), "扫码").performClick();
        // The scan is started for a result, and that intent is launched by hand as
        // CaptureActivity.
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        CaptureActivity capture = Host.launch(scan);
        // The camera's preview size decides the frame size that qrFrame builds.
        Camera camera = Camera.open();
        // A code for any other URL is refused with a toast, with no request made.
        capture.onPreviewFrame(qrFrame("http://exam.example/other?examid=e204", camera), camera);
        assertEquals("不是考试报名二维码", ShadowToast.getTextOfLatestToast());
        // A sign-up code for e201, which this user has already signed up for, gets the server's
        // error, and the capture screen stays open.
        capture.onPreviewFrame(qrFrame(TcaConfig.SIGNUP_CODE_URL + "?examid=e201", camera), camera);
        Host.waitUntil(() -> "错误10001,您已报名该考试，请勿重复报名".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(capture.isFinishing());

        // e204 is new: the server records the sign-up with status "0", and the capture screen
        // finishes with RESULT_OK.
        capture.onPreviewFrame(qrFrame(TcaConfig.SIGNUP_CODE_URL + "?examid=e204", camera), camera);
        Host.waitUntil(capture::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertTrue(server.signups("10001").toString().contains("{\"examid\":\"e204\",\"status\":\"0\"}"));
        // e104 is moved to state 0 before the result is delivered, so the reloaded list shows it
        // as in progress.
        server.setExamState("10001", "e104", "0", null);
        // The capture result is handed back to MainActivity by hand. The list then reloads to 11
        // rows, with row 3 in progress.
        shadowOf(main).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        PullToRefreshListView exams = (PullToRefreshListView) main.findViewById(R.id.exam_listViewId);
        Host.waitUntil(() -> rows(exams) == 11 && "考试中".equals(text(row(exams, 3), R.id.exam_item_state)));
    }

    /** Name, version, cached then downloaded avatar, clear cache, about, log out (cancel, confirm). */
    @Test
    public void userPage() throws Exception {
        Host.boot();
        // External storage is mounted, so the avatar is looked up in the cache under
        // FilePathUtils.ROOT_CACHE.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // User 10003's cache starts holding only a 7×7 jpg named 03.jpg, so the first load has a
        // cached image to show.
        File cache = new File(FilePathUtils.ROOT_CACHE + "10003"), avatar = new File(cache, "03.jpg");
        FileOperateUtils.deleteFile(cache);
        cache.mkdirs();
        ImageIO.write(new BufferedImage(7, 7, BufferedImage.TYPE_INT_RGB), "jpg", avatar);
        MainActivity.mUser = null; // a new process: no user kept from an earlier test
        MainActivity main = Host.signIn("wangwu", "wang2024");
        tab(main, 2);
        Host.waitUntil(() -> "王五".contentEquals(((TextView) main.findViewById(R.id.user_nameTvId)).getText()));
        // A width of 7 shows the cached file was used, not a download.
        assertEquals(7, avatarWidth(main));
        assertEquals("v2.0.2", ((TextView) main.findViewById(R.id.user_about_version_tvId)).getText().toString());
        // With the file deleted, a new MainActivity must download the avatar, which is 24 pixels
        // wide, and write 03.jpg again.
        avatar.delete();
        MainActivity again = Host.launch(new Intent(main, MainActivity.class));
        tab(again, 2);
        Host.waitUntil(() -> avatarWidth(again) == 24 && avatar.exists());

        // p1001 must survive clearing the cache and p1002 must go; the avatar must stay too.
        new File(cache, "p1001").mkdirs();
        new File(cache, "p1002").mkdirs();
        again.findViewById(R.id.user_cleanId).performClick();
        Host.waitUntil(() -> "清除完成".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(cache, "p1001").exists() && avatar.exists());
        assertFalse(new File(cache, "p1002").exists());
        again.findViewById(R.id.user_aboutId).performClick();
        assertEquals("关于掌上考试", ShadowToast.getTextOfLatestToast());

        // A password is saved first, so the log-out can be seen removing it.
        again.getSharedPreferences("myctu", 0).edit().putString("password", "wang2024").commit();
        again.findViewById(R.id.user_exit_tvId).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("确定退出当前帐号？", ((TextView) popup.findViewById(R.id.popup_window_hint)).getText().toString());
        // Cancelling the log-out popup keeps the one account.
        popup.findViewById(R.id.cancel_pop).performClick();
        assertEquals(1, accounts().length);
        again.findViewById(R.id.user_exit_tvId).performClick();
        // Confirming removes the account and the saved password, finishes the activity, and starts
        // web sign-in.
        popup.findViewById(R.id.confirm_pop).performClick();
        Host.run(100);
        assertEquals(0, accounts().length);
        assertFalse(again.getSharedPreferences("myctu", 0).contains("password"));
        assertTrue(again.isFinishing());
        assertEquals(LoginWebActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    private static int avatarWidth(MainActivity main) {
        Drawable d = ((ImageView) main.findViewById(R.id.user_header_imgId)).getDrawable();
        // Returns -1 while no bitmap is shown, so a wait on the width keeps polling.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    private static Account[] accounts() {
        // Only accounts of the mobile base authenticator type are counted.
        return AccountManager.get(RuntimeEnvironment.getApplication())
                .getAccountsByType("com.evlevio.myctu.mobilebase.account.authenticator_type");
    }

    /** A camera preview frame (NV21, the camera's preview size) showing the text as a QR code. */
    private static byte[] qrFrame(String text, Camera camera) throws Exception {
        // The frame follows the camera's preview size, so the decoder reads a whole frame.
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 holds width × height luma bytes followed by half as many chroma bytes, width ×
        // height × 3 / 2 in all; for example 640 × 480 gives 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so only the luma plane carries the picture.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // A dark module becomes luma 0 and a light one 255, at row y and column x of the
                // luma plane.
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    private static View withText(View v, String text) {
        // Searches depth-first and returns the first match in child order, or null when no view
        // has the text.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Nothing in the app hosts ExamMainListFragment; MainActivity (its popup listener) does here. */
    private static void host(MainActivity main) {
        ExamMainListFragment f = new ExamMainListFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        // Runs the looper so the pager's pages create their views before callers read them.
        Host.run(100);
    }

    private static PullToRefreshListView page(ViewPager pager, int i) {
        View v = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
        return (PullToRefreshListView) v.findViewById(R.id.exam_listViewId);
    }

    private static int rows(PullToRefreshListView ptr) {
        ListView list = ptr.getRefreshableView();
        // Unlike MainScreenTest.rows there is no null check: the adapter must already be set.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(PullToRefreshListView ptr, int i) {
        ListView list = ptr.getRefreshableView();
        // i counts data rows from 0; the header views are skipped by adding their count.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int bar(View row) {
        return ((ColorDrawable) row.findViewById(R.id.score_item_color).getBackground()).getColor();
    }

    private static int color(MainActivity a, int id) {
        return a.getResources().getColor(id);
    }

    /** The user's drag on the list, down from its top or up from its end (dragging the list there
     *  first), until it starts one refresh. */
    static void pull(PullToRefreshListView ptr, boolean down) {
        // Up to ten gestures, since the list may take several before it reaches its top or end and
        // starts a refresh.
        for (int n = 0; n < 10; n++) {
            long t = SystemClock.uptimeMillis();
            // A downward drag starts at y 50 and moves 60 per step; an upward one starts at 400
            // and moves -60. Six steps make 360 pixels in all.
            float x = 50, y = down ? 50 : 400, d = down ? 60 : -60;
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int i = 1; i <= 6; i++) {
                ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + d * i, 0));
            }
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, x, y + d * 6, 0));
            // Read before the looper runs, since the reply could end the refresh first.
            boolean pulled = ptr.isRefreshing();
            ListView list = ptr.getRefreshableView();
            assertEquals(list.getAdapter().getCount(), list.getCount()); // a list emptied for the reply was notified
            Host.run(50);
            if (pulled) {
                return;
            }
        }
        throw new AssertionError("the list was not pulled");
    }

    /** Switches MainActivity's tab. Robolectric's TabHost calls the change listener again for the
     *  current tab, so MainActivity's own listener (which only re-selects the same tab, a no-op on a
     *  device) would recurse; it is taken off first. */
    static void tab(MainActivity main, int index) {
        FragmentTabHost host = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        host.setCurrentTab(index);
        // Runs the looper so the chosen tab's fragment is attached before callers look for its
        // views.
        Host.run(100);
    }
}
