/*
 * Shows and hides the all-apps container by sliding its translationY over 350 ms. It tracks an
 * animating flag that blocks a close while a slide runs and disables the animated open. Opening
 * sets the light status bar and navigation-bar style; closing clears them. As a chain handler it
 * reloads the view for request codes 18 and 19 and updates the padding for 20. It also matches
 * requests with ALL scope, and isComplete returns false for every request.
 */
package com.vivo.simplelauncher.ui.presenter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.view.View;

import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.changed.feature.FeatureSwitch;
import com.vivo.simplelauncher.data.chain.ChainHandler;
import com.vivo.simplelauncher.data.chain.request.Request;
import com.vivo.simplelauncher.data.item.AppItemInfo;
import com.vivo.simplelauncher.data.item.DefaultItemInfo;
import com.vivo.simplelauncher.defaults.LauncherEnvironmentManager;
import com.vivo.simplelauncher.ui.AllAppsContainerView;
import com.vivo.simplelauncher.ui.contract.AppDragCallbacks;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.SimpleUtilities;

public class AllAppsPresenter extends ChainHandler implements AppDragCallbacks.Listener {

    private AllAppsContainerView allAppsView;

    /**
     * Registers this presenter with the view it drives.
     */
    public AllAppsPresenter(AllAppsContainerView allAppsView) {
        this.allAppsView = allAppsView;
        this.allAppsView.setPresenter(this);
    }

    /**
     * True from a slide's start until its end or cancel. onClose returns early while it is set,
     * and onReload skips the animated branch.
     */
    private boolean animating = false;

    /**
     * The last close animation, kept so a non-animated open can cancel it.
     */
    private AnimatorSet closeAnimator;

    @Override
    public void onClose(boolean isAnim) {
        if (this.allAppsView == null) {
            return;
        }
        // A close during any running slide, including an opening one, is dropped.
        if (animating) {
            return;
        }
        Logger.logDebug("SimpleLauncher.AllAppListPresenter", "close: " + isAnim);
        if (isAnim) {
            AnimatorSet animatorSet = new AnimatorSet();
            // Slides from 0 down by the view's own height, moving it out of its bounds before it
            // is hidden.
            ObjectAnimator translateAnim = ObjectAnimator.ofFloat(allAppsView, "translationY", 0,
                    allAppsView.getHeight());
            translateAnim.setDuration(350);
            animatorSet.play(translateAnim);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(android.animation.Animator animation) {
                    animating = true;
                    Logger.logDebug("SimpleLauncher.AllAppListPresenter", "onAnimationStart");
                }

                @Override
                public void onAnimationRepeat(android.animation.Animator animation) {
                }

                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    allAppsView.setVisibility(View.GONE);
                    animating = false;
                    Logger.logDebug("SimpleLauncher.AllAppListPresenter", "onAnimationEnd");
                }

                @Override
                public void onAnimationCancel(android.animation.Animator animation) {
                    // Treating cancel as end hides the view and clears animating.
                    onAnimationEnd(animation);
                    Logger.logDebug("SimpleLauncher.AllAppListPresenter", "onAnimationCancel");
                }
            });
            closeAnimator = animatorSet;
            animatorSet.start();
        } else {
            allAppsView.setVisibility(View.GONE);
        }

        // Runs at once, even while the close slide is still playing.
        allAppsView.scrollToTop();

        applyStatusBar(false);
        applyStatusBarTint(false);
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * Only the bottom padding changes: the FeatureSwitch inset when enabled, otherwise 0 after
     * calling refresh().
     */
    public void updatePadding() {
        if (allAppsView != null) {
            FeatureSwitch featureSwitch = FeatureSwitch.getInstance();
            if (featureSwitch.isEnabled()) {
                int bottomPadding = featureSwitch.getBottomInset();
                allAppsView.setPadding(allAppsView.getPaddingStart(), allAppsView.getPaddingTop(), allAppsView.getPaddingEnd(), bottomPadding);
            } else {
                int bottomPadding = 0;
                featureSwitch.refresh();
                allAppsView.setPadding(allAppsView.getPaddingStart(), allAppsView.getPaddingTop(), allAppsView.getPaddingEnd(), bottomPadding);
            }
        }
    }

    @Override
    public void onReload(boolean isAnim) {
        if (allAppsView == null) {
            return;
        }
        Logger.logDebug("SimpleLauncher.AllAppListPresenter", "show allApp list, isAnim: " + isAnim);

        // An animated request made during a running slide falls through to the immediate branch
        // below.
        if (isAnim && !animating) {
            final int startY;
            // Before the first measure the height is 0, so the screen height is used as the start
            // offset.
            if (allAppsView.getMeasuredHeight() > 0) {
                startY = allAppsView.getMeasuredHeight();
            } else {
                startY = LauncherEnvironmentManager.getInstance().getScreenHeight();
            }
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator translateAnim = ObjectAnimator.ofFloat(allAppsView, "translationY", startY, 0);
            translateAnim.setDuration(350);
            animatorSet.play(translateAnim);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(android.animation.Animator animation) {
                    // The view becomes visible only when the slide starts, already offset to
                    // startY.
                    allAppsView.setVisibility(View.VISIBLE);
                    allAppsView.setTranslationY(startY);
                    animating = true;
                    Logger.logDebug("SimpleLauncher.AllAppListPresenter", "onAnimationStart");
                }

                @Override
                public void onAnimationRepeat(android.animation.Animator animation) {
                }

                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    // The opening slide leaves the view visible; only the flag is cleared.
                    animating = false;
                    Logger.logDebug("SimpleLauncher.AllAppListPresenter", "onAnimationEnd");
                }

                @Override
                public void onAnimationCancel(android.animation.Animator animation) {
                    onAnimationEnd(animation);
                    Logger.logDebug("SimpleLauncher.AllAppListPresenter", "onAnimationCancel");
                }
            });
            animatorSet.start();
        } else {
            // A cancelled close runs its end handler, which sets GONE. Setting VISIBLE afterwards
            // is what leaves the view shown.
            if (closeAnimator != null) {
                closeAnimator.cancel();
            }
            allAppsView.setVisibility(View.VISIBLE);
            allAppsView.setTranslationY(0);
        }

        applyStatusBar(true);
        applyStatusBarTint(true);
    }

    @Override
    public void removeApp(ComponentName componentName) {

    }

    /**
     * Matches codes 18, 19 and 20, or any request whose scope is ALL.
     */
    @Override
    protected boolean matches(Request request) {
        return request.getCode() == 18
                || request.getCode() == 19
                || request.scope == Request.Scope.ALL
                || request.getCode() == 20;
    }

    @Override
    protected boolean isComplete(Request request) {
        // Codes 18 and 19 reload the view, 20 recomputes padding, and other matched requests do
        // nothing here.
        switch (request.getCode()) {
            case 18:
            case 19:
                if (allAppsView != null) {
                    allAppsView.reload();
                }
                break;

            case 20:
                updatePadding();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void addApp(AppItemInfo shortcut, DefaultItemInfo dii) {

    }

    @Override
    public void onStateChanged(SimpleMainLauncher.LauncherState launcherState) {

    }

    /**
     * Does nothing when there is no launcher instance.
     */
    public void applyStatusBar(boolean set) {
        if (SimpleMainLauncher.getInstance() != null) {
            SimpleUtilities.setLightStatusBar(SimpleMainLauncher.getInstance().getWindow(), set);
        }
    }

    /**
     * Applies the style only when FeatureSwitch is enabled and a launcher instance exists.
     */
    public void applyStatusBarTint(boolean set) {
        if (FeatureSwitch.getInstance().isEnabled() && SimpleMainLauncher.getInstance() != null) {
            SimpleUtilities.setNavigationBarStyle(SimpleMainLauncher.getInstance().getWindow(), set, true);
        }
    }
}
