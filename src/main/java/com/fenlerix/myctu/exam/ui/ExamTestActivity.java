/*
 * Runs a timed exam. On creation it reads the exam from the intent extras and opens a SQLite
 * database for this user and exam, filling it from a stored JSON paper when it is empty. It then
 * builds one ExamFragment per question in a ViewPager and binds a countdown service, whose
 * broadcast ticks update the title timer. When a tick reports zero, the countdown is cancelled and
 * the test is flagged over; if nothing was submitted and this page is active, the answer card
 * replaces this screen. Static fields (page, database, mode flags) are shared with other screens.
 * onRestart rebuilds the pager for either all questions or only unanswered ones, depending on
 * isOnlyNoAnswer.
 */
package com.fenlerix.myctu.exam.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenlerix.myctu.exam.R;
import com.fenlerix.myctu.exam.TcaApplication;
import com.fenlerix.myctu.exam.entity.ExamList;
import com.fenlerix.myctu.exam.entity.Question;
import com.fenlerix.myctu.exam.service.CountDownService;
import com.fenlerix.myctu.exam.ui.fragment.ExamFragment;
import com.fenlerix.myctu.exam.utils.ExceptionUtil;
import com.fenlerix.myctu.exam.utils.FileOperateUtils;
import com.fenlerix.myctu.exam.utils.JSONUtils;
import com.fenlerix.myctu.exam.utils.MySQLiteHelper;
import com.fenlerix.myctu.exam.utils.MyToast;
import com.fenlerix.myctu.exam.utils.StringFormatUtils;
import com.fenlerix.myctu.exam.utils.TestTimeUtlis;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试(测试)界面
 */
public class ExamTestActivity extends FragmentActivity {
    /**
     * Set in onCreate to the live activity; getInstance returns it.
     */
    public static ExamTestActivity instance = null;
    /**
     * 考试id
     */
    public static String exam_id = "";
    /**
     * Paper id from the exam extra; together with user_id it locates the stored JSON paper read by
     * insertJsonToDB.
     */
    public static String paper_id = "";
    /**
     * 考试对象id
     */
    public static String user_id = "";
    /**
     * 数据库帮助类
     */
    public static MySQLiteHelper myHelper = null;
    /**
     * sqlite文件
     */
    private String id = "";
    /**
     * 数据模型类对象集合
     */
    private List<Question> list = null;
    private ViewPager viewPager;
    /**
     * One fragment per entry of list, in the same order; the pager adapter reads this list
     * directly, so the two must be replaced together.
     */
    private List<ExamFragment> fragments;
    private TextView currentPageTv, holderTv;
    /**
     * 总题数
     */
    public static TextView totalPageTv;
    private ExamFragmentPagerAdapter adapter;
    private TextView confirmTv, cancelTv, popHintTv;
    private Bundle bundle;
    /**
     * 源配置
     */
    private String source = "";
    /**
     * 总剩余时间
     */
    private TextView timeTv;
    public static int current_count = 0;
    /**
     * 计时单位(毫秒)
     */
    private final long unit = 1000;
    /**
     * 总时间(毫秒)
     */
    private long sumtime = 0;

    /** 服务代理类属性 */
    private MyConnection conn;

    /**
     * Null until the service connection reports, so the timer calls and the receiver registration
     * check it first.
     */
    private CountDownService myService;
    private PopupWindow pop;
    /**
     * Writable database of myHelper, kept static so setTotalTv can query it without an instance.
     */
    public static SQLiteDatabase db;
    /**
     * Base broadcast action; the exam key is appended in initReceiver, giving each exam's
     * countdown its own action.
     */
    private String action = "com.syn.countdowndemo.updateUI";
    private ImageView clockImg;
    private LinearLayout titleLayout, titleCardLayout;
    /**
     * Zero-based index of the shown page; onPageSelected and setCurrentPage update it, and the
     * previous/next buttons and initView read it.
     */
    public static int currentPage = 0;
    /**
     * When true at onRestart, the pager is rebuilt with only unanswered questions; showCard resets
     * it to false.
     */
    public static boolean isOnlyNoAnswer = false;
    private BroadcastReceiver receiver;
    /**
     * Page saved on entering unanswered-only mode, or -1 when none is saved; it is restored to
     * currentPage on returning to the full list.
     */
    public static int currentPage_exam = -1;
    /**
     * Copies isOnlyNoAnswer at the last onRestart; when set, setTotalTv shows the unanswered count
     * instead of the total.
     */
    public static boolean isUpdatePageCount = false;

    /**
     * init must run first: it opens the database, fills list and finds viewPager, and initView
     * needs all three.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.activity_exam_test);
	instance = this;
	TcaApplication.getApplication().addActivity(this);
	init();
	initView(list);
	initPopupWindow();
    }

    /**
     * 初始化
     */
    private void init() {
	// Receives countdown ticks whose "time" extra is the seconds left (0 if absent). Above 900
	// only the text changes; at 900 or less the timer also switches to the warning colour and
	// icon.
	receiver = new BroadcastReceiver() {

	    @Override
	    public void onReceive(Context context, Intent intent) {
		int time = intent.getIntExtra("time", 0);
		if (time <= 900) {
		    timeTv.setTextColor(ExamTestActivity.this.getResources()
			    .getColor(R.color.test_time_warn));
		    clockImg.setImageResource(R.drawable.navigationbar_btn_time_warning);
		    timeTv.setText(StringFormatUtils.formatTime(time));
		    // At zero the countdown is cancelled and the test is flagged over. The answer card
		    // opens, and this screen finishes, only if no answer was submitted and the exam page
		    // is active.
		    if (time == 0) {
			timeTv.setText("00:00");
			closeCountDown();
			TcaApplication.setTestOver(true);
			if (!TcaApplication.isSubmitAnswer()
				&& TcaApplication.isTestPage()) {
			    Intent i = new Intent(ExamTestActivity.this,
				    ShowCardActivity.class);
			    i.putExtras(bundle);
			    ExamTestActivity.this.startActivity(i);
			    ExamTestActivity.this.finish();
			}
		    } else if (time == 30 && TcaApplication.isTestPage()) {
			MyToast.getMyToast().show(ExamTestActivity.this,
				"考试时间剩余30秒，请尽快答题，否则强行交卷");
		    }
		} else {
		    timeTv.setText(StringFormatUtils.formatTime(time));
		}
	    }
	};
	// The extras must hold "exam" (an ExamList) and "source"; the bundle is kept so it can be
	// forwarded unchanged to ShowCardActivity.
	bundle = getIntent().getExtras();
	source = bundle.getString("source");
	ExamList examList = (ExamList) bundle.getSerializable("exam");
	// effecttime is in minutes, e.g. 90 gives 90 * 1000 * 60 = 5,400,000 ms; the long unit keeps
	// the product in long arithmetic.
	sumtime = examList.getEffecttime() * unit * 60;
	exam_id = examList.getExamid();
	paper_id = examList.getPaperid();
	user_id = TcaApplication.getApplication().getCurrentId();
	/** sqlite文件，命名规则：学号_考试id */
	id = user_id + "_" + exam_id;
	// Coming from the exam list, the answer card opens on top of this screen. The start time is
	// saved only when none is stored yet for this key (stored value 0).
	if ("ExamListFragment".equals(source)) {
	    Intent i = new Intent(this, ShowCardActivity.class);
	    i.putExtras(bundle);
	    startActivity(i);
	    if (TestTimeUtlis.getStartTime(id) == 0) {
		TestTimeUtlis.savaStartTime(id);
	    }
	}
	// A page saved in an earlier exam's unanswered-only view does not carry over to this one.
	currentPage_exam = -1;
	conn = new MyConnection();
	// The service is started and bound here, but the tick receiver is registered only later, in
	// onServiceConnected.
	initService();
	// 布局定义
	titleLayout = (LinearLayout) findViewById(R.id.test_title_layoutId);
	titleCardLayout = (LinearLayout) findViewById(R.id.test_title_cardId);
	viewPager = (ViewPager) findViewById(R.id.exam_viewPagerId);
	currentPageTv = (TextView) findViewById(R.id.currentPageId);
	holderTv = (TextView) findViewById(R.id.holder_pageId);
	holderTv.setText("/");
	totalPageTv = (TextView) findViewById(R.id.totalPageId);
	timeTv = (TextView) findViewById(R.id.test_title_timeTvId);
	clockImg = (ImageView) findViewById(R.id.test_title_clockimageId);
	// The database file is named from the user id and exam id joined by an underscore, e.g. user
	// "s1" and exam "e2" give "s1_e2.db".
	myHelper = new MySQLiteHelper(this, id + ".db");
	db = myHelper.getWritableDatabase();
	list = myHelper.getAllQuestion(db);
	// An empty database is filled from the stored JSON. list then holds the parsed questions, not
	// a re-read of the table; JSON that does not parse leaves the empty list read from the table.
	if (list.size() <= 0) {
	    insertJsonToDB();
	}
	// Title counter starts at page 1 over the question count; an empty list shows a total of 0.
	totalPageTv.setText("" + list.size());
	currentPageTv.setText("1");
    }

    /**
     * Runs when the stopped activity comes back. It rebuilds the pager from the database so that
     * answers and the mode chosen meanwhile take effect.
     */
    @Override
    protected void onRestart() {
	super.onRestart();
	// 重新加载数据库与控件
	fragments.clear();
	isUpdatePageCount = isOnlyNoAnswer;
	// Unanswered-only mode: remember the current page unless one is saved already, start from the
	// first remaining question, and show "/余" with the count left.
	if (isOnlyNoAnswer) {
	    if (currentPage_exam < 0) {
		currentPage_exam = currentPage;
	    }
	    currentPage = 0;
	    holderTv.setText("/余");
	    holderTv.setTextColor(getResources().getColor(
		    R.color.test_title_totalScore_text));
	    totalPageTv.setTextColor(getResources().getColor(
		    R.color.test_title_totalScore_text));
	    titleLayout.setBackgroundColor(getResources().getColor(
		    R.color.test_title_bg));
	    titleCardLayout
		    .setBackgroundResource(R.drawable.exam_test_card_selector2);
	    list = myHelper.getNoAnswerQuestion(db);
	    initView(list);
	    // Shows the first remaining question; with no unanswered questions the page number keeps
	    // its old text while the total shows 0.
	    viewPager.setCurrentItem(0);
	    totalPageTv.setText("" + list.size());
	    if (list.size() > 0) {
		currentPageTv.setText("1");
	    }
	} else {
	    // Returning to the full list restores the page saved before unanswered-only mode and
	    // clears the saved value, e.g. a saved 4 shows page 5.
	    if (currentPage_exam > -1) {
		currentPage = currentPage_exam;
		currentPage_exam = -1;
	    }
	    holderTv.setText("/");
	    holderTv.setTextColor(getResources().getColor(R.color.white));
	    totalPageTv.setTextColor(getResources().getColor(R.color.white));
	    titleLayout
		    .setBackgroundResource(R.drawable.navigationbar_bg);
	    titleCardLayout
		    .setBackgroundResource(R.drawable.exam_test_card_selector);
	    list = myHelper.getAllQuestion(db);
	    initView(list);
	    if (list.size() > 0) {
		totalPageTv.setText("" + list.size());
		// The expression evaluates left to right, so currentPage + 1 is added numerically before
		// being turned into text (3 shows "4", not "31").
		currentPageTv.setText(currentPage + 1 + "");
	    }
	}
	// Setting a background resource can apply the drawable's own padding, so the padding is reset
	// to zero afterwards.
	titleLayout.setPadding(0, 0, 0, 0);
	titleCardLayout.setPadding(0, 0, 0, 0);
    }

    @Override
    protected void onStart() {
	super.onStart();
	// Each start clears the application's test-over and submitted flags for the new session.
	TcaApplication.setTestOver(false);
	TcaApplication.setSubmitAnswer(false);
    }

    @Override
    protected void onResume() {
	super.onResume();
	MobclickAgent.onResume(this);
	// Marks the exam page active; the tick receiver checks this before opening the answer card or
	// showing the 30-second warning.
	TcaApplication.setTestPage(true);
    }

    @Override
    protected void onPause() {
	super.onPause();
	MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// Unbinds the connection made in initService. The receiver is unregistered only when the
	// service connected, because that is where it was registered.
	unbindService(conn);
	TcaApplication.setTestPage(false);
	if (myService != null) {
	    unregisterReceiver(receiver);
	}
    }

    /**
     * Creates a fragment per question with its testid, sequence and type as arguments, then
     * installs a fresh adapter and page listener. It shows currentPage when there is at least one
     * page.
     */
    private void initView(List<Question> list) {
	fragments = new ArrayList<ExamFragment>();
	for (int i = 0; i < list.size(); i++) {
	    ExamFragment fragment = new ExamFragment();
	    Bundle bundle = new Bundle();
	    bundle.putString("testid", list.get(i).getTestid());
	    bundle.putString("sequence", list.get(i).getSequence());
	    bundle.putString("type", list.get(i).getType());
	    fragment.setArguments(bundle);
	    fragments.add(fragment);
	}
	adapter = new ExamFragmentPagerAdapter(getSupportFragmentManager());
	viewPager.setAdapter(adapter);
	// Drops listeners from earlier calls so that only one onPageSelected handler runs after a
	// rebuild.
	viewPager.clearOnPageChangeListeners();
	viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

	    @Override
	    public void onPageSelected(int position) {
		try {
		    currentPageTv.setText("" + (position + 1));
		    ExamFragmentPagerAdapter adapter = (ExamFragmentPagerAdapter) viewPager
			    .getAdapter();
		    ExamFragment fragment;
		    // Picks the page being left, not the new one: moving from 3 back to 2 picks 3, moving
		    // forward picks position - 1, and an unchanged page picks itself. Its selected() runs
		    // before currentPage is updated.
		    if (currentPage > position) {
			fragment = (ExamFragment) adapter.instantiateItem(
				viewPager, position + 1);
		    } else if (currentPage < position) {
			fragment = (ExamFragment) adapter.instantiateItem(
				viewPager, position - 1);
		    } else {
			fragment = (ExamFragment) adapter.instantiateItem(
				viewPager, position);
		    }
		    fragment.selected();
		    currentPage = position;
		} catch (Exception e) {
		    ExceptionUtil.print(getApplicationContext(), e);
		}
	    }

	    @Override
	    public void onPageScrolled(int position, float positionOffset,
		    int positionOffsetPixels) {
	    }

	    @Override
	    public void onPageScrollStateChanged(int state) {
	    }
	});
	// An empty pager gets no setCurrentItem call.
	if (fragments.size() > 0) {
	    viewPager.setCurrentItem(currentPage);
	}
    }

    private void initPopupWindow() {
	// 获取PopupWindow实例
	View view = getLayoutInflater().inflate(R.layout.popup_window,
		null);
	confirmTv = (TextView) view.findViewById(R.id.confirm_pop);
	cancelTv = (TextView) view.findViewById(R.id.cancel_pop);
	popHintTv = (TextView) view.findViewById(R.id.popup_window_hint);
	pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
		ViewGroup.LayoutParams.WRAP_CONTENT);
	// 设置弹出窗体的动画效果
	pop.setAnimationStyle(R.style.anim_popupwindow);
	// A background drawable is set so that outside touches can dismiss the popup.
	pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	// 设置点击窗口外边窗口消失
	pop.setOutsideTouchable(true);
	// 设置此参数获得焦点，否则无法点击
	pop.setFocusable(true);
	// Clicks on the popup body are consumed and do nothing.
	view.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
	    }
	});

	// Restores full window opacity after the dimming applied in startPopupWindow2.
	pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

	    @Override
	    public void onDismiss() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
	    }
	});
    }

    /**
     * 最后一题时弹出未答题提示
     */
    public void startPopupWindow2(int count) {
	// Only one button is shown: confirm is hidden and cancel is relabelled.
	confirmTv.setVisibility(View.GONE);
	cancelTv.setText("确定");

	if (count > 0) {
	    popHintTv.setText("当前已是最后一题，您还有" + count + "题未答，\n"
		    + "请点击右上角“答题卡按钮”进入答题卡\n" + "界面查看剩余未答题。");
	} else {
	    popHintTv.setText("您已答完所有题目，请点击右上角“答题卡按钮”\n"
		    + "进入答题卡界面提交试卷");
	}
	// Shown 20 px above the window's bottom edge; the window behind it is dimmed to half opacity
	// until the popup is dismissed.
	pop.showAtLocation(viewPager, Gravity.BOTTOM, 0, 20);
	WindowManager.LayoutParams lp = getWindow().getAttributes();
	lp.alpha = 0.5f;
	getWindow().setAttributes(lp);
    }

    /**
     * 按钮点击事件。
     * 
     * @param v
     */
    public void click(View v) {
	// Previous stops at page 0 with a toast; next on the last page calls showNotify instead of
	// moving.
	switch (v.getId()) {
	case R.id.test_title_cardId:
	    showCard();
	    break;
	case R.id.test_preId:
	    if (currentPage >= 1) {
		viewPager.setCurrentItem(currentPage - 1);
	    } else {
		MyToast.getMyToast().show(this, "已经是第一题了");
	    }
	    break;
	case R.id.test_nextId:
	    // Example: with 10 fragments, next moves while currentPage is 8 or less; at 9, the last
	    // page, showNotify runs.
	    if (fragments.size() - 1 > currentPage) {
		viewPager.setCurrentItem(currentPage + 1);
	    } else {
		showNotify();
	    }
	    break;
	default:
	    break;
	}
    }

    public void popClick(View v) {
	switch (v.getId()) {
	// Confirm closes the popup and also finishes the exam screen; cancel only closes the popup.
	case R.id.confirm_pop:
	    pop.dismiss();
	    finish();
	    break;

	case R.id.cancel_pop:
	    pop.dismiss();
	    break;

	default:
	    break;
	}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// The back key is consumed on key-down, so it cannot leave the exam; other keys go to the
	// default handling.
	if (keyCode == KeyEvent.KEYCODE_BACK
		&& event.getAction() == KeyEvent.ACTION_DOWN) {
	    return true;
	}
	return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示答题卡
     */
    public void showCard() {
	ExamFragmentPagerAdapter pagerAdapter = (ExamFragmentPagerAdapter) viewPager
		.getAdapter();
	// Wrapping instantiateItem in start/finishUpdate returns the current page's fragment and
	// commits any pending transaction before selected(). With no questions there is no page.
	if (fragments.size() > 0) {
	    pagerAdapter.startUpdate(viewPager);
	    ExamFragment fragment = (ExamFragment) pagerAdapter.instantiateItem(
		    viewPager, viewPager.getCurrentItem());
	    pagerAdapter.finishUpdate(viewPager);
	    fragment.selected();
	}
	// The answer card gets the same extras, and unanswered-only mode is switched off before
	// returning.
	Intent i = new Intent(this, ShowCardActivity.class);
	i.putExtras(bundle);
	startActivity(i);
	isOnlyNoAnswer = false;
    }

    /**
     * Pages come straight from the outer fragments list, which is why initView replaces the list
     * and the adapter together.
     */
    class ExamFragmentPagerAdapter extends FragmentStatePagerAdapter {

	public ExamFragmentPagerAdapter(FragmentManager fm) {
	    super(fm);
	}

	@Override
	public Fragment getItem(int position) {
	    return fragments.get(position);
	}

	@Override
	public int getCount() {
	    return fragments.size();
	}
    }

    /** 服务代理类 */
    class MyConnection implements ServiceConnection {

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
	    // Expects the service's binder to be CountDownService.MyBinder; once the service is known,
	    // the tick receiver is registered for this exam's key.
	    CountDownService.MyBinder myBinder = (CountDownService.MyBinder) service;
	    myService = myBinder.getCountDownService();
	    initReceiver(id);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

    }

    /**
     * The service is both started and bound. Starting keeps it running apart from this binding;
     * BIND_AUTO_CREATE delivers the binder to conn.
     */
    private void initService() {
	Intent intent = new Intent(this, CountDownService.class);
	startService(intent);
	bindService(intent, conn, BIND_AUTO_CREATE);
    }

    /**
     * 初始化广播接收器
     * 
     * @param key
     */
    private void initReceiver(String key) {
	// Registers for this exam's tick action, then starts the timer. When isOtherMobile returns
	// true, a full-length timer starts and the start time is reset. From ExamInfoActivity, a
	// full-length timer starts only if none runs for the key. Otherwise a stopped timer resumes
	// from getRemainTime.
	if (myService != null) {
	    IntentFilter filter = new IntentFilter(action + key);
	    registerReceiver(receiver, filter);
	    ExamList examList = (ExamList) bundle.getSerializable("exam");
	    if (examList.isOtherMobile(getApplicationContext())) {
	    	myService.startCountDownTimer(sumtime, unit, key);
		TestTimeUtlis.savaStartTime(key);
	    } else if ("ExamInfoActivity".equals(source)) {
		if (!myService.isCountDowning(key)) {
		    myService.startCountDownTimer(sumtime, unit, key);
		    TestTimeUtlis.savaStartTime(key);
		}
	    } else {
		if (!myService.isCountDowning(key)) {
		    myService.startCountDownTimer(TestTimeUtlis.getRemainTime(
			    id, sumtime), unit, key);
		}
	    }
	}
    }

    /**
     * Other screens set the page here; it takes effect at the next initView or button press.
     */
    public static void setCurrentPage(int i) {
	currentPage = i;
    }

    /** 默认只显示一次提示试卷 */
    private boolean isShowed = false;

    /**
     * 显示通知
     */
    private void showNotify() {
	// The first time next is pressed on the last page, the popup shows the unanswered count read
	// from the database; later presses only show a toast. The flag lives per activity instance.
	if (isShowed) {
	    MyToast.getMyToast().show(this, "已经是最后一题了");
	} else {
	    int count = myHelper.getNoAnswerQuestion(db).size();
	    startPopupWindow2(count);
	    isShowed = true;
	}
    }

    /**
     * Does nothing until the service has connected.
     */
    public void closeCountDown() {
	if (myService != null) {
	    myService.cancelCountDown(id);
	}
    }

    /**
     * Returns the activity set in onCreate, or a new instance built with the constructor when none
     * is set.
     */
    public static ExamTestActivity getInstance() {
	if (instance == null) {
	    instance = new ExamTestActivity();
	}
	return instance;
    }

    /**
     * Only in unanswered-only mode, the total is refreshed to the current unanswered count;
     * totalPageTv, myHelper and db must already be set by onCreate.
     */
    public static void setTotalTv() {
	if (isUpdatePageCount) {
	    totalPageTv.setText(""
		    + myHelper.getNoAnswerQuestion(db).size());
	}
    }

    /**
     * 插入json到数据库
     */
    private void insertJsonToDB() {
	// When the JSON parses, list is replaced by the parsed questions and the same list is written
	// to the database for this user and exam.
	String json = FileOperateUtils.getJSONString(user_id, paper_id);
	if (json != null) {
	    List<Question> questions = JSONUtils.getQuestionList(json);
	    if (questions != null) {
	    	list = questions;
	    	myHelper.insertData(db, list, user_id, exam_id);
	    }
	}
    }
}
