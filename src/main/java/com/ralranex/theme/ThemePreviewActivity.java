/*
 * Shows a theme preview screen: a pager of preview pages set as the header of a grid of
 * recommended themes, plus a bottom bar whose button installs a supported launcher, hands the
 * theme to an installed one, or drives an update download. On create, a worker thread fetches
 * launcher and theme data from the server and then sends two local broadcasts. Their receivers
 * leave the loading state, build the pager and grid once, fill the recommendations and offer an
 * update when the server's version code is higher. Download progress reaches the activity through
 * the bound DownloadService, which is given the activity's handler and posts messages whose arg1
 * is a status and arg2 a progress value. Commands go the other way as startService intents
 * carrying an integer "action" extra. Package install and remove broadcasts re-run the
 * installed-launcher check, and onResume requests a remote switch configuration that controls ad
 * requests.
 */
package com.ralranex.theme;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dolphin.ads.mediation.ad.MediationAdItem;
import com.dolphin.ads.mediation.request.AdBeanInfo;
import com.dolphin.ads.mediation.request.AdRequestFactory;
import com.ralranex.adapter.RecommendThemeAdapter;
import com.ralranex.analytics.EventTracker;
import com.ralranex.app.AppContext;
import com.ralranex.bean.CheckLauncherBean;
import com.ralranex.bean.CheckLauncherBean.DataBean.ResultBean.CheckApplyBean;
import com.ralranex.bean.CheckLauncherBean.DataBean.ResultBean.ThemeVersionBean;
import com.ralranex.common.DeviceInfo;
import com.ralranex.common.HashUtils;
import com.ralranex.common.PreferenceHelper;
import com.ralranex.common.StatusBarTintHelper;
import com.ralranex.component.ConfirmDialog;
import com.ralranex.config.SwitchConfigCallback;
import com.ralranex.config.SwitchConfigManager;
import com.ralranex.download.DownloadService;
import com.ralranex.net.ApiClient;
import com.ralranex.util.AppUtils;
import com.ralranex.util.ExitHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import theme.glacier.landscape.meizu.galaxy.nokia.honor.nex.findx.android.apple.iphone.ios.launcher.wallpaper.R;

public class ThemePreviewActivity extends FragmentActivity {
    static final String TAG = ThemePreviewActivity.class.getSimpleName();
    /**
     * Fallback store link used when the server data is unusable. onClickLaunch replaces the
     * "themePkg" placeholder with this app's package name and stores the result back into this
     * static field, so later replacements find nothing to change.
     */
    private static String launcherMarketUrl = "market://details?id=com.phone.launcher.lite&referrer=channel_id%3Dthemes%26utm_source%3Dthemes%26utm_medium%3DthemePkg%26utm_campaign%3Ddiy";
    HeaderGridView recommendGridView;
    View headerView;
    private TextView recommendTitleTv;
    private boolean hasNavigationBar;
    CustomProgressBar customProgressBar;
    private PackageReceiver packageReceiver;
    private ThemeDetailReceiver themeDetailReceiver;
    private ThemeVersionReceiver themeVersionReceiver;
    boolean launcherInstalled;
    CheckLauncherBean checkLauncherBean;
    /**
     * Backing list of the recommendation adapter. ThemeDetailReceiver fills it in place, so the
     * adapter must keep this same list instance.
     */
    List<CheckLauncherBean.DataBean.ResultBean.ThemeRecommendBean> recommendThemes;
    RecommendThemeAdapter recommendAdapter;
    MediationAdItem mediationAdItem;
    public int navigationBarHeight;
    /**
     * Last status code from the download service's handler messages (arg1). onClickLaunch and
     * ResumeClickListener read it to choose which action code to send.
     */
    int downloadStatus;
    /**
     * Timestamps used to ignore launch clicks and back presses that come less than 1000 ms after
     * the previous accepted one.
     */
    long lastLaunchClickTime;
    private long lastBackPressTime;
    ViewPager viewPager;
    List<View> previewViews;
    String[] previewImages;
    private LayoutInflater layoutInflater;
    MaterialLayout rippleLayout;
    LinearLayout loadingLayout;
    RelativeLayout fragmentLayout;
    LinearLayout shadowLayout;
    LinearLayout bottomLayout;
    RelativeLayout themeLayout;
    LinearLayout middleLayout;
    LinearLayout bottomIconLayout;
    Button launchButton;
    ImageView resumeButton;
    ImageView deleteButton;
    ProgressBar downloadProgressBar;
    ConfirmDialog confirmDialog;
    TextView statusDescView;
    private TextView privacyPolicyTv;
    /**
     * Set only once the service connection reports a connection, so onStop unbinds only after
     * onServiceConnected has run.
     */
    boolean serviceBound = false;
    /**
     * Index of the visible preview page, shared by the auto-scroll runnable, the page change
     * listener and the pager setup.
     */
    int currentPage = 0;
    /**
     * Bound to the thread that creates the activity, so the download service's messages and the
     * posted runnables all touch views on the main thread.
     */
    Handler handler = new PreviewHandler(this);
    private boolean firstBackPress = true;
    Runnable refreshRunnable = new RefreshRunnable(this);
    private Runnable autoScrollRunnable = new AutoScrollRunnable(this);
    private ServiceConnection serviceConnection = new DownloadServiceConnection(this);

    /**
     * Reads the download record kept in the "download_record" preferences and installs the file it
     * names. This happens only when the stored status is 4 and a destination path is present; an
     * empty path or any other status does nothing. PreviewHandler calls this when a message
     * reports status 4.
     */
    static void installDownloadedApk(ThemePreviewActivity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("download_record", MODE_PRIVATE);
        int status = sharedPreferences.getInt("status", 0);
        String dstFile = sharedPreferences.getString("dst_file", "");
        if (status == 4 && !TextUtils.isEmpty(dstFile)) {
            AppUtils.installApk(activity, new File(dstFile));
        }
    }

    /**
     * Sends action 0 to DownloadService. It is called right after the service connection is made,
     * so the service can report its current state through the handler.
     */
    static void queryDownloadState(ThemePreviewActivity activity) {
        Intent intent = new Intent(activity, DownloadService.class);
        intent.putExtra("action", 0);
        activity.startService(intent);
    }

    /**
     * Action code 4 is what the delete button sends.
     */
    static void deleteDownload(ThemePreviewActivity activity) {
        Intent intent = new Intent(activity, DownloadService.class);
        intent.putExtra("action", 4);
        activity.startService(intent);
    }

    /**
     * Builds a request for one ad and starts it. adType is carried only to the callback: type 2
     * (the back-press request) makes a failed load exit the app, while type 1 only stores a loaded
     * item.
     */
    final void requestAd(int adType) {
        AdBeanInfo adBeanInfo = new AdBeanInfo();
        adBeanInfo.mAdId = "YOUR_AD_ID";
        adBeanInfo.mAdsNumber = 1;
        adBeanInfo.powerSdkId = "YOUR_POWER_SDK_ID";
        adBeanInfo.mYouAppiId = "YOUR_YOUAPPI_APP_ID";
        new AdRequestFactory(new AdRequestCallback(this, adType), this, adBeanInfo);
    }

    /**
     * Keeps the launch button visible and sets the other three download controls. PreviewHandler
     * passes the same value for all three, so they are shown or hidden together.
     */
    static void updateDownloadButtons(ThemePreviewActivity activity, int resumeVisibility, int deleteVisibility,
            int progressVisibility) {
        activity.launchButton.setVisibility(View.VISIBLE);
        activity.resumeButton.setVisibility(resumeVisibility);
        activity.deleteButton.setVisibility(deleteVisibility);
        activity.downloadProgressBar.setVisibility(progressVisibility);
    }

    /**
     * Action 1 carries the checksum, size and URL of the new version, taken from the server's
     * theme version data.
     */
    static void startDownload(ThemePreviewActivity activity, String md5, int size, String url) {
        Intent intent = new Intent(activity, DownloadService.class);
        intent.putExtra("action", 1);
        intent.putExtra("md5", md5);
        intent.putExtra("size", size);
        intent.putExtra("url", url);
        activity.startService(intent);
    }

    /**
     * The dialog is configured through static setters on ConfirmDialog after create returns, so
     * these calls must stay between create and show. Confirming starts the download; cancelling
     * only dismisses the dialog.
     */
    static void showDownloadDialog(ThemePreviewActivity activity, String title, String message) {
        activity.confirmDialog = ConfirmDialog.create(activity);
        ConfirmDialog.setTitle(title);
        ConfirmDialog.setMessage(message);
        ConfirmDialog.setNegativeListener(new DialogCancelListener(activity));
        ConfirmDialog.setPositiveListener(new DialogConfirmListener(activity));
        activity.confirmDialog.show();
    }

    static void onDownloadStateChanged() {}

    /**
     * Removing any pending run first keeps at most one auto-scroll step queued. This holds however
     * often it is called from onResume, touch release, pager setup and the runnable itself.
     */
    final void startAutoScroll() {
        stopAutoScroll();
        handler.postDelayed(autoScrollRunnable, 2000L);
    }

    final void stopAutoScroll() {
        handler.removeCallbacks(autoScrollRunnable);
    }

    /**
     * Picks the launchers that can receive the theme: the server's list when its response code is
     * 100, otherwise a built-in list of three package names. Either list is filtered to installed
     * apps. More than one match opens a chooser, exactly one is applied directly, and none does
     * nothing.
     */
    private void applyTheme() {
        List<CheckLauncherBean.DataBean.ResultBean.CheckApplyBean> defaultLaunchers = new ArrayList<>();
        List<CheckLauncherBean.DataBean.ResultBean.CheckApplyBean> installedLaunchers = new ArrayList<>();
        if (checkLauncherBean != null && checkLauncherBean.getData().getCode() == 100) {
            for (CheckLauncherBean.DataBean.ResultBean.CheckApplyBean bean : checkLauncherBean.getData().getResult().getCheckApply()) {
                if (AppUtils.isAppInstalled(this, bean.getPackageName())) {
                    installedLaunchers.add(bean);
                }
            }
        } else {
            CheckLauncherBean.DataBean.ResultBean.CheckApplyBean liteBean = new CheckLauncherBean.DataBean.ResultBean.CheckApplyBean();
            liteBean.setAppName("U Launcher Lite");
            liteBean.setPackageName("com.phone.launcher.lite");
            CheckLauncherBean.DataBean.ResultBean.CheckApplyBean launcher3dBean = new CheckLauncherBean.DataBean.ResultBean.CheckApplyBean();
            launcher3dBean.setAppName("U Launcher 3D");
            launcher3dBean.setPackageName("com.phone.launcher.android");
            CheckLauncherBean.DataBean.ResultBean.CheckApplyBean iosBean = new CheckLauncherBean.DataBean.ResultBean.CheckApplyBean();
            iosBean.setAppName("ios Launcher Prime");
            iosBean.setPackageName("iphone.x.launcher.pro.stylish.iphonex.no_ad.iphone7.iphone8.ios11.ios10themes.wallpaper.iphone6s.iphone8plus.apple");
            defaultLaunchers.add(liteBean);
            defaultLaunchers.add(launcher3dBean);
            defaultLaunchers.add(iosBean);
            for (CheckLauncherBean.DataBean.ResultBean.CheckApplyBean bean : defaultLaunchers) {
                if (AppUtils.isAppInstalled(this, bean.getPackageName())) {
                    installedLaunchers.add(bean);
                }
            }
        }
        if (installedLaunchers.size() > 1) {
            // Let the user choose which launcher applies the theme
            LauncherSelectDialog dialog = new LauncherSelectDialog(this, installedLaunchers);
            dialog.onSelectListener = new LauncherSelectListener(this, dialog);
            dialog.show();
        } else if (!installedLaunchers.isEmpty()) {
            applyToLauncher(installedLaunchers.get(0).getPackageName());
        }
    }

    /**
     * Sends a sticky broadcast, restricted to the chosen launcher package, carrying this app's
     * package name, a file name, a properties file name and the preview image list. Because it is
     * sticky, the broadcast stays available to receivers the launcher registers after it starts.
     * The method then opens the launcher's main activity in a new task and finishes this screen,
     * so nothing after a call to it should rely on the activity staying alive.
     */
    final void applyToLauncher(String launcherPackage) {
        Intent intent = new Intent();
        intent.putExtra("package", getPackageName());
        intent.putExtra("filename", "320.amr");
        intent.putExtra("property", "customize_theme.properties");
        intent.putExtra("preview", previewImages);
        intent.setPackage(launcherPackage);
        intent.setAction("cyou.cma.clauncher.theme.apply.active");
        sendStickyBroadcast(intent);
        Intent launchIntent = new Intent("android.intent.action.MAIN");
        launchIntent.addCategory("android.intent.category.LAUNCHER");
        launchIntent.setPackage(launcherPackage);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(launchIntent);
        finish();
    }

    /**
     * Type 1 is the ad request made when the switch configuration finishes loading.
     */
    static void requestPreviewAd(ThemePreviewActivity activity) {
        activity.requestAd(1);
    }

    /**
     * Builds the preview pager and attaches the header to the grid. It is called only from
     * ThemeDetailReceiver while viewPager is still null, so it runs once per activity. It needs
     * headerView, fragmentLayout, middleLayout, shadowLayout, recommendGridView and
     * recommendThemes from onCreate.
     */
    static void initPreviewPager(ThemePreviewActivity activity) {
        activity.viewPager = activity.headerView.findViewById(R.id.view_pager);
        // With three pages, a limit of 3 keeps every page attached, which suits an adapter that
        // hands out the same view objects each time.
        activity.viewPager.setOffscreenPageLimit(3);
        activity.previewImages = AppUtils.getPreviewImages(activity);
        List<View> views = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Each icon page is inflated detached, and its icon view is set up from IconConfig.icons
        // with its own count and screen tag.
        View firstPage = inflater.inflate(R.layout.preview_slide_page, null);
        ((AppIconView) firstPage.findViewById(R.id.preview_imageview)
                .findViewById(R.id.layout_app_icon))
                .setup(IconConfig.icons, 2, "firstScreen");
        View secondPage = inflater.inflate(R.layout.preview_slide_page2, null);
        ((AppIconView) secondPage.findViewById(R.id.preview_imageview)
                .findViewById(R.id.layout_app_icon))
                .setup(IconConfig.icons, 4, "secondScreen");
        View noticePage = inflater.inflate(R.layout.preview_notice_page1, null);
        views.add(firstPage);
        views.add(secondPage);
        views.add(noticePage);
        activity.previewViews = views;
        activity.viewPager.setAdapter(new CustomPagerAdapter(activity.previewViews));
        activity.viewPager.setCurrentItem(activity.currentPage);
        activity.viewPager.setOnPageChangeListener(new PreviewPageChangeListener(activity));
        activity.viewPager.setOnTouchListener(new PreviewTouchListener(activity));
        // Auto-scroll only advances once viewPager is non-null, so this call starts the cycle.
        // Earlier calls from onResume found no pager and did not reschedule.
        activity.startAutoScroll();

        // Add the preview header to the grid
        HeaderGridView gridView = activity.recommendGridView;
        View header = activity.headerView;
        ListAdapter adapter = gridView.getAdapter();
        // A header can only be added while the grid has no adapter or already has its
        // header-wrapping adapter. setAdapter is called at the end of this method, so on the
        // single call here the adapter is still null.
        if (adapter != null && !(adapter instanceof HeaderViewGridAdapter)) {
            throw new IllegalStateException("Cannot add header view to grid -- setAdapter has already been called.");
        }
        FixedViewInfo info = new FixedViewInfo();
        // The header sits in a container that spans the full grid width. Its FixedViewInfo marks
        // it as not selectable and without data.
        FrameLayout container = new FullWidthFixedViewsContainer(gridView, gridView.getContext());
        container.addView(header);
        info.view = header;
        info.viewContainer = container;
        info.data = null;
        info.isSelectable = false;
        gridView.headerViewInfos.add(info);
        // If a wrapping adapter already exists, notifying its observers makes the grid lay out
        // again with the new header.
        if (adapter != null) {
            ((HeaderViewGridAdapter) adapter).dataSetObservable.notifyChanged();
        }

        // Sizes the phone-frame preview from the screen height. For example, if the screen is 1920
        // px tall and dpToPx(220) gives 660, previewHeight is 1260, the width is 1260 / 1.932 =
        // 652, and the top margin of the middle and shadow layouts is 1260 / 14.2 = 88, with the
        // int casts truncating.
        int previewHeight = AppUtils.getScreenHeight(activity) - DensityUtil.dpToPx(220);
        RelativeLayout.LayoutParams fragmentParams = (RelativeLayout.LayoutParams) activity.fragmentLayout.getLayoutParams();
        fragmentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        fragmentParams.width = (int) (previewHeight / 1.932);
        fragmentParams.height = previewHeight;
        activity.fragmentLayout.setLayoutParams(fragmentParams);
        int topMargin = (int) (previewHeight / 14.2);
        RelativeLayout.LayoutParams middleParams = (RelativeLayout.LayoutParams) activity.middleLayout.getLayoutParams();
        middleParams.setMargins(0, topMargin, 0, 0);
        activity.middleLayout.setLayoutParams(middleParams);
        RelativeLayout.LayoutParams shadowParams = (RelativeLayout.LayoutParams) activity.shadowLayout.getLayoutParams();
        shadowParams.setMargins(0, topMargin, 0, 0);
        activity.shadowLayout.setLayoutParams(shadowParams);
        // Setting the adapter last keeps the header rule above satisfied. The adapter shares the
        // recommendThemes list that the receiver fills afterwards.
        activity.recommendAdapter = new RecommendThemeAdapter(activity, activity.recommendThemes);
        activity.recommendGridView.setAdapter(activity.recommendAdapter);
    }

    static void pauseDownload(ThemePreviewActivity activity) {
        Intent intent = new Intent(activity, DownloadService.class);
        intent.putExtra("action", 2);
        activity.startService(intent);
    }

    @Override
    public void onBackPressed() {
        // Presses less than 1000 ms after the last accepted one are ignored. The first accepted
        // press asks for an exit ad when the "quit_banner" switch is on; a loaded ad is only
        // stored, so the screen stays until the next accepted press, while a failed load exits.
        // firstBackPress is cleared whichever branch ran, so every later press exits at once.
        if (System.currentTimeMillis() - lastBackPressTime >= 1000L) {
            lastBackPressTime = System.currentTimeMillis();
            if (firstBackPress && SwitchConfigManager.getInstance().isSwitchOn("quit_banner")) {
                requestAd(2);
            } else {
                ExitHelper.exit(this);
            }
            firstBackPress = false;
        }
    }

    /**
     * Bottom button handler, debounced by 1000 ms. Status 1 from the download service takes
     * precedence and sends action 3. Otherwise an installed launcher gets the theme, or else the
     * store opens: at the server's install URL when the server answered with code 100, at the
     * static fallback link when it did not. Both store branches log the same two events.
     */
    public void onClickLaunch(View view) {
        if (System.currentTimeMillis() - lastLaunchClickTime >= 1000L) {
            lastLaunchClickTime = System.currentTimeMillis();
            if (downloadStatus == 1) {
                Intent intent = new Intent(this, DownloadService.class);
                intent.putExtra("action", 3);
                startService(intent);
            } else if (launcherInstalled) {
                applyTheme();
            } else if (checkLauncherBean != null && checkLauncherBean.getData().getCode() == 100) {
                CheckLauncherBean.DataBean.ResultBean.CheckInstallBean checkInstall = checkLauncherBean.getData().getResult()
                        .getCheckInstall();
                EventTracker.track("homepage_new", "click_apply_btn_not_installed_back", getPackageName());
                EventTracker.track("install_btn", "click_install_btn", getPackageName());
                AppUtils.openMarket(this, checkInstall.getInstallUrl());
            } else {
                EventTracker.track("homepage_new", "click_apply_btn_not_installed_back", getPackageName());
                EventTracker.track("install_btn", "click_install_btn", getPackageName());
                launcherMarketUrl = launcherMarketUrl.replace("themePkg", getPackageName());
                AppUtils.openMarket(this, launcherMarketUrl);
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // requestWindowFeature must run before setContentView, which comes later in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Both values rely on the navigation bar height. hasNavigationBar also needs API 19, the
        // level that introduced the translucent bar flags set above.
        hasNavigationBar = Build.VERSION.SDK_INT >= 19 && AppUtils.getNavigationBarHeight(this) > 0;
        navigationBarHeight = AppUtils.getNavigationBarHeight(this);
        if (Build.VERSION.SDK_INT >= 19) {
            // The tint helper's view is shown and its background cleared to resource 0, which
            // leaves the translucent status bar without a colour.
            StatusBarTintHelper tintHelper = new StatusBarTintHelper(this);
            tintHelper.statusBarTintEnabled = true;
            if (tintHelper.statusBarAvailable) {
                tintHelper.statusBarTintView.setVisibility(View.VISIBLE);
            }
            if (tintHelper.statusBarAvailable) {
                tintHelper.statusBarTintView.setBackgroundResource(0);
            }
        }
        setContentView(R.layout.theme_preview_activity);
        if (hasNavigationBar) {
            // Keep the content above the navigation bar
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) findViewById(R.id.theme_layout)
                    .getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin,
                    layoutParams.bottomMargin + navigationBarHeight);
            findViewById(R.id.theme_layout).setLayoutParams(layoutParams);
        }
        // The package receiver is registered with the system because install and remove broadcasts
        // come from outside the app. The two theme callbacks only come from BackgroundLoadTask, so
        // local registration is enough for them. All three are unregistered in onDestroy.
        packageReceiver = new PackageReceiver(this);
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
        packageFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        // Package broadcasts carry a package: URI, so without this data scheme the filter would
        // match none of them.
        packageFilter.addDataScheme("package");
        registerReceiver(packageReceiver, packageFilter);
        themeDetailReceiver = new ThemeDetailReceiver(this);
        IntentFilter detailFilter = new IntentFilter();
        detailFilter.addAction("cyou.cma.clauncher.theme.detail.callback");
        LocalBroadcastManager.getInstance(this).registerReceiver(themeDetailReceiver, detailFilter);
        themeVersionReceiver = new ThemeVersionReceiver(this);
        IntentFilter versionFilter = new IntentFilter();
        versionFilter.addAction("cyou.cma.clauncher.theme.version.callback");
        LocalBroadcastManager.getInstance(this).registerReceiver(themeVersionReceiver, versionFilter);
        rippleLayout = findViewById(R.id.ripple_layout);
        loadingLayout = findViewById(R.id.loading_layout);
        bottomLayout = findViewById(R.id.bottom_layout);
        themeLayout = findViewById(R.id.theme_layout);
        recommendGridView = findViewById(R.id.recommendThemeGridView);
        // The header is inflated detached, and initPreviewPager later places it in the grid. The
        // preview frame and bottom bar stay hidden until the detail callback arrives.
        headerView = LayoutInflater.from(this).inflate(R.layout.theme_preview_header_layout, null);
        fragmentLayout = headerView.findViewById(R.id.fragment_layout);
        middleLayout = headerView.findViewById(R.id.middle_layout);
        bottomIconLayout = headerView.findViewById(R.id.bottom_icon_layout);
        shadowLayout = headerView.findViewById(R.id.shadow_layout);
        recommendTitleTv = headerView.findViewById(R.id.recommendTitleTv);
        fragmentLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        statusDescView = findViewById(R.id.launcher_status_desc);
        launchButton = findViewById(R.id.launch_btn);
        resumeButton = findViewById(R.id.resume_button);
        deleteButton = findViewById(R.id.delete_button);
        downloadProgressBar = findViewById(R.id.download_progress_bar);
        privacyPolicyTv = findViewById(R.id.privacy_policy);
        privacyPolicyTv.setText(Html.fromHtml("<u>Privacy Policy</u>"));
        resumeButton.setOnClickListener(new ResumeClickListener(this));
        deleteButton.setOnClickListener(new DeleteClickListener(this));
        layoutInflater = getLayoutInflater();
        // The custom progress bar keeps running over the loading layout until ThemeDetailReceiver
        // stops it and hides the layout.
        layoutInflater.inflate(R.layout.custom_progressbar_layout, loadingLayout);
        customProgressBar = loadingLayout.findViewById(R.id.apps_customize_progressbar_lauyout);
        customProgressBar.setRunning(true);
        customProgressBar.setProgress(30);
        // Created before the worker starts, since the detail receiver adds to this list and the
        // adapter is built over it.
        recommendThemes = new ArrayList<>();
        try {
            // The server fetch runs on its own thread. Its results come back only through the two
            // local broadcasts it sends when done.
            new Thread(new BackgroundLoadTask(this)).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that is not registered throws, so these calls are wrapped and
        // any failure is only printed.
        try {
            if (packageReceiver != null) {
                unregisterReceiver(packageReceiver);
            }
            if (themeDetailReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(themeDetailReceiver);
            }
            if (themeVersionReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(themeVersionReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Drops pending auto-scroll and refresh runnables and any download messages, so none run
        // against the destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.c.b.g.a(this);
        EventTracker.onPagePause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.c.b.g.b(this);
        PreferenceHelper.setFlag("is_first_start");
        EventTracker.onPageResume(this);
        // Builds the query parameters for the remote switch configuration: a hash of the device
        // id, the locale, package name, version code and name, OS, channel and SDK level. Channel
        // "10011" is sent as "ofw"; any other channel is sent as is. The request is asynchronous
        // and SwitchConfigCallback handles its result.
        SwitchConfigManager configManager = SwitchConfigManager.getInstance();
        SwitchConfigCallback configCallback = new SwitchConfigCallback(configManager);
        Map<String, String> map = new HashMap<>();
        map.put("did", HashUtils.hash(DeviceInfo.getDeviceId(AppContext.context)));
        map.put("lc", Locale.getDefault().toString());
        map.put("pn",
                "com.ralranex.theme");
        map.put("appvc", DeviceInfo.getVersionCode(AppContext.context));
        map.put("appvn", DeviceInfo.getVersionName(AppContext.context));
        map.put("os", "android");
        map.put("chn",
                TextUtils.equals(DeviceInfo.getChannel(AppContext.context), "10011") ? "ofw"
                : DeviceInfo.getChannel(AppContext.context));
        map.put("avn", String.valueOf(Build.VERSION.SDK_INT));
        ApiClient.getInstance().apiService.getSwitchConfig(map).enqueue(configCallback);
        // Runs on every resume, so the button text and status line follow installs made while the
        // screen was hidden.
        refreshLauncherState();
        privacyPolicyTv.setOnClickListener(new PrivacyPolicyClickListener(this));
        startAutoScroll();
        // Once the configuration loads, the listener asks for the preview ad (type 1).
        SwitchConfigManager.setOnConfigLoadedListener(new ConfigLoadedListener(this));
    }

    /**
     * Only the three fixed launcher packages count here, whatever the server list that applyTheme
     * uses. With none installed, the status text and install label are shown and the bottom bar is
     * made visible. Otherwise the apply label is shown. launcherInstalled decides which branch
     * onClickLaunch takes.
     */
    final void refreshLauncherState() {
        boolean liteInstalled = AppUtils.isAppInstalled(this, "com.phone.launcher.lite");
        boolean launcher3dInstalled = AppUtils.isAppInstalled(this, "com.phone.launcher.android");
        boolean iosLauncherInstalled = AppUtils.isAppInstalled(this,
                "iphone.x.launcher.pro.stylish.iphonex.no_ad.iphone7.iphone8.ios11.ios10themes.wallpaper.iphone6s.iphone8plus.apple");
        if (!liteInstalled && !launcher3dInstalled && !iosLauncherInstalled) {
            statusDescView.setVisibility(View.VISIBLE);
            statusDescView.setText(String.format(getString(R.string.dialog_download_text), "U Launcher Lite"));
            launchButton.setText(R.string.bottom_btn_text_install);
            bottomLayout.setVisibility(View.VISIBLE);
            launcherInstalled = false;
        } else {
            launcherInstalled = true;
            statusDescView.setVisibility(View.GONE);
            launchButton.setText(R.string.bottom_btn_text_apply);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE creates the service if it is not running. It is unbound again in onStop.
        bindService(new Intent(this, DownloadService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        // Pairs with the bind in onStart. The flag is cleared here so a later stop without a new
        // connection does not unbind again.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        // Also stops auto-scroll and pending refreshes while the screen is hidden; onResume
        // restarts auto-scroll.
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    /**
     * Logs two rate events, then opens this app's store page. When the store app is present, the
     * intent names its activity explicitly; otherwise the same https URL goes to whatever handles
     * it. Starting from the application context needs FLAG_ACTIVITY_NEW_TASK.
     */
    public void toRate(View view) {
        String pkg = getPackageName();
        EventTracker.track("homepage_new", "click_rate", pkg);
        EventTracker.track("homepage", "click_rate_btn", pkg);
        Context applicationContext = getApplicationContext();
        if (AppUtils.hasGooglePlay(applicationContext)) {
            Intent intent = new Intent("android.intent.action.VIEW",
                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkg + "&hl=en"));
            intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            applicationContext.startActivity(intent);
        } else {
            Intent intent = new Intent("android.intent.action.VIEW",
                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkg + "&hl=en"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            applicationContext.startActivity(intent);
        }
    }

    /**
     * Serves a fixed list of page views. Each position's view is both the page and its key, so
     * isViewFromObject is an identity check and destroyItem removes the same view that
     * instantiateItem added.
     */
    public static class CustomPagerAdapter extends PagerAdapter {
        private List<View> views;

        public CustomPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Shared base for the listeners and runnables below, holding the activity they act on.
     */
    static class Part {
        final ThemePreviewActivity activity;

        Part(ThemePreviewActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Runs on the worker thread started in onCreate; the network call here is synchronous.
     */
    static class BackgroundLoadTask extends Part implements Runnable {
        BackgroundLoadTask(ThemePreviewActivity activity) {
            super(activity);
        }

        @Override
        public void run() {
            // Any failure is printed and leaves checkLauncherBean null, which the receivers treat
            // as having no server data.
            try {
                activity.checkLauncherBean = ApiClient.getInstance().apiService
                        .checkLauncher(activity.getPackageName()).execute().body();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both broadcasts are sent whether or not the fetch worked, so the loading state
            // always ends. LocalBroadcastManager delivers them on the main thread, where the
            // receivers touch views.
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(activity);
            broadcastManager.sendBroadcast(new Intent("cyou.cma.clauncher.theme.detail.callback"));
            broadcastManager.sendBroadcast(new Intent("cyou.cma.clauncher.theme.version.callback"));
        }
    }

    /**
     * Ends the loading state and builds the pager on first delivery. When the response code is
     * 100, it appends the server's recommended themes before refreshing the grid.
     */
    static class ThemeDetailReceiver extends BroadcastReceiver {
        private ThemePreviewActivity activity;

        ThemeDetailReceiver(ThemePreviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            activity.customProgressBar.setRunning(false);
            activity.loadingLayout.setVisibility(View.GONE);
            activity.fragmentLayout.setVisibility(View.VISIBLE);
            activity.bottomLayout.setVisibility(View.VISIBLE);
            if (activity.viewPager == null) {
                initPreviewPager(activity);
            }
            CheckLauncherBean bean = activity.checkLauncherBean;
            if (bean != null && bean.getData().getCode() == 100) {
                // The themes are appended, not replaced, so a second delivery would add the same
                // themes again.
                activity.recommendThemes.addAll(bean.getData().getResult().themeRecommend);
            }
            activity.recommendAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Offers an update only when the server code is 100 and its version code is greater than this
     * app's; an equal or lower code does nothing. For example, server 12 against local 11 opens
     * the dialog with the server's description.
     */
    static class ThemeVersionReceiver extends BroadcastReceiver {
        private ThemePreviewActivity activity;

        ThemeVersionReceiver(ThemePreviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            CheckLauncherBean bean = activity.checkLauncherBean;
            if (bean != null && bean.getData().getCode() == 100) {
                ThemeVersionBean version = bean.getData().getResult().themeVersion;
                if (version.versionCode > Integer.parseInt(DeviceInfo.getVersionCode(activity))) {
                    showDownloadDialog(activity, activity.getString(R.string.update_title), version.desc);
                }
            }
        }
    }

    /**
     * Starts the download of the version described by the server data. It is reached only from the
     * dialog that ThemeVersionReceiver opens after checking that data.
     */
    static class DialogConfirmListener extends Part implements DialogInterface.OnClickListener {
        DialogConfirmListener(ThemePreviewActivity activity) {
            super(activity);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ThemeVersionBean version = activity.checkLauncherBean.getData().getResult().themeVersion;
            startDownload(activity, version.md5, version.size, version.url);
        }
    }

    static class DialogCancelListener extends Part implements DialogInterface.OnClickListener {
        DialogCancelListener(ThemePreviewActivity activity) {
            super(activity);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.confirmDialog.dismiss();
        }
    }

    /**
     * Hands the activity's handler to the service so status messages arrive in PreviewHandler,
     * then asks for the current state.
     */
    static class DownloadServiceConnection extends Part implements ServiceConnection {
        DownloadServiceConnection(ThemePreviewActivity activity) {
            super(activity);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ((DownloadService.DownloadBinder) service).setHandler(activity.handler);
            activity.serviceBound = true;
            queryDownloadState(activity);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            activity.serviceBound = false;
        }
    }

    /**
     * Each message carries a status in arg1 and a progress value in arg2. Statuses 1 and 2 show
     * the resume, delete and progress controls, and any other status hides them. Status 4 also
     * starts the install from the saved download record.
     */
    static class PreviewHandler extends Handler {
        private ThemePreviewActivity activity;

        PreviewHandler(ThemePreviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            activity.downloadStatus = msg.arg1;
            activity.downloadProgressBar.setProgress(msg.arg2);
            int visibility = msg.arg1 == 1 || msg.arg1 == 2 ? View.VISIBLE : View.GONE;
            updateDownloadButtons(activity, visibility, visibility, visibility);
            if (msg.arg1 == 4) {
                installDownloadedApk(activity);
            }
        }
    }

    /**
     * Status 2 sends action 2, and every other status sends action 3, the same action
     * onClickLaunch sends for status 1.
     */
    static class ResumeClickListener extends Part implements View.OnClickListener {
        ResumeClickListener(ThemePreviewActivity activity) {
            super(activity);
        }

        @Override
        public void onClick(View view) {
            if (activity.downloadStatus == 2) {
                pauseDownload(activity);
            } else {
                activity.startService(new Intent(activity, DownloadService.class).putExtra("action", 3));
            }
        }
    }

    static class DeleteClickListener extends Part implements View.OnClickListener {
        DeleteClickListener(ThemePreviewActivity activity) {
            super(activity);
        }

        @Override
        public void onClick(View view) {
            deleteDownload(activity);
        }
    }

    /**
     * Any package added or removed triggers a launcher check, which is posted to the handler
     * rather than run here.
     */
    static class PackageReceiver extends BroadcastReceiver {
        private ThemePreviewActivity activity;

        PackageReceiver(ThemePreviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            activity.handler.post(activity.refreshRunnable);
        }
    }

    static class RefreshRunnable extends Part implements Runnable {
        RefreshRunnable(ThemePreviewActivity activity) {
            super(activity);
        }

        @Override
        public void run() {
            activity.refreshLauncherState();
        }
    }

    /**
     * Advances one page and schedules itself again through startAutoScroll, wrapping at the end:
     * with three pages, page 2 goes to (2 + 1) % 3 = 0. With no pager yet it does nothing and does
     * not reschedule.
     */
    static class AutoScrollRunnable extends Part implements Runnable {
        AutoScrollRunnable(ThemePreviewActivity activity) {
            super(activity);
        }

        @Override
        public void run() {
            if (activity.viewPager != null) {
                activity.currentPage = (activity.currentPage + 1) % activity.previewViews.size();
                activity.viewPager.setCurrentItem(activity.currentPage);
                activity.startAutoScroll();
            }
        }
    }

    /**
     * Pauses auto-scroll while a finger is down or moving, and restarts the 2 s delay on release
     * or cancel. Returning false leaves the event to the pager, so swiping still works.
     */
    static class PreviewTouchListener extends Part implements View.OnTouchListener {
        PreviewTouchListener(ThemePreviewActivity activity) {
            super(activity);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                activity.startAutoScroll();
            } else {
                activity.stopAutoScroll();
            }
            return false;
        }
    }

    /**
     * Keeps currentPage in step with manual swipes, so auto-scroll continues from the page the
     * user left.
     */
    static class PreviewPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        private ThemePreviewActivity activity;

        PreviewPageChangeListener(ThemePreviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageSelected(int position) {
            activity.currentPage = position;
        }
    }

    /**
     * Not a dialog itself. show builds an item list whose order matches launchers, so the clicked
     * index maps straight back to a package.
     */
    static class LauncherSelectDialog extends Part {
        List<CheckApplyBean> launchers;
        DialogInterface.OnClickListener onSelectListener;

        LauncherSelectDialog(ThemePreviewActivity activity, List<CheckApplyBean> launchers) {
            super(activity);
            this.launchers = launchers;
        }

        void show() {
            String[] names = new String[launchers.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = launchers.get(i).getAppName();
            }
            new AlertDialog.Builder(activity).setItems(names, onSelectListener).show();
        }
    }

    /**
     * Applies the chosen launcher. applyToLauncher has already finished the activity by the time
     * the dialog is dismissed.
     */
    static class LauncherSelectListener extends Part implements DialogInterface.OnClickListener {
        private LauncherSelectDialog selectDialog;

        LauncherSelectListener(ThemePreviewActivity activity, LauncherSelectDialog selectDialog) {
            super(activity);
            this.selectDialog = selectDialog;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.applyToLauncher(selectDialog.launchers.get(which).getPackageName());
            dialog.dismiss();
        }
    }

    /**
     * Loaded ads are only stored in mediationAdItem. Only a failed type 2 request has an effect,
     * which is to exit the app.
     */
    static class AdRequestCallback extends Part implements AdRequestFactory.Listener {
        private int adType;

        AdRequestCallback(ThemePreviewActivity activity, int adType) {
            super(activity);
            this.adType = adType;
        }

        @Override
        public void onAdLoaded(MediationAdItem item) {
            activity.mediationAdItem = item;
        }

        @Override
        public void onAdFailed(String error) {
            if (adType == 2) {
                ExitHelper.exit(activity);
            }
        }
    }

    static class ConfigLoadedListener extends Part implements SwitchConfigManager.OnConfigLoadedListener {
        ConfigLoadedListener(ThemePreviewActivity activity) {
            super(activity);
        }

        @Override
        public void onConfigLoaded() {
            requestPreviewAd(activity);
        }
    }

    /**
     * Opens the privacy policy address from string resources in any app that handles a view
     * intent.
     */
    static class PrivacyPolicyClickListener extends Part implements View.OnClickListener {
        PrivacyPolicyClickListener(ThemePreviewActivity activity) {
            super(activity);
        }

        @Override
        public void onClick(View view) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.privacy_policy_url))));
        }
    }
}
