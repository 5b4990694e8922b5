/*
 * Builds list rows for a dialog that offers either multiple choice with check boxes or single
 * choice with radio buttons, chosen by which listener the constructor was given. getView inflates
 * or reuses a row, fills in the icon, title and optional subtitle, and binds a click handler. That
 * handler flips the checked flag kept in each MultiTypeData, updates the visible selector, then
 * calls the listener with the dialog from setDialog. Single choice keeps the previous pick in
 * mLastSelectedPos so that a new pick can uncheck it. initAccessibility runs again on each bind
 * and each click so screen readers see the current state.
 */
package com.torviria.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.widget.vclickdrawable.VListItemSelectorDrawable;

import java.lang.ref.WeakReference;
import java.util.List;

class MultiTypeAdapter extends BaseAdapter {
    /**
     * -1 means nothing is selected yet. It is set by a radio click or when a checked item is bound
     * in getView, and the next pick uses it to uncheck the old row.
     */
    private int mLastSelectedPos = -1; // 记录上次选中的位置
    /**
     * The caller's list is kept as given. The checked flags written here live in its items, so
     * they outlast row recycling and the caller can read them.
     */
    private List<MultiTypeData> mMultiTypeDataList;
    /**
     * Filled by initRes from a dimension resource and applied only to titles that have a subtitle
     * under them.
     */
    private int mMainItemPaddingBottom = 0; // 有副标题时，主标题底部的padding

    private DialogInterface.OnClickListener mOnClickListener;
    private DialogInterface.OnMultiChoiceClickListener mOnMultiChoiceClickListener;
    /**
     * Stays null until setDialog runs. The click handlers read it directly, so setDialog has to
     * run before the first click.
     */
    private WeakReference<Dialog> mDialogRef = null;
    private LayoutInflater layoutInflater;
    /**
     * Held weakly. When the context is gone, getView skips the screen size check and the
     * background setup.
     */
    private WeakReference<Context> mContextRef;

    /**
     * Single-choice form: only mOnClickListener is set, which makes getView treat every row as a
     * radio item.
     */
    public MultiTypeAdapter(Context context, List<MultiTypeData> listMultiType, DialogInterface.OnClickListener listener) {
        mContextRef = new WeakReference<>(context);
        layoutInflater = LayoutInflater.from(context);
        mMultiTypeDataList = listMultiType;
        mOnClickListener = listener;
        initRes(context);
    }

    /**
     * Multiple-choice form: only mOnMultiChoiceClickListener is set, so rows get check boxes.
     * Passing a null listener to either constructor leaves both listeners null; rows then get no
     * selector and ignore clicks.
     */
    public MultiTypeAdapter(Context context, List<MultiTypeData> listMultiType, DialogInterface.OnMultiChoiceClickListener listener) {
        mContextRef = new WeakReference<>(context);
        layoutInflater = LayoutInflater.from(context);
        mMultiTypeDataList = listMultiType;
        mOnMultiChoiceClickListener = listener;
        initRes(context);
    }

    /**
     * Caches the views of one inflated row and is stored as the row's untagged tag. Only one of
     * checkboxView and radioBtnView is filled, matching the adapter mode.
     */
    private static class MultiTypeViewHolder {
        ImageView iconView;
        TextView mainItem;
        TextView subItem;
        CheckBox checkboxView;
        RadioButton radioBtnView;
    }

    /**
     * Replaces the row's accessibility delegate with one that captures checked and clsName at the
     * time of the call, so it must be called again after every change. A non-empty clsName gives
     * radio semantics; null gives check box semantics.
     */
    private void initAccessibility(View itemView, final boolean checked, final CharSequence clsName) {
        // 适配无障碍
        itemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setCheckable(true);
                info.setChecked(checked);
                if (!TextUtils.isEmpty(clsName)) {
                    // For radio rows the node drops its collection item info and is reported as a
                    // RadioButton.
                    info.setCollectionItemInfo(null);
                    // State text needs API 30 or later. It uses framework strings looked up by
                    // name and is set only when both lookups return something other than -1.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        int selectedID = VResUtils.getIdentifier(itemView.getContext(), "selected", "string", "android");
                        int notSelectedID = VResUtils.getIdentifier(itemView.getContext(), "not_selected", "string", "android");
                        if (selectedID != -1 && notSelectedID != -1) {
                            info.setStateDescription(info.isChecked() ?
                                    itemView.getContext().getString(selectedID) :
                                    itemView.getContext().getString(notSelectedID));
                        }
                    }
                    // If this string exists in that package, the click action gets it as its
                    // spoken label.
                    int selectedText = VResUtils.getIdentifier(itemView.getContext(), "bbk_edit_selectText", "string", "vivo");
                    if (selectedText != -1) {
                        info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK,
                                VResUtils.getString(itemView.getContext(), selectedText)));
                    }
                    info.setClassName(RadioButton.class.getName());
                    // 已选中的单选项不再可点击
                    if (info.isEnabled() && info.isChecked()) {
                        // A checked radio row loses clickable, checkable and its click and select
                        // actions. This matches the click handler, which ignores a click on the
                        // current pick.
                        info.setClickable(false);
                        info.setCheckable(false);
                        info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SELECT);
                        info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                    }
                } else {
                    // Check box rows keep their click action and, on API 30 or later, report
                    // checked or not checked as state text.
                    info.setClassName(CheckBox.class.getName());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        int checkedID = VResUtils.getIdentifier(itemView.getContext(), "checked", "string", "android");
                        int notCheckedID = VResUtils.getIdentifier(itemView.getContext(), "not_checked", "string", "android");
                        if (checkedID != -1 && notCheckedID != -1) {
                            info.setStateDescription(info.isChecked() ?
                                    itemView.getContext().getString(checkedID) :
                                    itemView.getContext().getString(notCheckedID));
                        }
                    }
                }
            }

            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                // 点击时朗读切换后的选中状态
                if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                    // The announcement uses the opposite of the captured state, because the click
                    // about to run will flip it. For example, a row bound unchecked announces the
                    // selected or checked string.
                    if (!TextUtils.isEmpty(clsName)) {
                        if (!checked) {
                            int selectedID = VResUtils.getIdentifier(host.getContext(), "selected", "string", "android");
                            if (selectedID != -1) {
                                host.announceForAccessibility(VResUtils.getString(host.getContext(), selectedID));
                            }
                        } else {
                            int notSelectedID = VResUtils.getIdentifier(host.getContext(), "not_selected", "string", "android");
                            if (notSelectedID != -1) {
                                host.announceForAccessibility(VResUtils.getString(host.getContext(), notSelectedID));
                            }
                        }
                    } else {
                        if (!checked) {
                            int checkedID = VResUtils.getIdentifier(host.getContext(), "checked", "string", "android");
                            if (checkedID != -1) {
                                host.announceForAccessibility(VResUtils.getString(host.getContext(), checkedID));
                            }
                        } else {
                            int notCheckedID = VResUtils.getIdentifier(host.getContext(), "not_checked", "string", "android");
                            if (notCheckedID != -1) {
                                host.announceForAccessibility(VResUtils.getString(host.getContext(), notCheckedID));
                            }
                        }
                    }
                }
                // The action itself, including the click, is still carried out by the default
                // delegate after the announcement.
                return super.performAccessibilityAction(host, action, args);
            }
        });
    }

    private void initRes(Context context) {
        mMainItemPaddingBottom = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_dialog_multi_type_main_item_padding_bottom);
    }

    @Override
    public int getCount() {
        return mMultiTypeDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMultiTypeDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id does not follow its item if the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View finalConvertView = convertView;
        // The mode comes from which single listener is set. Both flags are false when the
        // constructor was given a null listener.
        final boolean isCheckType = mOnClickListener == null && mOnMultiChoiceClickListener != null;
        final boolean isRadioType = mOnClickListener != null && mOnMultiChoiceClickListener == null;
        final Context _context = mContextRef.get();
        boolean needInflate = false;
        // A recycled row is reused only if its tag matches the current screen size. The size is
        // kept as a string such as "411-891" for a 411 by 891 dp screen, and a mismatch forces a
        // fresh inflate.
        if (finalConvertView != null && _context != null) {
            Configuration configuration = _context.getResources().getConfiguration();
            String tag = configuration.screenWidthDp + "-" + configuration.screenHeightDp;
            if (!tag.equals(finalConvertView.getTag(R.id.torviria_vdialog_multiline_view_tag))) {
                needInflate = true;
                finalConvertView.setTag(R.id.torviria_vdialog_multiline_view_tag, tag);
            }
        }
        MultiTypeViewHolder holder;
        if (finalConvertView == null || needInflate) {
            // With a null root, the layout params of the layout's root view are not read from a
            // parent here.
            finalConvertView = layoutInflater.inflate(R.layout.torviria_dialog_list_item_multitype_rom14_0, null);
            holder = new MultiTypeViewHolder();
            holder.iconView = finalConvertView.findViewById(R.id.list_icon);
            holder.mainItem = finalConvertView.findViewById(R.id.list_main_item);
            // The weight is set once at inflate, and recycled rows keep it.
            VTextWeightUtils.setTextWeight60(holder.mainItem);
            holder.subItem = finalConvertView.findViewById(R.id.list_sub_item);
            VTextWeightUtils.setTextWeight60(holder.subItem);
            // The overseas check wins. Otherwise a merged version of 15.0 or higher gets the
            // selector with a color resource, and anything lower gets the default selector.
            if (_context != null) {
                if (VDialogUtils.isOverseas()) {
                    finalConvertView.setBackground(new VListItemSelectorDrawable(_context));
                } else if (VRomVersionUtils.getMergedRomVersion(_context) >= 15.0f) {
                    finalConvertView.setBackground(new VListItemSelectorDrawable(_context, _context.getResources().getColor(R.color.torviria_dialog_item_background_selector_color_rom15_0)));
                } else {
                    finalConvertView.setBackground(new VListItemSelectorDrawable(_context));
                }
            }

            LinearLayout selectItemContainer = finalConvertView.findViewById(R.id.list_select_item_container);
            if (isCheckType) {
                // The box is added in code with a fixed id so the click handler can find it. It is
                // not clickable and is hidden from accessibility, so taps and spoken state go to
                // the row itself.
                CustomCheckBox customCheckBox = CustomCheckBox.createCheckBox(_context, 0);
                CheckBox checkBox = (CheckBox) customCheckBox.getView();
                checkBox.setVerticalScrollBarEnabled(false);
                checkBox.setId(R.id.list_select_item_container_checkbox);
                checkBox.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                checkBox.setClickable(false);
                selectItemContainer.addView(checkBox);
                // 显示系统CheckBox时，容器宽高改为自适应
                if (customCheckBox.isShowSysCheckBox(checkBox)) {
                    final ViewGroup.LayoutParams params = selectItemContainer.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    selectItemContainer.setLayoutParams(params);
                }
                holder.checkboxView = checkBox;
            } else if (isRadioType) {
                // Same setup as the check box, but under the radio button id that the click
                // handler and the uncheck step look for.
                CustomRadioButton customRadioButton = CustomRadioButton.createRadioButton(_context);
                RadioButton radioBtn = (RadioButton) customRadioButton.getView();
                radioBtn.setVerticalScrollBarEnabled(false);
                radioBtn.setId(R.id.list_select_item_container_radiobtn);
                radioBtn.setClickable(false);
                radioBtn.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                selectItemContainer.addView(radioBtn);
                // 显示系统RadioButton时，容器宽高改为自适应
                if (customRadioButton.isShowSysRadioBtn(radioBtn)) {
                    final ViewGroup.LayoutParams params = selectItemContainer.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    selectItemContainer.setLayoutParams(params);
                }
                holder.radioBtnView = radioBtn;
            }
            // The holder goes in the untagged slot, while the screen size uses a keyed tag, so the
            // two do not overwrite each other.
            finalConvertView.setTag(holder);
        } else {
            holder = (MultiTypeViewHolder) finalConvertView.getTag();
        }
        final MultiTypeData multiTypeData = mMultiTypeDataList.get(position);
        // A new listener is set on every bind because it captures this row's position and data
        // item.
        finalConvertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCheckType) {
                    // Check mode flips the item's flag, mirrors it on the box, reports the
                    // position and new state, then refreshes the accessibility delegate.
                    multiTypeData.setChecked(!multiTypeData.isChecked());
                    View view = v.findViewById(R.id.list_select_item_container_checkbox);
                    if (view instanceof CheckBox) {
                        ((CheckBox) view).setChecked(multiTypeData.isChecked());
                    }
                    mOnMultiChoiceClickListener.onClick(mDialogRef.get(), position, multiTypeData.isChecked());
                    initAccessibility(v, multiTypeData.isChecked(), null);
                } else if (isRadioType && position != mLastSelectedPos) {
                    multiTypeData.setChecked(!multiTypeData.isChecked());
                    View view = v.findViewById(R.id.list_select_item_container_radiobtn);
                    if (view instanceof RadioButton) {
                        ((RadioButton) view).setChecked(multiTypeData.isChecked());
                    }
                    // 没有上次选中项时无需取消
                    if (mLastSelectedPos >= 0) {
                        MultiTypeData lastMultiTypeData = mMultiTypeDataList.get(mLastSelectedPos);
                        lastMultiTypeData.setChecked(!lastMultiTypeData.isChecked());

                        // Children of an AdapterView are counted from the first visible row. With
                        // mLastSelectedPos 12 and first visible position 10, the old row is child
                        // 2. If that row is off screen, getChildAt gives null and only the data
                        // changes, which the next bind shows.
                        int lastIndex = parent instanceof AdapterView
                                ? mLastSelectedPos - ((AdapterView<?>) parent).getFirstVisiblePosition() : mLastSelectedPos;
                        View lastView = parent.getChildAt(lastIndex);
                        if (lastView != null) {
                            View lastRadioView = lastView.findViewById(R.id.list_select_item_container_radiobtn);
                            if (lastRadioView instanceof RadioButton) {
                                ((RadioButton) lastRadioView).setChecked(lastMultiTypeData.isChecked());
                            }
                        }
                    }
                    mLastSelectedPos = position;
                    mOnClickListener.onClick(mDialogRef.get(), position);
                    initAccessibility(v, multiTypeData.isChecked(), RadioButton.class.getName());
                }
            }
        });

        // Rows are reused, so each branch sets visibility. The icon is hidden when absent rather
        // than left showing a previous item's icon.
        if (multiTypeData.getIcon() != null) {
            holder.iconView.setImageDrawable(multiTypeData.getIcon());
            holder.iconView.setVisibility(View.VISIBLE);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }
        holder.mainItem.setText(multiTypeData.getTitle());
        TextView _mainItemView = holder.mainItem;
        RelativeLayout.LayoutParams mainItemLp = (RelativeLayout.LayoutParams) _mainItemView.getLayoutParams();
        // Without a subtitle, the title is centered vertically with font padding on and no bottom
        // padding. With a subtitle, centering is removed, font padding is off, and the padding
        // from initRes separates the two lines. Each branch undoes the other's settings for
        // recycled rows.
        if (TextUtils.isEmpty(multiTypeData.getSubTitle())) {
            _mainItemView.setIncludeFontPadding(true);
            _mainItemView.setPadding(_mainItemView.getPaddingLeft(), _mainItemView.getPaddingTop(), _mainItemView.getPaddingRight(), 0);
            mainItemLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            holder.subItem.setVisibility(View.GONE);
        } else {
            mainItemLp.removeRule(RelativeLayout.CENTER_VERTICAL);
            _mainItemView.setIncludeFontPadding(false);
            _mainItemView.setPadding(_mainItemView.getPaddingLeft(), _mainItemView.getPaddingTop(), _mainItemView.getPaddingRight(),
                    mMainItemPaddingBottom);
            holder.subItem.setVisibility(View.VISIBLE);
            holder.subItem.setText(multiTypeData.getSubTitle());
        }
        // The rule changes were made on the params object, so it is set back on the view for them
        // to take effect.
        _mainItemView.setLayoutParams(mainItemLp);

        // Binding syncs the selector and the accessibility state with the data. A checked radio
        // item bound here becomes mLastSelectedPos, which is how an initial pick from the data
        // becomes known.
        if (isCheckType) {
            holder.checkboxView.setChecked(multiTypeData.isChecked());
            initAccessibility(finalConvertView, multiTypeData.isChecked(), null);
        } else if (isRadioType) {
            holder.radioBtnView.setChecked(multiTypeData.isChecked());
            if (multiTypeData.isChecked()) {
                mLastSelectedPos = position;
            }
            initAccessibility(finalConvertView, multiTypeData.isChecked(), RadioButton.class.getName());
        }

        return finalConvertView;
    }

    /**
     * Stored weakly and passed to the listeners on each click, so it needs to be called before the
     * first click.
     */
    public void setDialog(Dialog dialog) {
        mDialogRef = new WeakReference<Dialog>(dialog);
    }
}
