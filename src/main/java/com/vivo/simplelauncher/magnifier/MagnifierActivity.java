/*
 * Shows the back camera's live preview full screen as a magnifier, with a seek bar that drives the
 * camera zoom and a button that toggles the torch. onStart runs the permission check and may call
 * openCamera, and surfaceCreated calls openCamera too. openCamera takes camera 0 when no camera is
 * held and reuses the held one otherwise, resets the zoom bar, detects torch support and then
 * calls startPreview. startPreview picks a preview size through findBestPreviewSize and
 * adjustPreviewLayout before the preview starts. mCamera and mParams are shared by the setup code,
 * the seek bar listener and the click handler. releaseCamera frees the camera on surfaceDestroyed
 * and onStop.
 */
package com.vivo.simplelauncher.magnifier;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.defaults.LauncherEnvironmentManager;
import com.vivo.simplelauncher.changed.feature.FeatureSwitch;
import com.vivo.simplelauncher.util.LauncherUtils;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.ViewUtil;
import com.vivo.simplelauncher.util.PermissionHelper;
import com.vivo.simplelauncher.util.SimpleUtilities;

import java.io.IOException;
import java.util.List;

public class MagnifierActivity extends Activity implements PreviewCallback, Callback,
        OnClickListener {
    private static final String TAG = "MagnifierActivity";

    /**
     * Screen size in pixels, read once in onCreate; the preview is landscape while the screen is
     * used upright, so preview width is compared against this height.
     */
    private int mScreenHeight;

    private int mScreenWidth;

    private SurfaceView mSurfaceView;

    private SurfaceHolder mSurfaceHolder;

    private ImageView mSplashImageView;

    private SeekBar mMagnifySeekBar;

    private RelativeLayout mPanel;

    private SharedPreferences mPrefs;

    private Camera mCamera;

    private boolean mCameraReady = true;

    private int mCameraCount;

    /**
     * Parameters are edited here and only take effect when passed to setParameters; the seek bar
     * listener replaces this object with a fresh copy from the camera on every change.
     */
    private Camera.Parameters mParams;


    /**
     * Tracks whether the torch is on so the button knows which flash mode to request next; onStop
     * resets it together with the icon.
     */
    private boolean isSplashOn = false;

    /**
     * Only ever set to true, in openCamera, and only when the supported flash modes include torch;
     * until then clicks on the torch button do nothing.
     */
    private boolean hasFeatureTorch = false;

    private int mMaxZoom;

    /**
     * Width times height times bits per pixel of the preview format, so a 1920x1080 preview in a
     * 12-bit format gives 24883200.
     */
    private int mPreBufferSize = 0;

    /**
     * Allocated once, when first needed, and handed back to the camera after each frame so the
     * same array is reused.
     */
    private byte[] mPreCallBackBuffer;

    /**
     * Sizes the surface so a landscape preview, rotated upright, fills the screen height; only a
     * negative horizontal margin is ever applied, cropping the sides rather than stretching the
     * image.
     */
    private void adjustPreviewLayout(Size previewSize) {
        if (previewSize == null || mSurfaceView == null) {
            return;
        }

        Logger.logDebug(TAG, "mScreenWidth: " + mScreenWidth + ", mScreenHeight" + mScreenHeight
                + ", width: " + previewSize.width + ", height: " + previewSize.height);
        // The preview already matches the rotated screen exactly, so the layout stays as it is.
        if (previewSize.width == mScreenHeight && previewSize.height == mScreenWidth) {
            return;
        }

        int marginHorizontal = 0;
        // A matching width gives a margin of zero, which the check below turns into an early
        // return.
        if (previewSize.width == mScreenHeight) {
            marginHorizontal = 0;
        } else {

            // Width the preview takes when scaled to the screen height, e.g. a 2400 high screen
            // and a 1920x1080 preview give 2400*1080/1920 = 1350.
            int w = (mScreenHeight * previewSize.height) / previewSize.width;
            Logger.logDebug(TAG, "w: " + w);
            // Halves the overflow for each side; with a 1080 wide screen, (1080-1350)>>1 = -135,
            // and an odd negative overflow rounds down, so -271 becomes -136.
            marginHorizontal = (mScreenWidth - w) >> 1;
            if (marginHorizontal > 0) {
                return;
            }
        }
        Logger.logDebug(TAG, "marginLeft: " + marginHorizontal);

        if (marginHorizontal >= 0) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
        // New frame-layout params are built from the current ones so the width and height carry
        // over; the horizontal margins are then set to the negative value on both sides.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layoutParams);
        params.setMargins(marginHorizontal, params.topMargin, marginHorizontal,
                params.bottomMargin);
        mSurfaceView.setLayoutParams(params);
    }

    // Preview sizes are landscape, so callers pass the screen width as the expected height.
    public static Size findBestPreviewSize(int expectHeight, int expectWidth,
            List<Size> previewSizeList) {
        // An empty or null list yields null; the caller then keeps the camera's current preview
        // size.
        if (previewSizeList == null || previewSizeList.isEmpty()) {
            Logger.logDebug(TAG, "previewSizeList is null.");
            return null;
        }
        Size foundSize = null;
        Size preSize = null;
        Logger.logDebug(TAG, "orignal: w = " + expectWidth + ", h: " + expectHeight);
        // Expected width over expected height, e.g. 2400/1080 gives about 2.22, compared against
        // each size's own ratio.
        float expectRatio = (float) expectWidth / expectHeight;
        float diffMin = Float.MAX_VALUE;
        // Keeps the size with the smallest ratio difference, and records it only when that
        // difference is under 0.4; with a strict comparison the earlier of two equal sizes wins.
        for (Size sz : previewSizeList) {
            Logger.logDebug(TAG, "------sz: width = " + sz.width + ", height: " + sz.height);
            if (sz.width == expectWidth && sz.height == expectHeight) {
                return sz;
            }
            float ratio = (float) sz.width / sz.height;
            float diff = Math.abs(expectRatio - ratio);
            if (diff < diffMin) {
                if (diff < 0.4) {
                    Logger.logDebug(TAG, "find best size: " + sz.width + ", " + sz.height);
                    preSize = sz;
                }
                diffMin = diff;
            }
        }
        if (preSize != null) {
            // The ratio match is used only if the summed width and height difference is under 500,
            // e.g. 2340x1080 against 2400x1080 differs by 60 and is returned.
            if (Math.abs(preSize.width - expectWidth) + Math.abs(preSize.height - expectHeight) < 500) {
                Logger.logDebug(TAG, "find best presize(" + preSize.width + "," + preSize.height);
                foundSize = preSize;
                return foundSize;
            } else {
                Logger.logDebug(TAG, "presize(" + preSize.width + "," + preSize.height + ") is too different from support presize!");
            }
        } else {
            Logger.logDebug(TAG, "can't find best size by ratio! ");
        }
        // Fallback: the size with the smallest summed width and height difference, e.g. with only
        // 1920x1080 and 1280x720 against 2400x1080 (ratio gaps both about 0.44), distances 480 and
        // 1480 select 1920x1080.
        double diffMin1 = Double.MAX_VALUE;
        for (Size sz : previewSizeList) {
            if (Math.abs(sz.width - expectWidth) + Math.abs(sz.height - expectHeight) < diffMin1) {
                diffMin1 = Math.abs(sz.width - expectWidth) + Math.abs(sz.height - expectHeight);
                foundSize = sz;
            }
        }

        if (foundSize != null) {
            Logger.logDebug(TAG, "return ------sz: width = " + foundSize.width + ", height: " + foundSize.height);
        }

        return foundSize;
    }

    /**
     * Configures the held camera for upright display and attaches the surface and frame callback,
     * but does not start the preview itself. It returns false only when a step throws, and
     * openCamera then skips starting the preview. With no camera held it does nothing and returns
     * true.
     */
    private boolean startPreview(SurfaceHolder surfaceHolder) {
        boolean success = true;
        try {
            if (mCamera != null) {
                // Turns the landscape sensor image by 90 degrees for the upright screen.
                mCamera.setDisplayOrientation(90);

                List<String> focusModes = mParams.getSupportedFocusModes();
                if (focusModes != null && focusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    mParams.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }

                // Screen width is passed as the expected height because preview sizes are
                // landscape.
                Size bestSize = findBestPreviewSize(mScreenWidth, mScreenHeight, mParams.getSupportedPreviewSizes());

                if (bestSize != null) {
                    mParams.setPreviewSize(bestSize.width, bestSize.height);
                    adjustPreviewLayout(bestSize);
                }
                // Read back from the parameters, so this is the chosen size or, when none was
                // found, the camera's current default.
                Size previewSize = mParams.getPreviewSize();
                mPreBufferSize = previewSize.width * previewSize.height * (ImageFormat.getBitsPerPixel(mParams.getPreviewFormat()));

                mCamera.setPreviewDisplay(surfaceHolder);
                // Parameters are applied after the display is attached and before openCamera
                // starts the preview.
                mCamera.setParameters(mParams);
                mCamera.setPreviewCallback(this);
                // Only allocated on the first call; later calls keep the first buffer whatever the
                // new preview size.
                if (mPreCallBackBuffer == null && mPreBufferSize > 0) {
                    mPreCallBackBuffer = new byte[mPreBufferSize];
                }
                if (mPreCallBackBuffer != null) {
                    mCamera.addCallbackBuffer(mPreCallBackBuffer);
                }
            }
        } catch (IOException ex) {
            Logger.logDebugWithError(TAG, "startPreviewOfCamera error", ex);
            success = false;
        } catch (Exception ex) {
            Logger.logDebugWithError(TAG, "startPreviewOfCamera error", ex);
            success = false;
        }
        return success;
    }

    /**
     * A preference keyed by the permission name records that the system prompt has been shown
     * before. Once it has, and the platform no longer offers a rationale, the app's own dialog is
     * shown instead of asking again. Otherwise the system prompt is raised with request code 1002
     * and the flag is saved.
     */
    private void requestCameraPermission() {
        if (PermissionHelper.hasPermission((Context) this, Manifest.permission.CAMERA)) {
            openCamera();
        } else {
            if (mPrefs.getBoolean(Manifest.permission.CAMERA, false)
                    && !PermissionHelper.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                PermissionHelper.showPermissionDialog(this, Manifest.permission.CAMERA);
            } else {
                PermissionHelper.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        1002);
                mPrefs.edit().putBoolean(Manifest.permission.CAMERA, true).apply();
            }
        }
    }

    private void initViews() {
        mSurfaceView = findViewById(R.id.magnifier_surface_view);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        // Push buffers let the camera write frames straight into the surface.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSplashImageView = findViewById(R.id.open_splash);
        mSplashImageView.setOnClickListener(this);
        mMagnifySeekBar = (SeekBar) findViewById(R.id.magnify_seek_bar);
        ViewUtil.setViewStyle(mSplashImageView, 0);
        ViewUtil.setViewStyle(mMagnifySeekBar, 0);
        ViewUtil.setViewStyle((ImageView) findViewById(R.id.magnify_decrease_image_view), 0);
        ViewUtil.setViewStyle(
                (ImageView) findViewById(R.id.magnify_increase_image_view),
                0
        );
        mMagnifySeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Logger.logDebug(TAG, "onProgressChanged");
                try {
                    if (mCamera != null) {
                        // Fresh parameters are fetched so zoom is applied on top of whatever the
                        // camera currently holds.
                        mParams = mCamera.getParameters();
                        // Reduces to progress divided by 100, truncated, e.g. max zoom 30 gives a
                        // bar of 3000 and progress 1550 gives zoom 15; with a max zoom of 0 the
                        // expression is NaN and the int cast yields 0.
                        mParams.setZoom((int) (progress * 1.0f / (mMaxZoom * 100) * mMaxZoom));
                        // The preview size is chosen again from the same screen size and reapplied
                        // with the new zoom.
                        Size bestSize = findBestPreviewSize(mScreenWidth, mScreenHeight, mParams.getSupportedPreviewSizes());
                        if (bestSize != null) {
                            mParams.setPreviewSize(bestSize.width, bestSize.height);
                            adjustPreviewLayout(bestSize);
                        }
                        mCamera.setParameters(mParams);
                        mCamera.setPreviewCallback(MagnifierActivity.this);
                    }
                } catch (Exception ex) {
                    Logger.logDebugWithError(TAG, "onProgressChanged", ex);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // On newer releases the window draws behind the navigation bar and lays out under it.
        if (SimpleUtilities.isAtLeastR()) {
            Window mWindow = getWindow();
            mWindow.addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            mWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            mWindow.setNavigationBarColor(
                    0x01000000);
        }

        int resourceId;
        // A different layout is used depending on the ROM version; both must provide the view ids
        // looked up in initViews.
        if (SimpleUtilities.isRomVersion11OrLater()) {
            resourceId = R.layout.activity_magnifier_layout_jovios;
        } else {
            resourceId = R.layout.activity_magnifier_layout;
        }
        setContentView(resourceId);
        this.mPrefs = LauncherUtils.getPrefs(this);

        this.mPanel = findViewById(R.id.magnify_panel);
        mScreenWidth = LauncherEnvironmentManager.getInstance().getScreenWidth();
        mScreenHeight = LauncherEnvironmentManager.getInstance().getScreenHeight();
        // Set false until the surface exists; surfaceCreated sets it true.
        mCameraReady = false;

        Logger.logDebug(TAG, "mScreenWidth: " + mScreenWidth);
        Logger.logDebug(TAG, "mScreenHeight: " + mScreenHeight);

        // Counted once here; openCamera refuses to open anything when it is zero.
        mCameraCount = Camera.getNumberOfCameras();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.logDebug(TAG, "onDestroy");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.logDebug(TAG, "onNewIntent");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.logDebug(TAG, "onPause");
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (this.mPreCallBackBuffer == null && mPreBufferSize > 0) {
            mPreCallBackBuffer = new byte[mPreBufferSize];
        }
        if (camera != null && mPreCallBackBuffer != null) {
            camera.addCallbackBuffer(mPreCallBackBuffer);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Result handling is delegated to the helper.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.logDebug(TAG, "onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.logDebug(TAG, "onResume");
    }


    @Override
    protected void onStart() {
        super.onStart();
        Logger.logDebug(TAG, "onStart");
        // Runs on every start because onStop releases the camera; if permission is already granted
        // the camera is reopened here.
        requestCameraPermission();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.logDebug(TAG, "onStop");
        // The camera is freed whenever the activity is hidden, and the torch state and icon go
        // back to off to match.
        releaseCamera();
        isSplashOn = false;
        mSplashImageView
                .setBackground(
                        getResources().getDrawable(R.mipmap.splash_image_view_closed,
                                null));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Padding is recomputed each time the window gains focus.
            updatePanelPadding();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Logger.logDebug(TAG, "surfaceChanged.. ");
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Logger.logDebug(TAG, "surfaceCreated.. ");
        mCameraReady = true;
        // A live surface is needed before the preview can be attached, so the camera is opened
        // here as well as from onStart.
        openCamera();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Logger.logDebug(TAG, "surfaceDestroyed.. ");
        mCameraReady = false;
        // Losing the surface ends the preview, so the camera is released with it.
        releaseCamera();
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.open_splash) {
            // Without torch support the click is ignored and the icon stays unchanged.
            if (hasFeatureTorch) {
                // Chooses the opposite of the current state: off if the torch is on, torch if it
                // is off.
                String flashSetting = isSplashOn ? Parameters.FLASH_MODE_OFF
                        : Parameters.FLASH_MODE_TORCH;
                try {
                    mParams.setFlashMode(flashSetting);
                    if (mCamera != null) {
                        mCamera.setParameters(mParams);
                    }
                } catch (Exception ex) {
                    Logger.logDebugWithError(TAG, "setParameters", ex);
                }
                // The state and icon flip after the attempt, even if setParameters threw.
                isSplashOn = !isSplashOn;
                if (isSplashOn) {
                    mSplashImageView
                            .setBackground(getResources().getDrawable(R.mipmap.splash_image_view_open,
                                    null));
                } else {
                    mSplashImageView
                            .setBackground(
                                    getResources()
                                            .getDrawable(R.mipmap.splash_image_view_closed,
                                                    null));
                }
            }
        } else {
            Logger.logWarn(TAG, "unknow view id!");
        }
    }

    private void updatePanelPadding() {
        Resources res = getResources();
        int bottom = res.getDimensionPixelSize(R.dimen.magnify_panel_padding_bottom);
        int top = res.getDimensionPixelSize(R.dimen.magnify_panel_padding_top);
        // Curved screens use the dimensions meant for on-screen navigation keys.
        if (FeatureSwitch.getInstance().isCurvedScreen()) {
            bottom = res.getDimensionPixelSize(R.dimen.magnify_panel_padding_bottom_with_nav_key_on);
            top = res.getDimensionPixelSize(R.dimen.magnify_panel_padding_top_with_nav_key_on);
        }

        if (mPanel != null) {
            int left = mPanel.getPaddingLeft();
            // Horizontal padding is kept as it is; only top and bottom change.
            int right = mPanel.getPaddingEnd();
            mPanel.setPadding(left, top, right, bottom);
            mPanel.requestLayout();
        }
    }

    /**
     * The runnable runs at once on the calling thread, so the camera is released before this
     * method returns. The callback is cleared first so no frame arrives during stop and release.
     * Any exception is swallowed silently.
     */
    private void releaseCamera() {

        Logger.logDebug(TAG, "releasedCamera");

        new Runnable() {

            @Override
            public void run() {
                try {
                    if (mCamera != null) {
                        mCamera.setPreviewCallback(null);
                        mCamera.stopPreview();
                        mCamera.release();
                        mCamera = null;
                        mCameraReady = false;
                    }
                } catch (Exception ex) {

                }
            }
        }.run();
    }

    /**
     * Can run twice in a row, from onStart and surfaceCreated. When a camera is already held,
     * opening is skipped and the zoom bar, torch check and preview setup are repeated with the
     * existing parameters.
     */
    public void openCamera() {

        Logger.logDebug(TAG, "openCamera: " + mCamera);
        if (mCamera == null) {
            try {
                if (mCameraCount > 0) {
                    // Opens the camera at index 0.
                    mCamera = Camera.open(0);
                    mParams = mCamera.getParameters();
                } else {
                    Logger.logDebug(TAG, "open camera failed. return.");
                    return;
                }
            } catch (Exception ex) {
                Logger.logErrorWithError(TAG, "get camera failed", ex);
                return;
            }
        }

        mMaxZoom = mParams.getMaxZoom();
        // Gives the bar 100 steps per zoom level; the listener divides by 100 again.
        mMagnifySeekBar.setMax(mMaxZoom * 100);

        // Resets the bar to no zoom; the listener fires only if the progress actually changes.
        mMagnifySeekBar.setProgress(0);
        List<String> features = mParams.getSupportedFlashModes();
        Logger.logDebug(TAG, "features: " + features);
        if (features != null) {
            if (features.contains(Parameters.FLASH_MODE_TORCH)) {
                this.hasFeatureTorch = true;
                isSplashOn = false;
            }
        }
        // The preview is started only after startPreview configured the camera without an
        // exception.
        if (!startPreview(mSurfaceView.getHolder())) {
            return;
        }
        try {
            mCamera.startPreview();
        } catch (Exception e) {
            Logger.logErrorWithError(TAG, "startPreview failed", e);
        }
    }
}
