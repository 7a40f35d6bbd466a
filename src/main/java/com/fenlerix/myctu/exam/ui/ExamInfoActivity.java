/*
 * Shows one exam's details and drives the download of its paper, then registration and entry into
 * ExamTestActivity. init reads the views and the required "exam" extra, initView fills the text,
 * and initData asks whether the exam was already taken on a PC, restores the saved download state
 * and registers a local receiver for download progress. The SharedPreferences file
 * "download_statu" holds, per userId_paperId, the status (0 none, 1 done, 2 failed, -1 in
 * progress), the total file length and whether the notice was accepted. The static fileLength and
 * downedFileLength are written by the receiver and compared in checkDownloadResult.
 */
package com.fenlerix.myctu.exam.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlevio.myctu.mobilebase.sdk.message.MBMessageReply;
import com.evlevio.myctu.mobilebase.sdk.message.TMessageCallback;
import com.evlevio.myctu.mobilebase.sdk.uitls.NetworkUtil;
import com.fenlerix.myctu.exam.R;
import com.fenlerix.myctu.exam.TcaApplication;
import com.fenlerix.myctu.exam.TcaConfig;
import com.fenlerix.myctu.exam.entity.ExamList;
import com.fenlerix.myctu.exam.net.ExamApi;
import com.fenlerix.myctu.exam.utils.ExceptionUtil;
import com.fenlerix.myctu.exam.utils.FileOperateUtils;
import com.fenlerix.myctu.exam.utils.MySQLiteHelper;
import com.fenlerix.myctu.exam.utils.MyToast;
import com.fenlerix.myctu.exam.utils.NetworkUtils;

import org.json.JSONObject;

public class ExamInfoActivity extends TcaActivity {
	private LocalBroadcastManager LBCManager;
	private BroadcastReceiver receiver;
	private SharedPreferences sp = null;
	/** 文件长度 */
	public static long fileLength = 0;
	/** 已下载完成的文件长度 */
	public static int downedFileLength = 0;
	/** 当前用户Id */
	private String userId = "";
	/** 考试Id */
	private String examId = "";
	/** 试卷Id */
	private String paperId = "";
	/** 下载失败*/
	private final int DOWNLOAD_FAIL = 2;
	/** 下载成功*/
	private final int DOWNLOAD_SUCCESS = 1;
	/** 试卷状态：0 次考试卷没有下载，1次考试已下载，2：考试下载失败*/
	private int flag = 0;
	/** 注意和说明*/
	private TextView noticeTv;
	/** 考试名称*/
	private TextView nameTv;
	/** 考试时间*/
	private TextView timeTv;
	/** 考试时长*/
	private TextView durationTv;
	/** 分值*/
	private TextView total_scoreTv;
	/** 考试题目数量*/
	private TextView countTv;
	/** 下载状态*/
	private TextView downloadTv;
	/** 考试条目*/
	private ExamList exam;
	private Bundle bundle;
	/**
	 * True from the start of a download until a finish, no-space or error broadcast; while set,
	 * download only toasts and click ignores checkbox toggles.
	 */
	private boolean isloading = false;
	/**
	 * Must be true before download will do anything; restored in initView and saved in onDestroy
	 * under the ishasRead_ key.
	 */
	private boolean hasRead = false;
	/** 请同意考试说明复选框*/
	private ImageView hasReadImg;
	/** 下载的进度条*/
	private ProgressBar pb;
	/** 下载按钮*/
	private TextView progressBgTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** 去掉窗口标题 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The views are looked up in init, after this layout is set.
		setContentView(R.layout.activity_exam_info);
	}
	
	@Override
	public void init() {
		sp = getSharedPreferences("download_statu", Context.MODE_PRIVATE);
		LBCManager = TcaApplication.getLocalBroadcastManager();
		noticeTv = (TextView) findViewById(R.id.info_contentTv1);
		nameTv = (TextView) findViewById(R.id.info_nameTv);
		timeTv = (TextView) findViewById(R.id.info_timeTv);
		durationTv = (TextView) findViewById(R.id.info_durationTv);
		total_scoreTv = (TextView) findViewById(R.id.info_total_scoreTv);
		countTv = (TextView) findViewById(R.id.info_countTv);
		TextView typeTv = (TextView) findViewById(R.id.info_type_text_Tv);
		
		
		hasReadImg = (ImageView) findViewById(R.id.info_hasReadImg);
		progressBgTv = (TextView) findViewById(R.id.info_progressId);
		pb = (ProgressBar) findViewById(R.id.info_progressBarId);
		downloadTv = (TextView) findViewById(R.id.info_downloadTv);
		/** 获取到传递过来的exam对象*/
		bundle = getIntent().getExtras();
		// The caller must supply a serializable ExamList under "exam"; without extras, bundle is
		// null and this line throws.
		exam = (ExamList) bundle.getSerializable("exam");
		
		userId = TcaApplication.getApplication().getCurrentId();
		/** 获取当前这套考试的试卷ID和考试ID*/
		paperId = exam.getPaperid();
		examId = exam.getExamid();
		
		// If the unzipped paper fails the check, any stored status other than -1 is reset to 0, so
		// a stale "done" is not shown; -1 is kept so an ongoing download still shows as in
		// progress.
		if(!FileOperateUtils.isUnZipSuccess(userId, exam)){
			if(downloadStatu() != -1){
				sp.edit().putInt(userId + "_" + paperId, 0).commit();
			}
		}
		// Restored so initDownloadStatu can set the progress bar maximum when a download is still
		// in progress.
		fileLength = sp.getLong("fileLength_" + userId + "_" + paperId, 0);
		// Examlib 0 is labelled a special exam and hides the attempt-limit row; any other value
		// shows it with exam.getTimes().
		if(exam.getExamlib() == 0){
			typeTv.setText("专项考试");
			findViewById(R.id.info_limitCount_layout).setVisibility(View.GONE);
		}else{
			typeTv.setText("练习考试");
			findViewById(R.id.info_limitCount_layout).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.info_limitCount_text_Tv)).setText(exam.getTimes());
		}
	}
	
	
	@Override
	public void initView() {
		if(TcaApplication.notice != null && TcaApplication.notice.length() > 0){
			noticeTv.setText(TcaApplication.notice);
		}
		nameTv.setText(exam.getExamname());
		timeTv.setText(exam.getDateTimeStr());
		durationTv.setText(exam.getEffecttime() + "分钟");
		total_scoreTv.setText(exam.getTotalscore() + "分");
		countTv.setText(exam.getTotal() + "题");
		hasRead = sp.getBoolean("ishasRead_" + userId + "_" + paperId, false);
		if(hasRead){
			hasReadImg.setImageDrawable(getResources().getDrawable(
					R.drawable.test_checkboxes_selected));
		}
	}
	@Override
	public void initData() {
		// pcExamStatus is asynchronous and sets the button's click listener when it replies;
		// initDownloadStatu sets flag first, so download reads the restored state.
		pcExamStatus();
		initDownloadStatu();
		initLocalBroadcast();
	}
	
	/**
	 * 判断使用PC参与了考试
	 */
	private void pcExamStatus(){
		ExamApi.getPCExamStatus(context, exam.getExamid(), String.valueOf(exam.getExamlib()), new TMessageCallback() {
			
			@Override
			public void onSuccess(MBMessageReply message) {
				try{
					String json = message.getPayload().toString();
					if(!TextUtils.isEmpty(json)){
						JSONObject jInfo = new JSONObject(json);
						// optString gives an empty string for a missing key, so only an exact "1"
						// marks the exam as taken on a PC; then clicks just show a toast instead
						// of downloading.
						if(TextUtils.equals(jInfo.optString("data"), "1")){
							progressBgTv.setBackgroundResource(R.drawable.exam_download_selector);
							pb.setVisibility(View.GONE);
							downloadTv.setText("已通过PC参与了考试");
							
							progressBgTv.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									MyToast.getMyToast().show(ExamInfoActivity.this, "已使用电脑参加考试，请在电脑上继续答题");
								}
							});
						}else{
							progressBgTv.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									download(v);
								}
							});
						}
					}
				}catch (Exception e) {
					ExceptionUtil.print(getApplicationContext(), e);
				}
			}
			
			@Override
			public void onFailure(int result_code, Throwable t) {
				// On failure no click listener is set here, and the screen stays as it is.
				MyToast.getMyToast().show(ExamInfoActivity.this, "错误:" + result_code + "，" + t.getMessage());
			}
		});
	}
	
	private void initDownloadStatu(){
		// Status 0 matches no case, so the layout's default look stays and flag stays 0; -1 only
		// sets the bar's maximum from the saved length and leaves the bar visible.
		switch (downloadStatu()) {
			case -1:  //正在下载
				pb.setMax((int) fileLength);
				break;
			case DOWNLOAD_SUCCESS: //下载完成
				progressBgTv.setBackgroundResource(R.drawable.exam_common_green_selector);
				pb.setVisibility(View.GONE);
				downloadTv.setText("我要考试");
				flag = DOWNLOAD_SUCCESS;
				break;
			case DOWNLOAD_FAIL: //下载失败
				progressBgTv.setBackgroundResource(R.drawable.exam_download_selector);
				pb.setVisibility(View.GONE);
				downloadTv.setText("重新下载试卷");
				flag = DOWNLOAD_FAIL;
				break;
		}
	}
	
	
	/**
	 * 点击下载试卷
	 */
	public void download(View v) {
		// Checks run in order: network, download in progress, notice accepted; only then does flag
		// choose between entering the exam and starting a download.
		if(!NetworkUtil.isHasNetwork(this)){
			MyToast.getMyToast().noNetwork(this);
			return;
		}else if(isloading){
			MyToast.getMyToast().show(this, "正在下载...");
			return ;
		}else if(!hasRead){
			MyToast.getMyToast().show(this, "请阅读并同意考试须知");
			return ;
		}else if(flag == DOWNLOAD_SUCCESS){  //下载完成状态
			// When isOtherMobile is true, the exam is always registered first.
			if(exam.isOtherMobile(getApplicationContext())){
				registerExam();
			}else{
				// A practice exam (examlib 1) already in the examing status opens the test
				// directly, with a copy of the bundle tagged with source "ExamInfoActivity".
				if(exam.getExamlib() == 1&&TextUtils.equals(exam.getStatus(), TcaConfig.exam_examing)){
					Intent intent = new Intent(this,ExamTestActivity.class);
					Bundle data = new Bundle(bundle);
					data.putString("source", "ExamInfoActivity");
					intent.putExtras(data);
					startActivity(intent);
					finish();
					return;
				}
				// Arriving from the exam list opens the test without registering.
				if("ExamListFragment".equals(bundle.getString("source"))){  //从考试列表进入
					Intent intent = new Intent(this,ExamTestActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
					return;
				}else if(!NetworkUtil.isHasNetwork(this)){
					MyToast.getMyToast().noNetwork(this);
					return ;
				}else if(!FileOperateUtils.isUnZipSuccess(userId, exam)){  //文件有损伤
					MyToast.getMyToast().show(this, "文件损坏，请重新下载");
					progressBgTv.setBackgroundResource(R.drawable.exam_download_selector);
					pb.setVisibility(View.GONE);
					downloadTv.setText("重新下载试卷");
					flag = DOWNLOAD_FAIL;
				}else{
					registerExam();
				}
			}
		}else if(TextUtils.isEmpty(paperId)){
			MyToast.getMyToast().show(this, "缺少试卷id");
			return;
		}else if(TextUtils.isEmpty(exam.getUrl())){
			MyToast.getMyToast().show(this, "缺少考试url");
			return;
		}else{	
			// Reached with flag 0 or DOWNLOAD_FAIL; any old file is deleted first.
			isloading = true;
			downloadTv.setText("正在下载试卷");
			if(flag == DOWNLOAD_FAIL){
				MyToast.getMyToast().show(this, "删除原文件，重新下载");
			}
			//删除可能存在的文件
			FileOperateUtils.deleteFile(this, userId, paperId);
			//重置下载进度
			downedFileLength = 0;
			//初始化下载工具并开始下载
			new NetworkUtils(new NetworkUtils.Callback() {
				@Override
				public void responseUpdateUI(int what, long fileLength) {
				}
				@Override
				public void response(String url, byte[] result) {
				}
			}).downloadAndRefreshUI(this, exam.getUrl(),userId,paperId,examId);
		}
	}
	
	/**
	 * 考试登记
	 */
	private void registerExam() {
		ExamApi.registerExam(context, exam.getExamid(), exam.getPaperid(), new MBMessageReply.MessageCallback() {
			
			@Override
			public void onMessage(MBMessageReply message) {
				//进行下一步
				registerExamResult(message);
			}
			
			@Override
			public void onFailure(int result_code, Throwable t) {
				MyToast.getMyToast().show(ExamInfoActivity.this, "考试登记失败," + t.getMessage() + "：" + result_code);
				finish();
			}
		});
	}
	
	/**
	 * 考试登记结果
	 * @param message
	 */
	private void registerExamResult(MBMessageReply message){
		// Code "10000" clears the stored answers in userId_examId.db and opens the test; "10003"
		// returns result code 10003 and closes; any other code only shows a toast. A null payload
		// does nothing.
		JSONObject obj = (JSONObject) message.getPayload();
		if(obj != null){
			String code = obj.optString("code");
			if(TextUtils.equals(code, "10000")){
				//先清空数据库
				MySQLiteHelper myHelper = new MySQLiteHelper(context,
						userId + "_" + examId+".db");
				// The answers stored for this user and exam are cleared only once registration
				// succeeds.
				myHelper.cleanAnswer();
				Intent intent = new Intent(ExamInfoActivity.this,ExamTestActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}else if(TextUtils.equals(code, "10003")){
				setResult(10003, new Intent(ExamInfoActivity.this,MainActivity.class));
				finish();
				MyToast.getMyToast().show(context, obj.optString("message"));
			}else{
				MyToast.getMyToast().show(context, "错误" + code + "," + obj.optString("message"));
			}
		}
	}
	
	/** 获取下载状态 */
	private int downloadStatu(){					
		// Returns 0 when nothing was stored for this user and paper.
		return sp.getInt(userId + "_" + paperId, 0);
	}
	
	/** 判断下载结果*/
	private void checkDownloadResult(){
		// With fileLength 5000: 5000 downloaded means done (flag 1), 3000 means failed (flag 2), 0
		// means back to the start state (flag 0).
		if(fileLength == downedFileLength){
			MyToast.getMyToast().show(ExamInfoActivity.this, "下载完成");
			progressBgTv.setBackgroundResource(R.drawable.exam_common_green_selector);
			pb.setVisibility(View.GONE);
			downloadTv.setText("我要考试");
			flag = DOWNLOAD_SUCCESS;
		}else if(downedFileLength > 0 && fileLength > downedFileLength){
			MyToast.getMyToast().show(ExamInfoActivity.this, "下载失败，请重新下载");
			progressBgTv.setBackgroundResource(R.drawable.exam_download_selector);
			pb.setVisibility(View.GONE);
			downloadTv.setText("重新下载试卷");
			flag = DOWNLOAD_FAIL;
		}else{
			progressBgTv.setBackgroundResource(R.drawable.exam_download_selector);
			pb.setVisibility(View.GONE);
			flag = 0;
			downloadTv.setText("开始下载试卷");
		}
		// Persists the outcome so the next opening of this screen restores it in
		// initDownloadStatu.
		sp.edit().putInt(userId + "_" + paperId, flag).commit();
	}
	
	/** 返回*/
	public void back(View v) {
		finish();
	}
	
	/** 点击是否同意考试须知选择框*/
	public void click(View v) {
		// Toggling is blocked during a download so the acceptance cannot be withdrawn mid-way.
		if (!isloading) {
			hasRead = !hasRead;
			if(hasRead){
				hasReadImg.setImageDrawable(getResources().getDrawable(
						R.drawable.test_checkboxes_selected));
			}else{
				hasReadImg.setImageDrawable(getResources().getDrawable(
						R.drawable.test_checkboxes_normal));
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves the checkbox state per user and paper for the next visit.
		sp.edit().putBoolean("ishasRead_" + userId + "_" + paperId, hasRead).commit();
		unRegisterLocalBroadcastReceiver();
	}
	
	/** 初始化本地广播*/
	private void initLocalBroadcast(){
		// The action includes userId and paperId, so only broadcasts for this user's paper reach
		// the receiver.
		IntentFilter filter = new IntentFilter("com.evlevio.myctu.exam.download" + userId + "_" + paperId);
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int what = intent.getIntExtra("what", -1);
				int arg1 = intent.getIntExtra("arg1", 0);
				switch (what) {
				case NetworkUtils.WHAT_START: //下载准备就绪
					// The total length is kept in memory and in preferences, and status -1 is
					// stored so that reopening the screen shows the download as in progress.
					fileLength = arg1;
					ExamInfoActivity.this.sp.edit().putLong("fileLength_" + userId + "_" + paperId, arg1).commit();
					ExamInfoActivity.this.sp.edit().putInt(userId + "_" + paperId, -1).commit();
					ExamInfoActivity.this.pb.setMax(arg1);
					break;
				case NetworkUtils.WHAT_PROGRESS: //下载中
					if(!isloading){
						isloading = true;
						downloadTv.setText("正在下载");
					}
					// The last reported byte count is what checkDownloadResult compares against
					// fileLength.
					downedFileLength = arg1;
					ExamInfoActivity.this.pb.setProgress(arg1);
					break;
				case NetworkUtils.WHAT_FINISH: //下载结束
					isloading = false;
					checkDownloadResult();
					break;
				case NetworkUtils.WHAT_NO_SPACE: //存储空间不足
					MyToast.getMyToast().show(ExamInfoActivity.this, "存储空间不足");
					isloading = false;
					// Running the same result check means a partial download is marked failed and
					// an empty one is reset.
					checkDownloadResult();
					break;
				case NetworkUtils.WHAT_ERROR: //下载异常
					if(arg1 == NetworkUtils.ERROR_CONNECT || arg1 == NetworkUtils.ERROR_READ){
						MyToast.getMyToast().show(ExamInfoActivity.this, "网络异常,请检查本地网络");
					}else if(arg1 == NetworkUtils.ERROR_FILE){
						MyToast.getMyToast().show(ExamInfoActivity.this, "下载出错,请重新下载");
					}else{
						MyToast.getMyToast().show(ExamInfoActivity.this, "服务器异常,请联系管理员");
					}
					progressBgTv.setBackgroundResource(R.drawable.exam_download_selector);
					pb.setVisibility(View.GONE);
					isloading = false;
					// flag 0 sends the next click down the download path again; the stored status
					// is not rewritten here.
					flag = 0;
					downloadTv.setText("重新下载试卷");
					break;
				}
			}
		};
		LBCManager.registerReceiver(receiver, filter);
	}
	
	private void unRegisterLocalBroadcastReceiver(){
		// receiver is null if initLocalBroadcast never ran, so unregistering is skipped then.
		if(LBCManager != null&&receiver != null){
			LBCManager.unregisterReceiver(receiver);
		}
	}
}
