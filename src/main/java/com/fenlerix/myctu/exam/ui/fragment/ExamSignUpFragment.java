/*
 * Shows the signed-up exams in a pull-to-refresh list, fetched with ExamApi.getSignupList and
 * parsed by JSONUtils into one list that the fragment and its adapter share. Each fetch clears
 * that list, appends the results and notifies the adapter; it never swaps in a new list. The
 * isLoading flag lets only one request run at a time across loadData and pull-down. isNoData
 * updates the empty-state text after every reply. GetDataTask does no work and only ends the
 * refresh animation, calling onRefreshComplete back on the UI thread.
 */
package com.fenlerix.myctu.exam.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evlevio.myctu.mobilebase.sdk.message.MBMessageReply;
import com.evlevio.myctu.mobilebase.sdk.message.TMessageCallback;
import com.evlevio.myctu.mobilebase.sdk.uitls.NetworkUtil;
import com.fenlerix.myctu.exam.R;
import com.fenlerix.myctu.exam.entity.ExamSignup;
import com.fenlerix.myctu.exam.net.ExamApi;
import com.fenlerix.myctu.exam.utils.ExceptionUtil;
import com.fenlerix.myctu.exam.utils.JSONUtils;
import com.fenlerix.myctu.exam.utils.MyLog;
import com.fenlerix.myctu.exam.utils.MyToast;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ExamSignUpFragment extends Fragment  {

	/**
	 * Shared by reference with the adapter, so replacing this object instead of mutating it would
	 * leave the adapter showing the old list.
	 */
	private List<ExamSignup> datas;
	/**
	 * True while a signup request is in flight. Both request paths check it and reset it in every
	 * callback branch, so a call made while loading sends nothing.
	 */
	private boolean isLoading;
	private ExamSignUpAdapter adapter;
	private PullToRefreshListView lv;
	private TextView emptyTv;
	private final String NODATA = "您没有已报名的考试";
	/**
	 * Labels indexed by status+1: status -1 takes the first entry, 0 the second, 1 the third, and
	 * 2 (also used for an empty status) the "- -" entry.
	 */
	private final String[] status = {"审批拒绝","审批中 ","审批通过 ","- -"};
	private String json;

	/**
	 * Static, so it can be set from outside this instance; the next onActivityCreated clears it
	 * and reloads.
	 */
	public static boolean isRefresh = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		datas = new ArrayList<>();
		adapter = new ExamSignUpAdapter(getActivity(),datas);
	}


	/**
	 * Kept across view recreation so the layout is inflated, and the first load started, only once
	 * per fragment instance.
	 */
	private View view;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if(view == null){
			view = inflater.inflate(R.layout.activity_exam_list,null);
			lv = (PullToRefreshListView) view.findViewById(R.id.exam_listViewId);
			emptyTv = (TextView) view.findViewById(R.id.exam_list_empty);
			lv.setAdapter(adapter);
			pulltorefrresh();
			loadData();
		}
		// A cached view may still be attached to the container it was last returned to, and it
		// must be detached before it is returned again or adding it to a new parent fails.
		ViewGroup parent = (ViewGroup) view.getParent();
		if(parent!=null){
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// On first creation onCreateView has already started loadData, so the list is still empty.
		// This second call then finds isLoading true and sends nothing. Later recreations reload
		// only when isRefresh is set or the list came back empty.
		if(isRefresh || datas.size() == 0){
			isRefresh = false;
			loadData();
		}
		init();
		super.onActivityCreated(savedInstanceState);
	}

	public void init(){
		if(!NetworkUtil.isHasNetwork(getActivity())){
			MyToast.getMyToast().noNetwork(getActivity());
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	private void pulltorefrresh() {
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		// The header proxy labels the pull-down refresh. The footer proxy below shows one label in
		// every state and has no drawable, since pulling up loads nothing more.
		ILoadingLayout headLayout = lv.getLoadingLayoutProxy(true, false);
		headLayout.setPullLabel("下拉刷新");
		headLayout.setLoadingDrawable(getResources().getDrawable(R.drawable.refresh));
		headLayout.setRefreshingLabel("正在刷新...");
		headLayout.setReleaseLabel("释放开始刷新");
		headLayout.setTextTypeface(Typeface.SANS_SERIF);

		ILoadingLayout buttomLayout = lv.getLoadingLayoutProxy(false, true);
		buttomLayout.setPullLabel("没有更多");
		buttomLayout.setReleaseLabel("没有更多");
		buttomLayout.setLoadingDrawable(null);
		buttomLayout.setRefreshingLabel("没有更多");
		// Pulling down reloads the list; pulling up only ends the refresh
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pullDown();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				compele();
			}
		});
	}


	/**
	 * Sends the same request as loadData but must also end the refresh animation in every branch.
	 * Without network, or while a request is already running, it starts GetDataTask; otherwise the
	 * callbacks call onRefreshComplete themselves.
	 */
	private void pullDown() {
		if(!NetworkUtil.isHasNetwork(getActivity())){
			MyToast.getMyToast().noNetwork(getActivity());
			new GetDataTask().execute();
		}else{
			if (!isLoading) {
				isLoading = true;
				datas.clear();
				adapter.notifyDataSetChanged();
				ExamApi.getSignupList(getActivity(), new TMessageCallback() {
					@Override
					public void onSuccess(MBMessageReply message) {
						try {
							json = message.getBody().toString();
							MyLog.log("--onSuccess()---"+json);
							if (json != null) {
								List<ExamSignup> data = JSONUtils.getSignupList(json);
								if (data != null){
									datas.addAll(data);
									adapter.notifyDataSetChanged();
								}else{
									// A null parse result shows a toast here, while loadData stays
									// silent and relies on the empty text.
									MyToast.getMyToast().show(getActivity(),"暂无报名数据");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						lv.onRefreshComplete();
						isLoading = false;
						isNoData();
					}

					@Override
					public void onFailure(int result_code, Throwable t) {
						MyLog.log("--onFailure()-" + t.getMessage());
						lv.onRefreshComplete();
						isLoading = false;
						isNoData();
					}
				});
			} else {
				new GetDataTask().execute();
			}
		}
	}

	/**
	 * Runs after every reply, success or failure, so the empty text matches whatever the list
	 * holds at that moment.
	 */
	private void isNoData(){
		emptyTv.setText(NODATA);
		if(datas.size() == 0){
			emptyTv.setVisibility(View.VISIBLE);
		}else{
			emptyTv.setVisibility(View.GONE);
		}
	}

	private void compele() {
		new GetDataTask().execute();
	}
	/**
	 * Calling onRefreshComplete from onPostExecute defers it to a later UI-thread turn instead of
	 * calling it directly inside the refresh listener callback.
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

	/**
	 * Unlike pullDown, it never touches the refresh indicator and reports parse errors through
	 * ExceptionUtil. It does nothing while another request is running.
	 */
	public void loadData(){
		if(!NetworkUtil.isHasNetwork(getActivity())){
			MyToast.getMyToast().noNetwork(getActivity());
		}else{
			if (!isLoading) {
				isLoading = true;
				datas.clear();
				adapter.notifyDataSetChanged();
				ExamApi.getSignupList(getActivity(), new TMessageCallback() {
					@Override
					public void onSuccess(MBMessageReply message) {
						try {
							json = message.getBody().toString();
							if (json != null) {
								List<ExamSignup> data = JSONUtils.getSignupList(json);
								if (data != null){
									datas.addAll(data);
									adapter.notifyDataSetChanged();
								}
							}
						} catch (Exception e) {
							ExceptionUtil.print(getContext(),e);
						}
						isNoData();
						isLoading = false;
					}

					@Override
					public void onFailure(int result_code, Throwable t) {
						isNoData();
						isLoading = false;
					}
				});
			}
		}
	}

	class  ExamSignUpAdapter extends BaseAdapter{

		private Context context;
		private List<ExamSignup> datas;

		public ExamSignUpAdapter(Context context,List<ExamSignup> datas){
			this.context = context;
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int i) {
			return datas.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Positions double as ids, so an item's id changes whenever the list is reloaded.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder vholder;
			// A recycled row carries its ViewHolder in its tag, so findViewById runs only once per
			// inflated row.
			if(view == null){
				vholder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.exam_item,null);
				view.setBackgroundColor(Color.WHITE);
				vholder.colorTv = (TextView)view.findViewById(R.id.exam_item_color);
				vholder.timeTv = (TextView)view.findViewById(R.id.exam_item_time);
				vholder.stateTv = (TextView)view.findViewById(R.id.exam_item_state);
				vholder.nameTv = (TextView)view.findViewById(R.id.exam_item_name);
				view.setTag(vholder);
			}else{
				vholder = (ViewHolder)view.getTag();
			}
			ExamSignup exam = datas.get(i);
			vholder.timeTv.setText(exam.getDateTimeStr());
			int state ;
			// An empty status falls back to 2, the "- -" label. Non-empty statuses are expected to
			// parse as integers from -1 to 2, since state+1 indexes the four-entry array.
			if(TextUtils.isEmpty(exam.getStatus())){
				state = 2;
			}else{
				state = Integer.parseInt(exam.getStatus());
			}
			vholder.stateTv.setText(status[state+1]);
			vholder.nameTv.setText(exam.getExamname());
			// Status "2" or empty gives a red bar and red text, "0" gives orange, and "-1" or "1"
			// gives a green bar with gray text.
			if(state == 2){
				vholder.colorTv.setBackgroundColor(getResources().getColor(R.color.statu_red));
				vholder.stateTv.setTextColor(getResources().getColor(R.color.statu_red));
			}else if(state == 0){
				vholder.colorTv.setBackgroundColor(getResources().getColor(R.color.statu_orange));
				vholder.stateTv.setTextColor(getResources().getColor(R.color.statu_orange));
			}else{
				vholder.colorTv.setBackgroundColor(getResources().getColor(R.color.statu_green));
				vholder.stateTv.setTextColor(getResources().getColor(R.color.exam_gray));
			}
			return view;
		}

		class ViewHolder{
			private TextView colorTv;
			private TextView nameTv;
			private TextView stateTv;
			private TextView timeTv;
		}
	}

}
