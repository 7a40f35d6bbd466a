package com.fenlerix.myctu.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenlerix.myctu.exam.ui.MainActivity;
import com.fenlerix.myctu.exam.ui.fragment.ExamMainListFragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class ScoresAndSignUpTest {

    @Test
    public void scoresPageByPage() {
        Host.boot();
        MainActivity main = Host.signIn("zhangsan", "123456");
        tab(main, 1);
        PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.exam_score_listViewId);
        Host.waitUntil(() -> rows(ptr) == 20);
        View done = row(ptr, 0), marking = row(ptr, 1), hidden = row(ptr, 2), unsubmitted = row(ptr, 3);
        assertEquals("85.0", text(done, R.id.score_item_score));
        assertEquals(" / 总分100.0", text(done, R.id.score_item_totalScore_tv));
        assertEquals(color(main, R.color.statu_green), bar(done));
        assertEquals("40.0", text(marking, R.id.score_item_score));
        assertEquals(View.GONE, marking.findViewById(R.id.score_item_totalScore_tv).getVisibility());
        assertEquals(View.VISIBLE, hidden.findViewById(R.id.tv_no_score).getVisibility());
        assertEquals(View.GONE, hidden.findViewById(R.id.score_item_score_layout).getVisibility());
        assertEquals("未交卷", text(unsubmitted, R.id.score_item_statuTv));
        assertEquals(color(main, R.color.statu_red), bar(unsubmitted));
        assertEquals("- -", text(row(ptr, 4), R.id.score_item_statuTv));

        pull(ptr, false);
        Host.waitUntil(() -> rows(ptr) == 25);
        assertEquals("未参考", text(row(ptr, 24), R.id.score_item_statuTv));
        assertEquals("——— ——", text(row(ptr, 24), R.id.score_item_time));
        Host.waitUntil(() -> !ptr.isRefreshing());
        pull(ptr, false);
        assertEquals("已经到最后一页", ShadowToast.getTextOfLatestToast());
        Host.waitUntil(() -> !ptr.isRefreshing());
        assertEquals(25, rows(ptr));

        pull(ptr, true);
        Host.waitUntil(() -> rows(ptr) == 20 && !ptr.isRefreshing());
        assertEquals("新员工入职考试", text(row(ptr, 0), R.id.score_item_name));
    }

    @Test
    public void signUpsInTheExamPager() {
        Host.boot();
        MainActivity main = Host.signIn("zhangsan", "123456");
        ExamMainListFragment pagerFragment = host(main);
        ViewPager pager = (ViewPager) main.findViewById(R.id.exam_main_viewpager);
        View mine = main.findViewById(R.id.main_title_examTv), open = main.findViewById(R.id.main_title_signUpTv);
        assertTrue(mine.isSelected() && !open.isSelected());
        open.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(open.isSelected() && !mine.isSelected());
        pager.setCurrentItem(0);
        assertTrue(mine.isSelected() && !open.isSelected());

        PullToRefreshListView signups = page(pager, 1);
        Host.waitUntil(() -> rows(signups) == 3);
        View approved = row(signups, 0), pending = row(signups, 1), refused = row(signups, 2);
        assertEquals("年度认证考试（一）", text(approved, R.id.exam_item_name));
        assertEquals("审批通过 ", text(approved, R.id.exam_item_state));
        assertEquals("审批中 ", text(pending, R.id.exam_item_state));
        assertEquals(color(main, R.color.statu_orange), ((TextView) pending.findViewById(R.id.exam_item_state)).getCurrentTextColor());
        assertEquals("审批拒绝", text(refused, R.id.exam_item_state));
        assertTrue(text(approved, R.id.exam_item_time).matches("\\d\\d/\\d\\d \\d\\d:\\d\\d - \\d\\d/\\d\\d \\d\\d:\\d\\d"));
        assertEquals(View.GONE, signups.getRootView().findViewById(R.id.exam_list_empty).getVisibility());
    }

    /** J12 and J13 for a user with nothing: the empty texts. */
    @Test
    public void emptyScoresAndSignUps() {
        Host.boot();
        MainActivity main = Host.signIn("lisi", "abc123");
        tab(main, 1);
        TextView noScores = (TextView) main.findViewById(R.id.exam_score_empty);
        Host.waitUntil(() -> noScores.getVisibility() == View.VISIBLE);
        assertEquals("您没有已提交的考试", noScores.getText().toString());
        host(main);
        View signUpPage = ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.exam_main_viewpager)).getAdapter()).getItem(1).getView();
        TextView noSignUps = (TextView) signUpPage.findViewById(R.id.exam_list_empty);
        Host.waitUntil(() -> noSignUps.getVisibility() == View.VISIBLE);
        assertEquals("您没有已报名的考试", noSignUps.getText().toString());
    }

    /** Nothing in the app hosts ExamMainListFragment; MainActivity (its popup listener) does here. */
    private static ExamMainListFragment host(MainActivity main) {
        ExamMainListFragment f = new ExamMainListFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        Host.run(100);
        return f;
    }

    private static PullToRefreshListView page(ViewPager pager, int i) {
        View v = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
        return (PullToRefreshListView) v.findViewById(R.id.exam_listViewId);
    }

    private static int rows(PullToRefreshListView ptr) {
        ListView list = ptr.getRefreshableView();
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(PullToRefreshListView ptr, int i) {
        ListView list = ptr.getRefreshableView();
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int bar(View row) {
        return ((android.graphics.drawable.ColorDrawable) row.findViewById(R.id.score_item_color).getBackground()).getColor();
    }

    private static int color(MainActivity a, int id) {
        return a.getResources().getColor(id);
    }

    /** The user's drag on the list: down from its top, or up (as often as it takes to reach the
     *  end of the list) until the list's end is pulled. */
    static void pull(PullToRefreshListView ptr, boolean down) {
        for (int n = 0; n < 10 && !ptr.isRefreshing(); n++) {
            long t = SystemClock.uptimeMillis();
            float x = 50, y = down ? 50 : 400, d = down ? 60 : -60;
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int i = 1; i <= 6; i++) {
                ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + d * i, 0));
            }
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, x, y + d * 6, 0));
            Host.run(50);
        }
    }

    /** Switches MainActivity's tab. Robolectric's TabHost calls the change listener again for the
     *  current tab, so MainActivity's own listener (which only re-selects the same tab, a no-op on a
     *  device) would recurse; it is taken off first. */
    static void tab(MainActivity main, int index) {
        android.support.v4.app.FragmentTabHost host = (android.support.v4.app.FragmentTabHost) main.findViewById(android.R.id.tabhost);
        host.setOnTabChangedListener(null);
        host.setCurrentTab(index);
        Host.run(100);
    }

    private static void dump(View v, String ind) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        System.out.println(ind + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + t);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }
}
