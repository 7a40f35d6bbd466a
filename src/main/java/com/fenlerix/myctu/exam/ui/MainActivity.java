/*
 * Main screen with three tabs (exam list, scores, user) held in a FragmentTabHost, where the exam
 * list can be reloaded after EventBus events, scan results and returns from other activities. Each
 * start fetches the current user's profile into the static mUser. One bottom popup serves two
 * actions, chosen by flag: submitting answers read from a local per-user, per-exam SQLite
 * database, or logging out. showDialogListener must fill dbName, examid, paperid and exam before a
 * submit confirm reaches popClick. initData must have built pop and popTv before userClick,
 * popClick or showDialogListener runs.
 */
package com.fenlerix.myctu.exam.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.evlevio.myctu.mobilebase.account.MyctuAccountManager;
import com.evlevio.myctu.mobilebase.sdk.message.MBMessageReply;
import com.evlevio.myctu.mobilebase.sdk.uitls.NetworkUtil;
import com.fenlerix.myctu.exam.R;
import com.fenlerix.myctu.exam.TcaApplication;
import com.fenlerix.myctu.exam.TcaConfig;
import com.fenlerix.myctu.exam.entity.Answer;
import com.fenlerix.myctu.exam.entity.ExamList;
import com.fenlerix.myctu.exam.entity.ExamMessage;
import com.fenlerix.myctu.exam.entity.RefreshExamListEvent;
import com.fenlerix.myctu.exam.entity.User;
import com.fenlerix.myctu.exam.net.ExamApi;
import com.fenlerix.myctu.exam.net.UserApi;
import com.fenlerix.myctu.exam.ui.fragment.ExamListFragment;
import com.fenlerix.myctu.exam.ui.fragment.ExamScoreFragment;
import com.fenlerix.myctu.exam.ui.fragment.ExamUserFragment;
import com.fenlerix.myctu.exam.utils.ExceptionUtil;
import com.fenlerix.myctu.exam.utils.FileOperateUtils;
import com.fenlerix.myctu.exam.utils.JSONUtils;
import com.fenlerix.myctu.exam.utils.MySQLiteHelper;
import com.fenlerix.myctu.exam.utils.MyToast;
import com.fenlerix.myctu.exam.utils.SysApplication;
import com.fenlerix.myctu.exam.utils.TestTimeUtlis;
import com.fenlerix.myctu.exam.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends TcaActivity implements
		ExamListFragment.OnPopupDiaglogListener {
	/**
	 * Time in ms of the last back press that showed the "press again" toast; onKeyDown compares
	 * against it to detect a second press within 2000 ms.
	 */
	private long exitTime;
	private FragmentTabHost mTabHost;
	private PopupWindow pop;
	private TextView popTv;
	/**
	 * Public so the exam list fragment can pass it as the id to showDialogListener, which copies
	 * the id into flag; popClick uploads answers only when flag equals 1.
	 */
	public static final int SUBMIT_FLAG = 1;
	private final int EXIT_FLAG = 2;
	private int flag = 0;// 对话框弹出来flag代表的是哪个功能
	/**
	 * These strings are both the tab labels and the tab tags, and refreshEaxmList finds the list
	 * fragment by the tag TXT_ARRAY[0], so a renamed label must stay consistent with that lookup.
	 */
	private final String[] TXT_ARRAY = { "考试", "查成绩", "我" };

	/**
	 * Shared profile of the logged-in user. preLoadUserData replaces it only when parsing yields a
	 * non-null User, keeps the old value on a parse error, and clears it on a request failure.
	 */
	public static User mUser = null;

	/**
	 * 当前需要上传申请的数据库名称
	 */
	private String dbName = "";
	/**
	 * Set together with examid, exam and dbName in showDialogListener, and read later by the
	 * submit branch of popClick.
	 */
	private String paperid = "";
	private String examid = "";
	private ExamList exam = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// 注册订阅者
		EventBus.getDefault().register(this);
	}

	@Override
	public void init() {
		SysApplication.getInstance().addActivity(this);
		TcaApplication.getApplication().addActivity(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-requests the profile on every start, so mUser follows whichever id the application
		// currently reports.
		preLoadUserData(this, TcaApplication.getApplication().getCurrentId());
	}

	@Override
	protected void onDestroy() {
		// Pairs with the register call in onCreate, so EventBus stops holding this activity and
		// stops delivering refresh events to it.
		super.onDestroy();
		//反注册EventBus
		EventBus.getDefault().unregister(this);
	}

	// 在主线程中展示
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(RefreshExamListEvent event) {
		refreshEaxmList(mTabHost);
	}

	@Override
	public void initView() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// Binds the host to the support fragment manager, and fragments for each tab are placed in
		// realtabcontent.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.addTab(
				mTabHost.newTabSpec(TXT_ARRAY[0]).setIndicator(
						createIndicator(TXT_ARRAY[0], R.drawable.main_btn_tab_exam)),
				ExamListFragment.class, null);
		mTabHost.addTab(
				mTabHost.newTabSpec(TXT_ARRAY[1]).setIndicator(
						createIndicator(TXT_ARRAY[1], R.drawable.main_btn_tab_score)),
				ExamScoreFragment.class, null);
		mTabHost.addTab(
				mTabHost.newTabSpec(TXT_ARRAY[2]).setIndicator(
						createIndicator(TXT_ARRAY[2], R.drawable.main_btn_tab_user)),
				ExamUserFragment.class, null);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				mTabHost.setCurrentTabByTag(tabId);
			}
		});
	}

	/**
	 * Fetches the profile asynchronously and returns before the reply arrives, so callers cannot
	 * assume mUser is filled when this returns.
	 */
	public static void preLoadUserData(final Context context, String userid) {
		UserApi.getUserInfo(context, userid, new MBMessageReply.MessageCallback() {
			@Override
			public void onMessage(MBMessageReply message) {
				try {
					String json = message.getBody().toString();
					User user = JSONUtils.getUser(json);
					if (user != null) {
						mUser = user;
					}
				} catch (Exception e) {
					ExceptionUtil.print(context, e);
				}
			}

			@Override
			public void onFailure(int result_code, Throwable t) {
				mUser = null;
			}

		});
	}

	/**
	 * Builds one tab header from the tabhost_main_item layout with the given label and icon.
	 */
	private View createIndicator(String name, int tabImage) {
		View v = getLayoutInflater().inflate(R.layout.tabhost_main_item, null);
		TextView tv = (TextView) v.findViewById(R.id.tab_txt);
		ImageView img = (ImageView) v.findViewById(R.id.tab_img);
		tv.setText(name);
		img.setImageResource(tabImage);
		return v;
	}

	@Override
	public void initData() {
		// Only builds the confirm popup; tab setup happens in initView.
		initPopupWindow();

	}
	// 标记从跳转到重新显示的Activity，主要更新(考试列表)数据
	public static boolean reStartNeedRefresh = false;

    @Override
	protected void onRestart() {
        super.onRestart();
        // Both fragments are marked for refresh on every restart, but the exam list reloads right
        // away only after a launch through the startActivity override. Launches through
        // startActivityForResult, such as the scanner, do not pass through that override and are
        // handled in onActivityResult instead.
        ExamListFragment.isRefresh = true;
        ExamScoreFragment.isRefresh = true;
        if (reStartNeedRefresh) {
            reStartNeedRefresh = false;
            refreshEaxmList(mTabHost);
        }
    }

    @Override
	protected void onResume() {
        super.onResume();
        // A "menu" extra of 2 opens the scores tab (index 1), and absence defaults to 1. Writing 1
        // back afterwards stops later resumes of the same intent from switching tabs again.
        if (getIntent().getIntExtra("menu", 1) == 2) {
            mTabHost.setCurrentTab(1);
        }
        getIntent().putExtra("menu", 1);
    }

	/**
	 * Exit does not log out directly: it sets EXIT_FLAG, shows the popup and dims the window to
	 * alpha 0.5, and the logout runs only when popClick sees the confirm button.
	 */
	public void userClick(View v) {
		switch (v.getId()) {
		case R.id.user_cleanId:// 清楚缓存
			MyToast.getMyToast().show(this, "正在清除缓存...");
			new CleanDataTask().execute();
			break;
		case R.id.user_aboutId:/*关于*/
			MyToast.getMyToast().show(this, "关于掌上考试");
			break;
		case R.id.user_exit_tvId:/*退出*/
			flag = EXIT_FLAG;
			popTv.setText("确定退出当前帐号？");
			pop.showAtLocation(v, Gravity.BOTTOM, 0, 20); // 设置layout在PopupWindow中显示的位置
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.5f;
			getWindow().setAttributes(lp);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs the cache cleanup off the main thread, then shows the returned text as a toast on the
	 * main thread.
	 */
	private class CleanDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			ArrayList<String> list = new ArrayList<String>();
			// Collects paper ids whose status is staredNoEnter or examing, and noSubmit ones only
			// when examlib is 1. For example, a noSubmit exam with examlib 0 is left out, so its
			// cached files are not passed to cleanCache.
			for (ExamList data : TcaApplication.getUselessList()) {
				if (TcaConfig.exam_staredNoEnter.equals(data.getStatus())
						|| TcaConfig.exam_examing.equals(data.getStatus())) {
					list.add(data.getPaperid());
				} else if (TcaConfig.exam_noSubmit.equals(data.getStatus())
						&& data.getExamlib() == 1) {
					list.add(data.getPaperid());
				}
			}
			FileOperateUtils.cleanCache(list);
			return "清除完成";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			MyToast.getMyToast().show(MainActivity.this, result);
		}

	}

	/**
	 * 退出弹出框
	 *
	 * @param v
	 */
	public void popClick(View v) {
		// The action behind the confirm button depends on the flag set when the popup was opened;
		// cancel only dismisses.
		switch (v.getId()) {
		case R.id.confirm_pop:
			pop.dismiss();
			if (flag == SUBMIT_FLAG) {
				// Without a network the branch breaks out of the switch before opening the
				// database, so nothing is read or sent.
				if (!NetworkUtil.isHasNetwork(this)) {
					MyToast.getMyToast().noNetwork(this);
					break;
				}
				MyToast.getMyToast().show(this, "提交中,请耐心等待......");
				// Opens the database named in showDialogListener, for example "u1_42.db", and
				// reads all stored answers plus the objective score, which is sent as a string.
				MySQLiteHelper helper = new MySQLiteHelper(this, dbName);
				SQLiteDatabase db = helper.getWritableDatabase();
				final List<Answer> answers = helper.getAllList(db);
				ExamApi.upanswer(context, examid, paperid, helper.getObjectiveScore(db) + "", answers, new MBMessageReply.MessageCallback() {
					@Override
					public void onMessage(MBMessageReply message) {
						ExamMessage eMessage = message.getPayload(ExamMessage.class);
						if (null != eMessage){
							// On code 10000 the exam is marked over, both fragments are flagged,
							// the first tab is shown and reloaded, and the local paper for the
							// current user is deleted. On 10004 the server message is shown and
							// the list reloaded. Any other code is shown together with its
							// message. A null payload shows nothing.
							if (TextUtils.equals(eMessage.code, "10000")) {
								MyToast.getMyToast().show(context, "提交完成");
								//设置状态为交卷
								TestTimeUtlis utlis = new TestTimeUtlis();
								utlis.setExamTimeOver(exam);

								ExamListFragment.isRefresh = true;
								ExamScoreFragment.isRefresh = true;
								mTabHost.setCurrentTab(0);
								refreshEaxmList(mTabHost);
								String userId = TcaApplication.getApplication()
										.getCurrentId();
								FileOperateUtils.deletePaper(userId, paperid);
							} else if (TextUtils.equals(eMessage.code, "10004")){
								MyToast.getMyToast().show(context, eMessage.message);
								refreshEaxmList(mTabHost);
							} else {
								MyToast.getMyToast().show(context, eMessage.code+"错误:"+eMessage.message);
							}
						}

					}

					@Override
					public void onFailure(int result_code, Throwable t) {
						MyToast.getMyToast().show(MainActivity.this, "网络异常");
					}
				});
				// Answers and score are read by now, so the database is closed.
				helper.close();
			} else if (flag == EXIT_FLAG) {
				// 退出成功清除本地存储的用户密码和账户
				PreferenceHelper.clearUserPsd(context);
				// 移除所有帐号
				MyctuAccountManager.getInstance(context).removeAllMyAccount();
				// 退出账号登录
				MyctuAccountManager.getInstance(context).logout();
				// 跳转到登陆界面
				LoadingActivity.toAppWebLogin(context,"");
				// Finishes the activities registered with the application in init, then this one,
				// leaving the login screen started above.
				TcaApplication.getApplication().finishActivitys();
				finish();
			}
			break;
		case R.id.cancel_pop:
			pop.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 二维码点击
	 *
	 * @param v
	 */
	public void qRCode(View v) {
		// Request code 2 is passed, but onActivityResult branches on the result code only.
		Intent intent = new Intent(context, CaptureActivity.class);
		startActivityForResult(intent, 2);
	}

	/**
	 * 初始化popupwindow
	 */
	@SuppressLint({ "InlinedApi", "InflateParams" })
	private void initPopupWindow() {
		// The popup fills the screen width and wraps its height, and its text is swapped per
		// action in userClick and showDialogListener.
		View view = getLayoutInflater().inflate(R.layout.popup_window, null);
		popTv = (TextView) view.findViewById(R.id.popup_window_hint);
		pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setAnimationStyle(R.style.anim_popupwindow); // 设置动画
		// A background drawable is set so that outside touches and back presses can dismiss the
		// popup.
		pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pop.setOutsideTouchable(true); // 设置popupwindow外部可点击
		pop.setFocusable(true); // 获取焦点
		// The empty listener makes the popup body clickable, so taps on it are consumed there
		// instead of passing through.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Undoes the 0.5 alpha dimming applied when the popup was shown, whichever button or
		// outside touch dismissed it.
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// For presses at t=0 and t=1500 ms the second press exits the process. For t=0 and
			// t=2500 ms the second press only shows the toast again and restarts the window.
			if (System.currentTimeMillis() - exitTime > 2 * 1000){
				MyToast.getMyToast().show(this, "再次点击退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				SysApplication.getInstance().exit();
				System.exit(0);
			}
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void showDialogListener(int id, ExamList exam) {
		// The id becomes flag, so this popup triggers an upload only when the caller passes
		// SUBMIT_FLAG. dbName joins the current user id and exam id, for example "u1" and "42"
		// give "u1_42.db".
		flag = id;
		examid = exam.getExamid();
		paperid = exam.getPaperid();
		this.exam = exam;
		dbName = TcaApplication.getApplication().getCurrentId() + "_" + examid
				+ ".db";
		// The text is the same submit_error string for every id.
		popTv.setText(R.string.submit_error);
		pop.showAtLocation(mTabHost, Gravity.BOTTOM, 0, 20); // 设置layout在PopupWindow中显示的位置
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// RESULT_OK reloads only when the scanner reports "signup_success" as true, while result
		// code 10003 reloads unconditionally.
		switch (resultCode) {
			// 在扫描二维码诸事excam报名中
			case RESULT_OK:
				boolean isCallSucceedSignUpApi = intent.getBooleanExtra("signup_success", false);
				if (isCallSucceedSignUpApi){
					refreshEaxmList(mTabHost);
				}
				break;
			// 扫码页返回的结果码，刷新考试列表
			case 10003:
				refreshEaxmList(mTabHost);
				break;
			default:
				break;
		}
	}

    /**
     *
     * @param mTabHost
     *            Note: 如果想支持多个页面刷新，参考这种思路
     */
    protected void refreshEaxmList(final FragmentTabHost mTabHost) {
        // Selects the first tab, then looks up the list fragment by the tag TXT_ARRAY[0] and calls
        // loadData(false) when it is found. Any exception is printed rather than passed to the
        // caller. The parameter shadows the field of the same name.
        try {
            if (mTabHost != null)
                mTabHost.setCurrentTab(0);
            ExamListFragment listFragment = (ExamListFragment) getSupportFragmentManager()
                    .findFragmentByTag(TXT_ARRAY[0]);
            if (listFragment != null)
                listFragment.loadData(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转到其他页面的时候，我们要记录状态，传递给 所有startActivity实现的子类,响应返回时候是否需要刷新页面
     * ，如果参数 reStartNeedRefresh 为 true 则刷新页面，默认不刷新
     */

    @Override
	public void startActivity(Intent intent) {
        // Every plain startActivity from this activity sets the flag, so the next onRestart
        // reloads the exam list once and clears it.
        MainActivity.reStartNeedRefresh = true;
        super.startActivity(intent);
    }
}
