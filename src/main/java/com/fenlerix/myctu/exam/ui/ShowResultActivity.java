/*
 * Shows the outcome after answers are submitted: the objective score passed in the intent, the
 * user's name, mobile and organization, and a back action that opens MainActivity. initData takes
 * the success layout because isSubmitSuccess sets flag and returns true; submitFail holds the
 * failure layout with its retry text. User details come from the JSON cached in shared preferences
 * when it belongs to the current account, and otherwise from a network request whose reply is
 * cached and then shown.
 */
package com.fenlerix.myctu.exam.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlevio.myctu.mobilebase.account.MyctuAccountManager;
import com.evlevio.myctu.mobilebase.sdk.api.MBJsonParseFactory;
import com.evlevio.myctu.mobilebase.sdk.json.MBAbstractJsonHandle;
import com.evlevio.myctu.mobilebase.sdk.message.MBMessageReply;
import com.fenlerix.myctu.exam.R;
import com.fenlerix.myctu.exam.TcaConfig;
import com.fenlerix.myctu.exam.entity.ExamList;
import com.fenlerix.myctu.exam.entity.User;
import com.fenlerix.myctu.exam.net.UserApi;
import com.fenlerix.myctu.exam.utils.ExceptionUtil;
import com.fenlerix.myctu.exam.utils.JSONUtils;

/**
 * 成绩页面
 * 
 */
public class ShowResultActivity extends TcaActivity {
	
	/**
	 * Two failure lines that submitFail places into tv1 and tv2.
	 */
	private final String DESCRIBE_FAIL_1 = "您的本次考试答案交卷异常，";
	private final String DESCRIBE_FAIL_2 = "请到“考试”中重新提交本次考试，";
	private TextView describeTv, scoreTv, unitTv;
	private TextView tv1, tv2, tv3, tv4;
	private TextView titleTv;
	private LinearLayout linear;
	private ExamList examlist;
	private View noScore;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_result);
	}

	@Override
	public void init() {
		// Defaults to 0 when the extra is missing.
		double score = getIntent().getDoubleExtra("objectiveScore", 0);
		examlist = (ExamList) getIntent().getExtras().getSerializable("exam");
		
		titleTv = (TextView) findViewById(R.id.result_titleTv);
		describeTv = (TextView) findViewById(R.id.result_describeTvId);
		scoreTv = (TextView) findViewById(R.id.result_scoreTvId);
		unitTv = (TextView) findViewById(R.id.result_unitTvId);
		noScore = findViewById(R.id.tv_no_score);
		
		// Whole numbers drop the decimal: 85.0 shows as 85, while 85.5 stays 85.5.
		String score_str = score+"";
		if(score_str.endsWith(".0") || score_str.endsWith(".00")){
			score_str = String.valueOf((int)score);
		}
		scoreTv.setText(score_str);
		
		tv1 = (TextView) findViewById(R.id.result_tv1);
		tv2 = (TextView) findViewById(R.id.result_tv2);
		tv3 = (TextView) findViewById(R.id.result_tv3);
		tv4 = (TextView) findViewById(R.id.result_tv4);

		linear = (LinearLayout) findViewById(R.id.result_fail_layout);
	}

	@Override
	public void initView() {
	}

	@Override
	public void initData() {
		if (isSubmitSuccess())
		{
			submitSuccess();
			
			//判断是否隐藏分数
			if(examlist.isShieldResult()){
				// Runs after submitSuccess, so shielding overrides the score views it made visible
				// and shows the no-score view instead.
				describeTv.setVisibility(View.GONE);
				scoreTv.setVisibility(View.GONE);
				unitTv.setVisibility(View.GONE);

				noScore.setVisibility(View.VISIBLE);
			}else{
				describeTv.setVisibility(View.VISIBLE);
				scoreTv.setVisibility(View.VISIBLE);
				unitTv.setVisibility(View.VISIBLE);

				noScore.setVisibility(View.GONE);
			}
			
		} else {
			submitFail(); 
		}
	}

	public void back(View v) {
		Intent i = new Intent(ShowResultActivity.this, MainActivity.class);
		i.putExtra("menu", 2);
		startActivity(i);
		finish();
	}

	private boolean flag = false; 
	
	/**
	 * Sets flag and returns true, so initData always runs submitSuccess.
	 */
	private boolean isSubmitSuccess() {
		flag = true;
		return flag;
	}

	/**
	 * 交卷成功
	 */
	private void submitSuccess() {
			
		// 显示信息
		describeTv.setVisibility(View.VISIBLE);
		scoreTv.setVisibility(View.VISIBLE);
		unitTv.setVisibility(View.VISIBLE);

		// tv1 to tv3 receive the user details from setView; tv4 is shown only by submitFail.
		tv1.setVisibility(View.VISIBLE);
		tv2.setVisibility(View.VISIBLE);
		tv3.setVisibility(View.VISIBLE);
		tv4.setVisibility(View.GONE);
		
		linear.setVisibility(View.GONE);
		
		// Fills tv1 to tv3 with user details, either from the cache or from the network.
		getUserInfoEntity();
	}

	/**
	 * 交卷失败
	 */
	private void submitFail() {

		// INVISIBLE hides the title but keeps its space in the layout.
		titleTv.setVisibility(View.INVISIBLE);
		// 隐藏信息
		describeTv.setVisibility(View.INVISIBLE);
		scoreTv.setVisibility(View.GONE);
		unitTv.setVisibility(View.GONE);

		// 显示信息
		tv1.setText(DESCRIBE_FAIL_1);
		tv2.setText(DESCRIBE_FAIL_2);
		tv1.setVisibility(View.VISIBLE);
		tv2.setVisibility(View.VISIBLE);
		tv3.setVisibility(View.VISIBLE);
		tv4.setVisibility(View.VISIBLE);

		linear.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key presses go through back, opening MainActivity with menu 2 instead of using the
		// default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			back(null);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void getUserInfoEntity() {
		String userId = MyctuAccountManager.getInstance(this)
				.getCurrentAccountId();
		SharedPreferences sharedPfs = getSharedPreferences(TcaConfig.SHAREDPREFERENCES_KEY,
				Context.MODE_PRIVATE);
		String userStr = sharedPfs.getString(TcaConfig.USER_INFO, "");
		MBAbstractJsonHandle parseFactory = MBJsonParseFactory
				.getJsonParseFactory();
		User userEntity = (User) parseFactory.convertStringToObject(userStr,
				User.class);
		// Cached details are used only if they parse and belong to the current account id;
		// otherwise they are fetched.
		if (userEntity != null
				&& TextUtils.equals(userId, userEntity.getAccount())) {
			setView(userEntity);
		} else {
			getUserInfo(userId);
		}
	}

	private void setView(User userEntity) {
		// Overwrites the tv1 to tv3 texts shown in the success layout.
		tv1.setText("姓    名：" + userEntity.getName());
		tv2.setText("手机号：" + userEntity.getMobile());
		tv3.setText("单    位：" + userEntity.getOrganization());
	}

	private void getUserInfo(String userid) {
		UserApi.getUserInfo(this, userid, new MBMessageReply.MessageCallback() {

			@Override
			public void onMessage(MBMessageReply message) {
				try {
					// The reply body is parsed as user JSON; a non-null user is saved to
					// preferences and shown, and any exception is only reported.
					String json = message.getBody().toString();
					User user = JSONUtils.getUser(json);
					if (null != user) {
						ToolUtil.saveUserInfoEntity(context, user);
						setView(user);
					}
				} catch (Exception e) {
					ExceptionUtil.print(getApplicationContext(), e);
				}
			}

			@Override
			public void onFailure(int result_code, Throwable t) {
			}
		});
	}

}
