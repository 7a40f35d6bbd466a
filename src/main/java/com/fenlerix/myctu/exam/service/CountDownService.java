package com.fenlerix.myctu.exam.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.IBinder;

import java.util.HashMap;

/**
 * @function: Service的生命周期：可以开启也可以绑定，   
 *------开启：onCreate-->onStartCommand-->Running ---调用stopService()-->onDestroy(--------结束Service)
 * ---------------------------------------stopSelf()----^
 * 
 * ------绑定：onCreate-->onBind-->Running,调用onUnbind()--->onDestroy------结束Service
 *
 *
 */
public class CountDownService extends Service {
	/**
	 * Holds only the timer started most recently; cancelService cancels this one, not the timers
	 * of other keys.
	 */
	private static CountDownTimer cdt;
	/**
	 * Static, so it is shared by every instance of the service. Entries are removed by
	 * cancelCountDown and when their timer finishes, so isCountDowning is false for a finished timer.
	 */
	public static HashMap<String,CountDownTimer> map=new HashMap<String, CountDownTimer>();
	public static int result = 0;
	@Override
	public void onCreate() {
		super.onCreate();
		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, START_STICKY, startId);
	}
	public class MyBinder extends Binder{
		public CountDownService getCountDownService(){
			return CountDownService.this;
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		return new MyBinder();
	}
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * 取消最近一次开始的倒计时并停止服务
	 */
	public void cancelService() {
		// Throws if no timer has been started yet.
		cdt.cancel();
		stopSelf();
	}
	
	/**
	 * 取消倒计时
	 * @param userid_pagerid
	 */
	public void cancelCountDown(String userid_pagerid){
		if(map.get(userid_pagerid)!=null){
			map.get(userid_pagerid).cancel();
			map.remove(userid_pagerid);
		}
	}
	
	/**
	 * 判断是否在倒计时
	 * @param userid_pagerid
	 * @return
	 */
	public  boolean isCountDowning(String userid_pagerid){
		return map.get(userid_pagerid)!=null;
	}
	
	
	/**
	 * 开始倒计时
	 * 
	 * @param sum           倒计时总毫秒数
	 * @param unit          每次回调的间隔毫秒数
	 */
	public  void startCountDownTimer(long sum,long unit,final String userid_pagerid) {
		// This overwrites any existing entry for the same key without cancelling that older timer.
		// To restart a key, call cancelCountDown first.
		cdt = new CountDownTimer(sum, unit) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division truncates, so 4999 ms left is reported as 4.
				result =(int) (millisUntilFinished / 1000);
				// The action ends with the key, so each receiver only hears its own countdown.
				Intent intent = new Intent("com.syn.countdowndemo.updateUI"+userid_pagerid);
				intent.putExtra("time", result);
				intent.putExtra("action", userid_pagerid);
				sendBroadcast(intent);
			}
			@Override
			public void onFinish() {
				// The finish signal uses the same action and extras as a tick, with time 0.
				result = 0;
				Intent intent = new Intent("com.syn.countdowndemo.updateUI"+userid_pagerid);
				intent.putExtra("time", result);
				intent.putExtra("action", userid_pagerid);
				sendBroadcast(intent);
				// A newer timer started for the same key keeps its entry.
				if (map.get(userid_pagerid) == this) {
					map.remove(userid_pagerid);
				}
			}
		};
		cdt.start();
		map.put(userid_pagerid, cdt);
	}
	
}
