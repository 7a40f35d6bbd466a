/*
 * Shows the exam list in a pull-to-refresh list and sends a tap on an exam to the right screen,
 * toast or submit dialog. loadData fetches the list through ExamApi, refills the datas list that
 * ExamAdapter shares by reference, and updates the empty label, while the isLoading flag keeps
 * requests from overlapping. A tap reads the exam's status and device flags from ExamList and
 * checks the remaining exam time through TestTimeUtlis. It then opens ExamInfoActivity or
 * ExamTestActivity, or hands the exam to the host activity through OnPopupDiaglogListener. The
 * host must implement that interface, which onAttach enforces before any click or dialog uses
 * popListener.
 */
package com.fenlerix.myctu.exam.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evlevio.myctu.mobilebase.sdk.message.MBMessageReply;
import com.evlevio.myctu.mobilebase.sdk.message.TMessageCallback;
import com.evlevio.myctu.mobilebase.sdk.uitls.NetworkUtil;
import com.fenlerix.myctu.exam.R;
import com.fenlerix.myctu.exam.TcaApplication;
import com.fenlerix.myctu.exam.TcaConfig;
import com.fenlerix.myctu.exam.entity.ExamList;
import com.fenlerix.myctu.exam.entity.MJExamListEntity;
import com.fenlerix.myctu.exam.net.ExamApi;
import com.fenlerix.myctu.exam.ui.ExamInfoActivity;
import com.fenlerix.myctu.exam.ui.ExamTestActivity;
import com.fenlerix.myctu.exam.ui.MainActivity;
import com.fenlerix.myctu.exam.utils.FileOperateUtils;
import com.fenlerix.myctu.exam.utils.MyLog;
import com.fenlerix.myctu.exam.utils.MyToast;
import com.fenlerix.myctu.exam.utils.TestTimeUtlis;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：考试列表
 */
public class ExamListFragment extends Fragment {

    /**
     * Text that isNoData puts in the empty label when the list has no exams after a load.
     */
    private final String NODATA = "您没有待参加的考试";
    /**
     * Static and public, so it outlives this instance; when it is true, onActivityCreated reloads
     * the list once and then clears it.
     */
    public static boolean isRefresh = false;

    /**
     * Sent with startActivityForResult on the host activity, so the result goes to the activity
     * and not to this fragment.
     */
    private final int requestCode = 11;
    private PullToRefreshListView lv;
    private ExamAdapter adapter;

    private String json;
    private List<ExamList> datas;

    private View view;
    private TextView emptyTv;

    public ExamListFragment() {
    }

    /**
     * True from the start of a request until its success or failure callback runs; a loadData call
     * made in between returns early.
     */
    private boolean isLoading = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails fast if the host does not implement OnPopupDiaglogListener, because
        // clicks and dialogs later call popListener without a check.
        try {
            popListener = (OnPopupDiaglogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " 必须实现OnpopupDiaglogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both the list and the adapter are made once here, and the adapter keeps this same list
        // instance, so every later clear or addAll in loadData is what the adapter shows.
        datas = new ArrayList<>();
        adapter = new ExamAdapter(getActivity(), datas);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused when the fragment's view is recreated,
        // so setup and the first loadData happen once per instance.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_exam_list, null);
            lv = (PullToRefreshListView) view.findViewById(R.id.exam_listViewId);
            emptyTv = (TextView) view.findViewById(R.id.exam_list_empty);
            lv.setAdapter(adapter);
            pulltorefrresh();
            loadData(false);
        }
        // A reused view may still be attached to its old container; it is detached here so the
        // framework can add it again without an already-has-a-parent error.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * 联网拉取考试列表
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // On first creation onCreateView has just cleared datas and started a load, so this call
        // finds isLoading true and returns without a second request.
        if (isRefresh || datas.size() == 0) {
            isRefresh = false;
            loadData(false);
        }
        init();
        super.onActivityCreated(savedInstanceState);
    }

    public void init() {
        // Only warns when there is no network; nothing else is blocked here.
        if (!NetworkUtil.isHasNetwork(getActivity())) {
            MyToast.getMyToast().noNetwork(getActivity());
        }
    }

    /**
     * 设置下拉刷新和列表点击
     */
    private void pulltorefrresh() {
        // BOTH enables pulling down and pulling up, but the footer is labelled "no more" and a
        // pull up only ends the refresh, so there is no paging.
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout headLayout = lv.getLoadingLayoutProxy(true, false);
        headLayout.setPullLabel("下拉刷新");// 下来刷新
        headLayout.setLoadingDrawable(getResources().getDrawable(R.drawable.refresh));
        headLayout.setRefreshingLabel("正在刷新...");// 刷新时
        headLayout.setReleaseLabel("释放开始刷新");// 释放刷新
        headLayout.setTextTypeface(Typeface.SANS_SERIF);

        ILoadingLayout buttomLayout = lv.getLoadingLayoutProxy(false, true);
        buttomLayout.setPullLabel("没有更多");
        buttomLayout.setReleaseLabel("没有更多");
        buttomLayout.setLoadingDrawable(null);
        buttomLayout.setRefreshingLabel("没有更多");

        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The task does no work; it only calls onRefreshComplete on the main thread after
                // the gesture is handled, so the footer does not stay in the refreshing state.
                new GetDataTask().execute();
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ExamTestActivity.setCurrentPage(0);
                // Click positions count the pull-to-refresh header row, so position - 1 is the
                // index in datas; for example, the first exam arrives as position 1.
                String status = datas.get(position - 1).getStatus();
                // Started but not entered: the exam goes to ExamInfoActivity unless isTimeOver has
                // already taken over the tap.
                if (TextUtils.equals(status, TcaConfig.exam_staredNoEnter)) {//考试中可进

                    ExamList exam = datas.get(position - 1);
                    if (isTimeOver(exam)) //超时不让进
                        return;

                    Intent i = new Intent(getActivity(), ExamInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("exam", exam);
                    bundle.putString("source", "ExamInfoActivity");
                    i.putExtras(bundle);
                    getActivity().startActivityForResult(i, requestCode);
                } else if (TextUtils.equals(status, TcaConfig.exam_examing)) {//考试中
                    ExamList exam = datas.get(position - 1);

                    // When another device is recorded, this device only opens the info screen, or
                    // shows a toast if that device was a PC, the exam is an sp-lib exam and
                    // isNoOverEndTime() is false.
                    if (exam.isOtherPcOrMobile(getContext())) { //其他设备参加考试
                        if (!exam.isNoOverEndTime() && exam.isSpLib()) {
                            if (exam.isPc(getContext())) {
                                MyToast.getMyToast().show(getContext().getApplicationContext(), "已使用电脑参加考试，请在电脑上继续答题");
                            } else if (exam.isOtherMobile(getContext())) {
                                enterExamInfo(exam);
                            }
                        } else {
                            enterExamInfo(exam);
                        }
                    } else {
                        // Same device: once time is confirmed, the unzip check picks the screen,
                        // info when the exam files are not unpacked for the current id and the
                        // test screen when they are.
                        if (isTimeOver(exam)) //超时不让进
                            return;

                        Bundle bundle = new Bundle();
                        Intent i;
                        if (!FileOperateUtils.isUnZipSuccess(TcaApplication.getApplication().getCurrentId(), datas.get(position - 1))) {
                            i = new Intent(getActivity(), ExamInfoActivity.class);
                        } else {
                            i = new Intent(getActivity(), ExamTestActivity.class);
                        }
                        bundle.putSerializable("exam", exam);
                        bundle.putString("source", "ExamListFragment");
                        i.putExtras(bundle);
                        getActivity().startActivity(i);

                    }


                } else if (TextUtils.equals(status, TcaConfig.exam_noSubmit)) {//未提交
                    // Not submitted: with a PC as the recorded device only toasts or, for practice
                    // exams, a confirm dialog are shown; another mobile device gets a confirm
                    // dialog or the info screen; otherwise the host shows its submit dialog.
                    ExamList exam = datas.get(position - 1);

                    if (exam.isPc(getContext())) { //最近使用设备是电脑
                        if (!exam.isNoOverEndTime() && exam.isSpLib()) {
                            MyToast.getMyToast().show(getContext().getApplicationContext(), "已使用电脑参加考试，请在电脑上提交答卷");
                        } else if (exam.isSpLib()) {
                            MyToast.getMyToast().show(getContext().getApplicationContext(), "已使用电脑参加考试，请在电脑上继续答题");
                        } else if (exam.isPraLib()) {
                            pcNoSubmitPraExam(position);
                        }
                    } else if (exam.isOtherMobile(getContext())) {  //其他移动设备
                        // Both the sp-lib case past isNoOverEndTime and the practice case get the
                        // same warning dialog; only the positive button label differs through
                        // isSp.
                        if (!exam.isNoOverEndTime() && exam.isSpLib()) {
                            mobileNoSubmitExam(position, true);
                        } else if (exam.isPraLib()) {
                            mobileNoSubmitExam(position, false);
                        } else if (exam.isSpLib()) {
                            enterExamInfo(exam);
                        }
                    } else {
                        // The current device's own unsubmitted exam goes straight to the host with
                        // SUBMIT_FLAG and no extra warning.
                        popListener.showDialogListener(MainActivity.SUBMIT_FLAG, datas.get(position - 1));
                    }

                } else if (TextUtils.equals(status, TcaConfig.exam_preExam)) {
                    MyToast.getMyToast().show(getActivity(), "考试还未开始,请耐心等待......");
                } else if (TextUtils.equals(status, TcaConfig.exam_examed)) {
                    MyToast.getMyToast().show(getActivity(), "考试已完成");
                } else if (TextUtils.equals(status, TcaConfig.exam_noEnter)) {
                    MyToast.getMyToast().show(getActivity(), "考试已结束");
                }
            }
        });
    }

    /**
     * Same extras as the started-not-entered branch, but started with startActivity, so no result
     * is sent back.
     */
    private void enterExamInfo(ExamList exam) {
        Intent i = new Intent(getActivity(), ExamInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("exam", exam);
        bundle.putString("source", "ExamInfoActivity");
        i.putExtras(bundle);
        getActivity().startActivity(i);
    }

    //练习考试
    private void pcNoSubmitPraExam(int position) {
        String message = "您已使用PC设备参加考试，在原设备上提交答案将保存答题，若在本设备上参加考试将重新答题!";
        AlertSubmit(position, message);
    }

    /**
     * isSp only changes the positive button label; both labels lead to the same host call.
     */
    private void AlertSubmit(final int position, String message, boolean isSp) {
        String positiveName = "提交重新答题";
        if (isSp)
            positiveName = "提交答卷";

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setPositiveButton(positiveName, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // position is the raw click position, so the header offset is taken away here too.
                popListener.showDialogListener(MainActivity.SUBMIT_FLAG, datas.get(position - 1));
                dialog.dismiss();
            }

        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    //提交重新答题
    private void AlertSubmit(final int position, String message) {
        AlertSubmit(position, message, false);
    }

    /**
     * isSp true gives the "submit answers" button label; false gives "submit and answer again".
     */
    private void mobileNoSubmitExam(int position, boolean isSp) { //ms_status=2未提交
        String message = "您已使用其他移动设备参加考试，在原设备上提交答案将保存答题记录，若在本设备上提交将计为0分!";

        AlertSubmit(position, message, isSp);

    }

    /**
     * Returns true when the caller must stop handling the tap, either because this method has
     * already opened the test screen or because time is over and a reload has started.
     */
    private boolean isTimeOver(ExamList exam) {
        // Remaining time is stored per user and exam, so the same exam has separate timers for
        // different current ids.
        String key = TcaApplication.getApplication().getCurrentId() + "_" + exam.getExamid();
        // effecttime is in minutes and turned into milliseconds with long literals; for example,
        // 90 minutes gives 90 × 60 × 1000 = 5,400,000 ms as the full time passed to getRemainTime.
        long time = TestTimeUtlis.getRemainTime(key, exam.getEffecttime() * 60L * 1000L);
        if (time <= 0) {
            // An examlib of 1 that is in the examing status reopens the test screen on a fresh
            // timer; with any other status it returns false, so the tap is handled as usual.
            if (exam.getExamlib() == 1) {//可重复考试
                if (TextUtils.equals(exam.getStatus(), TcaConfig.exam_examing)) {//重新计时进入考试
                    Intent i = new Intent(getActivity(), ExamTestActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("exam", exam);
                    bundle.putString("source", "ExamInfoActivity");
                    i.putExtras(bundle);
                    getActivity().startActivity(i);
                    MyLog.log("---练习考试--可重复考试-重新计时" + time);
                    return true;
                } else {
                    return false;
                }

            } else {

                // Any other exam type with no time left is blocked, and the list is fetched again
                // so the status it shows is current.
                MyToast.getMyToast().show(getActivity(), "考试时间已经结束");
                loadData(false);
                return true;
            }
        }
        return false;
    }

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
     * isPullDown says whether a pull-down gesture started this call; only then must the refresh
     * animation be ended on every exit path.
     */
    public void loadData(final boolean isPullDown) {

        // Early returns still end a pull-down through GetDataTask, or the header would keep
        // spinning.
        if (!NetworkUtil.isHasNetwork(getActivity())) {
            MyToast.getMyToast().noNetwork(getActivity());
            if (isPullDown) new GetDataTask().execute();

            return;
        }
        if (isLoading) {
            if (isPullDown) new GetDataTask().execute();
            return;
        }
        isLoading = true;
        // The list is emptied before the request, so it stays blank while loading and a failed
        // load leaves it empty with the no-data label.
        datas.clear();
        adapter.notifyDataSetChanged();

        ExamApi.getExamItemsNew(getActivity(), new TMessageCallback() {
            @Override
            public void onSuccess(MBMessageReply message) {
                try {
                    // A parsing or payload error is caught below, so the refresh end, empty label
                    // and isLoading reset still run.
                    MJExamListEntity entity = message.getPayload(MJExamListEntity.class);
                    if (entity != null) {
                        // The reply's content field is stored in application-wide state, apart
                        // from the exam list.
                        TcaApplication.notice = entity.content;
                        List<ExamList> examList = entity.data;
                        if (examList != null) {
                            datas.addAll(examList);
                            setUseless(examList);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both callbacks finish the same way; if isLoading were not reset, every later
                // loadData would return early.
                if (isPullDown) lv.onRefreshComplete();
                isNoData();
                isLoading = false;
            }

            @Override
            public void onFailure(int result_code, Throwable t) {
                if (isPullDown) lv.onRefreshComplete();
                isNoData();
                isLoading = false;
            }
        });
    }

    private void isNoData() {
        // The label is shown for an empty list, whether the server returned no exams or the
        // request failed.
        if (datas == null || datas.size() == 0) {
            emptyTv.setVisibility(View.VISIBLE);
            emptyTv.setText(NODATA);
        } else {
            emptyTv.setVisibility(View.GONE);
        }
    }


    private void setUseless(List<ExamList> datas) {
        // The freshly received list, not the fragment's field, is handed to application-wide state
        // on each successful load.
        TcaApplication.setUselessList(datas);
    }

    /**
     * 考试列表
     */
    class ExamAdapter extends BaseAdapter {
        private Context context;
        private List<ExamList> datas;

        /**
         * Keeps the caller's list reference, so getCount and getView always follow the fragment's
         * datas.
         */
        public ExamAdapter(Context context, List<ExamList> datas) {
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row is inflated only when convertView is null, and its
            // views are cached in a ViewHolder set as the tag.
            ViewHolder vholder;
            if (convertView == null) {
                vholder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.exam_item, null);
                vholder.colorTv = (TextView) convertView.findViewById(R.id.exam_item_color);
                vholder.timeTv = (TextView) convertView.findViewById(R.id.exam_item_time);
                vholder.stateTv = (TextView) convertView.findViewById(R.id.exam_item_state);
                vholder.nameTv = (TextView) convertView.findViewById(R.id.exam_item_name);
                convertView.setTag(vholder);
            } else {
                vholder = (ViewHolder) convertView.getTag();
            }
            ExamList exam = datas.get(position);
            vholder.timeTv.setText(exam.getDateTimeStr());
            String state = "";
            // A null or empty status becomes "", which Statu.getName maps to "", so the status
            // text is blank.
            if (TextUtils.isEmpty(exam.getStatus())) {
                state = "";
            } else {
                state = exam.getStatus();
            }
            vholder.stateTv.setText(Statu.getName(state));
            vholder.nameTv.setText(exam.getExamname());

            // Unsubmitted rows are red; an sp-lib exam of this kind that is still within
            // isNoOverEndTime on another mobile device is labelled with the examing status name
            // instead.
            if (TextUtils.equals(state, TcaConfig.exam_noSubmit)) {//未提交
                if (exam.isNoOverEndTime()) {
                    if (exam.isOtherMobile(context)) {
                        if (exam.isSpLib()) {
                            vholder.stateTv.setText(Statu.getName(TcaConfig.exam_examing));
                        }
                    }
                }
                vholder.colorTv.setBackgroundColor(getResources().getColor(R.color.statu_red));
                vholder.stateTv.setTextColor(getResources().getColor(R.color.statu_red));

            } else if (TextUtils.equals(state, TcaConfig.exam_staredNoEnter) || TextUtils.equals(state, TcaConfig.exam_examing)) { //考试中
                vholder.colorTv.setBackgroundColor(getResources().getColor(R.color.statu_orange));
                vholder.stateTv.setTextColor(getResources().getColor(R.color.statu_orange));
            } else {
                vholder.colorTv.setBackgroundColor(getResources().getColor(R.color.statu_green));
                vholder.stateTv.setTextColor(getResources().getColor(R.color.exam_gray));
            }

            return convertView;
        }

        class ViewHolder {
            private TextView colorTv;
            private TextView timeTv;
            private TextView stateTv;
            private TextView nameTv;
        }

    }

    /**
     * Maps the status string of an exam to its label; for example, "2" gives "未交卷" and "3" gives
     * "即将开始".
     */
    enum Statu {
        Over("考试结束", "6"),
        onging11("考试中", "0"),
        onging12("考试中", "1"),
        onging13("未交卷", "2"),
        noStart("即将开始", "3"),
        shenPiZhong("审批中", "4"),
        noExam("未参考", "7"),
        noPass("审批拒绝", "5"),
        other("— —", "-1");


        private String name;
        private String index;

        Statu(String name, String index) {
            this.name = name;
            this.index = index;
        }

        /**
         * Linear scan over all values; an index with no match returns "" rather than the "other"
         * label, which only "-1" reaches.
         */
        public static String getName(String index) {
            for (Statu c : Statu.values()) {
                if (TextUtils.equals(c.getIndex(), index)) {
                    return c.name;
                }
            }
            return "";
        }

        public String getIndex() {
            return index;
        }
    }

    /**
     * Set in onAttach and used for the host's submit dialog.
     */
    private OnPopupDiaglogListener popListener;

    public interface OnPopupDiaglogListener {
        void showDialogListener(int what, ExamList exam);
    }


    /**
     * Reads a whole asset text file into one string; returns null if opening or reading throws.
     */
    public String getFromAssets(Context c, String filename) {
        BufferedReader bufReader = null;
        try {
            InputStreamReader inputReader = new InputStreamReader(c.getResources().getAssets().open(filename));
            bufReader = new BufferedReader(inputReader);
            String line = "";
            String Result = "";
            // readLine drops line breaks, so the lines are joined with nothing between them.
            while ((line = bufReader.readLine()) != null)
                Result += line;
            return Result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufReader != null) bufReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only after an exception; the finally block has already closed the reader if it
        // was opened.
        return null;
    }
}
