/*
 * Tests the magnifier activity against a Robolectric camera whose shadow adds zoom, torch and
 * preview-size parameters and records the last camera opened. The tests open the magnifier from
 * the home page's icon or by its intent action, answer the camera permission prompt, and then
 * check preview, orientation, zoom, torch, release on stop and the refused-permission path to the
 * app's settings. One test checks that a stop and restart while the background worker is busy
 * still leaves a live camera. The last test calls the preview-size selection directly.
 */
package com.vivo.simplelauncher.magnifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.vivo.simplelauncher.LauncherTestSupport;
import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.ui.icon.ItemIcon;
import com.vivo.simplelauncher.util.HeavyWorker;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

/**
 * Every Camera in these tests is backed by ZoomCamera. setUp resets its recorded camera before
 * each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MagnifierActivityTest.ZoomCamera.class)
public class MagnifierActivityTest {
    /** The device's back camera: Robolectric's camera whose parameters also report zoom and a torch. */
    @Implements(Camera.class)
    public static class ZoomCamera extends ShadowCamera {
        /**
         * The camera from the most recent open call, or null while nothing has been opened since
         * setUp.
         */
        static Camera opened;

        @Implementation
        protected static Camera open(int cameraId) {
            // The camera is opened by Robolectric's own shadow and kept, so tests can extract its
            // shadow and check preview and release.
            opened = ShadowCamera.open(cameraId);
            return opened;
        }

        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            // The extra values are filled in only while max-zoom is absent. Where the parameters
            // keep what the activity sets, a later read therefore does not reset zoom to 0 or the
            // flash mode to off. The max zoom is 30, the torch is offered, and there are three
            // preview sizes.
            Camera.Parameters params = super.getParameters();
            if (params.get("max-zoom") == null) {
                params.set("zoom-supported", "true");
                params.set("max-zoom", 30);
                params.set("zoom", 0);
                params.set("flash-mode-values", "off,on,torch");
                params.set("preview-size-values", "640x480,800x360,1280x720");
            }
            return params;
        }
    }

    @Before
    public void setUp() {
        ZoomCamera.opened = null;
        // Camera 0 is registered as back-facing, so the activity finds a back camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    /** Taps the magnifier icon on the home page (page 1) and starts the activity the launcher asked for. */
    private ActivityController<MagnifierActivity> openFromHome() {
        SimpleMainLauncher launcher = LauncherTestSupport.startLauncher().get();
        ViewGroup page = (ViewGroup) launcher.getWorkspace().getChildAt(launcher.getWorkspace().getCurrentPage());
        View icon = null;
        for (int i = 0; i < page.getChildCount(); i++) {
            View child = page.getChildAt(i);
            if (child instanceof ItemIcon && "Magnifier".contentEquals(((ItemIcon) child).getText())) {
                icon = child;
            }
        }
        assertNotNull("magnifier icon on the first page", icon);
        touch(icon, icon.getWidth() / 2f);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MagnifierActivity.class.getName(),
                launcher.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(MagnifierActivity.class, intent).setup();
    }

    private static void touch(View view, float x) {
        // A down and an up 50 ms apart at the same point, level with the view's middle, which the
        // view takes as a tap or a seek-bar touch.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }

    /** The user answers the system's camera prompt. */
    private static void answerPermissionRequest(MagnifierActivity activity, boolean grant) {
        // The activity's last permission request must ask for the camera first.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // The permission is granted to the app before the result is delivered, so checks made
        // while handling it see it as granted.
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    /** Starts the magnifier by the launcher's action in a process whose home activity has not run. */
    private static ActivityController<MagnifierActivity> openByAction() {
        // The home activity is never built. Only prepareDevice runs before the magnifier starts by
        // its action.
        LauncherTestSupport.prepareDevice();
        return Robolectric.buildActivity(MagnifierActivity.class,
                new Intent("com.vivo.simplelauncher.action.MAGNIFIER_ACTIVITY")).setup();
    }

    @Test
    public void grantedCameraPreviewsZoomsLightsAndIsReleasedOnStop() {
        ActivityController<MagnifierActivity> controller = openFromHome();
        MagnifierActivity activity = controller.get();
        // No camera is opened before the permission answer.
        assertEquals(null, ZoomCamera.opened);
        answerPermissionRequest(activity, true);
        Camera camera = ZoomCamera.opened;
        ZoomCamera shadow = Shadow.extract(camera);
        assertTrue(shadow.isPreviewing());
        // 90 degrees turns the sensor's landscape image to the portrait screen.
        assertEquals(90, shadow.getDisplayOrientation());
        // Of the camera's sizes, 800x360 is nearest in ratio to the 360x780 screen turned sideways.
        assertEquals(800, camera.getParameters().getPreviewSize().width);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        SeekBar seekBar = activity.findViewById(R.id.magnify_seek_bar);
        // The bar's range is 3000. Touching its far end sets the camera to its max zoom of 30, so
        // the bar's range spans the camera's whole zoom range.
        assertEquals(3000, seekBar.getMax());
        touch(seekBar, seekBar.getWidth() - 1); // the bar's far end
        assertEquals(30, camera.getParameters().getZoom());

        View splash = activity.findViewById(R.id.open_splash);
        // Each click on the splash view toggles between torch and off.
        splash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        splash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        controller.pause().stop();
        // Stopping the activity releases the camera.
        assertTrue(shadow.isReleased());
    }

    @Test
    public void quickReturnWhileTheWorkerIsBusyGetsALiveCamera() throws InterruptedException {
        ActivityController<MagnifierActivity> controller = openByAction();
        answerPermissionRequest(controller.get(), true);
        // The launcher's shared background worker is busy with other work for a while.
        CountDownLatch busy = new CountDownLatch(1);
        HeavyWorker.post2(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        controller.pause().stop().restart().resume();
        busy.countDown();
        // A second task posted after the blocked one signals when the worker has got past it. The
        // test relies on the worker running posted tasks in order, so the camera work queued by
        // stop and resume has run by then.
        CountDownLatch drained = new CountDownLatch(1);
        HeavyWorker.post2(drained::countDown);
        drained.await();

        ZoomCamera shadow = Shadow.extract(ZoomCamera.opened);
        assertTrue(shadow.isPreviewing());
        // The camera left at the end is previewing and not released, so the release queued by stop
        // did not close the camera the resume opened.
        assertFalse(shadow.isReleased());
    }

    @Test
    public void refusedCameraIsAskedAgainUntilRefusedForGoodThenSettingsAreOffered() {
        ActivityController<MagnifierActivity> controller = openByAction();
        MagnifierActivity activity = controller.get();
        answerPermissionRequest(activity, false);
        // The first request is kept so the next check can tell a fresh request from the old one.
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();

        // Refused once: the system still asks.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // While the system still shows a rationale, the restart raises a new request object.
        controller.pause().stop().restart().resume();
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        answerPermissionRequest(activity, false);
        ShadowActivity.PermissionsRequest second = shadowOf(activity).getLastRequestedPermission();

        // Refused for good: the helper's dialog leads to the app's settings instead.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        // Once the rationale is off, no new request is made. The same request object stays the
        // last one, and a dialog appears in its place.
        controller.pause().stop().restart().resume();
        assertSame(second, shadowOf(activity).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Earlier started activities are cleared so the next one read is the one the dialog button
        // starts. The main looper is idled in case that start is posted.
        shadowOf(activity).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent names this app's package. The camera was never opened on this path.
        assertEquals("package:com.vivo.simplelauncher", settings.getDataString());
        assertEquals(null, ZoomCamera.opened);
    }

    @Test
    public void previewSizeIsExactElseClosestPixelsWhenTheRatioMatchIsFarOff() {
        Camera camera = Camera.open(0);
        Camera.Size exact = camera.new Size(2340, 1080);
        Camera.Size small = camera.new Size(1280, 720);
        Camera.Size square = camera.new Size(1440, 1080);
        // The screen is given as 1080 wide by 2340 high, and the sizes are landscape, so 2340x1080
        // matches exactly and is returned as that same object.
        assertSame(exact, MagnifierActivity.findBestPreviewSize(1080, 2340, Arrays.asList(small, exact)));
        // Near in ratio but 1420 px off: the nearest size in pixels wins.
        assertSame(square, MagnifierActivity.findBestPreviewSize(1080, 2340, Arrays.asList(small, square)));
        // An empty list of sizes gives null.
        assertEquals(null, MagnifierActivity.findBestPreviewSize(1080, 2340, Collections.emptyList()));
    }
}
