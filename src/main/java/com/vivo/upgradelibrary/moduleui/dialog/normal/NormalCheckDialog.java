/*
 * Extends the normal message dialog with a check box handled by a CheckBoxHelper, and on OS 2.0
 * restyles its text. inflate builds the helper from the root view that the parent inflates. The
 * overrides of setCheckedListener, setButtonText and bindViews pass each call first to the parent
 * and then to the helper. Because the helper exists only once inflate has run, those calls must
 * come after inflate.
 */
package com.vivo.upgradelibrary.moduleui.dialog.normal;

import android.app.Activity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.vivo.upgradelibrary.common.utils.OsUtils;
import com.vivo.upgradelibrary.moduleui.common.CheckBoxHelper;

public final class NormalCheckDialog extends NormalDialog {
    protected CheckBox checkBox;
    CheckBoxHelper checkBoxHelper;

    @Override // com.vivo.upgradelibrary.moduleui.dialog.normal.NormalDialog, com.vivo.upgradelibrary.moduleui.dialog.base.BaseDialog
    public final View inflate(Activity activity) {
        View rootView = super.inflate(activity);
        this.checkBoxHelper = new CheckBoxHelper(rootView, this.checkBox);
        return rootView;
    }

    // On OS 2.0 the text is bold except for its last character, which is drawn smaller.
    @Override // com.vivo.upgradelibrary.moduleui.dialog.base.BaseDialog
    protected final void setTextWithSpans(TextView textView, String text) {
        // Empty text, a missing view or any OS other than 2.0 fall back to the parent's handling.
        // The empty check also keeps text.length() - 1 from being -1 below.
        if (TextUtils.isEmpty(text) || textView == null || !OsUtils.isOs20()) {
            super.setTextWithSpans(textView, text);
            return;
        }
        SpannableString spannableString = new SpannableString(text);
        // Example: for a 7-character text this span covers index 6 to 7, the last character, at 11
        // dip (true makes the size device-independent). Flag 34 is SPAN_EXCLUSIVE_INCLUSIVE, and
        // 33 on the next line is SPAN_EXCLUSIVE_EXCLUSIVE.
        spannableString.setSpan(new AbsoluteSizeSpan(11, true), text.length() - 1, text.length(), 34);
        // Style 1 is Typeface.BOLD, covering index 0 up to the last character, so indexes 0 to 5
        // of a 7-character text. A one-character text gets an empty bold span.
        spannableString.setSpan(new StyleSpan(1), 0, text.length() - 1, 33);
        textView.setText(spannableString);
    }

    @Override // com.vivo.upgradelibrary.moduleui.dialog.base.BaseDialog
    protected final void setCheckedListener(Integer num, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        super.setCheckedListener(num, onCheckedChangeListener);
        // num.intValue() throws a NullPointerException for a null id; the helper gets the same
        // listener after the parent has wired it.
        this.checkBoxHelper.setCheckedListener(num.intValue(), onCheckedChangeListener);
    }

    @Override // com.vivo.upgradelibrary.moduleui.dialog.normal.NormalDialog, com.vivo.upgradelibrary.moduleui.dialog.base.BaseDialog
    protected final void setButtonText(Integer buttonId, String text) {
        super.setButtonText(buttonId, text);
        // The same id and text also go to the helper, after the parent has applied them.
        this.checkBoxHelper.setText(buttonId.intValue(), text);
    }

    @Override // com.vivo.upgradelibrary.moduleui.dialog.normal.NormalDialog, com.vivo.upgradelibrary.moduleui.dialog.base.BaseDialog
    protected final void bindViews() {
        super.bindViews();
        // initViews runs after the parent has bound its views and needs the helper created in
        // inflate.
        this.checkBoxHelper.initViews();
        if (OsUtils.isOs20()) {
            // On OS 2.0 the title gets weight 750 and the buttons and other text views get 650.
            setFontWeight(this.titleView, 750);
            setFontWeight(this.positiveView, 650);
            setFontWeight(this.negativeView, 650);
            setFontWeight(this.middleView, 650);
            setFontWeight(this.detailView, 650);
            setFontWeight(this.summaryView, 650);
            setFontWeight(this.linkView, 650);
        }
    }
}
