/*
 * Gives the app's screens a shared frame: setContentView wraps the subclass layout in a base
 * layout that holds a top navigation bar, an action bar, a bottom navigation bar, a loading
 * overlay and the content frame. onCreate must run first, because it fetches the application
 * Session, which supplies the network flag, the activity stack and the cache, and it also records
 * the screen size. Clicks from both navigation bars and from the reload button arrive at onClick,
 * action-bar clicks arrive at onActionBarItemClick, and network changes arrive at
 * onNetworkStateChanged. Subclasses override these hooks instead of wiring the views themselves.
 */
package com.belvalor.xiangla.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvalor.xiangla.Session;
import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.util.ActivitiesStack;
import com.belvalor.xiangla.util.Logger;
import com.belvalor.xiangla.util.NavigationFactory;
import com.belvalor.xiangla.widget.ActionBar;
import com.belvalor.xiangla.widget.ActionBarItem;
import com.belvalor.xiangla.widget.InterceptLinearLayout;
import com.belvalor.xiangla.widget.InterceptLinearLayout.OnInterceptTouchListener;
import com.belvalor.xiangla.widget.NavigationBar;
import com.belvalor.xiangla.widget.NormalActionBarItem;

/**
 * Registers itself as the listener for each interface it implements: the session in onCreate, and
 * the navigation bars, reload button, window view and content tree observer in setContentView.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener,
		Session.NetworkChangedListener,ViewTreeObserver.OnGlobalLayoutListener , OnInterceptTouchListener{
	private LinearLayout topNavigationLl;
	private LinearLayout bottomNavigationLl;
	private LinearLayout loadingLayout;
	private Button reLoadingBtn;
	/**
	 * A snapshot taken in onCreate; afterwards only onNetworkStateChanged writes it.
	 */
	private boolean networkAvailable;
	private ImageView signalIv;
	private AnimationDrawable loadingAnim;
	private NavigationBar topNavigationBar;
	private XianglaApplication applicationContext;
	private Session session;
	private ActivitiesStack activitiesStack;
	private NavigationBar bottomNavigationBar;
	private InterceptLinearLayout windowView;
	private View contentView;
	/**
	 * Mirrors the loading overlay's visibility; only setLoadingVisible writes it.
	 */
	private boolean loadingFrameVisible = false;
	/**
	 * Read once in onCreate from the default display, in pixels; later display changes do not
	 * update them.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * Action-bar items sit in this bar at the right of the top navigation bar. It stays GONE until
	 * a screen adds an item or asks for the bar.
	 */
	private ActionBar actionBar;
	/** True once a screen asked for the action bar itself; its title then shows setTitle. */
	private boolean actionBarTitleUsed = false;
	
	public boolean isLoadingFrameVisible() {
		return loadingFrameVisible;
	}

	/**
	 * Swaps the loading overlay and the subclass content, making one VISIBLE and the other
	 * INVISIBLE so both keep their layout space. The overlay's current visibility decides whether
	 * anything happens, so asking for the state it already has does nothing. setContentView(int)
	 * must have run first, since loadingLayout and contentView are set there.
	 */
	public void setLoadingVisible(boolean loadingVisible) {
		boolean visible = loadingLayout.getVisibility() == View.VISIBLE;
		if(loadingVisible != visible){
			loadingLayout.setVisibility(loadingVisible ? View.VISIBLE : View.INVISIBLE);
			contentView.setVisibility(!loadingVisible ? View.VISIBLE : View.INVISIBLE);
			loadingFrameVisible = loadingVisible;
		}
	}
	
	public ActivitiesStack getActivitiesStack() {
		return activitiesStack;
	}

	public void setActivitiesStack(ActivitiesStack activitiesStack) {
		this.activitiesStack = activitiesStack;
	}

	public void setTopNavigationVisible(boolean visible){
		topNavigationLl.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void setBottomNavigationVisible(boolean visible){
		bottomNavigationLl.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any content is set, because requestWindowFeature throws once content
		// exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// Eliminate titleBar
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		applicationContext = XianglaApplication.getInstance();
		session = applicationContext.getSession();
		// Reads the current state before registering, so every later change arrives through
		// onNetworkStateChanged.
		networkAvailable = session.isNetworkAvailable();
		session.setNetworkChangedListener(this);
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE); 
		Display display = wm.getDefaultDisplay();
	    screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		activitiesStack = session.getActitiesStack();
	}
	@Override
	public void setContentView(int layoutResID) {
		// The base layout becomes the real window content, and the id passed in is inflated
		// further down into its content frame, so each findViewById below searches the base
		// layout.
		windowView = (InterceptLinearLayout)LayoutInflater.from(this)
				.inflate(R.layout.base_layout, null);
		super.setContentView(windowView);
		windowView.setOnInterceptTouchListener(this);
		topNavigationLl = (LinearLayout) findViewById(R.id.top_navigation_ll);
		bottomNavigationLl = (LinearLayout) findViewById(R.id.bottom_navigation_ll);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// setOnChildsClickListener(this) routes the bar's child clicks to onClick, where
		// subclasses tell them apart by view id.
		topNavigationBar = NavigationFactory.getInstance().getTopNavigation(this);
		topNavigationBar.setOnChildsClickListener(this);
		topNavigationLl.addView(topNavigationBar,params);
		bottomNavigationBar = NavigationFactory.getInstance().getBottomNavigation(this);
		bottomNavigationBar.setOnChildsClickListener(this);
		bottomNavigationLl.addView(bottomNavigationBar,params);
		actionBar = (ActionBar) findViewById(R.id.action_bar);
		actionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {

			@Override
			public void onActionBarItemClicked(int position) {
				// Position -1 stands for the left item, which is not part of the indexed items.
				if (position == -1) {
					onActionBarItemClick(actionBar.getLeftActionBarItem(), -1);
				} else {
					onActionBarItemClick(actionBar.getItem(position), position);
				}
			}
		});
		// Runs after topNavigationBar exists, because it writes the annotation's icons and text
		// into that bar.
		initNavigation();
		ViewGroup rootLayout = (ViewGroup) findViewById(R.id.content);
		// Inflated with a null parent, so the root's own layout attributes are dropped and the
		// FILL_PARENT params below size it to the content frame.
		contentView = LayoutInflater.from(this).inflate(layoutResID, null);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, 
				LayoutParams.FILL_PARENT);
		rootLayout.addView(contentView,layoutParams);
		loadingLayout = (LinearLayout) findViewById(R.id.loading);
		reLoadingBtn = (Button) findViewById(R.id.re_loading_btn);
		reLoadingBtn.setOnClickListener(this);
		signalIv = (ImageView) findViewById(R.id.signal_img);
		// The cast requires the signal image's background to be an AnimationDrawable;
		// showLoadingFrame and dismissLoadingFrame start and stop it.
		loadingAnim = (AnimationDrawable) signalIv.getBackground();
		// Fires once: onGlobalLayout unregisters this listener on its first call.
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}
	
	public NavigationBar getTopNavigationBar(){
		return topNavigationBar;
	}
	
	/**
	 * The action bar at the right of the top bar. Once asked for, it is shown and setTitle writes
	 * its title view.
	 */
	public ActionBar getSupportedActionBar() {
		actionBarTitleUsed = true;
		actionBar.setVisibility(View.VISIBLE);
		return actionBar;
	}
	
	/**
	 * Adds a text item at the right of the top bar. Its id is R.id.action_bar_right, and a click
	 * on it calls onActionBarItemClick.
	 */
	public ActionBarItem addNormalActionBarItem(String text) {
		ActionBarItem item = actionBar.newActionBarItem(NormalActionBarItem.class);
		item.setContent(text);
		actionBar.addItem(item, R.id.action_bar_right);
		actionBar.setVisibility(View.VISIBLE);
		return item;
	}
	
	/**
	 * Called when an action-bar item is clicked. The left item has position -1.
	 */
	public void onActionBarItemClick(ActionBarItem item, int position) {
	}
	
	/**
	 * The title goes to the action bar's title once a screen asked for that bar, otherwise to the
	 * middle of the top bar. The window itself has no title.
	 */
	@Override
	public void setTitle(CharSequence title) {
		// super keeps the Activity's stored title current even though the window shows none. If
		// setTitle runs before setContentView, topNavigationBar is still null and only that stored
		// title changes.
		super.setTitle(title);
		if (actionBarTitleUsed) {
			actionBar.setTitle(title);
		} else if (topNavigationBar != null) {
			topNavigationBar.setMiddleText(title == null ? null : title.toString());
		}
	}
	
	/**
	 * Height of the content frame between the top and bottom bars; 0 before the first layout.
	 */
	public int getContentViewHeight() {
		return findViewById(R.id.content).getHeight();
	}
	
	/**
	 * 
	 * <br>Description:ルートビューを取得する。
	 * @return
	 */
	public View getContentView(){
		// Returns the whole base layout, bars included, the same object as getWindowView; the
		// subclass's own inflated layout is held in contentView.
		return windowView;
	}
	
	/**
	 * 
	 * <br>Description:ルートビューを取得する。
	 * @return
	 */
	public InterceptLinearLayout getWindowView(){
		return windowView;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 
	 * <br>Description:初期化ナビゲーションバー表示。
	 */
	private void initNavigation(){
		// Read from the concrete subclass, where -1 in an id field means unset. A resId other than
		// -1 wins over value, so value sets the left text only when resId is -1. Without the
		// annotation the bar keeps what NavigationFactory gave it.
		NavigationConfig navigationConfig = getClass().getAnnotation(NavigationConfig.class);
		if(navigationConfig != null){
			if(navigationConfig.leftIconId() != -1){
				topNavigationBar.setLeftIcon(navigationConfig.leftIconId());
			}
			if(navigationConfig.rightIconId() != -1){
				topNavigationBar.setRightIcon(navigationConfig.rightIconId());
			}
			if(navigationConfig.resId() != -1){
				topNavigationBar.setLeftText(navigationConfig.resId());
			}else if(navigationConfig.value() != null){
				topNavigationBar.setLeftText(navigationConfig.value());
			}
		}
	}
	
	/**
	 * 
	 * <br>Description:バック処理。
	 */
	protected void back(){
		// The default just finishes; subclasses can override it to add steps before leaving.
		finish();
	}
	
	@Override
	public void onNetworkStateChanged(boolean networkAvailable) {
		logI("net work changed......"+networkAvailable);
		this.networkAvailable = networkAvailable;
	}
	
	public boolean isNetworkAvailable(){
		return networkAvailable;
	}
	
	public final Session getSession(){
		return session;
	}
	
	/**
	 * 
	 * <br>Description:Loading非表示。
	 */
	public void dismissLoadingFrame(){
		// The animation is stopped even when setLoadingVisible finds the overlay already hidden
		// and changes nothing.
		if (loadingAnim != null) {
			loadingAnim.stop();
		}
		setLoadingVisible(false);
	}
	
	/**
	 * 
	 * <br>Description:Loading表示する。
	 */
	public void showLoadingFrame(){
		if (loadingAnim != null) {
			loadingAnim.start();
		}
		setLoadingVisible(true);
	}
	
	public NavigationBar getBottomNavigationBar() {
		return bottomNavigationBar;
	}

	@Override
	public void onClick(View view) {
		// The reload button is the only id handled here. Navigation-bar clicks also land in this
		// method, so a subclass override replaces this dispatch unless it calls super.
		if(view.getId() == R.id.re_loading_btn){
			doReLoading();
		}
	}
	
	/**
	 * 
	 * <br>Description:リロードする。
	 */
	protected void doReLoading(){
		
	}
	
	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void logI(Object obj){
		Logger.i(this.getClass(), String.valueOf(obj));
	}
	
	public void logE(Object obj){
		Logger.e(this.getClass(), String.valueOf(obj));
	}
	
	@Override
	public void onGlobalLayout() {
		contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}
	
	public int getTopNavigationHeight(){
		// Gives 0 when the bar view is GONE, and also before the first layout because getHeight is
		// still 0 then; otherwise the height in pixels.
		return topNavigationBar.getVisibility() == View.GONE ? 0 : topNavigationBar.getHeight();
	}
	
	public int getBottomNavigationHeight(){
		return bottomNavigationBar.getVisibility() == View.GONE ? 0 : bottomNavigationBar.getHeight();
	}
	
	/**
	 * The default key is the class's toString, e.g. "class com.belvalor.xiangla.ui.BiankuangActivity".
	 * All instances of one activity class share that entry, and because it lives in the
	 * application object it outlives the activity.
	 */
	public void quickCache(Object value){
		quickCache(this.getClass().toString(), value);
	}
	
	public void quickCache(String key,Object value){
		// Stored in the application object, so the value lives beyond this activity. The
		// no-argument getCache and removeCache use the same class-name key as quickCache(Object).
		applicationContext.cache(key, value);
	}
	
	public Object getCache(){
		return getCache(this.getClass().toString());
	}
	
	public Object getCache(String key){
		return applicationContext.get(key);
	}
	
	public Object removeCache(String key){
		return applicationContext.remove(key);
	}
	
	public Object removeCache(){
		return removeCache(this.getClass().toString());
	}
}
