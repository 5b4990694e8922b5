// Stand-in for the ROM's title bar widget com.vivo.common.BbkTitleView: a row with a left button,
// the centre title and a right button. The buttons stay hidden until shown.
package com.vivo.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BbkTitleView extends LinearLayout {
    /** The title's dark text, as the ROM's light title bar shows it under any window theme. */
    static final int TEXT_COLOR = 0xFF212121;

    /** The left button's back look; the stand-in shows it as a word. */
    public static final int TITLE_BTN_BACK = 1;

    private final Button leftButton;
    private final TextView centerView;
    private final Button rightButton;

    public BbkTitleView(Context context) {
        this(context, null);
    }

    public BbkTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BbkTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        leftButton = new Button(context);
        leftButton.setVisibility(GONE);
        centerView = new TextView(context);
        centerView.setGravity(Gravity.CENTER);
        centerView.setSingleLine(true);
        centerView.setEllipsize(TextUtils.TruncateAt.END);
        centerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        centerView.setTextColor(TEXT_COLOR);
        rightButton = new Button(context);
        rightButton.setVisibility(GONE);
        addView(leftButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(centerView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(rightButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCenterText(CharSequence text) {
        centerView.setText(text);
    }

    public void setLeftButtonText(String text) {
        leftButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        leftButton.setText(text);
    }

    public void setRightButtonText(String text) {
        rightButton.setText(text);
    }

    /**
     * TITLE_BTN_BACK shows the back word; any other value is a drawable resource.
     */
    public void setLeftButtonIcon(int icon) {
        if (icon == TITLE_BTN_BACK) {
            leftButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            leftButton.setText("Back");
        } else {
            leftButton.setText(null);
            leftButton.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        }
    }

    public void setLeftButtonEnable(boolean enabled) {
        leftButton.setEnabled(enabled);
    }

    public void setRightButtonEnable(boolean enabled) {
        rightButton.setEnabled(enabled);
    }

    public void showLeftButton() {
        leftButton.setVisibility(VISIBLE);
    }

    public void showRightButton() {
        rightButton.setVisibility(VISIBLE);
    }

    public void setLeftButtonClickListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public Button getLeftButton() {
        return leftButton;
    }

    public View getRightButton() {
        return rightButton;
    }

    public View getCenterView() {
        return centerView;
    }
}
