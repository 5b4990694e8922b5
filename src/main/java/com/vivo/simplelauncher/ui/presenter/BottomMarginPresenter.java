/*
 * Sets the bottom margins of a slider indicator and a done button so they sit above the navigation
 * keys or navigation bar, and runs this as a handler in a request chain. The chain accepts
 * requests with scope ALL or code 20, but only code 20 runs updateMargins, and isComplete returns
 * false on both of its paths. Each view's MarginLayoutParams is changed in place and then passed
 * back through setLayoutParams, so the new margin takes effect.
 */
package com.vivo.simplelauncher.ui.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.Button;

import com.vivo.simplelauncher.LauncherApplication;
import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.changed.feature.FeatureSwitch;
import com.vivo.simplelauncher.data.chain.ChainHandler;
import com.vivo.simplelauncher.data.chain.request.Request;
import com.vivo.simplelauncher.defaults.LauncherEnvironmentManager;
import com.vivo.simplelauncher.ui.indicator.SliderIndicator;
import com.vivo.simplelauncher.util.Logger;

public class BottomMarginPresenter extends ChainHandler {
    private Button button;
    private Context context;
    private SliderIndicator indicator;

    public BottomMarginPresenter(Context context, SliderIndicator indicator, Button button) {
        this.context = context;
        this.indicator = indicator;
        this.button = button;
    }

    public void updateMargins() {
        Logger.d("resconfig", "resource configcuration: " + LauncherApplication.getInstance().getResources().getConfiguration());
        FeatureSwitch switcher = FeatureSwitch.getInstance();
        // The indicator is changed only when it exists and its layout params carry margins, so the
        // cast below cannot fail.
        if (!(this.indicator == null || !(this.indicator.getLayoutParams() instanceof ViewGroup.MarginLayoutParams))) {
            ViewGroup.MarginLayoutParams indparam = (ViewGroup.MarginLayoutParams) this.indicator.getLayoutParams();
            Resources res = this.context.getResources();
            if (switcher.isNavKeyEnabled()) {
                // With nav keys on, the key height is added to the dimension. For example, a 20 px
                // dimension plus a 48 px key height gives 68 px. Otherwise the navbar flag picks
                // one of two dimensions.
                indparam.bottomMargin = res.getDimensionPixelSize(R.dimen.simple_slider_indicator_marginbottom_with_navkey_on) + switcher.getNavKeyHeight();
            } else {
                indparam.bottomMargin = res.getDimensionPixelSize(switcher.isNavBarEnabled() ? R.dimen.simple_slider_indicator_marginbottom_with_navbar_on : R.dimen.simple_slider_indicator_marginbottom);
            }
            this.indicator.setLayoutParams(indparam);
        }
        if (this.button != null && (this.button.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            ViewGroup.MarginLayoutParams doneparam = (ViewGroup.MarginLayoutParams) this.button.getLayoutParams();
            if (switcher.isNavKeyEnabled()) {
                // The button's base margin comes from the environment manager, not resources, and
                // the nav key height is added only while nav keys are enabled.
                doneparam.bottomMargin = switcher.getNavKeyHeight() + LauncherEnvironmentManager.getInstance().getDoneButtonMarginBottom();
            } else {
                // syncNavState runs only on the branch without nav keys, before the base margin is
                // read.
                switcher.syncNavState();
                doneparam.bottomMargin = LauncherEnvironmentManager.getInstance().getDoneButtonMarginBottom();
            }
            this.button.setLayoutParams(doneparam);
        }
    }

    @Override
    protected boolean matches(Request request) {
        if (request.scope == Request.Scope.ALL) {
            return true;
        }
        if (request.getCode() == 20) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean isComplete(Request request) {
        // A request matched only through scope ALL with another code does nothing here.
        if (request.getCode() != 20) {
            return false;
        }
        updateMargins();
        return false;
    }
}
