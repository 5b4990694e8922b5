package com.torviria.widget.privacycompliance;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

/**
 * 基于系统check box库控件进行自定义实现的系统check box控件
 */
public class CustomCheckBox {

    public Context mContext;
    public View mView;
    /**
     * initCheckBox runs inside this constructor, so an override executes before any subclass field
     * initializers have run.
     */
    public CustomCheckBox(Context context) {
        this.mContext = context;
        mView = initCheckBox(context);
    }

    /** 创建view */
    public static com.torviria.widget.dialog.CustomCheckBox createCheckBox(Context context) {
        return new com.torviria.widget.dialog.VCustomCheckBox(context);
    }

    //获取对应view或者操作
    public View getView() {
        return mView;
    }

    /** 该方法由子类实现 */
    protected View initCheckBox(Context context) {
        return new CheckBox(context);
    }

    /**
     * 类型进行更改
     * @param type 预留
     */
    public void changeCheckBoxType(int type) {

    }

    /**
     * 空实现
     * 支持用户选择颜色与系统一致还是自定义颜色
     * @param context
     * @param colorType 预留
     * @param colorState
     */
    public void changeCheckBoxColor(Context context, int colorType, int colorState) {
    }

    /**
     * 开启或直接更新颜色
     * @param old 预留
     */
    public void setFollowSystemColor(boolean old) {

    }
}
