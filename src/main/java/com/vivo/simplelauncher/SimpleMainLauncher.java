/*
 * Runs the home-screen activity. onCreate either redirects to SimpleLauncher and finishes, or
 * prepares the window, shows a loading dialog and initialises the environment. The layout is
 * inflated only after scheduleContentInit posts MSG_INIT_CONTENT_VIEW to the handler.
 * initContentView then registers presenters on the shared ResponsibilityChainManager and starts
 * the WorkspaceLoader, and onStartupComplete reveals the UI once loading is done. WORKSPACE/DRAG
 * changes are passed to the chain as PageSwitchRequest objects. Overlay views are inflated from
 * ViewStubs on demand, and back presses and new intents close them.
 */
package com.vivo.simplelauncher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.vivo.simplelauncher.changed.ChangedManager;
import com.vivo.simplelauncher.changed.contactchanged.ContactChangedManager;
import com.vivo.simplelauncher.data.WorkspaceLoader;
import com.vivo.simplelauncher.data.chain.ResponsibilityChainManager;
import com.vivo.simplelauncher.data.chain.request.PageSwitchRequest;
import com.vivo.simplelauncher.data.chain.request.Request;
import com.vivo.simplelauncher.defaults.LauncherEnvironmentManager;
import com.vivo.simplelauncher.settings.GuidePopupWindow;
import com.vivo.simplelauncher.settings.SettingsUtils;
import com.vivo.simplelauncher.ui.AllAppsContainerView;
import com.vivo.simplelauncher.ui.AppChooseListView;
import com.vivo.simplelauncher.ui.DragLayer;
import com.vivo.simplelauncher.ui.MultiContactSelectView;
import com.vivo.simplelauncher.ui.SimpleWorkspace;
import com.vivo.simplelauncher.ui.drag.DragController;
import com.vivo.simplelauncher.ui.drag.DragListener;
import com.vivo.simplelauncher.ui.indicator.SliderIndicator;
import com.vivo.simplelauncher.ui.presenter.AllAppsPresenter;
import com.vivo.simplelauncher.ui.presenter.AppChoosePresenter;
import com.vivo.simplelauncher.ui.presenter.BottomMarginPresenter;
import com.vivo.simplelauncher.ui.presenter.MultiContactPresenter;
import com.vivo.simplelauncher.ui.presenter.WorkspacePresenter;
import com.vivo.simplelauncher.upgrade.NetworkReceiver;
import com.vivo.simplelauncher.util.DisplayUtils;
import com.vivo.simplelauncher.util.LauncherComponents;
import com.vivo.simplelauncher.util.LauncherUtils;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.PermissionHelper;
import com.vivo.simplelauncher.util.SimpleUtilities;
import com.vivo.simplelauncher.util.ViewUtil;
import com.vivo.simplelauncher.util.datareport.DataReportHelper;
import com.vivo.simplelauncher.util.view.DecorViewHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class SimpleMainLauncher extends Activity {

	private static final String TAG = "SimpleLauncher.MainLauncher";
	/**
	 * What values the handler understands: this one inflates the content, and
	 * MSG_DEFAULT_HOME_DIALOG offers the default-home dialog.
	 */
	private static final int MSG_INIT_CONTENT_VIEW = 1;
	private static final int MSG_DEFAULT_HOME_DIALOG = 2;
	// Delay before retrying the default home dialog
	private static final int DELAY_DISPLAY_GUIDE = 30000;

	/**
	 * Assigned in onCreate only on the path that does not redirect, so getInstance returns null
	 * until an activity has fully created.
	 */
	private static SimpleMainLauncher instance;

	public enum LauncherState {
		WORKSPACE, DRAG
	}

	private SimpleWorkspace workspace;

	private SharedPreferences preferences;
	private DragLayer dragLayer;
	private Button doneButton;


	/**
	 * Written only by setState, so every change also goes out as a PageSwitchRequest.
	 */
	private LauncherState state = LauncherState.WORKSPACE;

	private boolean attachedToWindow = false;

	private boolean interactive = true;

	/**
	 * Guards initContentView so that the layout, the presenter registration and the loader run
	 * once per activity.
	 */
	private boolean contentInflated = false;
	
	/**
	 * True from onStop until the next onResume; onNewIntent reads it to choose animation and to
	 * judge whether the user is already on home.
	 */
	private boolean mStopped = false;

	/**
	 * While true, MSG_DEFAULT_HOME_DIALOG is postponed instead of shown;
	 * onRequestPermissionsResult clears it.
	 */
	public boolean permissionPending = false;

	private ArrayList<LifecycleListener> lifecycleListeners = new ArrayList<>();
	
	/**
	 * These three overlays stay null until first opened, which is why onBackPressed and
	 * onNewIntent null-check them.
	 */
	private AppChooseListView appChooseListView = null;
	private AllAppsContainerView allAppsView = null;
	private MultiContactSelectView contactSelectView = null;

	/**
	 * Dialogs registered by other code. While the list is non-empty the default-home dialog is
	 * deferred, and back/new intents cancel these dialogs first.
	 */
	private ArrayList<DialogInterface> showingDialogs = new ArrayList<>();
	
	private Dialog loadingDialog = null;
	/**
	 * Non-null exactly while registered, which keeps register/unregister idempotent.
	 */
	private HomeKeyReceiver homeKeyReceiver = null;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, so
	 * messages run on that thread.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_INIT_CONTENT_VIEW:
					initContentView();
					break;
				case MSG_DEFAULT_HOME_DIALOG:
					// Drops any queued copy before re-posting, so at most one retry waits 30000
					// ms. When nothing blocks, the dialog is shown only if the launcher is not
					// already default home.
					if (!showingDialogs.isEmpty() || permissionPending) {
						handler.removeMessages(MSG_DEFAULT_HOME_DIALOG);
						handler.sendEmptyMessageDelayed(MSG_DEFAULT_HOME_DIALOG, DELAY_DISPLAY_GUIDE);
					} else if (!SettingsUtils.isLauncherDefaultHome()) {
						SettingsUtils.showDefaultHomeDialog(false);
					}
					break;
			}
		}
	};

	/**
	 * Looks up ViewRootImpl.setDisableWindowStop by reflection and invokes it with true on the
	 * decor view's parent. Each of the four reflection exceptions is logged when logging is on and
	 * otherwise ignored, so the call has no effect where the method is absent. It is called from
	 * onAttachedToWindow, after the decor view has been given its parent.
	 */
	@SuppressLint("PrivateApi")
	private void disableWindowStop() {
		ViewParent viewRootimpl = getWindow().getDecorView().getParent();
		try {
			Class<?> vriClass = Class.forName("android.view.ViewRootImpl");
			Method disableWindowStop = vriClass.getDeclaredMethod("setDisableWindowStop", boolean.class);
			disableWindowStop.setAccessible(true);
			disableWindowStop.invoke(viewRootimpl, true);
		} catch (ClassNotFoundException e) {
			if (Logger.logEnabled) {
				Logger.logDebugWithError(TAG, "ClassNotFoundException", e);
			}
		} catch (IllegalAccessException iae) {
			if (Logger.logEnabled) {
				Logger.logDebugWithError(TAG, "IllegalAccessException", iae);
			}
		} catch (NoSuchMethodException nsme) {
			if (Logger.logEnabled) {
				Logger.logDebugWithError(TAG, "NoSuchMethodException", nsme);
			}
		} catch (InvocationTargetException ite) {
			if (Logger.logEnabled) {
				Logger.logDebugWithError(TAG, "InvocationTargetException", ite);
			}
		}
	}

	private void inflateAppChooseListView() {
		// ViewStub.inflate removes the stub from the hierarchy, so a second lookup of the stub id
		// would find nothing; the null check makes inflation happen once.
		if (appChooseListView == null) {
			ViewStub appChooseListViewStub =
					(ViewStub) findViewById(R.id.simple_app_choose_listview_stub);
			 appChooseListView = (AppChooseListView) appChooseListViewStub.inflate();
			 AppChoosePresenter presenter = new AppChoosePresenter(this, appChooseListView);
			 // Registering with the chain lets the presenter receive later dispatched requests;
			 // its padding is applied straight away.
			 ResponsibilityChainManager.getInstance().addHandler(presenter);

			presenter.updatePadding();
		}
	}

	public static SimpleMainLauncher getInstance() {
		return instance;
	}

	private void initViews() {
		// The chain manager is a shared instance, so handlers left from any earlier registration
		// are removed before this activity's presenters are added.
		ResponsibilityChainManager.getInstance().clearHandlers();
		dragLayer = (DragLayer) findViewById(R.id.simple_drag_layer);
		if (dragLayer != null) {
			// Kept hidden until onStartupComplete makes it visible, after loading ends.
			dragLayer.setVisibility(View.INVISIBLE);
		}

		DragController dragController = DragController.getInstance();

		workspace = findViewById(R.id.simple_workspace);

		WorkspacePresenter workspacePresenter =
				new WorkspacePresenter(LauncherApplication.getInstance(), workspace);
		ResponsibilityChainManager.getInstance().addHandler(workspacePresenter);

		// The workspace presenter serves as chain handler, drag listener and drag callback at
		// once; the casts require it to implement both drag interfaces.
		dragController.addDragListener((DragListener) workspacePresenter);
		dragController.addCallback((DragController.Callback) workspacePresenter);

		SliderIndicator indicator = findViewById(R.id.simple_workspace_indicator);
		workspace.setIndicator(indicator);

		doneButton = findViewById(R.id.done_button);
		ViewUtil.setViewVisibility(doneButton, View.VISIBLE);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDragMode();
			}
		});

		// Takes the indicator and done button so that their bottom margins can be adjusted, first
		// immediately and later through chain requests.
		BottomMarginPresenter bottomMarginPresenter = new BottomMarginPresenter(
				LauncherApplication.getInstance(), indicator, doneButton);

		ResponsibilityChainManager.getInstance().addHandler(bottomMarginPresenter);

		bottomMarginPresenter.updateMargins();
	}

	private void initContentView() {
		if (!contentInflated) {
			// The layout must be set before initViews, because every findViewById there depends on
			// it.
			setContentView(R.layout.simple_launcher);
			initViews();
			contentInflated = true;
			startDataLoading();
		}
	}

	private void showLoadingDialog() {
		// Built once and reused; the layout is chosen by ROM version, and the window is centred
		// with a transparent background.
		if (loadingDialog == null) {
			loadingDialog = new Dialog(this, R.style.LoadingDialogTheme);
			loadingDialog.setContentView(SimpleUtilities.isRomVersion12OrLater() ?
					R.layout.common_loading_dialog_os1 : R.layout.common_loading_dialog);
			Window window = loadingDialog.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setBackgroundDrawableResource(android.R.color.transparent);
		}
		loadingDialog.show();
	}

	private void dismissLoadingDialog() {
		// Dismissal errors are logged rather than thrown, so teardown in onDestroy continues past
		// a failed dismissal.
		try {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		} catch (Exception e) {
			Logger.logInfoWithError(TAG, "LoadingDialog dismiss error", e);
		}
	}

	private void startDataLoading() {
		WorkspaceLoader.getInstance(this).startLoader();

		ChangedManager changedManager = ChangedManager.getInstance(getApplicationContext());
		// Change tracking stays disabled during loading and is re-enabled in onStartupComplete.
		changedManager.disable();
		changedManager.initManagers();
	}

	/**
	 * onHostCreate fires at the end of onCreate, so a listener added later never receives it; the
	 * other three fire from the matching activity callbacks.
	 */
	public interface LifecycleListener {
		void onHostCreate();
		void onHostResume();
		void onHostPause();
		void onHostStop();
	}

	public void addShowingDialog(DialogInterface dialog) {
		// A null dialog is still added; it makes the list non-empty, but dismissShowingDialogs
		// skips it. Duplicates are allowed.
		if (dialog != null && Logger.logEnabled) Logger.logDebug(TAG, "addShowingDlg: " + dialog);
		showingDialogs.add(dialog);
	}

	public void addLifecycleListener(LifecycleListener listener) {
		// Membership uses equals, so the same listener is never notified twice.
		if (!lifecycleListeners.contains(listener)) {
			lifecycleListeners.add(listener);
		}
	}

	public void setState(LauncherState newState) {
		// Same-state calls return early, so no request is dispatched.
		if (this.state == newState) return;
		
		Logger.logDebug(TAG, "Launcher state changed, old state: " + this.state
				+ ", new state: " + newState);

		// The request is built before the field is overwritten, so it carries old and new states,
		// e.g. WORKSPACE to DRAG. It is dispatched after the update, so handlers calling getState
		// already see the new value.
		PageSwitchRequest request = new PageSwitchRequest(this.state, newState);
		this.state = newState;

		ResponsibilityChainManager.getInstance().dispatch(request);
	}

	public boolean startActivitySafely(Intent intent, Object tag) {
		// The tag is used only in log messages.
		if (intent == null) {
			Logger.logError(TAG, "Unable to launch. tag=" + tag + " intent=" + intent);
			return false;
		}

		// FLAG_ACTIVITY_NEW_TASK starts the target in its own task rather than inside the
		// launcher's task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			SimpleUtilities.showToast(this, getString(R.string.activity_not_found));
			if (Logger.logEnabled) {
				Logger.logErrorWithError(TAG, "Unable to launch. tag=" + tag
						+ " intent=" + intent, e);
			}

		} catch (SecurityException e) {
			SimpleUtilities.showToast(this, getString(R.string.activity_not_found));
			if (Logger.logEnabled) {
				Logger.logErrorWithError(TAG, "Launcher does not have the permission to launch "
						+ intent + ". Make sure to create a MAIN intent-filter for the corresponding"
						+ " activity or use the exported attribute for this activity. "
						+ "tag=" + tag + " intent=" + intent, e);
			}
		}
		return false;
	}

	public Handler getHandler() {
		return handler;
	}

	public void removeShowingDialog(DialogInterface dialog) {
		if (Logger.logEnabled) Logger.logDebug(TAG, "removeShowingDlg: " + dialog);
		// Removes the first equal entry only.
		showingDialogs.remove(dialog);
	}

	public void onStartupComplete() {
		// Reverses the loading-time setup: clears the busy flag, jumps the workspace to page index
		// 1, dismisses the loading dialog, re-enables change tracking, reveals the drag layer and
		// finally checks default home.
		LauncherEnvironmentManager.getInstance().clearBusy();
		if (workspace != null) {
			workspace.setCurrentPage(1);
		}
		
		dismissLoadingDialog();
		ChangedManager.getInstance(getApplicationContext()).enable();
		if (dragLayer != null) {
			dragLayer.setVisibility(View.VISIBLE);
		}
		SettingsUtils.checkDefaultHome();
	}

	public void scheduleContentInit() {
		// Posting rather than calling directly defers inflation to a later pass of the handler's
		// looper; repeated calls are harmless because contentInflated stops a second inflation.
		Message msg = Message.obtain();
		msg.what = MSG_INIT_CONTENT_VIEW;
		handler.sendMessage(msg);
	}

	public boolean isInteractive() {
		return interactive;
	}

	public LauncherState getState() {
		return state;
	}
	
	public void openAppChooseListView() {
		Logger.logDebug(TAG, "openAppChooseListView");
		
		inflateAppChooseListView();
		// The flag passed to reloadAndNotify is always true from this caller.
		appChooseListView.reloadAndNotify(true);
	}

	/**
	 * Inflates once and registers the presenter with the chain, like inflateAppChooseListView, but
	 * is public so that callers can ensure the view exists without opening it.
	 */
	public void ensureAllAppsView() {
		if (allAppsView == null) {
			ViewStub all_apps_container_view_stub = findViewById(R.id.simple_allapps_container_stub);
			allAppsView = (AllAppsContainerView) all_apps_container_view_stub.inflate();

			AllAppsPresenter allAppsPresenter = new AllAppsPresenter(allAppsView);
			ResponsibilityChainManager.getInstance().addHandler(allAppsPresenter);

			allAppsPresenter.updatePadding();
		}
	}

	public void openAllAppsView() {
		Logger.logDebug(TAG, "openAllAppsContainerView");
		ensureAllAppsView();
		allAppsView.reloadAndNotify(true);
	}

	public void ensureContactSelectView() {
		if (contactSelectView == null) {
			ViewStub multiContactSelectViewStub = findViewById(R.id.contact_select_view);
			contactSelectView = (MultiContactSelectView) multiContactSelectViewStub.inflate();

			// Unlike the other overlays, this presenter is also handed to the view through
			// setPresenter, and no padding update is applied.
			MultiContactPresenter presenter = new MultiContactPresenter(contactSelectView);
			contactSelectView.setPresenter(presenter);

			ResponsibilityChainManager.getInstance().addHandler(presenter);
		}
	}

	public void openContactSelectView() {
		Logger.logDebug(TAG, "openMultiContactSelectView");
		ensureContactSelectView();
		contactSelectView.showSelector(true);
	}

	public boolean isDragging() {
		return state == LauncherState.DRAG;
	}

	public boolean isStopped() {
		return mStopped;
	}

	public void enterDragMode() {
		if (state != LauncherState.DRAG) {
			// The event carries the current time in milliseconds as a string plus "0", and is sent
			// before the state change and the toast.
			DataReportHelper.getInstance(this).traceEventWithAppVersion(DataReportHelper.widgetEvent,
					System.currentTimeMillis() + "", "0");

			setState(LauncherState.DRAG);
			SimpleUtilities.showToast(this, getString(R.string.msg_enter_drag_model));
		}
	}

	public void exitDragMode() {
		if (state != LauncherState.WORKSPACE) {
			setState(LauncherState.WORKSPACE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.logDebug(TAG, "add contact... requestCode " + requestCode
				+ ", resultCode:  " + resultCode);

		// A null data intent returns before the request code is checked, so results with no data
		// are only logged.
		if (data == null) {
			Logger.logWarn(TAG, "onActivityResult, but data is null.");
			return;
		}

		// Only request code 100 is handled. With RESULT_OK and a non-null URI, the contact is
		// passed to ContactChangedManager and an event is reported; any other result code only
		// logs.
		if (100 == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				Uri contactUri = data.getData();
				if (contactUri != null) {
					ContactChangedManager.getInstance().handleContactUri(contactUri);
					DataReportHelper.getInstance(SimpleMainLauncher.this)
							.traceEvent(DataReportHelper.notificationEvent);
				}
			} else {
				Logger.logDebug(TAG, "insert contact failed.");
			}
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		attachedToWindow = true;

		// The decor view is set up first, then window stopping is disabled through reflection.
		DecorViewHelper.setupDecorView(getWindow().getDecorView());

		disableWindowStop();
	}

	@Override
	public void onBackPressed() {
		Logger.logInfo(TAG, "Launcher onBackPressed, mState: " + state);
		
		// Stays true only when no overlay was visible; overlays are checked in a fixed order, and
		// each visible one is closed with animation.
		boolean ignore = true;
		
		if (appChooseListView != null) {
			if (appChooseListView.getVisibility() == View.VISIBLE) {
				appChooseListView.close(true);
				ignore = false;
			}
		}

		if (allAppsView != null) {
			if (allAppsView.getVisibility() == View.VISIBLE) {
				// Edit mode takes priority: it is exited and the method returns. An app-choose
				// list that was already closed above stays closed, but the contact selector is not
				// checked.
				if (allAppsView.isEditMode()) {
					allAppsView.exitEditMode();
					return;
				}

				allAppsView.close(true);
				ignore = false;
			}
		}

		if (contactSelectView != null) {
			if (contactSelectView.getVisibility() == View.VISIBLE) {
				contactSelectView.hideSelector(true);
				ignore = false;
			}
		}

		// Dialogs are cancelled only when no overlay was closed. If none were cancelled, the
		// activity finishes when it is not the default home, and drag mode is cleared either way.
		if (ignore && !dismissShowingDialogs()) {
			if (!SettingsUtils.isDefaultHome) {
				finish();
			}

			setState(LauncherState.WORKSPACE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Dimens reload and the scope-ALL request go out only when the screen size has really
		// changed.
		if (LauncherEnvironmentManager.getInstance().hasScreenSizeChanged()) {
			LauncherEnvironmentManager.getInstance().loadDimens();
			Request request = new Request(20, Request.Scope.ALL);
			ResponsibilityChainManager.getInstance().dispatch(request);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.logDebug(TAG, "onCreate");

		preferences = LauncherUtils.getPrefs(this.getApplicationContext());
		// A missing key counts as true, so the redirect branch runs unless the preference has been
		// stored as false.
		boolean internetAlert = preferences.getBoolean("internet_alert", true);
		//  是否弹出上网提示
		if (internetAlert) {
			try {
				// Redirect path: it starts SimpleLauncher with the extra, sets the default home to
				// LauncherComponents.originalLauncher and finishes. Because of the return, nothing
				// below runs (no window setup, no instance assignment), even if an exception is
				// logged.
				Intent intent = new Intent(this, SimpleLauncher.class);
				intent.putExtra("simple_mode_settings_set_default_home", true);
				startActivity(intent);
				SettingsUtils.setDefaultHome(this,
						LauncherComponents.originalLauncher);
				finish();
			} catch (Exception e) {
				Logger.logErrorWithError(TAG, "start activity error", e);
			}

			return;
		} else {
			try {
				Intent intent = getIntent();
				// The toast appears only for an intent that carries the extra set to true.
				if (intent != null && intent.getBooleanExtra(
						"simple_mode_settings_set_default_home", false)) {
					SimpleUtilities.showToast(this, getString(R.string.msg_enter_simple_launcher));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		if (SimpleUtilities.isAtLeastR()) {
			SimpleUtilities.setLightStatusBar(getWindow(), false);
			SimpleUtilities.setNavigationBarStyle(getWindow(), false, false);
		}

		// Application state is reset here and again in onDestroy.
		LauncherApplication.getInstance().resetState();

		showLoadingDialog();

		NetworkReceiver.getInstance();
		// Reached only on the non-redirect path.
		instance = this;

		DisplayUtils.getInstance(this);

		// Registered before the notification loop, so the data-report listener receives
		// onHostCreate.
		addLifecycleListener(DataReportHelper.getInstance(LauncherApplication.getInstance()));

		LauncherEnvironmentManager.getInstance().initEnvironment();

		if (lifecycleListeners != null && !lifecycleListeners.isEmpty()) {
			for (LifecycleListener lifecycleListener : lifecycleListeners) {
				lifecycleListener.onHostCreate();
			}
		}
	}

	@Override
	protected void onDestroy() {
		Logger.logDebug(TAG, "onDestroy");

		super.onDestroy();

		// Clearing the listeners stops further callbacks. Removing all handler messages drops both
		// a pending content init and a pending default-home retry.
		lifecycleListeners.clear();
		handler.removeCallbacksAndMessages(null);
		dismissShowingDialogs();
		dismissLoadingDialog();
		unregisterHomeKeyReceiver();

		try {
			// The NetworkReceiver may not be registered; the exception unregisterReceiver throws
			// in that case is logged and ignored.
			unregisterReceiver(NetworkReceiver.getInstance());
		} catch (Exception e) {
			Logger.logError(TAG, "NetworkReceiver e =" + e.toString());
		}

		SettingsUtils.dismissDialog();

		LauncherApplication.getInstance().resetState();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (attachedToWindow) {
			attachedToWindow = false;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Logger.logDebug(TAG, "onNewIntent");
		super.onNewIntent(intent);

		final String packageName = LauncherApplication.getInstance().getPackageName();
		boolean isDefaultHome = SettingsUtils.isDefaultHomePackage(packageName);//是否开启极简模式
		boolean alreadyOnHome;
		{
			boolean ignore = true;

			// Dialogs are cancelled in a posted runnable rather than immediately, but their
			// presence still counts as something being closed.
			if (!showingDialogs.isEmpty()) {
				Logger.logDebug(TAG, "onNewIntent hasDismissDialog");
				handler.post(new Runnable() {
					@Override
					public void run() {
						dismissShowingDialogs();
					}
				});
				ignore = false;
			}

			if (appChooseListView != null) {
				if (appChooseListView.getVisibility() == View.VISIBLE) {
					// Overlays animate their close only when the launcher is default home and the
					// activity is not stopped.
					appChooseListView.close(isDefaultHome && !mStopped);
					ignore = false;
				}
			}

			if (allAppsView != null) {
				if (allAppsView.getVisibility() == View.VISIBLE) {
					allAppsView.close(isDefaultHome && !mStopped);
					ignore = false;
				}
			}

			if (contactSelectView != null) {
				if (contactSelectView.getVisibility() == View.VISIBLE) {
					contactSelectView.hideSelector(isDefaultHome && !mStopped);
					ignore = false;
				}
			}

			// True only when nothing was open and the activity is not stopped. For example, a
			// stopped activity with no overlays gets false, so nothing below runs.
			alreadyOnHome = (ignore && !mStopped);
		}
		Logger.logDebug(TAG, "onNewIntent, alreadyOnHome : " + alreadyOnHome);

		if (isDefaultHome && alreadyOnHome) {
			switch (state) {
				case WORKSPACE:
					// On the workspace, the scroll is aborted unless the guide popup is showing;
					// in drag mode, drag mode is exited instead.
					if (workspace != null && !GuidePopupWindow.isShown()) {
						workspace.abortScroll(true);
					}
					break;
				case DRAG:
					exitDragMode();
					break;
			}
		}
	}

	@Override
	protected void onPause() {
		Logger.logDebug(TAG, "onPause");
		super.onPause();

		if (lifecycleListeners != null) {
			for (LifecycleListener lifecycleListener : lifecycleListeners) {
				lifecycleListener.onHostPause();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Cleared before delegating, so the next default-home retry can show its dialog. The
		// superclass method is not called.
		permissionPending = false;

		PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	@Override
	protected void onRestart() {
		Logger.logDebug(TAG, "onRestart");

		super.onRestart();
	}

	@Override
	protected void onResume() {
		Logger.logDebug(TAG, "onResume");

		super.onResume();

		// Cleared before listeners run, so a listener calling isStopped sees false.
		mStopped = false;

		if (lifecycleListeners != null) {
			for (LifecycleListener lifecycleListener : lifecycleListeners) {
				lifecycleListener.onHostResume();
			}
		}
	}

	@Override
	protected void onStart() {
		Logger.logDebug(TAG, "onStart");

		super.onStart();
	}

	@Override
	protected void onStop() {
		Logger.logDebug(TAG, "onStop");

		super.onStop();

		mStopped = true;

		if (lifecycleListeners != null) {
			for (LifecycleListener lifecycleListener : lifecycleListeners) {
				lifecycleListener.onHostStop();
			}
		}

		// Leaving the foreground forces WORKSPACE so drag mode does not persist, then cancels
		// registered dialogs.
		setState(LauncherState.WORKSPACE);
		dismissShowingDialogs();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Logger.logDebug(TAG, "onWindowFocusChanged");

		super.onWindowFocusChanged(hasFocus);
	}

	public DragLayer getDragLayer() {
		return dragLayer;
	}

	public SimpleWorkspace getWorkspace() {
		return workspace;
	}

	/**
	 * Returns true if at least one non-null dialog was cancelled; for [null, d] it cancels d and
	 * returns true. When finishing, nothing is cancelled. The list is cleared in every case, even
	 * after an exception stops the loop.
	 */
	public boolean dismissShowingDialogs() {
		boolean hasDismissDialog = false;
		try {
			for (DialogInterface dlg : showingDialogs) {
				if (dlg != null && !isFinishing()) {
					hasDismissDialog = true;
					dlg.cancel();
				}
			}
		} catch (Exception e) {
			Logger.logInfoWithError(TAG, "ShowingDlgs.dismiss error", e);
		}

		showingDialogs.clear();

		return hasDismissDialog;
	}

	public Button getDoneButton() {
		return doneButton;
	}

	public void registerHomeKeyReceiver() {
		Logger.logInfo(TAG, "registerHomeKeyReceiver");
		if (homeKeyReceiver != null) {
			return;
		}
		homeKeyReceiver = new HomeKeyReceiver();
		// Listens for ACTION_CLOSE_SYSTEM_DIALOGS, which HomeKeyReceiver filters by reason.
		IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(homeKeyReceiver, filter);
	}

	public void unregisterHomeKeyReceiver() {
		Logger.logInfo(TAG, "unregisterHomeKeyReceiver");
		if (homeKeyReceiver != null) {
			unregisterReceiver(homeKeyReceiver);
			homeKeyReceiver = null;
		}
	}

	/**
	 * Reacts only when the reason extra is "homekey": it cancels any pending default-home retry
	 * and dismisses the SettingsUtils dialog. Other reasons are only logged.
	 */
	class HomeKeyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.logInfo("HomeReceiver", "onReceive: action: " + action);
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra("reason");
				Logger.logDebug("HomeReceiver", "reason: " + reason);
				if ("homekey".equals(reason)) {
					handler.removeMessages(MSG_DEFAULT_HOME_DIALOG);
					SettingsUtils.dismissDialog();
				}
			}
		}
	}
}
