/*
 * Drives a MultiContactSelectView through 350 ms vertical translate animations and refreshes its
 * list when the request chain delivers code 21. matches and isComplete both key on code 21, and
 * isComplete returns true after the refresh. The animating field is true from the start to the end
 * of the animation in setContactListVisible, and while it is set that method hides the view at
 * once. A null view makes every view operation a no-op.
 */
package com.vivo.simplelauncher.ui.presenter;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.data.chain.ChainHandler;
import com.vivo.simplelauncher.data.chain.request.Request;
import com.vivo.simplelauncher.ui.MultiContactSelectView;
import com.vivo.simplelauncher.ui.contract.ContactSelectHost;
import com.vivo.simplelauncher.util.Logger;

public class MultiContactPresenter extends ChainHandler implements ContactSelectHost.ItemCallbacks {
    private static final String TAG = "SimpleLauncher.MultiContactPresenter";
    private boolean animating = false;
    private MultiContactSelectView contactSelectView = null;

    public MultiContactPresenter(MultiContactSelectView contactListView) {
        this.contactSelectView = contactListView;
    }

    @Override
    public void onStateChanged(SimpleMainLauncher.LauncherState newState) {
    }

    @Override
    protected boolean matches(Request request) {
        return request.getCode() == 21;
    }

    @Override
    protected boolean isComplete(Request request) {
        Logger.d("SimpleLauncher.MultiContact", "operation: " + request.getCode());
        // matches already admits only code 21, but this check guards direct calls.
        if (request.getCode() != 21) {
            return false;
        }
        if (this.contactSelectView != null) {
            this.contactSelectView.refreshList();
        }
        return true;
    }

    @Override
    public void showContactList(boolean visible) {
        Logger.d(TAG, "show contact list " + visible);
        if (this.contactSelectView != null) {
            TranslateAnimation show;
            if (visible) {
                // Type 1 is RELATIVE_TO_SELF, so the view starts one full own height below its
                // place and slides up to offset 0, with X unchanged. It becomes VISIBLE in
                // onAnimationStart, so it appears as the slide begins.
                show = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 1.0f, 1, 0.0f);
                show.setDuration(350);
                show.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        MultiContactPresenter.this.contactSelectView.setVisibility(View.VISIBLE);
                        Logger.d(MultiContactPresenter.TAG, "onAnimationStart ");
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Logger.d(MultiContactPresenter.TAG, "onAnimationEnd ");
                    }
                });
                this.contactSelectView.startAnimation(show);
                return;
            }
            // With visible false, the view is made VISIBLE immediately, with no animation.
            this.contactSelectView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setContactListVisible(boolean visible) {
        if (this.contactSelectView != null) {
            TranslateAnimation show;
            // When visible is false or an animation is already running, the view goes GONE at
            // once.
            if (!visible || this.animating) {
                this.contactSelectView.setVisibility(View.GONE);
                return;
            }
            // Slides from its place down by one own height, again relative to itself.
            show = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 0.0f, 1, 1.0f);
            show.setDuration(350);
            show.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The field is set in onAnimationStart, so a call made before the first frame
                    // still sees false.
                    MultiContactPresenter.this.animating = true;
                    Logger.d(MultiContactPresenter.TAG, "onAnimationStart");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // GONE is applied only at the end so the view stays visible during the slide,
                    // and clearing animating re-enables the animated path.
                    MultiContactPresenter.this.contactSelectView.setVisibility(View.GONE);
                    MultiContactPresenter.this.animating = false;
                    Logger.d(MultiContactPresenter.TAG, "onAnimationEnd");
                }
            });
            this.contactSelectView.startAnimation(show);
        }
    }

    @Override
    public void onStateChanged(Request request) {
        super.onStateChanged(request);
    }

    @Override
    public void setNext(ChainHandler next) {
        super.setNext(next);
    }
}
