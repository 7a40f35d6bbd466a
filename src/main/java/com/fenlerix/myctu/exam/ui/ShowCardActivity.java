/*
 * Shows the answer card for an exam in progress: a grid with one numbered cell per question,
 * coloured by whether that question has a stored answer, plus a count of the unanswered ones. It
 * reads questions and answers through the helper and database that ExamTestActivity already holds
 * in static fields, so that screen must have set them up first. Tapping a cell or the
 * unanswered-only button writes a static field on ExamTestActivity and finishes, which hands
 * control back to that screen. The submit button opens a bottom popup that dims the window.
 * Confirming uploads every answer with the objective score, and the reply code decides whether
 * ShowResultActivity or MainActivity opens and whether the exam screen is closed.
 */
package com.fenlerix.myctu.exam.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlevio.myctu.mobilebase.sdk.message.MBMessageReply;
import com.evlevio.myctu.mobilebase.sdk.uitls.NetworkUtil;
import com.fenlerix.myctu.exam.R;
import com.fenlerix.myctu.exam.TcaApplication;
import com.fenlerix.myctu.exam.TcaCrashHandler;
import com.fenlerix.myctu.exam.entity.Answer;
import com.fenlerix.myctu.exam.entity.ExamList;
import com.fenlerix.myctu.exam.entity.ExamMessage;
import com.fenlerix.myctu.exam.entity.Question;
import com.fenlerix.myctu.exam.entity.RefreshExamListEvent;
import com.fenlerix.myctu.exam.net.ExamApi;
import com.fenlerix.myctu.exam.utils.FileOperateUtils;
import com.fenlerix.myctu.exam.utils.MySQLiteHelper;
import com.fenlerix.myctu.exam.utils.MyToast;
import com.fenlerix.myctu.exam.utils.TestTimeUtlis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ShowCardActivity extends TcaActivity{
	private TextView testNameTv;
	/**
	 * One map per grid cell with the keys number (the 1-based question number) and answer (a
	 * Boolean), read by CardAdapter.
	 */
	private List<HashMap<String, Object>> datas;
	private List<Question> list = null;
	/**
	 * Number of questions without a stored answer, incremented by initData and shown in
	 * noAnswerTv.
	 */
	private int count = 0;
	private CardAdapter adapter;
	private GridView gridView;
	private TextView noAnswerTv;
	private TextView popHintTv, popConfirmTv, popCancelTv;
	private ExamList examlist;
	private SQLiteDatabase db;
	private MySQLiteHelper myHelper;

	/**
	 * Submit confirmation popup, built once in initPopupWindow and reused by each startPopupWindow
	 * call.
	 */
	private PopupWindow pop;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_card);
		MainActivity.reStartNeedRefresh =true;
	}
	
	@Override
	public void init() {
		gridView = (GridView) findViewById(R.id.gridview);
		noAnswerTv = (TextView) findViewById(R.id.card_noResult_countTv);
		testNameTv = (TextView) findViewById(R.id.card_testNameId);

		// The intent must carry the exam as a Serializable extra under the key exam.
		examlist = (ExamList) getIntent().getExtras().getSerializable("exam");
		// Reuses the helper and open database held statically by ExamTestActivity, so that screen
		// must have set them before this one starts.
		myHelper = ExamTestActivity.myHelper;
		db = ExamTestActivity.db;
	}

	@Override
	public void initView() {
		// Uses examlist, so init must have run before this.
		testNameTv.setText(examlist.getExamname());

		datas = new ArrayList<HashMap<String, Object>>();
		adapter = new CardAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new ItemClickListener());
		initPopupWindow();
	}

	@Override
	public void initData() {
		// Questions are loaded only once; a later call keeps the list already read.
		if (list == null) {
			list = myHelper.getAllQuestion(db);
		}
		
		// One cell per question in the exam total, which is parsed from a string; list must hold
		// at least that many questions or list.get(i) throws.
		for (int i = 0; i < Integer.parseInt(examlist.getTotal()); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Stored 1-based for display, while the grid position stays 0-based.
			map.put("number", (i + 1));
			boolean answered = false;
			if (myHelper.isHasAnswer(db,list.get(i))) {
				answered = true;
			}else{
				count++;
			}
			map.put("answer", answered);
			datas.add(map);
		}

		// Example: a total of 5 with questions 1 and 4 answered gives (3).
		noAnswerTv.setText("(" + count + ")");
		adapter.notifyDataSetChanged();
	}

	/**
	 * 单击事件
	 * 
	 * @param v
	 */
	public void click(View v) {
		switch (v.getId()) {
		case R.id.card_title_backId:
			finish();
			break;
		case R.id.card_noResultTv:
			// Once the time is up only submitting is allowed, so going back to the questions is
			// refused.
			if (TcaApplication.getTestOver()) {
				MyToast.getMyToast().show(this, "考试时间结束，请交卷");
			} else {
				if (myHelper.getNoAnswerQuestion(db).size() == 0) {
					MyToast.getMyToast().show(this, "当前没有未答题");
				} else {
					// Sets the static flag on ExamTestActivity and closes this screen to return
					// there.
					ExamTestActivity.isOnlyNoAnswer = true;
					finish();
				}
			}

			break;
		case R.id.card_submitId:
			startPopupWindow();
			break;
		default:
			break;
		}
	}

	public static int dpToPx(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 7dp at density 1.5 gives
		// 10.5 + 0.5 = 11 rather than a truncated 10.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * 单击事件
	 * 
	 * @param v
	 */
	public void popClick(View v) {
		switch (v.getId()) {
		// confirm_pop carries the decline or keep-answering label set in startPopupWindow, so it
		// only closes the popup.
		case R.id.confirm_pop:
			pop.dismiss();
			break;
		// cancel_pop carries the submit label; submission is attempted only when a network
		// connection exists.
		case R.id.cancel_pop:
			if (!NetworkUtil.isHasNetwork(this)) {
				MyToast.getMyToast().noNetwork(context);
			} else {				
				submitAnswer();
				pop.dismiss();
			}
			break;
		default:
			break;
		}
	}

	@SuppressLint({ "InlinedApi", "InflateParams" })
	private void initPopupWindow() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.popup_window, null);
		popHintTv = (TextView) layout.findViewById(R.id.popup_window_hint);
		popConfirmTv = (TextView) layout.findViewById(R.id.confirm_pop);
		popCancelTv = (TextView) layout.findViewById(R.id.cancel_pop);
		pop = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setAnimationStyle(R.style.anim_popupwindow);
		// 设置一个透明的背景，不然无法实现点击弹框外，弹框消失
		pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 设置点击窗口外边窗口消失
		pop.setOutsideTouchable(true);
		// 设置此参数获得焦点，否则无法点击
		pop.setFocusable(true);
		
		layout.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {	
			}
		});
		
		// Restores full window opacity after startPopupWindow dimmed it, whichever way the popup
		// closes.
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}

	public void startPopupWindow(){
		// Counted afresh each time the popup opens, so the prompt shows the unanswered total from
		// the database.
		int count = myHelper.getNoAnswerQuestion(db).size();
		if(count==0){
			popConfirmTv.setText("否");
			popCancelTv.setText("提交考试");
			popHintTv.setText("您的题目已答完，是否确定提交？");
		}else{
			popConfirmTv.setText("继续答题");
			popCancelTv.setText("提交考试");
			popHintTv.setText("您还有"+count+"道未答题，答案提交后不能修改，是否确定提交？");
		}
		// Shown at the bottom edge of the grid's window, 20 px up.
		pop.showAtLocation(gridView, Gravity.BOTTOM, 0, 20);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the activity to half opacity while the popup shows; the dismiss listener undoes
		// this.
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);	
	}
	
	/**
	 * Binds datas to the grid; getView sizes each cell from the current grid width.
	 */
	class CardAdapter extends BaseAdapter {

		private Context context;

		public CardAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vholder = null;
			// Inflates a cell only when no recycled view is given, and keeps the holder in the
			// view tag for reuse.
			if (convertView == null) {
				vholder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.card_item,
						null);
				vholder.numTv = (TextView) convertView.findViewById(R.id.card_number_itemTv);
				convertView.setTag(vholder);
			} else {
				vholder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> item = datas.get(position);

			// six columns with five gaps between them
			int padding = getResources().getDimensionPixelSize(R.dimen.gridview_verticalSpacing);
			// Example: a 600 px grid with 10 px spacing gives (600 - 50) / 6 = 91 px per cell, and
			// the height below becomes (int)(91 * 1.104) = 100 px.
			int w = (gridView.getWidth() - padding * 5) / 6;

			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (w * 1.104));
			convertView.setLayoutParams(params);

			vholder.numTv.setText(item.get("number") + "");
			// The answer flag picks the selector: item2 for answered cells and the plain one for
			// unanswered cells.
			if ((Boolean) item.get("answer")) {
				vholder.numTv.setBackgroundResource(R.drawable.exam_test_card_item2_selector);
			}else{
				vholder.numTv.setBackgroundResource(R.drawable.exam_test_card_item_selector);
			}
			return convertView;
		}

		class ViewHolder {
			private TextView numTv;
		}
	}
	

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (TcaApplication.getTestOver()) {
				MyToast.getMyToast().show(ShowCardActivity.this, "考试时间结束，请交卷");
			} else {
				// Position is 0-based, one less than the number shown in the cell; it is written
				// to ExamTestActivity before finishing.
				ExamTestActivity.currentPage_exam = position;
				finish();
			}

		}
	}

	private void submitAnswer() {
		// The submit flag is set before the request is sent.
		TcaApplication.setSubmitAnswer(true);
		
		// The objective score is computed from the stored answers and sent as a string along with
		// the full answer list.
		final double score = myHelper.getObjectiveScore(db);
		List<Answer> answers = myHelper.getAllList(db);
		
		ExamApi.upanswer(context, examlist.getExamid(), examlist.getPaperid(), String.valueOf(score), answers, new MBMessageReply.MessageCallback() {

			@Override
			public void onMessage(MBMessageReply message) {
				ExamMessage eMessage = message.getPayload(ExamMessage.class);
				// A reply without an ExamMessage payload is ignored.
				if (eMessage != null) {
					// Code 10000 refreshes the exam list, deletes the locally saved paper for this
					// user and opens the result screen with the same score.
					if(TextUtils.equals(eMessage.code, "10000")){
						EventBus.getDefault().post(new RefreshExamListEvent());
						
						String userId = TcaApplication.getApplication().getCurrentId();
						FileOperateUtils.deletePaper(userId, examlist.getPaperid());
						Intent i = new Intent(context, ShowResultActivity.class);
						i.putExtra("exam", examlist);
						i.putExtra("objectiveScore",score);
						startActivity(i);
						finish();
					}else if(TextUtils.equals(eMessage.code, "10004")){
						EventBus.getDefault().post(new RefreshExamListEvent());
						MyToast.getMyToast().show(context, eMessage.message);
						startActivity(new Intent(context, MainActivity.class));
						finish();
					}else{
						MyToast.getMyToast().show(context, eMessage.code + "错误:" + eMessage.message);
						// Any other code returns here, so the exam time is not ended and
						// ExamTestActivity stays open.
						return;
					}
					
					// Reached only for 10000 and 10004: it marks the exam time over, stops the
					// countdown and closes the exam screen through its static instance.
					TestTimeUtlis times = new TestTimeUtlis();
					times.setExamTimeOver(examlist);
					ExamTestActivity.instance.closeCountDown();
					ExamTestActivity.instance.finish();
				}
			}

			@Override
			public void onFailure(int result_code, Throwable t) {
				MyToast.getMyToast().show(ShowCardActivity.this, "网络异常");
				TcaCrashHandler.getInstance().saveCrashInfo2File(t);
			}
		});
		
	}

}
