/*
 * Shows two pages in a ViewPager, each held by a child fragment, with two text tabs above them
 * whose selected state follows the current page. The root view is inflated once and kept, so later
 * onCreateView calls only detach it from its old parent and return it. onActivityCreated runs init
 * only while the fragment list is still null, which wires the tab clicks, the adapter and the page
 * listener. Tab taps and page swipes both end in selectedTab1 or selectedTab2, so the highlight
 * stays in step whichever way the page changes. The two public show methods switch pages and
 * reload the child lists.
 */
package com.fenlerix.myctu.exam.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlerix.myctu.exam.R;

import java.util.ArrayList;
import java.util.List;

public class ExamMainListFragment extends Fragment {

	private View view;
	private TextView tab1;
	private TextView tab2;
	private ViewPager vPager;
	private List<Fragment> fragments;
	private ExamFragmentPagerAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The view and its children are built only on the first call; later calls reuse the same
		// instances.
		if(view == null ){
			view = inflater.inflate(R.layout.activity_exam_fragment,null);
			vPager = (ViewPager) view.findViewById(R.id.exam_main_viewpager);
			tab1 = (TextView) view.findViewById(R.id.main_title_examTv);
			tab2 = (TextView) view.findViewById(R.id.main_title_signUpTv);
		}
		// A kept view can still be attached to the container from an earlier view creation, and
		// Android throws when a view that has a parent is added again.
		ViewGroup parent =(ViewGroup)view.getParent();
		if (parent != null) {  
			parent.removeView(view);  
		}
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// A null fragments list marks the first run. init needs tab1, tab2 and vPager, so it must
		// come after onCreateView.
		if(fragments == null){
			init();
		}
		super.onActivityCreated(savedInstanceState);
	}



	public void init() {
		tab1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vPager.setCurrentItem(0);
				selectedTab1();
			}
		});
		
		tab2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vPager.setCurrentItem(1);
				selectedTab2();

			}
		});
		initFragments();
		// The child fragment manager nests the two pages under this fragment, not under the
		// activity.
		adapter = new ExamFragmentPagerAdapter(getChildFragmentManager(), fragments);
		vPager.setAdapter(adapter);
		vPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if(position == 0){//我的考试
					selectedTab1();
				}else{//报名中的考试
					selectedTab2();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// The ViewPager starts on item 0, so tab 1 is highlighted to match.
		selectedTab1();
	}

	class ExamFragmentPagerAdapter extends FragmentPagerAdapter{
		List<Fragment> datas;
		public ExamFragmentPagerAdapter(FragmentManager fm,List<Fragment> datas) {
			super(fm);
			// A null list is replaced by an empty one, so getCount returns 0 and does not throw.
			this.datas = datas == null ? new ArrayList<Fragment>() : datas;
		}
		@Override
		public Fragment getItem(int position) {
			return datas.get(position);
		}
		@Override
		public int getCount() {
			return datas.size();
		}

	}

	private void initFragments() {
		// Index order matters: 0 is the exam list and 1 is the sign-up list, and both show methods
		// cast by these indexes.
		fragments = new ArrayList<Fragment>();
		fragments.add(new ExamListFragment());
		fragments.add(new ExamSignUpFragment());
	}
	private void selectedTab1(){
		tab1.setSelected(true);
		tab2.setSelected(false);

	}
	private void selectedTab2(){
		tab1.setSelected(false);
		tab2.setSelected(true);

	}

	public void showSignupAndRefresh(){
		// The same adapter is set again before the page moves to index 1. Calling this before init
		// leaves fragments null.
		vPager.setAdapter(adapter);
		vPager.setCurrentItem(1);
		selectedTab2();
		ExamSignUpFragment signFragment = (ExamSignUpFragment)fragments.get(1);
		signFragment.loadData();
		ExamListFragment examListFragment = (ExamListFragment)fragments.get(0);
		examListFragment.loadData(false);
	}
	/**
	 * Same pattern as showSignupAndRefresh, but it selects page 0 and reloads only the exam list.
	 */
	public void showExamListAndRefresh(){
		vPager.setAdapter(adapter);
		vPager.setCurrentItem(0);
		selectedTab1();
		ExamListFragment examListFragment = (ExamListFragment)fragments.get(0);
		examListFragment.loadData(false);
	}
	
}
