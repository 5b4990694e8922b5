// Stand-in for the ROM's base activity com.vivo.app.VivoBaseActivity: an Activity whose content
// sits under a BbkTitleView title bar.
package com.vivo.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.vivo.common.BbkTitleView;

public class VivoBaseActivity extends Activity {
    private BbkTitleView titleView;

    private BbkTitleView getTitleView() {
        if (titleView == null) {
            titleView = new BbkTitleView(this);
        }
        return titleView;
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (getTitleView().getParent() != null) {
            ((ViewGroup) getTitleView().getParent()).removeView(titleView);
        }
        root.addView(getTitleView(), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        super.setContentView(root);
    }

    public void setTitleCenterText(CharSequence text) {
        getTitleView().setCenterText(text);
    }

    public void setTitleLeftButtonEnable(boolean enabled) {
        getTitleView().setLeftButtonEnable(enabled);
    }

    public void setTitleLeftButtonIcon(int icon) {
        getTitleView().setLeftButtonIcon(icon);
    }

    public void showTitleLeftButton() {
        getTitleView().showLeftButton();
    }

    public void setTitleLeftButtonClickListener(View.OnClickListener listener) {
        getTitleView().setLeftButtonClickListener(listener);
    }
}
