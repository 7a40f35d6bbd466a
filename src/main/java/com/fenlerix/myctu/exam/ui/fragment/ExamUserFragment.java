/*
 * Shows the current user's name, avatar and app version on a profile view that is inflated once
 * per fragment instance. loadData first shows MainActivity.mUser if it is set, then fetches fresh
 * data with UserApi.getUserInfo, saves it through ToolUtil and redraws. showUserInfo turns the
 * photo field into an absolute URL. loadImage reads the avatar from a local cache keyed by URL and
 * user id, and downloads and caches it only on a miss.
 */
package com.fenlerix.myctu.exam.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlevio.myctu.mobilebase.sdk.message.MBMessageReply;
import com.evlevio.myctu.mobilebase.sdk.uitls.NetworkUtil;
import com.fenlerix.myctu.exam.R;
import com.fenlerix.myctu.exam.TcaApplication;
import com.fenlerix.myctu.exam.entity.User;
import com.fenlerix.myctu.exam.net.UserApi;
import com.fenlerix.myctu.exam.ui.MainActivity;
import com.fenlerix.myctu.exam.ui.ToolUtil;
import com.fenlerix.myctu.exam.utils.ExceptionUtil;
import com.fenlerix.myctu.exam.utils.FileOperateUtils;
import com.fenlerix.myctu.exam.utils.JSONUtils;
import com.fenlerix.myctu.exam.utils.MyToast;
import com.fenlerix.myctu.exam.utils.NetworkUtils;
import com.fenlerix.myctu.exam.view.CicleAngleImageView;

public class ExamUserFragment extends Fragment
 {

	/**
	 * Read once when the fragment object is built, so requests and the image cache use this id for
	 * the life of the instance and a later change is not picked up.
	 */
	private String userid = TcaApplication.getApplication().getCurrentId();
	private CicleAngleImageView headImg;
	private TextView nameTv;
	private TextView versionTv;
	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if(view == null){
			view = inflater.inflate(R.layout.activity_exam_user,null);
			headImg = (CicleAngleImageView)view.findViewById(R.id.user_header_imgId);
			nameTv = (TextView)view.findViewById(R.id.user_nameTvId);
			versionTv = (TextView)view.findViewById(R.id.user_about_version_tvId);
			if(TcaApplication.getVersionName()!=null){
				versionTv.setText("v"+TcaApplication.getVersionName());
			}
			loadData();
		}
		// Detaches the cached view from its previous parent so it can be attached again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if(parent!=null){
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!NetworkUtil.isHasNetwork(getActivity())) {
			MyToast.getMyToast().noNetwork(getActivity());
		} else {
			// An empty name means neither the cached user nor an earlier request has filled it, so
			// it retries. If a request is still running, isloading makes this call send nothing.
			if(nameTv.getText().toString().trim().length() == 0){
				loadData();
			}
		}
	}

	/**
	 * Blocks a second user-info request while one is running. Both callback branches clear it,
	 * including after a parse exception, since the catch falls through.
	 */
	private boolean isloading = false;

	public void loadData() {
		// The cached user is shown at once, even offline, before any network check.
		if(MainActivity.mUser != null){
			showUserInfo(MainActivity.mUser);
		}
		if (!NetworkUtil.isHasNetwork(getActivity())) {
			MyToast.getMyToast().noNetwork(getActivity());
		} else {
			if (!isloading) {
				isloading = true;
				UserApi.getUserInfo(getActivity(),userid,new MBMessageReply.MessageCallback() {
					@Override
					public void onMessage(MBMessageReply message) {
						try {
							String json = message.getBody().toString();
							User user = JSONUtils.getUser(json);
							if (user != null) {
								ToolUtil.saveUserInfoEntity(getActivity(),user);
								showUserInfo(user);
							}
						} catch (Exception e) {
							ExceptionUtil.print(getContext(),e);
						}
						isloading = false;
					}

					@Override
					public void onFailure(int result_code, Throwable t) {
						isloading = false;
					}
				});
			}
		}
	}

	private void showUserInfo(User user){
		nameTv.setText(user.getName());
		String imgUrl = user.getPhoto();
		if (imgUrl != null && !"".equals(imgUrl) && !"null".equals(imgUrl)) {
			if (!imgUrl.startsWith("http://") && !imgUrl.startsWith("https://")){
				imgUrl = "http://userhome.example/"+imgUrl;
			}
			loadImage(imgUrl);
		}
	}

	public void loadImage(String imgUrl){
		// A cache hit sets the image at once and skips the network.
		Bitmap bitmap = FileOperateUtils.readImage(imgUrl,userid);
		if (bitmap != null) {
			headImg.setImageBitmap(bitmap);
		} else {
			// responseUpdateUI is left empty, so no download progress is shown.
			new NetworkUtils(new NetworkUtils.Callback() {

				@Override
				public void responseUpdateUI(int what, long fileLength) {

				}

				@Override
				public void response(String url, byte[] result) {
					// A null result or bytes that are no image leave the current image unchanged. A
					// decoded image is saved so the next call finds it in the cache.
					if (result != null) {
						Bitmap b = BitmapFactory.decodeByteArray(result, 0, result.length);
						if (b != null) {
							headImg.setImageBitmap(b);
							FileOperateUtils.saveImage(url, b,userid);
						}
					}

				}
			}).request(imgUrl);
		}
	}
}
