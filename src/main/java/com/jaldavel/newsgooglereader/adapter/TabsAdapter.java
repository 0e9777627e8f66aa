/*
 * Page position is the shared index throughout: it picks the TabInfo record for each fragment and
 * page title, and it is also the category index used to read the activity title from the database.
 * addTab must be called once per page after construction, because the page count comes only from
 * the records it adds. Scroll and swipe events are passed on to the hosting activity.
 */
package com.jaldavel.newsgooglereader.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jaldavel.newsgooglereader.data.sql.NGRDataBase;
import com.jaldavel.newsgooglereader.fragments.MeteoFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pager adapter that builds one fragment per added tab, with its action bar tab: selecting a tab
 * moves the pager and a swipe selects the tab. It also tracks whether the selected tab is the
 * weather tab.
 */
public class TabsAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener, ActionBar.TabListener
{
	private final SherlockFragmentActivity mActivity;
	private final ViewPager mPager;
	private OnSwipe mOnSwipeListener;
	private ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	private boolean currentFragmentIsMeteo;
	/**
	 * Weak references to the fragments that getItem built, keyed by page position. A later getItem
	 * call for the same position replaces the entry.
	 */
	private HashMap<Integer, WeakReference<Fragment>> mReferenceHashMap = new HashMap<>();

    @Override
	public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public Fragment getItem(int position)
	{
		TabInfo info = mTabs.get(position);
		// A new fragment is built on every call from the class name and arguments that addTab
		// recorded.
		Fragment fragment = Fragment.instantiate(mActivity, info.fragmentClass.getName(), info.args);
		mReferenceHashMap.put(position,new WeakReference<Fragment>(fragment));
		return fragment;
	}

	@Override
	public int getCount()
	{
		return mTabs.size();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		if(mOnSwipeListener != null)
			mOnSwipeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position)
	{
		try {
			// Compares the class descriptions ignoring case, so the flag is true only when the
			// page at this position was added with MeteoFragment.
			currentFragmentIsMeteo = mTabs.get(position).fragmentClass.toString().equalsIgnoreCase(MeteoFragment.class.toString());
			// Selecting the action bar item calls back into onTabSelected. That call stops there
			// because the pager already shows this position.
			mActivity.getSupportActionBar().setSelectedNavigationItem(position);
			// The page position is used directly as the category index for the title lookup.
			mActivity.setTitle(NGRDataBase.sharedInstance(mActivity).getCategoryTitle(position, mActivity));
			mOnSwipeListener.onTabSwiped(position);
		}catch (IndexOutOfBoundsException ex){
			ex.printStackTrace();
		}
	}

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position).title;
    }

    public TabsAdapter(SherlockFragmentActivity activity, ViewPager pager)
	{
		super(activity.getSupportFragmentManager());
		mReferenceHashMap = new HashMap<>();
		mActivity = activity;
		// The activity must implement OnSwipe, or this cast throws ClassCastException.
		mOnSwipeListener = (OnSwipe) activity;
		mPager = pager;
	}

	/**
	 * Record for one page. onTabSelected finds a page with indexOf on this object, which is stored
	 * as the tab's tag. Without an equals override, that lookup matches by identity.
	 */
	private static class TabInfo
	{
		public final Class fragmentClass;
		public final Bundle args;
        public final CharSequence title;

		public TabInfo(Class pClass, Bundle pArgs, CharSequence title)
		{
			fragmentClass = pClass;
			args = pArgs;
			this.title = title;
		}
	}

	public void addTab(CharSequence title, Class pFragmentClass, Bundle pArgs)
	{
		TabInfo info = new TabInfo(pFragmentClass, pArgs, title);
		// The first tab is the one shown before any page is selected, and decides the menu.
		boolean first = mTabs.isEmpty();
		if (first)
			currentFragmentIsMeteo = pFragmentClass == MeteoFragment.class;
		mTabs.add(info);
		ActionBar actionBar = mActivity.getSupportActionBar();
		// Only the first tab is added as selected. The adapter then refreshes its page count.
		actionBar.addTab(actionBar.newTab().setText(title).setTag(info).setTabListener(this), first);
		notifyDataSetChanged();
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft)
	{
		int position = mTabs.indexOf(tab.getTag());
		// Skipping when the pager already shows this position breaks the loop with onPageSelected,
		// which selects the tab again. A result of -1 means the tab was not added through addTab.
		if (position > -1 && mPager.getCurrentItem() != position)
			mPager.setCurrentItem(position);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft)
	{
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft)
	{
	}

	public boolean currentFragmentIsMeteo()
	{
		return currentFragmentIsMeteo;
	}

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager discard and rebuild every page on notifyDataSetChanged, so
        // each addTab recreates the existing fragments through getItem.
        return POSITION_NONE;
    }

    public interface OnSwipe
	{
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
		void onTabSwiped(int position);
	}

	public interface onSortListener
	{
		void onSortRequested();
	}

    
}
