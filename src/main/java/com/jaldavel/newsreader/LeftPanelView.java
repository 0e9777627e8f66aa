/*
 * A vertical panel, inflated from a layout, that lists the stored topics in a drag-sortable list
 * with add and delete buttons. Dropping a row reorders the adapter's list, and while a
 * LeftPanelViewListener is set it also writes the whole list back to the database. The delete
 * button switches the adapter between normal and delete state and swaps each visible row's drag
 * handle and action button with fade animations. Deleting a row plays a fade-and-shrink animation
 * and, 500 ms later, removes the topic from the adapter and the database. After changes that go
 * through the database, the LeftPanelViewListener is told to refresh.
 */
package com.jaldavel.newsreader;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.jaldavel.newsreader.adapter.TopicsAdapter;
import com.jaldavel.newsreader.data.objects.Topics;
import com.jaldavel.newsreader.data.sql.NGRDataBase;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

public class LeftPanelView
	extends
		LinearLayout
	implements
		View.OnClickListener,
		Animation.AnimationListener,
		TopicsAdapter.DrawerListListener,
		AddTopicActivity.AddTopicListener
{
	/**
	 * Told after the database's topics change: after reorder, delete or a confirmed add, and on
	 * refreshItems while a listener is set.
	 */
	public static interface LeftPanelViewListener
	{
		public void refreshData();
	}

	public static interface DragNDropDrawerListener
	{
		public void onDragStart();

		public void onDragStop();
	}

	private Handler mHandler;
	private LeftPanelViewListener mListener;
	private TopicsAdapter mTopicsAdapter;
	private ImageButton mButtonAdd;
	private ImageButton mButtonDelete;
	private DragSortListView mListView;
	/**
	 * True while rows show their action button instead of the drag handle; playButtonAnimation
	 * flips it after starting its animations.
	 */
	private boolean mButtonShowed = false;
	private int mAnimationCount;
	private FragmentActivity mFragmentActivity;
	private DragSortController mController;
	private DragNDropDrawerListener mDragNDropDrawerListener;

	/**
	 * Moves the dragged topic to its drop position. For example, from 3 to 1: the item at 3 is
	 * removed, then inserted at 1, and the old items 1 and 2 shift to 2 and 3. remove(item) drops
	 * the first element equal to it.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener()
	{
		@Override
		public void drop(int from, int to)
		{
			if (from != to)
			{
				Topics item = mTopicsAdapter.getItem(from);
				mTopicsAdapter.getItems().remove(item);
				mTopicsAdapter.getItems().add(to, item);
				if (mDragNDropDrawerListener != null)
				{
					mDragNDropDrawerListener.onDragStop();
				}
				if (mListener != null)
				{
					// The database is only updated when a LeftPanelViewListener is set; the whole
					// reordered list is passed, not just the moved topic.
					NGRDataBase.sharedInstance(getContext()).eraseTopics(
							mTopicsAdapter.getItems());
					mListener.refreshData();
				}
				mTopicsAdapter.notifyDataSetChanged();
			}
		}
	};

	public LeftPanelView(Context context)
	{
		super(context);
		commonInit();
	}

	public LeftPanelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		commonInit();
	}

	@TargetApi(11)
	public LeftPanelView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		commonInit();
	}

	public LeftPanelViewListener getListener()
	{
		return mListener;
	}

	public void setListener(LeftPanelViewListener listener)
	{
		this.mListener = listener;
	}

	public FragmentActivity getFragmentActivity()
	{
		return mFragmentActivity;
	}

	public void setFragmentActivity(FragmentActivity mFragmentActivity)
	{
		this.mFragmentActivity = mFragmentActivity;
	}

	/**
	 * The layout must be inflated before the findViewById calls, and mListView must be found
	 * before refreshItems, which sets its adapter. No listener can be set yet, so refreshItems
	 * does not call refreshData here.
	 */
	private void commonInit()
	{
		LayoutInflater.from(getContext()).inflate(R.layout.left_panel_layout,
				this, true);
		setOrientation(LinearLayout.VERTICAL);
		mButtonAdd = (ImageButton) findViewById(R.id.panel_button_add);
		mButtonDelete = (ImageButton) findViewById(R.id.panel_button_delete);
		mButtonDelete.setOnClickListener(this);
		mButtonAdd.setOnClickListener(this);
		mListView = (DragSortListView) findViewById(R.id.panel_listview);
		refreshItems();
		mController = buildController(mListView);
		mListView.setFloatViewManager(mController);
		mListView.setOnTouchListener(mController);
		// Field initializers run before the constructor body, so the flags declared below already
		// hold their defaults at this point.
		mListView.setDragEnabled(dragEnabled);
		mListView.setDropListener(onDrop);
		mTopicsAdapter.setDrawerListListener(this);
	}

	/**
	 * Builds a new adapter each time, replacing the old one on the list view, so the drawer
	 * listener has to be attached again.
	 */
	private void refreshItems()
	{
		mTopicsAdapter = new TopicsAdapter(getContext(), 0);
		mTopicsAdapter.setItems(NGRDataBase.sharedInstance(getContext())
				.getAllTopics());
		mListView.setAdapter(mTopicsAdapter);
		mTopicsAdapter.setDrawerListListener(this);
		if (mListener != null)
		{
			mListener.refreshData();
		}
	}

	/**
	 * Reloads topics into the existing adapter without notifying mListener; it does nothing before
	 * the adapter exists.
	 */
	public void silentRefresh()
	{
		if (mTopicsAdapter != null)
		{
			mTopicsAdapter
					.setItems(NGRDataBase.sharedInstance(getContext())
							.getAllTopics());
			mTopicsAdapter.notifyDataSetChanged();
		}
	}

	public DragSortController getController()
	{
		return mController;
	}

	/**
	 * These flags are read only by buildController, which commonInit calls during construction.
	 * Changing them afterwards does not affect the controller already attached.
	 */
	public int		dragStartMode		= DragSortController.ON_DOWN;
	public boolean	removeEnabled		= false;
	public int		removeMode			= -1;
	public boolean	sortEnabled			= true;
	public boolean	dragEnabled			= true;

	public DragSortController buildController(DragSortListView dslv)
	{
		// defaults are
		// dragStartMode = onDown
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.drag_handle);
		controller.setRemoveEnabled(removeEnabled);
		controller.setSortEnabled(sortEnabled);
		controller.setDragInitMode(dragStartMode);
		controller.setRemoveMode(removeMode);
		return controller;
	}

	public void setItemChecked(int position, boolean value)
	{
	}

	/**
	 * Item clicks go straight to the list view, not through the adapter callbacks.
	 */
	public void setItemCLickListener(MainActivity.DrawerItemClickListener dic)
	{
		mListView.setOnItemClickListener(dic);
	}

	/**
	 * Does nothing until setFragmentActivity has been called. The result comes back to that
	 * activity under request code 2.
	 */
	private void showEditDialog()
	{
		if (mFragmentActivity != null)
		{
			Intent intent = new Intent(mFragmentActivity,
					AddTopicActivity.class);
			mFragmentActivity.startActivityForResult(intent, 2);
		}
	}

	/**
	 * Only acts while buttons are shown; it returns the adapter to normal state and plays the hide
	 * animation.
	 */
	public void hideButtonsIfNeeded()
	{
		if (mButtonShowed)
		{
			mTopicsAdapter
					.setCurrentState(TopicsAdapter.LISTVIEW_STATE.STATE_NORMAL);
			playButtonAnimation();
		}
	}

	/**
	 * The delete button toggles delete mode; any other clicked view, meaning the add button, opens
	 * the add-topic screen.
	 */
	@Override
	public void onClick(final View v)
	{
		if (v.getId() == R.id.panel_button_delete)
		{
			if (mTopicsAdapter == null)
				return;
			mAnimationCount = 0;
			// Play Button Animation
			if (v.getId() == R.id.panel_button_delete)
			{
				if (mButtonShowed)
				{
					mTopicsAdapter
							.setCurrentState(TopicsAdapter.LISTVIEW_STATE.STATE_NORMAL);
				}
				else
				{
					mTopicsAdapter
							.setCurrentState(TopicsAdapter.LISTVIEW_STATE.STATE_DELETE);
				}
			}
			playButtonAnimation();
		}
		else
		{
			showEditDialog();
		}
	}

	/**
	 * One fade-in and one fade-out instance are shared across all visible rows. Only on-screen
	 * children are animated; rows bound later get their look from the adapter state. The branch
	 * tests mButtonShowed before it is flipped at the end. Visibility is set at once while the
	 * animation plays, and fill-after holds each animation's last frame.
	 */
	private void playButtonAnimation()
	{
		mTopicsAdapter.setAnimating(true);
		Animation fadeInScaleAnim;
		Animation fadeOutScaleAnim;
		fadeInScaleAnim = AnimationUtils.loadAnimation(getContext(),
				R.anim.fade_in);
		fadeOutScaleAnim = AnimationUtils.loadAnimation(getContext(),
				R.anim.fade_out);
		fadeOutScaleAnim.setDuration(300);
		fadeOutScaleAnim.setInterpolator(new DecelerateInterpolator());
		fadeInScaleAnim.setInterpolator(new AccelerateInterpolator());
		fadeInScaleAnim.setDuration(300);
		fadeInScaleAnim.setFillAfter(true);
		fadeOutScaleAnim.setFillAfter(true);
		// Apply Anim to ActionsBar
		for (int i = 0; i < mListView.getChildCount(); i++)
		{
			View item = mListView.getChildAt(i);
			if (item != null)
			{
				View actionFrame = item.findViewById(R.id.action_button);
				View move = item.findViewById(R.id.drag_handle);

				actionFrame.clearAnimation();
				mAnimationCount++;
				if (mButtonShowed)
				{
					// When hiding, the end callback goes on the fade-out that runs on the action
					// button; when showing, it goes on the one that runs on the drag handle.
					fadeOutScaleAnim.setAnimationListener(CloseButtonHide);
					move.startAnimation(fadeInScaleAnim);
					actionFrame.startAnimation(fadeOutScaleAnim);
					actionFrame.setVisibility(View.GONE);
					move.setVisibility(View.VISIBLE);
				}
				else
				{
					fadeOutScaleAnim.setAnimationListener(CloseButtonShow);
					move.startAnimation(fadeOutScaleAnim);
					actionFrame.startAnimation(fadeInScaleAnim);
					actionFrame.setVisibility(View.VISIBLE);
					move.setVisibility(View.GONE);
				}
			}
		}
		mButtonShowed = !mButtonShowed;
	}

	/**
	 * Runs when the show fade-out ends. It clears the animating flag, commits delete state, lets
	 * the adapter rebind rows, then replays the ensure_fade animations on each visible row so the
	 * action button stays faded in and the drag handle faded out.
	 */
	private Animation.AnimationListener	CloseButtonShow		= new Animation.AnimationListener()
															{

																@Override
																public void onAnimationEnd(
																		Animation animation)
																{
																	mTopicsAdapter
																			.setAnimating(false);
																	mTopicsAdapter
																			.setCurrentState(TopicsAdapter.LISTVIEW_STATE.STATE_DELETE);
																	mTopicsAdapter
																			.setButtonShow(true);
																	mTopicsAdapter
																			.notifyDataSetChanged();
																	Animation fadeInScaleAnim;
																	Animation fadeOutScaleAnim;
																	fadeInScaleAnim = AnimationUtils
																			.loadAnimation(
																					getContext(),
																					R.anim.ensure_fade_in);
																	fadeOutScaleAnim = AnimationUtils
																			.loadAnimation(
																					getContext(),
																					R.anim.ensure_fade_out);
																	// Apply Anim to ActionsBar
																	for (int i = 0; i < mListView
																			.getChildCount(); i++)
																	{
																		View item = mListView
																				.getChildAt(i);
																		if (item != null)
																		{
																			View actionFrame = item
																					.findViewById(R.id.action_button);
																			View move = item
																					.findViewById(R.id.drag_handle);

																			actionFrame
																					.startAnimation(fadeInScaleAnim);
																			move.startAnimation(fadeOutScaleAnim);
																		}
																	}
																}

																@Override
																public void onAnimationRepeat(
																		Animation animation)
																{
																}

																@Override
																public void onAnimationStart(
																		Animation animation)
																{
																}
															};

	/**
	 * The mirror of CloseButtonShow: it commits normal state, then fades the action button out and
	 * the drag handle in on each visible row.
	 */
	private Animation.AnimationListener	CloseButtonHide		= new Animation.AnimationListener()
															{
																@Override
																public void onAnimationEnd(
																		Animation animation)
																{
																	mTopicsAdapter
																			.setAnimating(false);
																	mTopicsAdapter
																			.setCurrentState(TopicsAdapter.LISTVIEW_STATE.STATE_NORMAL);
																	mTopicsAdapter
																			.setButtonShow(false);
																	mTopicsAdapter
																			.notifyDataSetChanged();
																	Animation fadeInScaleAnim;
																	Animation fadeOutScaleAnim;
																	fadeInScaleAnim = AnimationUtils
																			.loadAnimation(
																					getContext(),
																					R.anim.ensure_fade_in);
																	fadeOutScaleAnim = AnimationUtils
																			.loadAnimation(
																					getContext(),
																					R.anim.ensure_fade_out);
																	// Apply Anim to ActionsBar
																	for (int i = 0; i < mListView
																			.getChildCount(); i++)
																	{
																		View item = mListView
																				.getChildAt(i);
																		if (item != null)
																		{
																			View actionFrame = item
																					.findViewById(R.id.action_button);
																			View move = item
																					.findViewById(R.id.drag_handle);

																			actionFrame
																					.startAnimation(fadeOutScaleAnim);
																			move.startAnimation(fadeInScaleAnim);
																		}
																	}
																}

																@Override
																public void onAnimationRepeat(
																		Animation animation)
																{
																}

																@Override
																public void onAnimationStart(
																		Animation animation)
																{
																}
															};

	@Override
	public void onAnimationEnd(Animation animation)
	{
		if (mTopicsAdapter == null)
			return;
		if (animation instanceof FrameLayoutMarginAnimation)
		{
		}
		else if (animation instanceof AbsListViewHeightAnimation)
		{
			AbsListViewHeightAnimation mHeightAnimation = (AbsListViewHeightAnimation) animation;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{

	}

	@Override
	public void onAnimationStart(Animation animation)
	{
	}

	/**
	 * A confirmed add rebuilds the adapter from the database; refreshItems also notifies mListener
	 * if it is set.
	 */
	@Override
	public void onDismiss(boolean ok)
	{
		if (ok)
		{
			refreshItems();
		}
	}

	public DragNDropDrawerListener getDragNDropDrawerListener()
	{
		return mDragNDropDrawerListener;
	}

	public void setDragNDropDrawerListener(
			DragNDropDrawerListener dragNDropDrawerListener)
	{
		this.mDragNDropDrawerListener = dragNDropDrawerListener;
	}

	/**
	 * Fades the row and shrinks its height to 0 together. The 600 ms set on the AnimationSet
	 * applies to both children, overriding the 400 ms fade. The data removal is scheduled at 500
	 * ms, before the 600 ms animation ends.
	 */
	@Override
	public void onDeleteRow(final int posInList, View rowView)
	{
		Animation inFromRightAnimation = AnimationUtils.loadAnimation(
				getContext(), R.anim.fade_out);
		inFromRightAnimation.setInterpolator(new AccelerateInterpolator());
		inFromRightAnimation.setDuration(400);
		AbsListViewHeightAnimation hideAnimation = new AbsListViewHeightAnimation(
				0, rowView, FrameLayoutMarginAnimation.ANIM_KEY_HIDE,
				posInList);
		hideAnimation.setDuration(600);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(inFromRightAnimation);
		set.addAnimation(hideAnimation);
		set.setDuration(600);
		set.setFillAfter(true);

		hideAnimation.setAnimationListener(this);
		rowView.startAnimation(set);

		// The Handler is created on first use and bound to the thread calling onDeleteRow.
		if (mHandler == null)
			mHandler = new Handler();
		mHandler.postDelayed(new EndResizeAnimation(hideAnimation), 500);

	}

	// Simple runnable to delete the view
	private class EndResizeAnimation implements Runnable
	{
		private AbsListViewHeightAnimation	mHeightAnimation;

		EndResizeAnimation(AbsListViewHeightAnimation anim)
		{
			mHeightAnimation = anim;
		}

		@Override
		public void run()
		{
			if (mTopicsAdapter == null || mHeightAnimation == null)
				return;
			// Skips removal if the position is out of range by now. For example, with 3 items
			// left, position 3 is ignored and position 2 is removed.
			if (mTopicsAdapter.getItems().size() > mHeightAnimation
					.getPosInList())
			{
				mHeightAnimation.reverseAnimation();
				Topics topic = mTopicsAdapter.getItems().get(
						mHeightAnimation.getPosInList());
				mTopicsAdapter.getItems().remove(
						mHeightAnimation.getPosInList());
				mTopicsAdapter.notifyDataSetInvalidated();
				mTopicsAdapter.notifyDataSetChanged();
				// The topic is fetched before the list removal so that it can still be passed to
				// the database delete.
				NGRDataBase.sharedInstance(getContext()).deleteTopic(topic);
				if (mListener != null)
				{
					mListener.refreshData();
				}
			}

		}
	}
}
