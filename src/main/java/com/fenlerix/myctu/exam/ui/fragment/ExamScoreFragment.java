/*
 * Shows a paged list of submitted exam scores with pull-to-refresh at both ends. The first load
 * goes through loadData("1"). Pull gestures go through refreshData: pull down asks for page 1, and
 * pull up asks for currentPage + 1. Both request pages of 20 from ScoreApi, parse the JSON into a
 * ScoreList, store the page counters and append the items to datas. datas is the same list object
 * the adapter renders. The isLoading flag lets only one request run at a time, and isNoData shows
 * or hides the empty label after each response. The inner adapter picks a row layout from each
 * exam's status code.
 */
package com.fenlerix.myctu.exam.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlevio.myctu.mobilebase.sdk.message.MBMessageReply;
import com.evlevio.myctu.mobilebase.sdk.message.TMessageCallback;
import com.evlevio.myctu.mobilebase.sdk.uitls.NetworkUtil;
import com.fenlerix.myctu.exam.R;
import com.fenlerix.myctu.exam.entity.ExamScore;
import com.fenlerix.myctu.exam.entity.ScoreList;
import com.fenlerix.myctu.exam.net.ScoreApi;
import com.fenlerix.myctu.exam.utils.ExceptionUtil;
import com.fenlerix.myctu.exam.utils.JSONUtils;
import com.fenlerix.myctu.exam.utils.MyToast;
import com.fenlerix.myctu.exam.utils.StringFormatUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ExamScoreFragment extends Fragment {

	private View view;
	private ExamScoreAdapter adapter;
	private List<ExamScore> datas;
	private PullToRefreshListView lv;
	private TextView emptyTv;
	private String json;
	/**
	 * Static, so one flag is shared by all instances. When it is set, the next onActivityCreated
	 * reloads from page 1 and clears the flag.
	 */
	public static boolean isRefresh = false;
	private final String NODATA = "您没有已提交的考试";
	private final String DEFAULT_DATETIME = "——— ——";
	/**
	 * Indexed directly by status code. getView reads it only for codes other than 1 and 2.
	 */
	private final String[] statusNames = {"未参考","阅卷中...","阅卷完成","未交卷","- -"};
	/**
	 * Both counters come from the server reply. pullUp and the last-page check in refreshData
	 * compare them.
	 */
	private int currentPage = 0;// 当前页码
	private int totalPage = 0;// 总页数
	private boolean isLoading = false;//是否正在加载数据
	/**
	 * Kept as a String because ScoreApi takes its paging arguments as strings.
	 */
	private final String pageSize = "20";// 每页显示的条数
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		datas = new ArrayList<ExamScore>();
		adapter = new ExamScoreAdapter(getActivity(), datas);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		if(view == null){
			view = inflater.inflate(R.layout.activity_exam_score,null);
			lv = (PullToRefreshListView) view.findViewById(R.id.exam_score_listViewId);
			emptyTv = (TextView) view.findViewById(R.id.exam_score_empty);
			lv.setAdapter(adapter);
			pulltorefrresh();
			// onActivityCreated usually calls loadData("1") again right after this, because datas
			// is still empty. The isLoading guard drops that second call while this request is
			// pending.
			loadData("1");
		}
		ViewGroup parent =(ViewGroup)view.getParent();
		if (parent != null) {  
			parent.removeView(view);  
		}
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// The data is also reloaded whenever the list is empty, for example after an earlier load
		// failed.
		if(isRefresh || datas.size() == 0){
			isRefresh = false;
			loadData("1");
		}
		init();
		super.onActivityCreated(savedInstanceState);
	}
	public void init() {
		if(!NetworkUtil.isHasNetwork(getActivity())){
			MyToast.getMyToast().noNetwork(getActivity());
		}
	}

	private void pulltorefrresh(){
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout headLayout= lv.getLoadingLayoutProxy(true, false);
		headLayout.setPullLabel("下拉刷新");
		headLayout.setRefreshingLabel("正在刷新...");
		headLayout.setLoadingDrawable(getResources().getDrawable(R.drawable.refresh));
		headLayout.setReleaseLabel("释放开始刷新");
		headLayout.setTextTypeface(Typeface.SERIF);

		ILoadingLayout buttomLayout = lv.getLoadingLayoutProxy(false, true);
		buttomLayout.setPullLabel("上拉加载更多");
		buttomLayout.setReleaseLabel("释放开始加载");
		buttomLayout.setRefreshingLabel("正在加载...");
		buttomLayout.setLoadingDrawable(getResources().getDrawable(R.drawable.refresh));
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pullDown();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pullUp();
			}
		});
	}
	private void pullDown() {
		refreshData(1);
	}
	private void pullUp() {
		refreshData(currentPage + 1);
	}

	/**
	 * With no network, it only shows a toast. The list is not cleared and no request is sent.
	 */
	private void loadData(String pageNumber){
		if(!NetworkUtil.isHasNetwork(getActivity())){
			MyToast.getMyToast().noNetwork(getActivity());
		}else{
			
			if(isLoading){//如果正在加载数据，直接退出
				return;
			}
			// Page 1 replaces the list instead of appending to it. The clear happens before the
			// request, so the list stays empty until the reply arrives.
			if("1".equals(pageNumber)){
				datas.clear();
				adapter.notifyDataSetChanged();
			}
			isLoading = true;
			ScoreApi.loadscoreNew(getActivity(), pageSize, pageNumber, new TMessageCallback() {
				@Override public void onSuccess(MBMessageReply message) {
					try {
						json = message.getBody().toString();
						if(json!=null){
							ScoreList scoreList = JSONUtils.getExamScore(json);
							if(scoreList!=null){
								// For example, totalpage "3" and pagenum "1" give currentPage 1
								// and totalPage 3, so the next pull up asks for page 2. A
								// non-numeric value throws, and the catch block handles it.
								totalPage = Integer.parseInt(scoreList.getTotalpage());
								currentPage = Integer.parseInt(scoreList.getPagenum());
								List<ExamScore>score = scoreList.getItems();
								if(score != null && score.size() != 0){
									datas.addAll(score);
									adapter.notifyDataSetChanged();
								}
							}
						}
					} catch (Exception e) {
						ExceptionUtil.print(getContext(), e);
					}
					// Reset after the try block, so a parse failure still releases the loading
					// guard.
					isLoading = false;
					isNoData();
				}
				@Override public void onFailure(int result_code, Throwable t) {
					isNoData();
					isLoading = false;
				}
			});
		}
	}
	//刷新数据（下拉刷新、上拉加载）
	private void refreshData(int pageNumber){
		// Each early exit still runs GetDataTask, so the pull indicator started by the gesture is
		// always dismissed.
		if(!NetworkUtil.isHasNetwork(getActivity())){
			MyToast.getMyToast().noNetwork(getActivity());
			new GetDataTask().execute();
		}else{
			if(isLoading){
				new GetDataTask().execute();
				return;
			}
			// With currentPage 3 and totalPage 3, a pull up asks for page 4 and is refused. A pull
			// down asks for page 1 and is never blocked by this check. Before any load both
			// counters are 0, but pullUp then asks for page 1, so it passes.
			if(currentPage == totalPage && pageNumber != 1){
				MyToast.getMyToast().show(getActivity(), "已经到最后一页");
				new GetDataTask().execute();
				return;
			}
			isLoading = true;
			
			if(pageNumber == 1){
				datas.clear();
				adapter.notifyDataSetChanged();
			}
			ScoreApi.loadscoreNew(getActivity(), pageSize, pageNumber+"", new TMessageCallback() {
				@Override public void onSuccess(MBMessageReply message) {
					try {
						json = message.getBody().toString();
						if(json!=null){
							ScoreList scoreList = JSONUtils.getExamScore(json);
							if(scoreList!=null){
								// The values are trimmed here before parsing, unlike in loadData.
								totalPage = Integer.parseInt(scoreList.getTotalpage().trim());
								currentPage = Integer.parseInt(scoreList.getPagenum().trim());
								List<ExamScore> score = scoreList.getItems();
								// An empty but non-null item list is appended silently. Only a
								// null list or a null ScoreList shows the no-data toast.
								if(score != null){
									datas.addAll(score);
									adapter.notifyDataSetChanged();	
								}else{
									MyToast.getMyToast().show(getActivity(), "暂无成绩数据");
								}
							}else{
								MyToast.getMyToast().show(getActivity(), "暂无成绩数据");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					//刷新后回调完成
					lv.onRefreshComplete();
					isLoading = false;
					isNoData();
				}
				@Override public void onFailure(int result_code, Throwable t) {
					//刷新后回调完成
					lv.onRefreshComplete();
					isLoading = false;
					isNoData();
				}
			});
		}
	}
	
	/**
	 * The label text is set again each time, then shown only while datas is empty.
	 */
	private void isNoData() {
		emptyTv.setText(NODATA);
		if(datas.size() == 0){	
			emptyTv.setVisibility(View.VISIBLE);
		}else{
			emptyTv.setVisibility(View.GONE);
		}
	}
	/**
	 * doInBackground does no work. onPostExecute runs on the UI thread and closes the pull
	 * indicator for refreshes that send no request.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			lv.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	class ExamScoreAdapter extends BaseAdapter{
		private Context context;
		/**
		 * This is the same list object as the fragment's datas. Changes made there appear here
		 * after notifyDataSetChanged.
		 */
		private List<ExamScore> datas;
		public ExamScoreAdapter(Context context,List<ExamScore> datas) {
			this.context = context;
			this.datas = datas;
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
			// The row position doubles as the item id.
			return position;
		}
		class ViewHolder{
			private TextView timeTv;
			private TextView nameTv;
			private TextView scoreDecTv;
			private TextView scoreTv;
			private TextView statuTv;
			private TextView colorTv;
			private TextView totalScoreTv;
			private RelativeLayout scoreLayout;
			private RelativeLayout statuLayout;
			private TextView noScoreTv;
		}
		@SuppressLint("ResourceAsColor") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vholder;
			// Rows are recycled through a ViewHolder kept in the view tag. Each status branch must
			// therefore set every visibility and colour it relies on, or a reused row keeps values
			// from its previous status.
			if(convertView == null){
				vholder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.score_item, null);
				vholder.colorTv = (TextView) convertView.findViewById(R.id.score_item_color);
				vholder.timeTv = (TextView) convertView.findViewById(R.id.score_item_time);
				vholder.scoreTv = (TextView) convertView.findViewById(R.id.score_item_score);
				vholder.scoreDecTv = (TextView) convertView.findViewById(R.id.score_item_score_tv);
				vholder.totalScoreTv = (TextView) convertView.findViewById(R.id.score_item_totalScore_tv);
				vholder.nameTv = (TextView) convertView.findViewById(R.id.score_item_name);
				vholder.statuTv = (TextView) convertView.findViewById(R.id.score_item_statuTv);
				vholder.noScoreTv = (TextView) convertView.findViewById(R.id.tv_no_score);
				vholder.scoreLayout = (RelativeLayout) convertView.findViewById(R.id.score_item_score_layout);
				vholder.statuLayout = (RelativeLayout) convertView.findViewById(R.id.score_item_statu_layout);
				convertView.setTag(vholder);
			}else{
				vholder = (ViewHolder) convertView.getTag();
			}
			ExamScore exam = datas.get(position);
			vholder.timeTv.setText(StringFormatUtils.formatTime(
					exam.getSubmit_time(), DEFAULT_DATETIME));// 时间
			vholder.nameTv.setText(exam.getExam_name());
			
			// Reset for every row, because only a shielded result in status 1 or 2 shows it.
			vholder.noScoreTv.setVisibility(View.GONE);
			int state = exam.getStatus();
			// Status 2 shows the objective score in black with the total appended. For example,
			// objscore 80 and totalscore 100 display as 80 and " / 总分100".
			if(state == 2){//阅卷完成,显示客观分和总分
				vholder.scoreLayout.setVisibility(View.VISIBLE);
				vholder.statuLayout.setVisibility(View.GONE);
				vholder.colorTv.setBackgroundColor(getResources().getColor(R.color.statu_green));
				vholder.scoreDecTv.setTextColor(getResources().getColor(R.color.black));
				vholder.scoreTv.setTextColor(getResources().getColor(R.color.black));
				vholder.totalScoreTv.setTextColor(getResources().getColor(R.color.black));
				
				vholder.scoreTv.setText(String.valueOf(exam.getObjscore()));

				vholder.totalScoreTv.setVisibility(View.VISIBLE);
				vholder.totalScoreTv.setText(" / 总分"+exam.getTotalscore());
				
				// A shielded result hides the whole score block and shows the no-score text
				// instead.
				if(exam.isShieldResult()){//屏蔽成绩
					vholder.scoreLayout.setVisibility(View.GONE);
					vholder.noScoreTv.setVisibility(View.VISIBLE);
				}
				
			}else if(state == 1){//阅卷中，显示客观分
				vholder.scoreLayout.setVisibility(View.VISIBLE);
				vholder.statuLayout.setVisibility(View.GONE);
				vholder.totalScoreTv.setVisibility(View.GONE);
				vholder.colorTv.setBackgroundColor(getResources().getColor(R.color.statu_green));
				vholder.scoreDecTv.setTextColor(getResources().getColor(R.color.statu_green));
				vholder.scoreTv.setTextColor(getResources().getColor(R.color.statu_green));
				vholder.scoreTv.setText(String.valueOf(exam.getObjscore()));
				
				if(exam.isShieldResult()){//屏蔽成绩
					vholder.scoreLayout.setVisibility(View.GONE);
					vholder.noScoreTv.setVisibility(View.VISIBLE);
				}
				
			}else{//其他状态（未参考、未交卷等）, 显示状态文字
				vholder.scoreLayout.setVisibility(View.GONE);
				vholder.statuLayout.setVisibility(View.VISIBLE);

				// Rows with any other status show the text from statusNames at that index, for
				// example the entry at index 3 for status 3.
				vholder.statuTv.setText(statusNames[state]);
				// Status 0 replaces the formatted submit time with the placeholder. Both branches
				// use the same colours.
				if(state == 0){//未参考，不显示时间
					vholder.timeTv.setText(DEFAULT_DATETIME);
					vholder.colorTv.setBackgroundColor(getResources().getColor(R.color.statu_red));
					vholder.statuTv.setTextColor(getResources().getColor(R.color.exam_gray));
				}else{
					vholder.colorTv.setBackgroundColor(getResources().getColor(R.color.statu_red));
					vholder.statuTv.setTextColor(getResources().getColor(R.color.exam_gray));
				}
			}//end if else
			return convertView;
		}	
	}
}
