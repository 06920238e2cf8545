/*
 * Collects the settings for a tips dialog and turns them into a TipsFragment on show(), then
 * controls that fragment only through package-scoped broadcasts. Constructors fix the size, the
 * button type and a Type code, and chained setters fill in texts, flags and listeners. show()
 * copies all of it into the fragment's argument Bundle and also writes the size and button type
 * into static fields on SDKConst. showTips(), hide() and dismiss() send the show_tips_, hide_tips_
 * and dismiss_tips_ actions with the package name appended, and two flags decide whether
 * showTips() builds a new fragment or broadcasts instead.
 */
package com.quadavio.platform.hgsdk.view.tips;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.callback.HGDialogFragmentCallBack;
import com.quadavio.platform.hgsdk.callback.HGDialogLifeCycleListener;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.utils.Utils;

public class TipsDialog {

    /**
     * These defaults are kept by the one-argument constructor: SMALL size and TIPS button type.
     */
    private SDKConst.DialogSizeType s_dialogSizeType = SDKConst.DialogSizeType.SMALL;
    private SDKConst.DialogButtonType s_dialogButtonType = SDKConst.DialogButtonType.TIPS;
    private Context mContext;
    private String titleTextStr, btnConfirmText, btnCancelText, checkBoxTextStr, noticeTextStr,mainTitleText;
    private int noticeMaxHeight;
    private int noticeTextBackgroundColor;
    private SpannableStringBuilder noticeTextSpannableStr;
    private SpannableStringBuilder checkBoxTextSpannableStr;
    private HGDialogFragmentCallBack hgDialogCallBack;
    private HGDialogLifeCycleListener hgDialogLifeCycleListener;

    private TextView titleText;
    private TextView checkBoxText;
    private CheckBox isAgree;
    private TextView noticeText;
    private LinearLayout bgView;
    private Button btnConfirm;
    private Button btnCancel;
    private int Type = 0;       // Type = 0 ：Normal ;  Type = 1 : Game icon;   Type = 2 : Return btn;  Type = 3 : Pay dialog
    private TextView mainTitle;

    private RelativeLayout bodyView;
    private String toastMessage = "";
    private boolean textOnLeft = false;  // 左对齐
    private boolean textAutoAdjust = false;
    private boolean isMirror = false;
    private boolean hasCheckBox = false;
    private boolean isClose = false;
    private boolean noticeHasBack = false;
    private boolean returnButton;
    private boolean hasCloseButton;
    private boolean isPay = false;
    /**
     * Tracks only calls made on this object. show() and showTips() set it, and dismiss() and hide() clear it.
     * The fragment closing by itself does not reset it.
     */
    private boolean isShowTips = false;
    /**
     * Set by hide() and cleared by showTips() and dismiss(); while it is set, showTips()
     * broadcasts instead of building a second fragment.
     */
    private boolean isHideTips = false;

    public interface OnClickListener {
        void onConfirmClick();

        void onCancelClick();
    }

    /**
     * Handed to the fragment object in show(), not placed in the Bundle.
     */
    private OnClickListener s_onClickListener;
    private boolean isFadingEdgeEnable = false;
    private boolean mHasSubTitle;
    private int mIconType;

    public TipsDialog(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 构造方法
     *
     * @param mContext         上下文
     * @param s_dialogSizeType 对话框的大小类型
     * @param s_DialogType     对话框的类型
     */
    public TipsDialog(Context mContext, SDKConst.DialogSizeType s_dialogSizeType, SDKConst.DialogButtonType s_DialogType) {
        // This constructor leaves Type at 0, the normal layout.
        this.s_dialogSizeType = s_dialogSizeType;
        this.s_dialogButtonType = s_DialogType;
        this.mContext = mContext;

    }

    /**
     * (重载) 构造方法
     *
     * @param mContext
     * @param s_dialogSizeType 对话框的大小类型
     * @param s_dialogType     对话框的类型
     * @param returnButton     弹出对话框：右上角是否呈现返回按钮
     */
    public TipsDialog(Context mContext, SDKConst.DialogSizeType s_dialogSizeType, SDKConst.DialogButtonType s_dialogType, boolean returnButton) {
        this.s_dialogSizeType = s_dialogSizeType;
        this.s_dialogButtonType = s_dialogType;
        this.returnButton = returnButton;
        this.mContext = mContext;
        // Type 2 selects the return-button layout; the five-argument constructor also takes
        // returnButton but leaves Type at 0.
        Type = 2;
    }

    /**
     * (重载) 构造方法
     *
     * @param mActivity
     * @param s_dialogSizeType 对话框的大小类型
     * @param s_dialogType     对话框的类型
     * @param hasCheckBox      弹出对话框：是否呈现勾选框
     * @param returnButton     弹出对话框：右上角是否呈现返回按钮
     */
    public TipsDialog(Context mActivity, SDKConst.DialogSizeType s_dialogSizeType, SDKConst.DialogButtonType s_dialogType, boolean hasCheckBox, boolean returnButton) {
        this.s_dialogSizeType = s_dialogSizeType;
        this.s_dialogButtonType = s_dialogType;
        this.hasCheckBox = hasCheckBox;
        this.returnButton = returnButton;
        this.mContext = mActivity;
    }

    /**
     * (重载) 构造方法
     *
     * @param mContext
     * @param s_dialogSizeType 对话框的大小类型
     * @param s_dialogType     对话框的类型
     * @param hasCheckBox      弹出对话框：是否呈现勾选框
     * @param returnButton     弹出对话框：右上角是否呈现返回按钮
     * @param hasSubTitle     弹出对话框：是否有副标题
     */
    public TipsDialog(Context mContext, SDKConst.DialogSizeType s_dialogSizeType, SDKConst.DialogButtonType s_dialogButtonType, boolean hasCheckBox, boolean returnButton, int iconType, boolean hasSubTitle) {
        this.s_dialogSizeType = s_dialogSizeType;
        this.s_dialogButtonType = s_dialogButtonType;
        this.hasCheckBox = hasCheckBox;
        this.returnButton = returnButton;
        this.mContext = mContext;
        this.mIconType = iconType;
        this.mHasSubTitle = hasSubTitle;
        // Type 1 selects the game-icon layout.
        Type = 1;
    }

    /**
     * (重载) 构造方法
     *
     * @param mContext
     * @param s_dialogSizeType 对话框的大小类型
     * @param s_dialogButtonType     对话框的类型
     * @param hasCheckBox      弹出对话框：是否呈现勾选框
     * @param returnButton     弹出对话框：右上角是否呈现返回按钮
     * @param hasSubTitle      弹出对话框：是否有副标题
     * @param pay              支付对话框标记，传入即视为支付对话框
     */
    public TipsDialog(Context mContext, SDKConst.DialogSizeType s_dialogSizeType, SDKConst.DialogButtonType s_dialogButtonType, boolean hasCheckBox, boolean returnButton, int iconType, boolean hasSubTitle, int pay) {
        this.s_dialogSizeType = s_dialogSizeType;
        this.s_dialogButtonType = s_dialogButtonType;
        this.hasCheckBox = hasCheckBox;
        this.returnButton = returnButton;
        this.mContext = mContext;
        this.mIconType = iconType;
        this.mHasSubTitle = hasSubTitle;
        // The pay value is never read. This overload yields Type 1 with isPay set, while the
        // hasCloseButton overload yields Type 3.
        this.Type = 1;
        this.isPay = true;
    }

    /**
     * (重载) 构造方法
     *
     * @param mContext
     * @param s_dialogSizeType 对话框的大小类型
     * @param s_dialogButtonType     对话框的类型
     * @param hasCheckBox      弹出对话框：是否呈现勾选框
     * @param returnButton     弹出对话框：右上角是否呈现返回按钮
     * @param hasSubTitle      弹出对话框：是否有副标题
     * @param hasCloseButton   支付窗口是否呈现关闭按钮
     */
    public TipsDialog(Context mContext, SDKConst.DialogSizeType s_dialogSizeType, SDKConst.DialogButtonType s_dialogButtonType, boolean hasCheckBox,
                      boolean returnButton, int iconType, boolean hasSubTitle, boolean hasCloseButton) {
        this.s_dialogSizeType = s_dialogSizeType;
        this.s_dialogButtonType = s_dialogButtonType;
        this.hasCheckBox = hasCheckBox;
        this.returnButton = returnButton;
        this.mContext = mContext;
        this.mIconType = iconType;
        this.mHasSubTitle = hasSubTitle;
        this.hasCloseButton = hasCloseButton;
        // hasCloseButton is assigned only here, so it stays false for every other constructor.
        this.Type = 3;
        this.isPay = true;
    }


    public void show() {
        // A second show() while isShowTips is set does nothing, so one instance never adds two
        // fragments until dismiss() or hide() clears the flag.
        if(!isShowTips){
            if (mContext != null) {
                // With a null context the flag stays false and nothing is shown.
                isShowTips = true;
                TipsFragment tipsFragment = new TipsFragment();
                Bundle bundle = new Bundle();
                // Size and button type go into static SDKConst fields rather than the Bundle, so
                // those fields hold the values from the most recent show() of any TipsDialog.
                SDKConst.sizeType = s_dialogSizeType;
                SDKConst.buttonType = s_dialogButtonType;
                // Fields are read at this moment, so setters called after show() do not reach the
                // fragment already created. Unset strings and spannables are stored as null, and
                // unset ints as 0.
                bundle.putInt("Type", Type);
                bundle.putString("btnConfirmText", btnConfirmText);
                bundle.putString("btnCancelText", btnCancelText);
                bundle.putString("titleTextStr", titleTextStr);
                bundle.putString("noticeTextStr", noticeTextStr);
                bundle.putInt("noticeMaxHeight", noticeMaxHeight);
                bundle.putInt("noticeTextBackgroundColor", noticeTextBackgroundColor);
                bundle.putString("mainTitleText", mainTitleText);
                bundle.putInt("mIconType", mIconType);
                bundle.putBoolean("mHasSubTitle", mHasSubTitle);
                bundle.putString("checkBoxTextStr", checkBoxTextStr);
                bundle.putString("toastMessage", toastMessage);

                bundle.putCharSequence("noticeTextSpannableStr", noticeTextSpannableStr);
                bundle.putCharSequence("checkBoxTextSpannableStr", checkBoxTextSpannableStr);
                bundle.putBoolean("textOnLeft", textOnLeft);
                bundle.putBoolean("textAutoAdjust", textAutoAdjust);
                bundle.putBoolean("isMirror", isMirror);
                bundle.putBoolean("hasCheckBox", hasCheckBox);
                bundle.putBoolean("isClose", isClose);
                bundle.putBoolean("noticeHasBack", noticeHasBack);
                bundle.putBoolean("returnButton", returnButton);
                bundle.putBoolean("hasCloseButton", hasCloseButton);
                bundle.putBoolean("isPay", isPay);
                bundle.putBoolean("isFadingEdgeEnable", isFadingEdgeEnable);
                // Listeners are set on the fragment instance directly because they are not Bundle
                // values.
                tipsFragment.setListener(s_onClickListener);
                tipsFragment.setDialogCallBack(hgDialogCallBack);
                tipsFragment.setLifeCycleListener(hgDialogLifeCycleListener);
                tipsFragment.setArguments(bundle);

                // Added under the tag tips_fragment through the same Utils helper that
                // LoadingDialog uses.
                Utils.showAndroidPackageFragment(mContext,tipsFragment,"tips_fragment");
            }
        }
    }
    public void showTips(){
        // On the first call, or after dismiss(), both flags are false and show() builds a
        // fragment. After hide(), or while already showing, a show_tips_ broadcast goes out
        // instead: show(), hide(), showTips() sends one broadcast and ends with isShowTips true
        // and isHideTips false.
        if(!isShowTips && !isHideTips){
            show();
        }else{
            if(mContext!=null){
                Intent intent=new Intent();
                // The context must be an Activity, since it is cast; the flags change only when
                // the broadcast is about to be sent.
                Activity tipsAc = (Activity)mContext;
                if(tipsAc!=null){
                    isShowTips = true;
                    isHideTips = false;
                    intent.setPackage(tipsAc.getPackageName());
                    intent.setAction("show_tips_"+tipsAc.getPackageName());
                    tipsAc.sendBroadcast(intent);
                }
            }
        }
    }
    public void dismiss() {
        // Both flags are cleared first, even with a null context, so the next showTips() goes
        // through show() and creates a new fragment.
        isShowTips = false;
        isHideTips = false;
        Intent intent=new Intent();
        if(mContext!=null){
            Activity tipsAc = (Activity)mContext;
            if(tipsAc!=null){
                intent.setPackage(tipsAc.getPackageName());
                // setPackage keeps the broadcast inside this app, and putting the package name in
                // the action gives each app that uses this code its own action.
                intent.setAction("dismiss_tips_"+tipsAc.getPackageName());
                tipsAc.sendBroadcast(intent);
            }
        }
    }

    public boolean isShowing() {
        return isShowTips;
    }

    /**
     * Unlike dismiss(), the flag stays set when the context is null. The next showTips() re-shows
     * the hidden fragment rather than creating a new one.
     */
    public void hide(){
        if (mContext != null) {
            isShowTips = false;
            isHideTips = true;
            Intent intent = new Intent();
            Activity tipsAc = (Activity) mContext;
            if (tipsAc != null) {
                intent.setPackage(tipsAc.getPackageName());
                // The action parallels dismiss_tips_, but isHideTips stays set so that showTips()
                // broadcasts next time.
                intent.setAction("hide_tips_" + tipsAc.getPackageName());
                tipsAc.sendBroadcast(intent);
            }
        }
    }

    /**
     * Setters only store values and return this for chaining; they take effect at the next show().
     */
    public TipsDialog setTitle(String titleTextStr) {
        this.titleTextStr = titleTextStr;
        return this;
    }

    public TipsDialog setToastMessage(String toastMessage) {
        this.toastMessage = toastMessage;
        return this;
    }

    public TipsDialog setCheckBoxText(String checkBoxTextStr) {
        this.checkBoxTextStr = checkBoxTextStr;
        return this;
    }

    /**
     * Stored apart from the plain checkbox text, and show() forwards both under separate keys.
     */
    public TipsDialog setCheckBoxText(SpannableStringBuilder spannableStringBuilder) {
        this.checkBoxTextSpannableStr = spannableStringBuilder;
        return this;
    }

    public TipsDialog setNoticeText(String noticeTextStr) {
        this.noticeTextStr = noticeTextStr;
        return this;
    }

    /**
     * Forwarded as noticeMaxHeight, which is 0 when never set.
     */
    public TipsDialog setNoticeTextMaxHeight(int height){
        this.noticeMaxHeight = height;
        return this;
    }

    public TipsDialog setNoticeTextBackgroundColor(int id){
        this.noticeTextBackgroundColor = id;
        return this;
    }


    /**
     * Stored apart from the plain notice text, and show() forwards both under separate keys.
     */
    public TipsDialog setNoticeText(SpannableStringBuilder spannableStringBuilder) {
        this.noticeTextSpannableStr = spannableStringBuilder;
        return this;
    }

    public TipsDialog isMirror(boolean isMirror) {
        this.isMirror = isMirror;
        return this;
    }

    public TipsDialog isClose(boolean value) {
        this.isClose = value;
        return this;
    }

    public TipsDialog setConfirmButtonText(String buttonText) {
        this.btnConfirmText = buttonText;
        return this;
    }

    public TipsDialog setCancelButtonText(String buttonText) {
        this.btnCancelText = buttonText;
        return this;
    }

    public TipsDialog setClickListener(OnClickListener listener) {
        s_onClickListener = listener;
        return this;
    }

    public TipsDialog setDialogCallBack(HGDialogFragmentCallBack hgDialogCallBack) {
        this.hgDialogCallBack = hgDialogCallBack;
        return this;
    }

    public TipsDialog setLifeCycleListener(HGDialogLifeCycleListener tipsCallBack) {
        this.hgDialogLifeCycleListener = tipsCallBack;
        return this;
    }


    /**
     * This is a one-way switch: nothing on this class turns left alignment back off for the same
     * instance.
     */
    public TipsDialog setNoticeOnLeft() {
        this.textOnLeft = true;
        return this;
    }

    /**
     * Also one-way, like setNoticeOnLeft().
     */
    public TipsDialog setNoticeAutoAdjust() {
        this.textAutoAdjust = true;
        return this;
    }

    public TipsDialog setMainTitle(String mainTitleText) {
        this.mainTitleText = mainTitleText;
        return this;
    }

    public TipsDialog setNoticeHasBack(boolean noticeHasBack) {
        this.noticeHasBack = noticeHasBack;
        return this;
    }

    /**
     * Forwarded as isFadingEdgeEnable, which defaults to false.
     */
    public TipsDialog setFadingEdgeEnable(boolean enable) {
        isFadingEdgeEnable = enable;
        return this;
    }
}
