/*
 * Drives the game screen's header, footer, slide-up menu, notice list, loading picture, status web
 * view and progress dialog through one shared instance bound to an Activity. initControl must run
 * first: it binds every view by id, computes the collapsed menu offset from the display size,
 * registers for layout callbacks and wires the button clicks. The show and hide methods start
 * TranslateAnimations whose layout-unit offsets are scaled by the layout zoom. Their animation-end
 * listeners commit the final state (menu margin, visibility, isMenuShowing), then call
 * updateHeader or setButtonsEnabled. Shared flags such as hasHFShown, hasHFDisabledByServer,
 * isTemporaryHideHeader and willMenuShowing decide which transition a call may start. Button
 * presses reach USDMainViewEventListener as BTN_ ids only when a login flag in shared preferences
 * is set.
 */
package net.ty.android.pf.greeapp57501;

import java.lang.reflect.Method;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.ty.android.pf.greeapp57501.view.FixedDispAspectLayout;
import net.ty.android.pf.greeapp57501.view.FixedDispAspectLayoutEventListener;
import net.ty.android.pf.greeapp57501.view.USDMaskView;

public final class USDMainViewController implements FixedDispAspectLayoutEventListener {
	/**
	 * Ids handed to the listener's onButtonPushed; the same values index URL_ID_TABLE.
	 */
	public static final int BTN_MENU			= 0;
	public static final int BTN_QUEST			= 1;
	public static final int BTN_BACK			= 2;
	public static final int BTN_NEXT			= 3;
	public static final int BTN_NOTICE			= 4;
	public static final int BTN_CARDPACK		= 5;
	public static final int BTN_MYPAGE			= 6;
	public static final int BTN_MYCARD			= 7;
	public static final int BTN_MYGUILD			= 8;
	public static final int BTN_MYLAND			= 9;
	public static final int BTN_MYFRIEND		= 10;
	public static final int BTN_MYSHOP			= 11;
	public static final int BTN_RECHARGE		= 12;
	public static final int BTN_CDKEY			= 13;
	public static final int BTN_CUSTOMERSERVICE	= 14;
	public static final int BTN_HELP			= 15;
	public static final int BTN_SETTING			= 16;
	/**
	 * Indexed by BTN_ id, with 17 entries covering ids 0 through 16; a 0 entry means that button
	 * has no URL string resource in this table.
	 */
	public static final int[] URL_ID_TABLE = { 
			0, 
			R.string.game_url_002_quest,
			0, 
			0, 
			0, 
			R.string.game_url_006_gacha,
			R.string.game_url_mypage,
			R.string.game_url_mycard,
			R.string.game_url_myguild,		
			R.string.game_url_myland,
			R.string.game_url_myfriend,
			R.string.game_url_myshop,
			R.string.game_url_recharge,
			0, 
			R.string.game_url_customerservice,
			R.string.game_url_help,
			R.string.game_url_setting
	};

	/**
	 * Bit flags combined with | for setButtonsEnabled: M_AND_Q gates the menu and quest buttons,
	 * FOOTERS the six page buttons from mypage to shop, MENUES the recharge, cdkey, customer
	 * service and setting entries, and HEADERS is passed on to showBadges.
	 */
	public static final int BTN_ENABLE_NONE		= 0;
	public static final int BTN_ENABLE_HEADERS		= 1;
	public static final int BTN_ENABLE_FOOTERS		= 2;
	public static final int BTN_ENABLE_M_AND_Q		= 4;
	public static final int BTN_ENABLE_MENUES		= 8;

	/**
	 * Preferences file and key read on every button click; while the flag is false or absent,
	 * clicks never reach the listener.
	 */
	private static final String SHARE_LOGIN_FLAG	= "MAP_LOGIN_FLAG";
	private static final String SHARE_LOGIN_TAG		= "MAP_SHARE_LOGIN_TAG";

	/**
	 * isMenuShowing changes only when an animation ends, while willMenuShowing holds the target of
	 * the menu move in progress, so the two differ during the slide.
	 */
	private boolean isMenuShowing		= false;
	/**
	 * Starts true, so a first showLoadingPic(true, ...) does nothing and the picture counts as
	 * already shown.
	 */
	private boolean isLoadingPicShowing	= true;
	private boolean isNoticeBlinking	= false;
	/**
	 * Starts true, so the first collapse request to showNoticesList really runs.
	 */
	private boolean isNoticeListShowing	= true;
	private boolean isTemporaryHideHeader	= false;
	private boolean hasHFShown				= false;
	private boolean hasHFDisabledByServer	= false;

	private boolean willMenuShowing		= false;

	/**
	 * Top margin, in layout units, of the collapsed menu and the distance it slides;
	 * footerFitViewSize replaces this default, and users multiply it by the layout zoom.
	 */
	private int	hideMenuPosision				= 848 - 430;

	/**
	 * Horizontal slide distances in layout units for the header buttons: notice and back leave to
	 * the left (negative), card pack and next to the right.
	 */
	private final int	hideNoticePosision		= -62;
	private final int	hidePCardPosision		= 62;
	private final int	hideNextPosision		= 168;
	private final int	hideBackPosision		= -168;
	
	/**
	 * Thirteen quest button drawables, indexed 0 to 12 by setQuestButtonNumber after clamping.
	 */
	private static final int[] resoueces_quest_button = {
		R.drawable.footer_button_states_quest_01,
		R.drawable.footer_button_states_quest_02,
		R.drawable.footer_button_states_quest_03,
		R.drawable.footer_button_states_quest_04,
		R.drawable.footer_button_states_quest_05,
		R.drawable.footer_button_states_quest_06,
		R.drawable.footer_button_states_quest_07,
		R.drawable.footer_button_states_quest_08,
		R.drawable.footer_button_states_quest_09,
		R.drawable.footer_button_states_quest_10,
		R.drawable.footer_button_states_quest_11,
		R.drawable.footer_button_states_quest_12,
		R.drawable.footer_button_states_quest_13
	};
	
	
	private ProgressDialog progressDialog = null;
	/**
	 * Created during class initialization, so it posts to the Looper of the thread that first
	 * loads this class; it is also the lock object in showProgressDialog.
	 */
	private static Handler progressDialogHandler = new Handler();

	/**
	 * Created on the first getController call and kept for the life of the process, across every
	 * Activity passed to initControl.
	 */
	private static USDMainViewController _instance = null;

	private USDMainViewEventListener _listener = null;
	private Activity _activity = null;

	/**
	 * Root fixed-aspect layout whose getZoomForFitToScreen scales every layout-unit offset in this
	 * class.
	 */
	private FixedDispAspectLayout	view;

	private ImageButton	btn_quest;
	private ImageButton	btn_menu;
	private ImageButton	btn_back;
	private ImageButton	btn_next;
	private FrameLayout	btn_notice;
	private FrameLayout	btn_cpack;
	private FrameLayout	btn_next_frame;
	private FrameLayout	btn_back_frame;
	private FrameLayout	view_menu;
	private LinearLayout view_notice;
	private FrameLayout	view_loading;
	private USDMaskView	view_mask;

	private ImageView	img_loading;

	private TextView	badge_notice;
	private TextView	badge_cpack;
	private TextView	reload_mes;
	private WebView		StatusWebview;

	private static final String TAG = "USDMainViewController";

	/**
	 * Returns the single instance; until initControl has run, its view fields are null and any
	 * show or hide call would throw.
	 */
	public static final USDMainViewController getController() {
		if (USDMainViewController._instance == null) {
			USDMainViewController._instance = new USDMainViewController();
		}
		return USDMainViewController._instance;
	}

	private USDMainViewController() {
	}

	/**
	 * Must run after the Activity's content view holds all these ids, because each lookup is cast
	 * straight to its widget type.
	 */
	public final void initControl(Activity activity, USDMainViewEventListener listener) {
		_activity = activity;
		_listener = listener;

		this.view			= (FixedDispAspectLayout)activity.findViewById(R.id.main_viewport);
		this.view_menu		= (FrameLayout) _activity.findViewById(R.id.menu_base);
		this.view_notice	= (LinearLayout) _activity.findViewById(R.id.notice_base);
		this.view_mask 		= (USDMaskView) _activity.findViewById(R.id.main_menu_mask); 
		this.view_loading	= (FrameLayout)_activity.findViewById(R.id.loading_view);

		this.img_loading	= (ImageView)_activity.findViewById(R.id.loading_view_img);

		this.btn_notice		= (FrameLayout)activity.findViewById(R.id.header_notice_base);
		this.btn_cpack		= (FrameLayout)activity.findViewById(R.id.header_cardpack_base);
		this.btn_back		= (ImageButton)activity.findViewById(R.id.header_back);
		this.btn_back_frame	= (FrameLayout)activity.findViewById(R.id.header_back_frame);
		this.btn_next		= (ImageButton)activity.findViewById(R.id.header_next);
		this.btn_next_frame	= (FrameLayout)activity.findViewById(R.id.header_next_frame);
		this.btn_menu		= (ImageButton)activity.findViewById(R.id.header_menu);
		this.btn_quest		= (ImageButton)activity.findViewById(R.id.footer_button_quest);

		this.badge_notice	= (TextView)activity.findViewById(R.id.badge_notice);
		this.badge_cpack	= (TextView)activity.findViewById(R.id.badge_cardpack);
		this.reload_mes		= (TextView)activity.findViewById(R.id.reload);

		
		// Runs before initButtons so hideMenuPosision and the footer margins are set before any
		// menu animation can use them.
		footerFitViewSize();
		

		// Lets the layout's onDidLayout callback reach this controller, which passes it on to the
		// listener.
		this.view.listener = this;
		this.initButtons();	
	}
	
	public Activity getActivity() {
		return _activity;
	}

	
	/**
	 * Places the quest button and the second back button from the display size. Example: raw
	 * 720x1280, usable height 1184. Since 480*720 = 345600 is not greater than 320*1280 = 409600,
	 * fit = 720/320 = 2.25 and fit_h = 1080. Then hideMenuPosision = 418 + 200/2.25 = 506, and
	 * scaled by 1184/1280 it becomes 468. The quest top margin is 468 and the back button's is
	 * 504.
	 */
	void footerFitViewSize() {

		WindowManager wm = _activity.getWindowManager();
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();

		float raw_w, raw_h;
		float max_w, max_h;
		float scale;

		display.getMetrics(metrics);

		max_h = (float) metrics.heightPixels;
		max_w = (float) metrics.widthPixels;

		// raw display size, if the platform provides it
		try {
			Method mGetRawW = Display.class.getMethod("getRawWidth");
			raw_w = (Integer) mGetRawW.invoke(display);
		} catch (Throwable ignored) {
			raw_w = max_w;
		}

		try {
			Method mGetRawH = Display.class.getMethod("getRawHeight");
			raw_h = (Integer) mGetRawH.invoke(display);
		} catch (Throwable ignored) {
			raw_h = max_h;
		}

		// Ratio of usable height to full raw height; it shrinks the offset when part of the screen
		// is taken by system bars.
		scale = max_h / raw_h;

		float fit;
		// Compares aspect ratios by cross-multiplying: a screen wider than 320:480 is limited by
		// its height, otherwise by its width.
		if (480.0f * raw_w > 320.0f * raw_h)
			fit = raw_h / 480.0f;
		else
			fit = raw_w / 320.0f;

		float fit_h = 480.0f * fit;

		// Extra raw height beyond the fitted 480-unit frame, turned back into frame units and
		// added to the base 418.
		hideMenuPosision = (int)( 418.0f + ( raw_h - fit_h ) / fit );
		hideMenuPosision = (int)( hideMenuPosision * scale );

		ImageButton quest = (ImageButton) _activity.findViewById(R.id.footer_button_quest); 
		ViewGroup.MarginLayoutParams questMlp = (ViewGroup.MarginLayoutParams)quest.getLayoutParams();
		// The margins are changed on the existing layout params object, so they take effect on the
		// next layout pass.
		questMlp.topMargin = this.hideMenuPosision;
		
		ImageButton back2 = (ImageButton) _activity.findViewById(R.id.back_button2);
		ViewGroup.MarginLayoutParams backMlp2 = (ViewGroup.MarginLayoutParams)back2.getLayoutParams();
		backMlp2.topMargin = this.hideMenuPosision+36;
	}

	public final void mainviewVisible() {
		this.view.setVisibility(View.VISIBLE);
	}

	public final boolean isMenuShown() {
		return this.isMenuShowing;
	}
	public final boolean isHideHeader() {
		return this.isTemporaryHideHeader;
	}
	
	public final boolean isHideHeaderByServer() {
		return this.hasHFDisabledByServer;
	}

	public final boolean isNoticeListShown() {
		return this.isNoticeListShowing;
	}

	public final boolean ishowLoadingPic() {
		return this.isLoadingPicShowing;
	}

	/**
	 * Only acts when the state changes. The listener is told only when the fade ends, so a change
	 * without animation sends no callback. A picture that fades out stays until its fade ends.
	 */
	public final void showLoadingPic(final boolean show, boolean animation) {
		if (show != this.isLoadingPicShowing) {
			this.isLoadingPicShowing = show;

			// With no animation, the final visibility is set here and nothing else happens.
			this.view_loading.setVisibility(show || animation ? View.VISIBLE : View.GONE);

			if(animation) {

				AlphaAnimation aa;
				if(show) 
					aa = new AlphaAnimation(0, 1);			
				else 
					aa = new AlphaAnimation(1, 0);

				aa.setAnimationListener(new AnimationListener() {
					public void onAnimationEnd(Animation animation) {	
						USDMainViewController.this.view_loading.setVisibility(USDMainViewController.this.isLoadingPicShowing ? View.VISIBLE : View.GONE);
						USDMainViewController.this._listener.onLoadingPicture(USDMainViewController.this.isLoadingPicShowing);
					}
					public void onAnimationRepeat(Animation animation) {}
					public void onAnimationStart(Animation animation) {}
				});

				// Buttons are re-enabled when the fade starts, for both fade-in and fade-out, not
				// when it finishes.
				setButtonsEnabled( BTN_ENABLE_HEADERS | BTN_ENABLE_FOOTERS | BTN_ENABLE_M_AND_Q );

				aa.setDuration(750);
				aa.setFillEnabled(true);
				aa.setFillAfter(true);
				// setAnimation rather than startAnimation, so the fade begins when the view is
				// next drawn; the end listener re-reads isLoadingPicShowing, so a later toggle
				// decides the final visibility.
				this.view_loading.setAnimation(aa);							
			}
		}
	}

	/**
	 * Slides the menu panel vertically and the header buttons sideways. The margin is set to the
	 * final position first, then the panel is animated from an offset back to zero. Example with
	 * hideMenuPosision 468 and zoom 1.5: when opening, the margin is 0 and the panel rises from
	 * +702 px. When closing, the margin is 702 and the panel moves down from -702 px to 0 relative
	 * to it.
	 */
	public final void showMenu(final boolean show) {

		this.willMenuShowing = show;

		final float	layoutZoomRate = this.view.getZoomForFitToScreen();

		this.view_mask.mask(show, 250);

		ViewGroup.MarginLayoutParams lop_menu = (ViewGroup.MarginLayoutParams)this.view_menu.getLayoutParams();
		if(this.willMenuShowing) {
			lop_menu.topMargin = 0;
			// Opening the menu collapses the notice list over 100 ms first.
			if(this.isNoticeListShowing) {
				this.showNoticesList(!this.isNoticeListShowing, 100);
			}
			// The status page is reloaded each time the menu opens.
			showWebview();

		} else {
			lop_menu.topMargin = (int) (this.hideMenuPosision * layoutZoomRate);
		}
		this.view_menu.setLayoutParams(lop_menu);

		final TranslateAnimation	menuAnim	= makeZoomedAnimation(0, 0, this.willMenuShowing? this.hideMenuPosision : -this.hideMenuPosision, 0);
		final TranslateAnimation	noticeAnim	= makeZoomedAnimation(this.willMenuShowing? 0 : this.hideNoticePosision, this.willMenuShowing? this.hideNoticePosision : 0,0 ,0);
		final TranslateAnimation	cpackAnim	= makeZoomedAnimation(this.willMenuShowing? 0 : this.hidePCardPosision, this.willMenuShowing? this.hidePCardPosision : 0, 0, 0);
		final TranslateAnimation	nextAnim	= makeZoomedAnimation(this.willMenuShowing? 0 : this.hideNextPosision, this.willMenuShowing? this.hideNextPosision : 0, 0, 0);
		final TranslateAnimation	backAnim	= makeZoomedAnimation(this.willMenuShowing? 0 : this.hideBackPosision, this.willMenuShowing? this.hideBackPosision : 0, 0, 0);

		
		// The menu's end listener commits the move: it reapplies the margin, picks the enabled
		// button set, drops the notice and card pack animations and sets their visibility. Only
		// after that does it record isMenuShowing, so updateHeader sees the new state.
		menuAnim.setAnimationListener(new AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				// ユーザが他のuiを触れるようにhideMenuPosisionに位置をセットしなおす
				ViewGroup.MarginLayoutParams proot = (ViewGroup.MarginLayoutParams)USDMainViewController.this.view_menu.getLayoutParams();				
				if(USDMainViewController.this.willMenuShowing) {
					proot.topMargin = 0;
					USDMainViewController.this.setButtonsEnabled( BTN_ENABLE_FOOTERS | BTN_ENABLE_M_AND_Q | BTN_ENABLE_MENUES );
				}
				else {
					// layoutZoomRate was captured when showMenu was called and is not re-read
					// here.
					proot.topMargin = (int)(USDMainViewController.this.hideMenuPosision * layoutZoomRate);
					USDMainViewController.this.setButtonsEnabled( BTN_ENABLE_HEADERS | BTN_ENABLE_FOOTERS | BTN_ENABLE_M_AND_Q );
				}
				// ボタン位置を強制的に初期化
				USDMainViewController.this.btn_notice.clearAnimation();
				USDMainViewController.this.btn_cpack.clearAnimation();

				USDMainViewController.this.btn_notice.setVisibility(USDMainViewController.this.willMenuShowing? View.GONE : View.VISIBLE);
				USDMainViewController.this.btn_cpack.setVisibility(USDMainViewController.this.willMenuShowing? View.GONE : View.VISIBLE);

				USDMainViewController.this.view_menu.setLayoutParams(proot);
				USDMainViewController.this.view_menu.clearAnimation();
				USDMainViewController.this.isMenuShowing = USDMainViewController.this.willMenuShowing;
				USDMainViewController.this.updateHeader();
			}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation) {}
		});

		nextAnim.setAnimationListener(new AnimationListener() {
			public void onAnimationEnd(Animation animation) {				
				USDMainViewController.this.btn_next_frame.setVisibility(USDMainViewController.this.willMenuShowing? View.GONE : View.VISIBLE);
			}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation) {}
		});
		backAnim.setAnimationListener(new AnimationListener() {
			public void onAnimationEnd(Animation animation) {				
				USDMainViewController.this.btn_back_frame.setVisibility(USDMainViewController.this.willMenuShowing? View.GONE : View.VISIBLE);
			}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation) {}
		});

		final AccelerateDecelerateInterpolator	acitpl = new AccelerateDecelerateInterpolator();

		// Both frames are made visible so their buttons can be seen sliding; the end listeners
		// hide them again when the menu ends up open.
		this.btn_next_frame.setVisibility(View.VISIBLE);
		this.btn_back_frame.setVisibility(View.VISIBLE);

		// When opening, the panel waits 50 ms; when closing, the header buttons wait 200 ms so the
		// panel moves first; all runs last 500 ms.
		setAnimationParams(this.view_menu,	menuAnim,							acitpl, this.willMenuShowing? 50 : 0,	500, true, true, true, true);
		setAnimationParams(this.btn_notice,	noticeAnim,							acitpl, this.willMenuShowing? 0 : 200,	500, true, true, true, this.willMenuShowing);
		setAnimationParams(this.btn_cpack,	cpackAnim,							acitpl, this.willMenuShowing? 0 : 200,	500, true, true, true, this.willMenuShowing);
		setAnimationParams(this.btn_next,	nextAnim,							acitpl, this.willMenuShowing? 0 : 200,	500, true, true, true, true);
		setAnimationParams(this.btn_back,	backAnim,							acitpl, this.willMenuShowing? 0 : 200,	500, true, true, true, true);
	}

	/**
	 * Configures the status web view on every call (JavaScript off, cache first) and loads AppUrl
	 * + "/mystatus". Because shouldOverrideUrlLoading returns true, no tapped link ever loads
	 * inside this view; it is only offered to Touchloadurl.
	 */
	public void showWebview() {
		
		StatusWebview = (WebView) _activity.findViewById(R.id.showWV);
		StatusWebview.getSettings().setJavaScriptEnabled(false);
		StatusWebview.getSettings().setSupportZoom(true);
		StatusWebview.getSettings().setBuiltInZoomControls(false);
		StatusWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		StatusWebview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        final String url = USDragonApplication.AppUrl +"/mystatus";
        Wvloadurl(StatusWebview, url);
        
        StatusWebview.setWebViewClient(new WebViewClient(){
        	@Override 
        	public boolean shouldOverrideUrlLoading(final WebView view, String url){
        		Touchloadurl(view,url);
        		return true;
        	}
		});

	}

	/**
	 * Posts loadUrl to the main Looper, so it can be called from any thread; the load starts after
	 * the current main-thread message finishes.
	 */
	public void Wvloadurl(final WebView view,final String url){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable(){
            @Override
            public void run() {
                   view.loadUrl(url);
            }
            });
	}
	
	/**
	 * Only links starting with one of these six AppUrl prefixes are forwarded to the listener. For
	 * example, AppUrl + "/fellow/list" is forwarded, while AppUrl + "/mypage" is dropped without
	 * loading anywhere.
	 */
	public void Touchloadurl(final WebView view ,String url){
		if (url.startsWith(USDragonApplication.AppUrl +"/invite") ||
			url.startsWith(USDragonApplication.AppUrl +"/user/record")  ||
			url.startsWith(USDragonApplication.AppUrl +"/treasure") ||
			url.startsWith(USDragonApplication.AppUrl +"/user_status/edit") ||
			url.startsWith(USDragonApplication.AppUrl +"/fellow") ||
			url.startsWith(USDragonApplication.AppUrl +"/user_card")) {
			
			if(_listener != null)
				_listener.onChangeToActivityUrl(url);
		}
	}
	
	/**
	 * Always clears the mask and disables every button, even when the bars are already hidden; the
	 * rest runs only while hasHFShown is set. Animated: the menu slides down and, after 500 ms,
	 * quest drops and the emblem lifts by the menu button's height. Not animated: every animation
	 * is cleared and all the views are hidden at once.
	 */
	public final void hideHeaderAndFooter(boolean animation) {

		this.view_mask.mask(false, 250);
		this.setButtonsEnabled(BTN_ENABLE_NONE);
		if(this.hasHFShown){
			this.hasHFShown = false;

			if(this.isNoticeListShowing) {
				// The notice list collapses over 100 ms when animated, or 10 ms otherwise.
				this.showNoticesList(!this.isNoticeListShowing, animation? 100: 10);
			}

			if(animation) {
				// create animations
				final TranslateAnimation	menuAnim	= makeZoomedAnimation(0, 0, 0, this.isMenuShowing? this.view.getRootView().getHeight() - this.hideMenuPosision : this.view.getRootView().getHeight());
				final TranslateAnimation	questAnim	= makeZoomedAnimation(0, 0, 0, this.btn_menu.getHeight());
				final TranslateAnimation	emblemAnim	= makeZoomedAnimation(0, 0, 0, -this.btn_menu.getHeight());

				final AccelerateDecelerateInterpolator	acitpl = new AccelerateDecelerateInterpolator();
				final AnticipateInterpolator			anitpl = new AnticipateInterpolator();

				setAnimationParams(this.view_menu,		menuAnim,		acitpl, 0,		500, true, true, true, false);
				setAnimationParams(this.btn_quest,		questAnim,		acitpl, 500,	500, false, true, true, false);
				setAnimationParams(this.btn_menu,		emblemAnim,		anitpl, 500,	500, false, true, true, false);

				if(!this.isMenuShowing){
					final TranslateAnimation	noticeAnim	= makeZoomedAnimation(0, this.hideNoticePosision, 0, 0);
					final TranslateAnimation	cpackAnim	= makeZoomedAnimation(0, this.hidePCardPosision, 0, 0);
					final TranslateAnimation	nextAnim	= makeZoomedAnimation(0, this.hideNextPosision, 0, 0);
					final TranslateAnimation	backAnim	= makeZoomedAnimation(0, this.hideBackPosision, 0, 0);

					// View.setX exists only from API 11; on those versions the end listeners also
					// shift the button's real x by the zoomed offset, and showHeaderAndFooter sets
					// x again when the buttons return.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
						noticeAnim.setAnimationListener(new AnimationListener() {
							public void onAnimationEnd(Animation animation) {
								USDMainViewController.this.btn_notice.setX(USDMainViewController.this.btn_notice.getX() + USDMainViewController.this.hideNoticePosision * USDMainViewController.this.view.getZoomForFitToScreen());
							}
							public void onAnimationRepeat(Animation animation) {}
							public void onAnimationStart(Animation animation) {}
						});
						
						cpackAnim.setAnimationListener(new AnimationListener() {
							public void onAnimationEnd(Animation animation) {
								USDMainViewController.this.btn_cpack.setX(USDMainViewController.this.btn_cpack.getX() + USDMainViewController.this.hidePCardPosision * USDMainViewController.this.view.getZoomForFitToScreen());
							}
							public void onAnimationRepeat(Animation animation) {}
							public void onAnimationStart(Animation animation) {}
						});
					}

					nextAnim.setAnimationListener(new AnimationListener() {
						public void onAnimationEnd(Animation animation) {				
							USDMainViewController.this.btn_next_frame.setVisibility(USDMainViewController.this.isMenuShowing? View.VISIBLE : View.GONE);
						}
						public void onAnimationRepeat(Animation animation) {}
						public void onAnimationStart(Animation animation) {}
					});

					backAnim.setAnimationListener(new AnimationListener() {
						public void onAnimationEnd(Animation animation) {				
							USDMainViewController.this.btn_back_frame.setVisibility(USDMainViewController.this.isMenuShowing? View.VISIBLE : View.GONE);
						}
						public void onAnimationRepeat(Animation animation) {}
						public void onAnimationStart(Animation animation) {}
					});

					setAnimationParams(this.btn_notice,		noticeAnim,		acitpl, 200,	500, true, true, true, false);
					setAnimationParams(this.btn_cpack,		cpackAnim,		acitpl, 200,	500, true, true, true, false);
					setAnimationParams(this.btn_next,		nextAnim,		acitpl, 200,	500, true, true, true, false);
					setAnimationParams(this.btn_back,		backAnim,		acitpl, 200,	500, true, true, true, false);
				} else {
					this.btn_notice.setVisibility(View.GONE);
					this.btn_cpack.setVisibility(View.GONE);
					this.btn_next.setVisibility(View.GONE);
					this.btn_next_frame.setVisibility(View.GONE);
					this.btn_back.setVisibility(View.GONE);
					this.btn_back_frame.setVisibility(View.GONE);
				}

				menuAnim.setAnimationListener(new AnimationListener() {
					public void onAnimationEnd(Animation animation) {
						USDMainViewController.this.updateHeader();
					}
					public void onAnimationRepeat(Animation animation) {}
					public void onAnimationStart(Animation animation) {}
				});				
			}else{
				this.clearAllAnimations();

				this.view_menu.setVisibility(View.GONE);

				this.btn_quest.setVisibility(View.GONE);
				this.btn_menu.setVisibility(View.GONE);
				this.btn_notice.setVisibility(View.GONE);
				this.btn_cpack.setVisibility(View.GONE);
				this.btn_next.setVisibility(View.GONE);
				this.btn_next_frame.setVisibility(View.GONE);
				this.btn_back.setVisibility(View.GONE);
				this.btn_back_frame.setVisibility(View.GONE);

			}
		}
	}

	/**
	 * Does nothing while the server has disabled the bars or they are already shown. It marks them
	 * shown and disables every button right away; the menu's end listener, 500 ms later, marks the
	 * menu closed and re-enables the header, footer and menu/quest groups. The emblem drops in
	 * with a bounce after 1000 ms.
	 */
	public final void showHeaderAndFooter() {
		if( !this.hasHFDisabledByServer && !this.hasHFShown ){

			float layoutZoomRate = this.view.getZoomForFitToScreen();
			ViewGroup.MarginLayoutParams proot = (ViewGroup.MarginLayoutParams)this.view_menu.getLayoutParams();				
			proot.topMargin = (int)(this.hideMenuPosision * layoutZoomRate);
			this.view_menu.setLayoutParams(proot);

			// The collapsed margin is applied first, and the panel rises from root height minus
			// hideMenuPosision (zoomed) down to that margin.
			final TranslateAnimation	menuAnim	= makeZoomedAnimation(0, 0, this.view.getRootView().getHeight() - this.hideMenuPosision, 0);
			final TranslateAnimation	noticeAnim	= makeZoomedAnimation(this.hideNoticePosision, 0, 0, 0);
			final TranslateAnimation	cpackAnim	= makeZoomedAnimation(this.hidePCardPosision, 0, 0, 0);
			final TranslateAnimation	nextAnim	= makeZoomedAnimation(this.hideNextPosision, 0, 0, 0);
			final TranslateAnimation	backAnim	= makeZoomedAnimation(this.hideBackPosision, 0, 0, 0);

			final TranslateAnimation	emblemAnim	= makeZoomedAnimation(0, 0, -this.btn_menu.getHeight(), 0);
			final TranslateAnimation	questAnim	= makeZoomedAnimation(0, 0, this.btn_menu.getHeight(), 0);

			menuAnim.setAnimationListener(new AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					USDMainViewController.this.isMenuShowing = false;
					USDMainViewController.this.setButtonsEnabled(BTN_ENABLE_HEADERS|BTN_ENABLE_FOOTERS|BTN_ENABLE_M_AND_Q);
					USDMainViewController.this.updateHeader();
				}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationStart(Animation animation) {}
			});

			// The start listeners put the buttons back at their resting x before they slide in.
			// Card pack goes to the right edge minus 62 zoomed units. Example: width 720 at zoom
			// 2.25 gives 720 - 139.5 = 580.5. The 320-wide case with zoom above 1 computes (320 -
			// 62) * zoom instead.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				noticeAnim.setAnimationListener(new AnimationListener() {
					public void onAnimationEnd(Animation animation) {}
					public void onAnimationRepeat(Animation animation) {}
					public void onAnimationStart(Animation animation) {
						USDMainViewController.this.btn_notice.setX(0);
					}
				});

				cpackAnim.setAnimationListener(new AnimationListener() {
					public void onAnimationEnd(Animation animation) {}
					public void onAnimationRepeat(Animation animation) {}
					public void onAnimationStart(Animation animation) {				
						int viewWidth  = USDMainViewController.this.view.getWidth();
						float zoom = USDMainViewController.this.view.getZoomForFitToScreen();
						if(viewWidth == 320 && zoom > 1) {
							USDMainViewController.this.btn_cpack.setX((USDMainViewController.this.view.getWidth()-62) * USDMainViewController.this.view.getZoomForFitToScreen());
						}else {
							USDMainViewController.this.btn_cpack.setX(USDMainViewController.this.view.getWidth()-USDMainViewController.this.view.getZoomForFitToScreen()*62);
						}
					}
				});
			}


			final AccelerateDecelerateInterpolator	aitpl = new AccelerateDecelerateInterpolator();
			final BounceInterpolator				bitpl = new BounceInterpolator();

			this.btn_next_frame.setVisibility(View.VISIBLE);
			this.btn_back_frame.setVisibility(View.VISIBLE);

			setAnimationParams(this.view_menu,	menuAnim,							aitpl, 0,	500, true, true, false, true);
			setAnimationParams(this.btn_menu,	emblemAnim,							bitpl, 1000,300, true, true, false, true);
			setAnimationParams(this.btn_quest,	questAnim,							aitpl, 500, 250, true, true, false, true);

			setAnimationParams(this.btn_notice,	noticeAnim,							aitpl, 200,	500, true, true, false, true);
			setAnimationParams(this.btn_cpack,	cpackAnim,							aitpl, 200,	500, true, true, false, true);
			setAnimationParams(this.btn_next,	nextAnim,							aitpl, 200,	500, true, true, false, true);
			setAnimationParams(this.btn_back,	backAnim,							aitpl, 200,	500, true, true, false, true);

			this.hasHFShown = true;	
			// Button state is set to none last, overriding anything enabled earlier in this call,
			// until the menu animation ends.
			this.setButtonsEnabled(BTN_ENABLE_NONE);
		}
	}

	/**
	 * Does nothing when the state is unchanged; an animTime of 0 or less switches visibility
	 * without animation. The scale pivots on the list's own top-left corner, so it grows out of
	 * and shrinks into that corner. The end listener re-reads the flag, so a later call decides
	 * the final visibility.
	 */
	public final void showNoticesList(final boolean shows, final long animTime) {
		if (shows != this.isNoticeListShowing) {
			this.isNoticeListShowing = shows;

			if (animTime > 0) {
				ScaleAnimation pSa;
				if(shows){
					pSa = new ScaleAnimation( 0.0f ,1.0f , 0.0f,1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,0.0f );
				}else{
					pSa = new ScaleAnimation( 1.0f ,0.0f , 1.0f,0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,0.0f );
				}

				pSa.setAnimationListener(new AnimationListener() {			
					public void onAnimationEnd(Animation animation) {	
						USDMainViewController.this.view_notice.clearAnimation();
						USDMainViewController.this.view_notice.setVisibility(USDMainViewController.this.isNoticeListShowing ? View.VISIBLE : View.GONE);
					}
					public void onAnimationRepeat(Animation animation) {}
					public void onAnimationStart(Animation animation) {}
				});

				// An accelerating grow when showing, an anticipating shrink when hiding;
				// fill-before and the initial visibility follow shows.
				setAnimationParams(this.view_notice, pSa, shows? new AccelerateInterpolator() : new AnticipateInterpolator(), 0, animTime, shows, true, true, shows);
			}

			this.view_notice.setVisibility(shows ? View.VISIBLE : View.GONE);
		}
	}
	/**
	 * Only acts on a change. When on, the glow pulses from 0 to 1 alpha over 500 ms and back,
	 * repeating until it is switched off, which clears the animation and hides the image.
	 */
	public final void blinkNotice(final boolean effect_on) {
		if (effect_on != this.isNoticeBlinking) {
			this.isNoticeBlinking = effect_on;

			ImageView glowimg = (ImageView)_activity.findViewById(R.id.header_button_notice_glw); 

			if(effect_on) {
				glowimg.setVisibility(View.VISIBLE);

				AlphaAnimation aa = new AlphaAnimation(0, 1);
				aa.setDuration(500);
				aa.setRepeatMode(Animation.REVERSE);
				aa.setRepeatCount(AlphaAnimation.INFINITE);
				glowimg.startAnimation(aa);
			} else {
				glowimg.clearAnimation();
				glowimg.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Back and next are enabled only when the server has not disabled the bars, the menu is
	 * closed, the bars are not hidden by long press, and the main web view's history allows that
	 * direction.
	 */
	public void updateHeader() {

		WebView myWebView = (WebView) _activity.findViewById(R.id.main_webview);
		this.btn_back.setEnabled(!this.hasHFDisabledByServer && !this.isMenuShowing && !this.isTemporaryHideHeader && myWebView.canGoBack());
		this.btn_next.setEnabled(!this.hasHFDisabledByServer && !this.isMenuShowing && !this.isTemporaryHideHeader && myWebView.canGoForward());
		
		this.btn_back.invalidate();
		this.btn_next.invalidate();
		this.btn_menu.invalidate();
		this.btn_quest.invalidate();

		this.view.requestLayout();
	}
	
	/**
	 * Maps a 1-based page number to a drawable index clamped to 0..12. Examples: page 5 gives
	 * index 4, page 0 or below gives 0, and page 20 gives 12.
	 */
	public void setQuestButtonNumber(int i_page) {
		
		int i_set = i_page -1;
		int i_num = 12;
		int i_front = 0;

		if(i_set > i_num)
			i_set = i_num;

		if(i_set < i_front)
			i_set = i_front;
	
		ImageButton i_imagebtn = (ImageButton)_activity.findViewById(R.id.footer_button_quest); 
		i_imagebtn.setImageResource(resoueces_quest_button[i_set]);
		
		return;
	}
	
	/**
	 * Work is posted to the static handler. The dialog is built once and reused until dismissed,
	 * and a failing show is only logged.
	 */
	public void showProgressDialog() {
		progressDialogHandler.post(new Runnable() {
			
			@Override
			public void run() {
				synchronized(progressDialogHandler){
					if(progressDialog == null){
						progressDialog = new ProgressDialog(_activity);
						progressDialog.setTitle(null);
						progressDialog.setMessage(_activity.getResources().getString(R.string.dialog_loading));
						progressDialog.setIndeterminate(false);
						progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
					}
					if(!progressDialog.isShowing()){
						try{
							progressDialog.show();
						}catch(Exception e){
							Log.e("showProgressDialog", e.toString());
						}
					}
				}
			}
		});
	}
	
	/**
	 * The reference is cleared even if dismiss throws, so the next show builds a new dialog on the
	 * current _activity.
	 */
	public void dismissProgressDialog() {
		progressDialogHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(progressDialog != null){
					try{
						progressDialog.dismiss();
					}catch(Exception e){
						// ignore; the dialog is cleared below
					}finally{
						progressDialog = null;
					}
				}
			}
		});
	}	

	/**
	 * Binds each view id to its BTN_ id. Then it adds the long press on the menu button and the
	 * two back buttons that bring the bars back after that long press.
	 */
	public final void initButtons() {
		this.setButtonEvent(this._activity.findViewById(R.id.header_menu), USDMainViewController.BTN_MENU);
		this.setButtonEvent(this._activity.findViewById(R.id.footer_button_quest), USDMainViewController.BTN_QUEST);		
		this.setButtonEvent(this._activity.findViewById(R.id.header_back), USDMainViewController.BTN_BACK);
		this.setButtonEvent(this._activity.findViewById(R.id.header_next), USDMainViewController.BTN_NEXT);
		this.setButtonEvent(this._activity.findViewById(R.id.header_frame_notice), USDMainViewController.BTN_NOTICE);
		this.setButtonEvent(this._activity.findViewById(R.id.header_cardpack), USDMainViewController.BTN_CARDPACK);
		this.setButtonEvent(this._activity.findViewById(R.id.menu_button_mypage), USDMainViewController.BTN_MYPAGE);
		this.setButtonEvent(this._activity.findViewById(R.id.menu_button_card), USDMainViewController.BTN_MYCARD);
		this.setButtonEvent(this._activity.findViewById(R.id.menu_button_guild), USDMainViewController.BTN_MYGUILD);
		this.setButtonEvent(this._activity.findViewById(R.id.menu_button_land), USDMainViewController.BTN_MYLAND);
		this.setButtonEvent(this._activity.findViewById(R.id.menu_button_friend), USDMainViewController.BTN_MYFRIEND);
		this.setButtonEvent(this._activity.findViewById(R.id.menu_button_shop), USDMainViewController.BTN_MYSHOP);
		this.setButtonEvent(this._activity.findViewById(R.id.menu_button_recharge), USDMainViewController.BTN_RECHARGE);
		this.setButtonEvent(this._activity.findViewById(R.id.menu_button_cdkey), USDMainViewController.BTN_CDKEY);
		this.setButtonEvent(this._activity.findViewById(R.id.menu_button_customerservice), USDMainViewController.BTN_CUSTOMERSERVICE);

		this.setButtonEvent(this._activity.findViewById(R.id.menu_button_setting), USDMainViewController.BTN_SETTING);

		final ImageButton btnBack = (ImageButton)_activity.findViewById(R.id.back_button);  
		final ImageButton btnBack2 = (ImageButton)_activity.findViewById(R.id.back_button2);  
		
		// long press on the menu button hides header and footer
		this._activity.findViewById(R.id.header_menu).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				boolean result = false;

				if(!USDMainViewController.this.isTemporaryHideHeader) {
					result = true;
					USDMainViewController.this.hideHeaderAndFooter(true);
					USDMainViewController.this.isTemporaryHideHeader = true;

					AlphaAnimation aa = new AlphaAnimation(0, 1);
					
					setAnimationParams(btnBack, aa, new LinearInterpolator(), 1000, 250, true, true, true, true);  
					setAnimationParams(btnBack2, aa, new LinearInterpolator(), 1000, 250, true, true, true, true);  
				}

				return result;
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Either back button undoes the long press: it shows the bars, then fades both
				// buttons out and hides them when the fade ends.
				if(USDMainViewController.this.isTemporaryHideHeader) {
					USDMainViewController.this.showHeaderAndFooter();

					AlphaAnimation aa = new AlphaAnimation(1, 0);
					// Cleared after showHeaderAndFooter, whose updateHeader call still sees the
					// hidden state; the menu's end listener later re-checks back and next with the
					// flag cleared.
					USDMainViewController.this.isTemporaryHideHeader = false;

					aa.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationEnd(Animation animation) {
							btnBack.clearAnimation();
							btnBack.setVisibility(View.GONE);  
							btnBack2.clearAnimation();
							btnBack2.setVisibility(View.GONE);  
						}
						public void onAnimationRepeat(Animation animation) {}
						public void onAnimationStart(Animation animation) {}
					});
					
					setAnimationParams(btnBack, aa, new LinearInterpolator(), 0, 250, true, true, true, false);  
					setAnimationParams(btnBack2, aa, new LinearInterpolator(), 0, 250, true, true, true, false);  
				}
			}
		});

		// Same behaviour as the first back button, so either one restores the bars and hides both.
		btnBack2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(USDMainViewController.this.isTemporaryHideHeader) {
					USDMainViewController.this.showHeaderAndFooter();

					AlphaAnimation aa = new AlphaAnimation(1, 0);
					USDMainViewController.this.isTemporaryHideHeader = false;

					aa.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationEnd(Animation animation) {
							btnBack.clearAnimation();
							btnBack.setVisibility(View.GONE);  
							btnBack2.clearAnimation();
							btnBack2.setVisibility(View.GONE);  
						}
						public void onAnimationRepeat(Animation animation) {}
						public void onAnimationStart(Animation animation) {}
					});
					
					setAnimationParams(btnBack, aa, new LinearInterpolator(), 0, 250, true, true, true, false);
					setAnimationParams(btnBack2, aa, new LinearInterpolator(), 0, 250, true, true, true, false);
				}
			}
		});
	}

	public final void showReload(final boolean flg) {
		this.reload_mes.setVisibility(flg ? View.VISIBLE : View.GONE);
	}

	/**
	 * Badges show only when show is true and the notice base is enabled. Badge text is parsed as
	 * an integer. For the notice badge, a positive count shows it and enables the notice frame,
	 * while zero, a negative count or non-numeric text such as "N" hides it and disables the
	 * frame. The card pack button is enabled whatever its own count is.
	 */
	public final void showBadges(final boolean show) {
		if(show && this.btn_notice.isEnabled()) {

			try { 
				if( Integer.parseInt(this.badge_notice.getText().toString())>0 ) {
					this.badge_notice.setVisibility(View.VISIBLE);
					this._activity.findViewById(R.id.header_frame_notice).setEnabled(true);					
				} else {
					this.badge_notice.setVisibility(View.GONE);
					this._activity.findViewById(R.id.header_frame_notice).setEnabled(false);					
				}
			} catch (Exception ex) { 
				this.badge_notice.setVisibility(View.GONE);
				this._activity.findViewById(R.id.header_frame_notice).setEnabled(false);					
			}

			this._activity.findViewById(R.id.header_cardpack).setEnabled(true);
			
			try { 
				if( Integer.parseInt(this.badge_cpack.getText().toString())>0 ) {
					this.badge_cpack.setVisibility(View.VISIBLE);	
				} else {
					this.badge_cpack.setVisibility(View.GONE);	
				}
			} catch (Exception ex) { 
				this.badge_cpack.setVisibility(View.GONE);	
			}
		} else {
			this._activity.findViewById(R.id.header_frame_notice).setEnabled(false);
			this._activity.findViewById(R.id.header_cardpack).setEnabled(false);
			
			this.badge_notice.setVisibility(View.GONE);
			this.badge_cpack.setVisibility(View.GONE);
		}
	}

	/**
	 * "show" clears the server flag and shows the bars only if the flag was set; "hide" sets it
	 * and hides them once; any other string is ignored. A null argument throws from equals.
	 */
	public void setHFvisibility(String headerStr) {

		if(headerStr.equals("show"))
		{
			if(this.hasHFDisabledByServer)
			{
				this.hasHFDisabledByServer=false;
				this.showHeaderAndFooter();
			}
		}
		else if (headerStr.equals("hide"))
		{
			WebView webview = (WebView) _activity.findViewById(R.id.main_webview);
	
			if(!this.hasHFDisabledByServer)
			{
				this.hasHFDisabledByServer=true; 
				if(webview.getUrl() == null)
					this.hideHeaderAndFooter(false);
				else
				{				
					// Hiding is instant when the main page is AppUrl + "/top" or the bundled
					// opening page, and animated for any other URL.
					boolean animate = ( webview.getUrl().startsWith( USDragonApplication.AppUrl +"/top" ) ||
											  webview.getUrl().startsWith( "file:///android_asset/opening/opening.html" ) )? 
											  false : true;
	
					this.hideHeaderAndFooter( animate );
				}
			}
		}
	}

	@Override
	public void onDidLayout() {
		if(this._listener!=null) {
			_listener.onDidLayout();
		}
	}

	/**
	 * Takes offsets in layout units and scales them by the current zoom; for example, -62 at zoom
	 * 1.5 becomes -93 px.
	 */
	private final TranslateAnimation makeZoomedAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
		final float zoom = this.view.getZoomForFitToScreen();
		return new TranslateAnimation(fromXDelta * zoom, toXDelta * zoom, fromYDelta * zoom, toYDelta * zoom);
	}

	/**
	 * Sets visibility and focusability before the animation starts, then applies the timing and
	 * fill flags; startAnimation replaces any animation already running on the view.
	 */
	private static final void setAnimationParams(View view, Animation animation, Interpolator itplt, long startOffset, long duration, boolean bFillBefore, boolean bFillEnabled, boolean bFillAfter, boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
		view.setFocusable(visible);
		animation.setInterpolator(itplt);
		animation.setStartOffset(startOffset);
		animation.setDuration(duration);
		animation.setFillBefore(bFillBefore);
		animation.setFillEnabled(bFillEnabled);
		animation.setFillAfter(bFillAfter);		

		view.startAnimation(animation);
	}

	/**
	 * Reads the login flag on every click. When it is false, the menu and quest buttons hide
	 * themselves and other ids do nothing; when it is true, the id goes to the listener.
	 */
	private final void setButtonEvent(final View button, final int id) {
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences sp=_activity.getSharedPreferences(SHARE_LOGIN_TAG, Activity.MODE_PRIVATE);
				boolean flag = sp.getBoolean(SHARE_LOGIN_FLAG, false);
				if(!flag){
					if( id == USDMainViewController.BTN_MENU){
						USDMainViewController.this.btn_menu.clearAnimation();
						USDMainViewController.this.btn_menu.setVisibility(View.GONE);
					}else if( id == USDMainViewController.BTN_QUEST){
						USDMainViewController.this.btn_quest.clearAnimation();
						USDMainViewController.this.btn_quest.setVisibility(View.GONE);
					}
				}else{
					USDMainViewController.this._listener.onButtonPushed(id);				
				}
			}
		});
	}

	/**
	 * Each bit enables one group and leaves the others disabled, then the header and badges are
	 * re-evaluated. Example: 7 (HEADERS|FOOTERS|M_AND_Q) enables menu, quest and the six page
	 * buttons, disables the four MENUES entries and lets badges show.
	 */
	private final void setButtonsEnabled(int tag) {
		_activity.findViewById(R.id.header_menu).setEnabled((tag & BTN_ENABLE_M_AND_Q)!=0);
		_activity.findViewById(R.id.footer_button_quest).setEnabled((tag & BTN_ENABLE_M_AND_Q)!=0);

		_activity.findViewById(R.id.menu_button_mypage).setEnabled((tag & BTN_ENABLE_FOOTERS)!=0);
		_activity.findViewById(R.id.menu_button_card).setEnabled((tag & BTN_ENABLE_FOOTERS)!=0);
		_activity.findViewById(R.id.menu_button_guild).setEnabled((tag & BTN_ENABLE_FOOTERS)!=0);
		_activity.findViewById(R.id.menu_button_land).setEnabled((tag & BTN_ENABLE_FOOTERS)!=0);
		_activity.findViewById(R.id.menu_button_friend).setEnabled((tag & BTN_ENABLE_FOOTERS)!=0);
		_activity.findViewById(R.id.menu_button_shop).setEnabled((tag & BTN_ENABLE_FOOTERS)!=0);

		_activity.findViewById(R.id.menu_button_recharge).setEnabled((tag & BTN_ENABLE_MENUES)!=0);
		_activity.findViewById(R.id.menu_button_cdkey).setEnabled((tag & BTN_ENABLE_MENUES)!=0);
		_activity.findViewById(R.id.menu_button_customerservice).setEnabled((tag & BTN_ENABLE_MENUES)!=0);
		_activity.findViewById(R.id.menu_button_setting).setEnabled((tag & BTN_ENABLE_MENUES)!=0);

		this.updateHeader();
		this.showBadges( ( tag & BTN_ENABLE_HEADERS ) != 0 );
	}

	/**
	 * Cancels running or filled animations on the seven main widgets.
	 */
	public void clearAllAnimations() {

		this.btn_quest.clearAnimation();
		this.btn_menu.clearAnimation();
		this.view_menu.clearAnimation();
		this.btn_notice.clearAnimation();
		this.btn_cpack.clearAnimation();
		this.btn_back.clearAnimation();
		this.btn_next.clearAnimation();
	}

	/**
	 * Example: 3 entries give 3*64+55 = 247 units, times density 2.0, for a height of 494 px. Six
	 * entries give 439, capped at 375, so the height is 750 px.
	 */
	public void setNoticeViewSize(int listNum) {
		// ディスプレイのサイズ取得
		WindowManager wm = _activity.getWindowManager();
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		// お知らせリストの縦幅計算
		int noticeListHeight = 64; // 1記事の縦幅
		int noticeViewHeihgt = 55; // 余白部分の縦幅
		float noticeViewSize = listNum * noticeListHeight + noticeViewHeihgt;
		
		float noticeMaxSize = 375; //最大でこの縦幅までが可変数値
		float noticeSetSize = noticeViewSize; //この数値をお知らせの高さに適用
		
		if (noticeViewSize > noticeMaxSize) {
			noticeSetSize = noticeMaxSize;
		}

		noticeSetSize = noticeSetSize * metrics.density;
		
		// お知らせの高さを設定
		LinearLayout l = (LinearLayout)this._activity.findViewById(R.id.notice_base);
		ViewGroup.LayoutParams resize_param = l.getLayoutParams(); 
		// The height is written into the existing params object and is picked up on the next
		// layout pass.
		resize_param.height = (int)noticeSetSize; 		
	}

}
