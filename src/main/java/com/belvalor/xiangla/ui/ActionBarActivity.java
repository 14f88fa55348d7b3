package com.belvalor.xiangla.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.widget.ActionBar;
import com.belvalor.xiangla.widget.ActionBarHost;
import com.belvalor.xiangla.widget.ActionBarItem;
import com.belvalor.xiangla.widget.InterceptLinearLayout;

/**
 * An Activity that shows an {@link ActionBar} above its content. Views passed
 * to {@link #setContentView(int)}, {@link #setContentView(View)} and
 * {@link #setContentView(View, ViewGroup.LayoutParams)} are not added directly
 * to the window but placed inside the content frame of the
 * {@link ActionBarHost}.
 * 
 * @see ActionBar
 * @see ActionBarItem
 */
@SuppressLint("Override")
public class ActionBarActivity extends FragmentActivity implements
		InterceptLinearLayout.OnInterceptTouchListener,
        ViewTreeObserver.OnGlobalLayoutListener
{
	static final String GD_ACTION_BAR_TITLE = "greendroid.app.ActionBarActivity.GD_ACTION_BAR_TITLE";
	static final String GD_ACTION_BAR_VISIBILITY = "greendroid.app.ActionBarActivity.GD_ACTION_BAR_VISIBILITY";

	/**
	 * The title and visibility extras are read in onPostContentChanged. Senders must use exactly
	 * these keys.
	 */
	private static final String LOG_TAG = ActionBarActivity.class
			.getSimpleName();

	private ActionBarHost mActionBarHost;

	private ActionBar.OnActionBarListener mActionBarListener = new ActionBar.OnActionBarListener() {

		@Override
		public void onActionBarItemClicked(int position) {
			// Position -1 stands for the left item, which is not part of the indexed item list.
			if (position == -1) {
				onActionBarItemClick(getLeftActionBarItem(), -1);
			} else {
				onActionBarItemClick(getSupportedActionBar().getItem(
						position), position);
			}

		}
	};

	/**
	 * Returns the layout that contains the {@link ActionBarHost}. Default
	 * implementation returns {@link R.layout#gd_content_normal}
	 * 
	 * @return a layout with an {@link ActionBarHost} declared as the main
	 *         content layout
	 */
	public int createLayout() {
		return R.layout.gd_content_normal;
	}

	/**
	 * Called by {@link #ensureLayout()} to know if {@link #createLayout()}
	 * has already been applied.
	 * 
	 * @return a boolean indicating is ActionBarActivity working layout has
	 *         already been created
	 */
	protected boolean verifyLayout() {
		// mActionBarHost is assigned only in onPreContentChanged, so this stays false until a
		// content change has run.
		return mActionBarHost != null;
	}

    /**
     * Ensures that the activity layout has been set. You should not need to override this
     * method in implementation. Rather, override {@link #onPreContentChanged()} and/or
     * {@link #onPostContentChanged()}.
     */
    protected void ensureLayout() {
        if (!verifyLayout()) {
            // This calls super to avoid the overridden setContentView, which reaches ensureLayout
            // again through getContentView. The framework's content-changed callback then sets
            // mActionBarHost.
            super.setContentView(createLayout());
        }
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The layout must exist before super restores saved view state, or that state has no views
		// to go to.
		ensureLayout();
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
        // This covers subclasses that never call setContentView, so they still get the action bar
        // layout.
        ensureLayout();
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// The host lookup must come first, because the title and visibility steps read the action
		// bar through it.
		onPreContentChanged();
		onPostContentChanged();
	}

    /**
     * Called by {@link #onContentChanged()} before {@link #onPostContentChanged()}. Looks up
     * the {@link ActionBarHost} and hooks the action bar listener up.
     *
     * @see #onPostContentChanged()
     */
    public void onPreContentChanged() {
        // A layout returned by an overridden createLayout must contain this id, or every content
        // change throws.
        mActionBarHost = (ActionBarHost) findViewById(R.id.gd_action_bar_host);
		if (mActionBarHost == null) {
			throw new RuntimeException(
					"Your content must have an ActionBarHost whose id attribute is "
							+ "R.id.gd_action_bar_host");
		}
        // onGlobalLayout unregisters this, so it fires once per content change.
        mActionBarHost.getViewTreeObserver().addOnGlobalLayoutListener(this);
        mActionBarHost.setOnInterceptTouchListener(this);
		mActionBarHost.getActionBar().setOnActionBarListener(mActionBarListener);
    }

    /**
     * Called by {@link #onContentChanged()} to set the action bar title and visibility,
     * taken from the intent extras or the activity label.
     *
     * @see #onPreContentChanged()
     */
    public void onPostContentChanged() {
        // A title extra takes precedence over the activity label. A labelRes of 0 means there is
        // no label, and the title is left unchanged.
        boolean titleSet = false;
        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra(GD_ACTION_BAR_TITLE);
            if (title != null) {
                titleSet = true;
                setTitle(title);
            }
        }
        if (!titleSet) {
            try {
                ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), 0);
                if (info.labelRes != 0) {
                    setTitle(info.labelRes);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Ignore
            }
        }

        // The bar stays visible unless the intent asks otherwise.
        int visibility = intent.getIntExtra(GD_ACTION_BAR_VISIBILITY, View.VISIBLE);
        getSupportedActionBar().setVisibility(visibility);
    }
	
	@Override
	public void setTitle(CharSequence title) {
		// The title goes to the custom action bar, not to the window title.
		getSupportedActionBar().setTitle(title);
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getString(titleId));
	}

	public ActionBar getSupportedActionBar() {
        // ensureLayout lets this be called from onCreate before any setContentView.
        ensureLayout();
		return mActionBarHost.getActionBar();
	}

	public ActionBarItem getLeftActionBarItem() {
		// Unlike getSupportedActionBar, this does not call ensureLayout first, so the layout must
		// already exist.
		return mActionBarHost.getActionBar().getLeftActionBarItem();
	}

    /**
     * Add an {@link ActionBarItem} to this ActionBarActivity's {@link ActionBar}
     * 
     * @param actionBarItemClass
     *            the {@link ActionBarItem} subclass to instantiate
     * @return the newly added ActionBarItem
     */
	public ActionBarItem addActionBarItem(Class<? extends ActionBarItem> actionBarItemClass) {
		// getSupportedActionBar ensures the layout, so this may be called before setContentView.
		ActionBarItem item = getSupportedActionBar().newActionBarItem(actionBarItemClass);
		getSupportedActionBar().addItem(item);
		return item; 
	}

    /**
     * Add an {@link ActionBarItem} to this ActionBarActivity's {@link ActionBar}
     * 
     * @param item
     *            the {@link ActionBarItem} to add
     * @return the newly added ActionBarItem
     */
	public ActionBarItem addActionBarItem(ActionBarItem item) {
		return getSupportedActionBar().addItem(item);
	}

	/**
	 * Add an {@link ActionBarItem} to this ActionBarActivity's
	 * {@link ActionBar} with the given id.
	 * 
	 * @param item
	 *            the {@link ActionBarItem} to add
	 * @param itemId
	 *            the id of the item
	 * @return the newly added ActionBarItem
	 * 
	 * @see #addActionBarItem(ActionBarItem.Type)
	 */
	public ActionBarItem addActionBarItem(ActionBarItem item, int itemId) {
		return getSupportedActionBar().addItem(item, itemId);
	}

	/**
	 * Add an {@link ActionBarItem} to this ActionBarActivity's {@link ActionBar}
	 * 
	 * @param actionBarItemType
	 * @return the newly added ActionBarItem
	 */
	public ActionBarItem addActionBarItem(ActionBarItem.Type actionBarItemType) {
		return getSupportedActionBar().addItem(actionBarItemType);
	}

	/**
	 * Add an {@link ActionBarItem} of the given type to this
	 * ActionBarActivity's {@link ActionBar} with the given id.
	 * 
	 * @param actionBarItemType
	 * @param itemId
	 *            the id of the item
	 * @return the newly added ActionBarItem
	 * 
	 * @see #addActionBarItem(ActionBarItem.Type)
	 */
	public ActionBarItem addActionBarItem(ActionBarItem.Type actionBarItemType, int itemId) {
		return getSupportedActionBar().addItem(actionBarItemType, itemId);
	}

	public FrameLayout getContentView() {
        ensureLayout();
		return mActionBarHost.getContentView();
	}

    /**
     * Replaces the views of the content frame underneath the action bar with the
     * inflated layout.
     * 
     * @param layoutResID
     */
	@Override
	public void setContentView(int layoutResID) {
        final FrameLayout contentView = getContentView();
        // Each call discards whatever the content frame held before. The action bar itself is
        // kept.
        contentView.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, contentView);
	}

    /**
     * Replaces the views of the content frame underneath the action bar with the
     * given view.
     * 
     * @param view
     * @param params
     */
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
        FrameLayout contentView = getContentView();
        contentView.removeAllViews();
        contentView.addView(view, params);
	}
	
	@Override
	public void setContentView(View view) {
        FrameLayout contentView = getContentView();
        contentView.removeAllViews();
        contentView.addView(view);
	}

    /**
     * Called by an {@link ActionBar} when an item is clicked.
     * 
     * @param item
     *            the clicked item
     * @param position
     *            its position in the ActionBar. The left item has the special
     *            position -1.
     */
	public void onActionBarItemClick(ActionBarItem item, int position) {
	};


	/**
	 * Sets the {@link ActionBarItem} to be used as the left home item
	 * 
	 * @param actionBarItem
	 *            the {@link ActionBarItem} to add
	 */
	public void setLeftActionBarItem(ActionBarItem actionBarItem) {
        getSupportedActionBar().setLeftActionBarItem(actionBarItem);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Touches are never intercepted and always pass through to child views.
		return false;
	}

    @Override
    public void onGlobalLayout() {
        ViewTreeObserver observer = getContentView().getViewTreeObserver();
        // The listener removes itself after the first layout pass.
        observer.removeGlobalOnLayoutListener(this);
    }
}
