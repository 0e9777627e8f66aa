/*
 * Shows the stored topics in a drag-sortable list with add and delete buttons, and keeps the list,
 * the database and a LeftPanelViewListener in step. Construction inflates the layout, loads topics
 * into a new TopicsAdapter and wires a DragSortController whose float view brackets each drag for
 * the DragNDropDrawerListener. A drop reorders the adapter's list in place. The delete button
 * toggles each visible row between its action button and its drag handle through fade animations,
 * with mButtonShowed recording which one is in front. A row's delete shrinks it, then removes its
 * topic from the adapter and the database.
 */
package com.jaldavel.newsgooglereader;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.jaldavel.newsgooglereader.AddTopicActivity.AddTopicListener;
import com.jaldavel.newsgooglereader.adapter.TopicsAdapter;
import com.jaldavel.newsgooglereader.adapter.TopicsAdapter.DrawerListListener;
import com.jaldavel.newsgooglereader.data.objects.Topics;
import com.jaldavel.newsgooglereader.data.sql.NGRDataBase;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.DragSortListView.DropListener;

public class LeftPanelView extends LinearLayout implements
		android.view.View.OnClickListener, AnimationListener, DrawerListListener,
		AddTopicListener {

	private DragSortListView mListView;
	private TopicsAdapter mTopicsAdapter;
	private ImageButton mButtonAdd;
	private ImageButton mButtonDelete;
	/**
	 * Flipped at the start of playButtonAnimation, not when the fades end, so it already reflects
	 * the target state while they run.
	 */
	private boolean mButtonShowed = false;
	private int mAnimationCount;
	private Handler mHandler;
	private DragSortController mController;

	/**
	 * These public settings are read only by buildController, which the constructor calls, so
	 * changing them later leaves mController unchanged unless it is rebuilt.
	 */
	public int dragStartMode = DragSortController.ON_DOWN;

	public boolean removeEnabled = false;
	public int removeMode = -1;
	public boolean sortEnabled = true;
	public boolean dragEnabled = true;

	private DragNDropDrawerListener mDragNDropDrawerListener;
	
	private DropListener onDrop = new DropListener() {
		@Override
		public void drop(int from, int to) {
			// Moving item from 1 to 3 in [A,B,C,D]: removing B gives [A,C,D], and inserting at 3
			// gives [A,C,D,B], so `to` indexes the list after removal.
			if (from != to) {
				Topics item = mTopicsAdapter.getItem(from);
				mTopicsAdapter.getItems().remove(item);
				mTopicsAdapter.getItems().add(to, item);

				if (mDragNDropDrawerListener != null) {
					mDragNDropDrawerListener.onDragStop();
				}

				// The reordered list reaches the database's eraseTopics only when a
				// LeftPanelViewListener is set.
				if (mListener != null) {
					NGRDataBase.sharedInstance(getContext()).eraseTopics(
							mTopicsAdapter.getItems());
					mListener.refreshData();
				}

				mTopicsAdapter.notifyDataSetChanged();
	
			}
		}
	};

	public LeftPanelView(Context context) {
		super(context);
		commonInit();
	}

	public LeftPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		commonInit();
	}

	public LeftPanelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		commonInit();
	}

	private LeftPanelViewListener mListener;

	public LeftPanelViewListener getListener() {
		return mListener;
	}

	public void setListener(LeftPanelViewListener listener) {
		mListener = listener;
	}

	private FragmentActivity mFragmentActivity;

	public FragmentActivity getFragmentActivity() {
		return mFragmentActivity;
	}

	public void setFragmentActivity(FragmentActivity fragmentActivity) {
		mFragmentActivity = fragmentActivity;
	}

	private void commonInit() {

		final LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflation must come first, because the findViewById calls below look up children of the
		// layout just attached.
		inflater.inflate(R.layout.left_panel_layout, this, true);

		setOrientation(VERTICAL);
		mButtonAdd = (ImageButton) this.findViewById(R.id.panel_button_add);
		mButtonDelete = (ImageButton) this
				.findViewById(R.id.panel_button_delete);

		mButtonDelete.setOnClickListener(this);
		mButtonAdd.setOnClickListener(this);

		mListView = (DragSortListView) findViewById(R.id.panel_listview);
		// mListener is still null during construction, so this first load does not call
		// refreshData.
		refreshItems();

		mController = buildController(mListView);
		mListView.setFloatViewManager(mController);
		mListView.setOnTouchListener(mController);
		mListView.setDragEnabled(dragEnabled);
		mListView.setDropListener(onDrop);

		mTopicsAdapter.setDrawerListListener(this);
	}

	/**
	 * Init list
	 */
	private void refreshItems() {

		// Each call builds a fresh adapter and sets it on the list, so the drawer listener has to
		// be registered again below.
		mTopicsAdapter = new TopicsAdapter(this.getContext(), 0);

		mTopicsAdapter.setItems(NGRDataBase.sharedInstance(getContext())
				.getAllTopics());
		mListView.setAdapter(mTopicsAdapter);

		mTopicsAdapter.setDrawerListListener(this);

		if (mListener != null) {
			mListener.refreshData();
		}

	}

	/**
	 * Reloads topics into the existing adapter without building a new one and without notifying
	 * the LeftPanelViewListener.
	 */
	public void silentRefresh() {
		if (mTopicsAdapter != null) {
			mTopicsAdapter.setItems(NGRDataBase.sharedInstance(getContext())
					.getAllTopics());
			mTopicsAdapter.notifyDataSetChanged();
		}
	}

	public DragSortController getController() {
		return mController;
	}

	public DragSortController buildController(DragSortListView dslv) {
		// The float view lives as long as the drag: its creation and end are the drag's start and
		// stop, handed on to the drag listener.
		DragSortController controller = new DragSortController(dslv) {
			@Override
			public View onCreateFloatView(int position) {
				if (mDragNDropDrawerListener != null) {
					mDragNDropDrawerListener.onDragStart();
				}
				return super.onCreateFloatView(position);
			}

			@Override
			public void onDestroyFloatView(View floatView) {
				super.onDestroyFloatView(floatView);
				if (mDragNDropDrawerListener != null) {
					mDragNDropDrawerListener.onDragStop();
				}
			}
		};
		controller.setDragHandleId(R.id.drag_handle);
		// Each setting is copied from the public fields at build time.
		controller.setRemoveEnabled(removeEnabled);
		controller.setSortEnabled(sortEnabled);
		controller.setDragInitMode(dragStartMode);
		controller.setRemoveMode(removeMode);
		return controller;
	}

	public void setItemChecked(int pos, boolean bool) {
		mListView.setItemChecked(pos, bool);
	}

	public void setItemCLickListener(MainActivity.DrawerItemClickListener listener) {
		mListView.setOnItemClickListener(listener);
	}

	private void showEditDialog() {
		// Does nothing until setFragmentActivity has been called.
		if (mFragmentActivity != null) {
			Intent i = new Intent(this.mFragmentActivity,
					AddTopicActivity.class);
			// The hosting activity's onActivityResult recognises this launch by its request code.
			mFragmentActivity.startActivityForResult(i, MainActivity.RESULT_PANEL);
		}
	}

	public void hideButtonsIfNeeded() {
		// Runs the toggle only when the action buttons are showing, so the toggle always returns
		// rows to the drag handle.
		if (mButtonShowed == true) {
			mTopicsAdapter
					.setCurrentState(TopicsAdapter.LISTVIEW_STATE.STATE_NORMAL);
			playButtonAnimation();
		}
	}

	@Override
	public void onClick(View v) {
		// Any click that is not on the delete button, including the add button, opens the
		// add-topic screen.
		if (v.getId() != R.id.panel_button_delete) {
			showEditDialog();
			return;
		}

		if (mTopicsAdapter != null) {

			mAnimationCount = 0;
			switch (v.getId()) {
			case R.id.panel_button_delete:
				// The adapter state is set to the opposite of what is showing now, before the
				// animation flips mButtonShowed.
				if (mButtonShowed == true)
					mTopicsAdapter
							.setCurrentState(TopicsAdapter.LISTVIEW_STATE.STATE_NORMAL);
				else
					mTopicsAdapter
							.setCurrentState(TopicsAdapter.LISTVIEW_STATE.STATE_DELETE);
				break;
			}

			playButtonAnimation();
		}
	}

	private void playButtonAnimation() {
		mTopicsAdapter.setAnimating(true);
		// One fadeIn and one fadeOut instance are shared by every visible row, so the listener set
		// on fadeOut is the same for all of them.
		Animation fadeIn = AnimationUtils
				.loadAnimation(getContext(), R.anim.fade_in);
		Animation fadeOut = AnimationUtils.loadAnimation(getContext(),
				R.anim.fade_out);
		fadeOut.setDuration(300);
		fadeOut.setInterpolator(new DecelerateInterpolator());
		fadeIn.setInterpolator(new AccelerateInterpolator());
		fadeIn.setDuration(300);
		fadeIn.setFillAfter(true);
		fadeOut.setFillAfter(true);

		// Only rows currently attached to the list are animated; rows bound later take their look
		// from the adapter state.
		for (int i = 0; i < mListView.getChildCount(); i++) {

			View v = mListView.getChildAt(i);

			if (v != null) {
				View btn = v.findViewById(R.id.action_button);
				View dragBtn = v.findViewById(R.id.drag_handle);

				btn.clearAnimation();
				mAnimationCount++;

				if (mButtonShowed == true) {
					fadeOut.setAnimationListener(CloseButtonHide);
					dragBtn.startAnimation(fadeIn);
					btn.startAnimation(fadeOut);
					// Visibility is set right after the fades start, and fillAfter keeps each view
					// at its final alpha.
					btn.setVisibility(View.GONE);
					dragBtn.setVisibility(View.VISIBLE);

				} else {

					fadeOut.setAnimationListener(CloseButtonShow);
					dragBtn.startAnimation(fadeOut);
					btn.startAnimation(fadeIn);
					btn.setVisibility(View.VISIBLE);
					dragBtn.setVisibility(View.GONE);

				}
			}
		}

		// Flipping here, after every row has started, is what the CloseButtonShow and
		// CloseButtonHide callbacks then settle.
		mButtonShowed = !mButtonShowed;
	}

	private AnimationListener CloseButtonShow = new AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// When the fade-out ends, the adapter leaves its animating mode, records delete state
			// with buttons shown, and rebinds its rows before the ensure fades run on the visible
			// ones.
			mTopicsAdapter.setAnimating(false);
			mTopicsAdapter
					.setCurrentState(TopicsAdapter.LISTVIEW_STATE.STATE_DELETE);
			mTopicsAdapter.setButtonShow(true);
			mTopicsAdapter.notifyDataSetChanged();

			Animation fadeIn = AnimationUtils.loadAnimation(getContext(),
					R.anim.ensure_fade_in);
			Animation fadeOut = AnimationUtils.loadAnimation(getContext(),
					R.anim.ensure_fade_out);

			for (int i = 0; i < mListView.getChildCount(); i++) {
				View v = mListView.getChildAt(i);
				if (v != null) {
					View btn = v.findViewById(R.id.action_button);
					View dragBtn = v.findViewById(R.id.drag_handle);
					btn.startAnimation(fadeIn);
					dragBtn.startAnimation(fadeOut);
				}
			}
		}
	};

	private AnimationListener CloseButtonHide = new AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

			// Mirrors CloseButtonShow: the adapter returns to normal state with buttons hidden and
			// rebinds, then the action buttons fade out and the drag handles fade in.
			mTopicsAdapter.setAnimating(false);
			mTopicsAdapter
					.setCurrentState(TopicsAdapter.LISTVIEW_STATE.STATE_NORMAL);
			mTopicsAdapter.setButtonShow(false);
			mTopicsAdapter.notifyDataSetChanged();
			Animation fadeIn = AnimationUtils.loadAnimation(getContext(),
					R.anim.ensure_fade_in);
			Animation fadeOut = AnimationUtils.loadAnimation(getContext(),
					R.anim.ensure_fade_out);

			for (int i = 0; i < mListView.getChildCount(); i++) {
				View v = mListView.getChildAt(i);
				if (v != null) {
					View btn = v.findViewById(R.id.action_button);
					View dragBtn = v.findViewById(R.id.drag_handle);
					btn.startAnimation(fadeOut);
					dragBtn.startAnimation(fadeIn);

				}
			}

		}
	};

	@Override
	public void onAnimationStart(Animation animation) {
		// does nothing
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (mTopicsAdapter != null) {

			if (!(animation instanceof FrameLayoutMarginAnimation)
					&& (animation instanceof AbsListViewHeightAnimation)) {

				AbsListViewHeightAnimation heightAnim = (AbsListViewHeightAnimation) animation;
				if (mTopicsAdapter != null) {
				}

			}

		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// does nothing
	}

	private Runnable NotifyDataSetChanged = new Runnable() {
		@Override
		public void run() {
			if (mTopicsAdapter != null) {
				mTopicsAdapter.notifyDataSetChanged();
			}
		}

	};

	@Override
	public void onDismiss(boolean needRefresh) {
		if (needRefresh) {
			refreshItems();
		}

	}

	public static interface LeftPanelViewListener {
		public void refreshData();
	}

	/**
	 * Drag and drop Listener
	 * 
	 * 
	 */
	public interface DragNDropDrawerListener {
		public void onDragStart();

		public void onDragStop();
	}

	/**
	 * @return the mDragNDropDrawerListener
	 */
	public DragNDropDrawerListener getDragNDropDrawerListener() {
		return mDragNDropDrawerListener;
	}

	/**
	 * @param mDragNDropDrawerListener
	 *            the mDragNDropDrawerListener to set
	 */
	public void setDragNDropDrawerListener(
			DragNDropDrawerListener mDragNDropDrawerListener) {
		this.mDragNDropDrawerListener = mDragNDropDrawerListener;
	}

	/**
	 * Runs once the delete animation has partly played and removes the row's topic from the
	 * adapter, the database and the listener's data.
	 */
	private class EndResizeAnimation implements Runnable {

		private AbsListViewHeightAnimation mHeightAnimation;
		// The row's topic, taken at the tap: a removal that runs before this one shifts the rows.
		private Topics mTopic;

		EndResizeAnimation(AbsListViewHeightAnimation heightAnimation) {
			mHeightAnimation = heightAnimation;
			// Looks up the topic by the row position held by the height animation, so that
			// position must still be valid when this is constructed.
			mTopic = mTopicsAdapter.getItems().get(heightAnimation.getPosInList());
		}

		public void run() {
			if (mTopicsAdapter != null && mHeightAnimation != null) {

				// A topic no longer in the list is ignored.
				if (mTopicsAdapter.getItems().contains(mTopic)) {
					// Runs before the topic is removed and the list is told to rebind, which lets
					// the recycled row view start restoring its height.
					mHeightAnimation.reverseAnimation();

					mTopicsAdapter.getItems().remove(mTopic);	
					mTopicsAdapter.notifyDataSetInvalidated();
					mTopicsAdapter.notifyDataSetChanged();

					// The database delete follows the in-memory removal, and refreshData is called
					// only when a LeftPanelViewListener is set.
					NGRDataBase.sharedInstance(getContext()).deleteTopic(mTopic);

					if (mListener != null) {
						mListener.refreshData();
					}
				}
			}
		}

	}

	@Override
	public void onDeleteRow(int pos, View v) {

		// Alphas
		Animation animButtonAlpha = AnimationUtils.loadAnimation(getContext(),
				R.anim.fade_out);
		animButtonAlpha.setInterpolator(new AccelerateInterpolator());
		animButtonAlpha.setDuration(400);

		// Enlarger Reverser
		AbsListViewHeightAnimation animResizerButton = new AbsListViewHeightAnimation(
				0.0f, v, AbsListViewHeightAnimation.ANIM_KEY_HIDE, pos);
		animResizerButton.setDuration(600);

		AnimationSet animSetButton = new AnimationSet(true);
		animSetButton.addAnimation(animButtonAlpha);
		animSetButton.addAnimation(animResizerButton);
		animSetButton.setDuration(600);
		animSetButton.setFillAfter(true);

		// The listener goes on the height animation alone, not on the set, so onAnimationEnd here
		// receives that animation.
		animResizerButton.setAnimationListener(this);
		v.startAnimation(animSetButton);
		
		if(mHandler == null){
			// Created lazily, so the Handler binds to the looper of the thread making the first
			// delete call.
			mHandler = new Handler();
		}
		mHandler.postDelayed(new EndResizeAnimation(animResizerButton), 500);
	}
}
