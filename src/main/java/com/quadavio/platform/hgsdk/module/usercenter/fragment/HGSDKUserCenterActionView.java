package com.quadavio.platform.hgsdk.module.usercenter.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.config.HGConfig;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;
import com.quadavio.platform.hgsdk.utils.Utils;

/**
 * As a RelativeLayout it ends up with a single child, the rounded panel built in init, centered
 * inside it; all other views are nested in that panel.
 */
public class HGSDKUserCenterActionView extends RelativeLayout {

    /**
     * Pixel text sizes shared by every builder; they stay 0 until init computes them, so a builder
     * called earlier would render zero-sized text. textSizeL is used for the header title,
     * textSizeM for fields and buttons, textSizeS for notices and row tips.
     */
    private int textSizeL;
    private int textSizeM;
    private int textSizeS;

    /**
     * Selects both the header title and the body: 1 phone rebinding, 2 password reset, 3 game-data
     * deletion, 4 game menu, 5 account menu, 6 gift code. The default of 1 only remains when the
     * single-argument constructor is used, and that constructor builds nothing.
     */
    private int mActivityMode = 1;

    /**
     * Creates an empty view: it neither sets layout params nor calls init, so no panel, header or
     * body exists and mActivityMode keeps its default.
     */
    public HGSDKUserCenterActionView(Context context) {
        super(context);
    }

    /**
     * The mode must be stored before init is called, because init and getTopView both branch on it
     * to choose the body and the title.
     */
    public HGSDKUserCenterActionView(Context context, int activityMode) {
        super(context);
        mActivityMode = activityMode;

        // The root fills its parent so that the fixed-size panel added in init can be centered in
        // the whole available area.
        LayoutParams relativeLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.setLayoutParams(relativeLayoutParams);
        init(context);
    }

    private void init(Context context) {
        // The panel everything else hangs from; builders receive it as rl and size their views as
        // fractions of its width and height.
        LinearLayout rl = new LinearLayout(context);
        rl.setId(R.id.hg_user_center_action_layout_background_view);
        rl.setOrientation(LinearLayout.VERTICAL);
        rl.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_round_bg"));


        LayoutParams relativeLayoutParams;
        // The panel width is 41% of ViewHelper's height measure in portrait and of its width
        // measure in landscape, and its height is that width divided by 1.08. For example, if the
        // measure gives 820 px, the panel is 820 by 759 px (820 / 1.08 = 759.2, truncated).
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            relativeLayoutParams = new LayoutParams(ViewHelper.getHeight(context, 0.41f), (int) (ViewHelper.getHeight(context, 0.41f) / 1.08));
        } else {
            relativeLayoutParams = new LayoutParams(ViewHelper.getWidth(context, 0.41f), (int) (ViewHelper.getWidth(context, 0.41f) / 1.08));
        }

        // Sizes are converted from sp to pixels once here and later applied with COMPLEX_UNIT_PX,
        // so they are not scaled a second time; they are computed before getTopView, which already
        // uses textSizeL.
        textSizeL = Utils.sp2Pixel(context, 18.0f);
        textSizeM = Utils.sp2Pixel(context, 14.0f);
        textSizeS = Utils.sp2Pixel(context, 10.0f);

        relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // From here on rl.getLayoutParams() is a RelativeLayout.LayoutParams with concrete width
        // and height; getTopView, every body builder and the cast in getGiftCodeView all depend on
        // this step happening before them.
        rl.setLayoutParams(relativeLayoutParams);

        //设置键盘焦点清除
        rl.setFocusable(true);
        // Being focusable in touch mode lets the panel itself take focus when touched, so an
        // EditText inside can lose focus and its keyboard.
        rl.setFocusableInTouchMode(true);

        relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl.addView(getTopView(context, rl));

        // The header is always added first and the body second, giving a top-to-bottom stack in
        // the vertical panel. A mode outside 1 to 6 matches no case and leaves the panel with only
        // the header.
        switch (mActivityMode) {
            case 3:
                rl.addView(getDeleteGameDataView(context, rl));
                break;
            case 4:
                rl.addView(getGameManagerView(context, rl));
                break;
            case 5:
                rl.addView(getAccountManagerView(context, rl));
                break;
            case 6:
                rl.addView(getGiftCodeView(context, rl));
                break;
            case 1:
                rl.addView(getReplaceBindPhoneView(context, rl));
                break;
            case 2:
                rl.addView(getResetPasswordView(context, rl));
                break;
        }
        // The panel is added last, after all of its children exist.
        addView(rl);
    }

    /**
     * Builds the title bar: a return button on the left and a centered bold title chosen by
     * mActivityMode. Its size is 100% of the panel width and 20% of the panel height, read from
     * rl's params, so it must run after init sets them; for a 759 px panel that is 151 px high.
     */
    private RelativeLayout getTopView(Context context, LinearLayout rl) {
        RelativeLayout topRelativeLayout = new RelativeLayout(context);

        topRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
        int width = rl.getLayoutParams().width;
        int height = (int) (rl.getLayoutParams().height * 0.2);
        LayoutParams topLayoutParams = new LayoutParams(width, height);
        topRelativeLayout.setLayoutParams(topLayoutParams);
        topRelativeLayout.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_bg_top_small"));


        Button closeBtn = new Button(context);
        LayoutParams buttonLayoutParams = new LayoutParams(HGResource.getDisplaySize(context, 56f), HGResource.getDisplaySize(context, 56f));
        buttonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The left margin is 3.4% of the bar width; for an 820 px bar that is 27 px (27.88
        // truncated).
        int leftMargin = (int) (topRelativeLayout.getLayoutParams().width * 0.034);
        buttonLayoutParams.setMargins(leftMargin, 0, 0, 0);
        closeBtn.setLayoutParams(buttonLayoutParams);
        closeBtn.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_return"));
        // No click listener is set on this button here; the id is what ties it to any handling.
        closeBtn.setId(R.id.hg_user_center_action_view_button_close);
        topRelativeLayout.addView(closeBtn);

        TextView title = new TextView(context);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayoutParams.setMargins(0, 0, 0, 0);
        title.setLayoutParams(relativeLayoutParams);
        title.setGravity(Gravity.CENTER);
        // Same mode values as in init; a mode outside 1 to 6 leaves the title text empty while the
        // bar still shows.
        switch (mActivityMode) {
            case 1:
                title.setText(HGResource.getString(context, "hg_platform_replace_phone"));
                break;
            case 2:
                title.setText(HGResource.getString(context, "hg_platform_reset_password"));
                break;
            case 3:
                title.setText(HGResource.getString(context, "hg_platform_delete_game_data"));
                break;
            case 4:
                title.setText(HGResource.getString(context, "hg_platform_manager_game"));
                break;
            case 5:
                title.setText(HGResource.getString(context, "hg_platform_account_manage"));
                break;
            case 6:
                title.setText(HGResource.getString(context, "hg_platform_feature_gift_code_name"));
                break;

        }
        title.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        // Uses the pixel size from init with a pixel unit, so the stored value is applied exactly.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        topRelativeLayout.addView(title);
        return topRelativeLayout;
    }

    /**
     * Builds the phone-rebinding body: a new phone number row, a code row for the new phone, a
     * code row for the old phone, a notice and a confirm button, stacked in a vertical
     * LinearLayout centered inside a textured RelativeLayout.
     */
    private RelativeLayout getReplaceBindPhoneView(Context context, LinearLayout rl) {
        RelativeLayout replaceBindView = new RelativeLayout(context);
        // This body is as wide as the panel and 85.8% of its height; for a 759 px panel that is
        // 651 px (651.2 truncated).
        replaceBindView.setLayoutParams(new LinearLayout.LayoutParams(rl.getLayoutParams().width, (int) (rl.getLayoutParams().height * 0.858)));
        replaceBindView.setGravity(Gravity.CENTER_HORIZONTAL);
        replaceBindView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_bg_texture"));

        LinearLayout bodyView = new LinearLayout(context);
        bodyView.setOrientation(LinearLayout.VERTICAL);
        // The column is 80% of the panel width and starts 5% of the panel height below the body's
        // top; for an 820 by 759 panel that is 656 px wide with a 37 px top margin.
        RelativeLayout.LayoutParams bodyViewLayoutParams = new RelativeLayout.LayoutParams((int) (rl.getLayoutParams().width * 0.80), LayoutParams.WRAP_CONTENT);
        bodyViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        double inputViewMargin = (rl.getLayoutParams().height * 0.05);
        bodyViewLayoutParams.setMargins(0, (int) inputViewMargin, 0, 0);
        bodyView.setLayoutParams(bodyViewLayoutParams);

        //设置分割高度
        GradientDrawable divider = new GradientDrawable();
        // A transparent GradientDrawable used as a middle divider inserts empty space only between
        // children, never before the first or after the last; its 0 width and a height of 3.5% of
        // the panel height (26 px for a 759 px panel) act as the row gap.
        divider.setColor(HGResource.getColor(context, "color_transparent"));
        divider.setSize(0, (int) (rl.getLayoutParams().height * 0.035));
        bodyView.setDividerDrawable(divider);
        bodyView.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);


        //新手机号
        LinearLayout inputPhoneNumberLayout = new LinearLayout(context);
        inputPhoneNumberLayout.setOrientation(LinearLayout.HORIZONTAL);
        inputPhoneNumberLayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Each input row is as wide as the column and a fixed 90 display units high, independent
        // of the panel height.
        LinearLayout.LayoutParams inputPhoneNumberLayoutParams = new LinearLayout.LayoutParams(bodyView.getLayoutParams().width, HGResource.getDisplaySize(context, 90f));
        inputPhoneNumberLayoutParams.setMargins(0, 0, 0, 0);
        inputPhoneNumberLayout.setLayoutParams(inputPhoneNumberLayoutParams);
        // The helper receives the row itself, presumably to size or shape the drawable for it; the
        // row is built before its background is assigned so its params are already set.
        inputPhoneNumberLayout.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(context, inputPhoneNumberLayout));
        inputPhoneNumberLayout.setId(R.id.hg_user_center_action_layout_replace_bind_phone_input_phone_number_view);

        //输入手机号编辑框
        EditText inputPhoneNumberEditText = new EditText(context);
        inputPhoneNumberEditText.setHint(HGResource.getString(context, "hg_platform_input_new_phone_number"));
        inputPhoneNumberEditText.setHintTextColor(HGResource.getColor(context, "color_9B9B9B"));
        // Numeric input only, and setFilters replaces the default filters with a single length
        // cap, so at most 11 characters can be entered or pasted.
        inputPhoneNumberEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputPhoneNumberEditText.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        inputPhoneNumberEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        inputPhoneNumberEditText.setBackground(null);
        // Padding, width and left margin are fractions of the row width; for a 656 px row the
        // field is 512 px wide (78.1%) with a 38 px margin (5.9%) and 6 px of inner padding.
        inputPhoneNumberEditText.setPadding((int) (inputPhoneNumberLayout.getLayoutParams().width * 0.01), 0, 0, 0);

        inputPhoneNumberEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        int maxLength = 11;
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxLength);
        inputPhoneNumberEditText.setFilters(FilterArray);
        inputPhoneNumberEditText.setId(R.id.hg_user_center_action_view_edit_text_input_new_phone_number);

        LinearLayout.LayoutParams inputPhoneNumEditTextLayoutParams = new LinearLayout.LayoutParams((int) (inputPhoneNumberLayout.getLayoutParams().width * 0.781), LinearLayout.LayoutParams.MATCH_PARENT);
        inputPhoneNumEditTextLayoutParams.setMargins((int) (inputPhoneNumberLayout.getLayoutParams().width * 0.059), 0, 0, 0);
        inputPhoneNumberEditText.setLayoutParams(inputPhoneNumEditTextLayoutParams);
        inputPhoneNumberLayout.addView(inputPhoneNumberEditText);


        //清除新手机号
        RelativeLayout inputNewPhoneNumberCleanButton = new RelativeLayout(context);
        // The clear slot takes 16% of the row width, so margin, field and slot sum to 100% of the
        // row; the icon inside is a fixed 56 display units, centered.
        RelativeLayout.LayoutParams inputNewPhoneNumberCleanButtonLayoutParams = new RelativeLayout.LayoutParams((int) (inputPhoneNumberLayout.getLayoutParams().width * 0.16), LayoutParams.MATCH_PARENT);
        inputNewPhoneNumberCleanButton.setLayoutParams(inputNewPhoneNumberCleanButtonLayoutParams);
        ImageView inputNewPhoneNumberCleanButtonImg = new ImageView(context);
        LayoutParams inputNewPhoneNumberCleanButtonImgLayoutParams = new LayoutParams(HGResource.getDisplaySize(context, 56f), HGResource.getDisplaySize(context, 56f));
        inputNewPhoneNumberCleanButtonImgLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        inputNewPhoneNumberCleanButtonImg.setLayoutParams(inputNewPhoneNumberCleanButtonImgLayoutParams);
        inputNewPhoneNumberCleanButtonImg.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_clean"));
        inputNewPhoneNumberCleanButton.addView(inputNewPhoneNumberCleanButtonImg);
        // The id is set on the whole slot, not the icon, so a click handler found by this id
        // receives taps anywhere in the slot.
        inputNewPhoneNumberCleanButton.setId(R.id.hg_user_center_action_view_button_clean_input_new_phone);

        inputPhoneNumberLayout.addView(inputNewPhoneNumberCleanButton);

        bodyView.addView(inputPhoneNumberLayout);


        //新手机号验证码
        LinearLayout LinearLayoutInputNewAuthCode = new LinearLayout(context);
        LinearLayoutInputNewAuthCode.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayoutInputNewAuthCode.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams LinearLayoutInputNewAuthCodeLayoutParams = new LinearLayout.LayoutParams(bodyView.getLayoutParams().width, HGResource.getDisplaySize(context, 90f));
        LinearLayoutInputNewAuthCode.setLayoutParams(LinearLayoutInputNewAuthCodeLayoutParams);
        LinearLayoutInputNewAuthCode.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(context, LinearLayoutInputNewAuthCode));
        LinearLayoutInputNewAuthCode.setId(R.id.hg_user_center_action_layout_replace_bind_phone_input_new_auth_code_view);

        //输入新手机号验证码编辑框
        EditText inputNewAuthCodeEditText = new EditText(context);
        inputNewAuthCodeEditText.setHint(HGResource.getString(context, "hg_platform_input_new_phone_auth_code"));
        inputNewAuthCodeEditText.setHintTextColor(HGResource.getColor(context, "color_9B9B9B"));
        inputNewAuthCodeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputNewAuthCodeEditText.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        inputNewAuthCodeEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        inputNewAuthCodeEditText.setBackground(null);
        inputNewAuthCodeEditText.setPadding((int) (LinearLayoutInputNewAuthCode.getLayoutParams().width * 0.01), 0, 0, 0);
        inputNewAuthCodeEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputNewAuthCodeEditText.setId(R.id.hg_user_center_action_view_edit_text_input_new_phone_auth_code);
        // Codes are limited to 6 characters by a length filter on a numeric field.
        int maxAuthCodeLength = 6;
        InputFilter[] inputNewAuthCodeFilterArray = new InputFilter[1];
        inputNewAuthCodeFilterArray[0] = new InputFilter.LengthFilter(maxAuthCodeLength);
        inputNewAuthCodeEditText.setFilters(inputNewAuthCodeFilterArray);
        // The code field takes 60% of the row width after a 5.9% left margin; the remaining width
        // holds the divider line and the send-code text.
        LinearLayout.LayoutParams inputNewAuthCodeLayoutParams = new LinearLayout.LayoutParams((int) (LinearLayoutInputNewAuthCode.getLayoutParams().width * 0.60), LinearLayout.LayoutParams.MATCH_PARENT);
        inputNewAuthCodeLayoutParams.setMargins((int) (LinearLayoutInputNewAuthCode.getLayoutParams().width * 0.059), 0, 0, 0);
        inputNewAuthCodeEditText.setLayoutParams(inputNewAuthCodeLayoutParams);
        LinearLayoutInputNewAuthCode.addView(inputNewAuthCodeEditText);


        // The separator is 2 px wide and 35% of the row height; with a 90 display unit row it is
        // 31.5 units high before truncation to whole pixels.
        RelativeLayout.LayoutParams imgViewLineLayoutParams =
                new RelativeLayout.LayoutParams(2, (int) (LinearLayoutInputNewAuthCode.getLayoutParams().height * 0.35));
        ImageView imgViewLine = new ImageView(context);
        imgViewLine.setBackground(ViewHelper.getRoundDrawable(2, HGResource.getColor(context, "color_login_authcode_line")));
        imgViewLine.setLayoutParams(imgViewLineLayoutParams);
        LinearLayoutInputNewAuthCode.addView(imgViewLine);

        TextView getNewPhoneAuthCodeTextView = new TextView(context);
        getNewPhoneAuthCodeTextView.setBackground(null);
        getNewPhoneAuthCodeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        getNewPhoneAuthCodeTextView.setText(HGResource.getString(context, "hg_platform_send_auth_code"));
        // The send-code text is drawn in the accent color and has no background, so it reads as a
        // text link; its id is what lets a handler react to taps.
        getNewPhoneAuthCodeTextView.setTextColor(ViewHelper.getAccentTextColor(context));
        getNewPhoneAuthCodeTextView.setId(R.id.hg_user_center_action_view_button_send_new_phone_auth_code);
        // The text is given match-parent size and centered gravity so its label sits centered in
        // the space it gets after the field and line.
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlParams.setMargins(0, 0, 0, 0);
        getNewPhoneAuthCodeTextView.setLayoutParams(rlParams);
        getNewPhoneAuthCodeTextView.setGravity(Gravity.CENTER);
        LinearLayoutInputNewAuthCode.addView(getNewPhoneAuthCodeTextView);
        bodyView.addView(LinearLayoutInputNewAuthCode);


        //旧手机号验证码
        LinearLayout LinearLayoutInputOldAuthCode = new LinearLayout(context);
        LinearLayoutInputOldAuthCode.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayoutInputOldAuthCode.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams LinearLayoutInputOldAuthCodeParams = new LinearLayout.LayoutParams(bodyView.getLayoutParams().width, HGResource.getDisplaySize(context, 90f));
        LinearLayoutInputOldAuthCode.setLayoutParams(LinearLayoutInputOldAuthCodeParams);
        LinearLayoutInputOldAuthCode.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(context, LinearLayoutInputOldAuthCode));
        // This row repeats the new-phone code row's structure exactly, with its own ids and hint,
        // so the old phone's code is entered and requested separately.
        LinearLayoutInputOldAuthCode.setId(R.id.hg_user_center_action_layout_replace_bind_phone_input_old_auth_code_view);

        //输入旧手机号验证码编辑框
        EditText inputOldAuthCodeEditText = new EditText(context);
        inputOldAuthCodeEditText.setHint(HGResource.getString(context, "hg_platform_input_old_phone_auth_code"));
        inputOldAuthCodeEditText.setHintTextColor(HGResource.getColor(context, "color_9B9B9B"));
        inputOldAuthCodeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputOldAuthCodeEditText.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        inputOldAuthCodeEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        inputOldAuthCodeEditText.setBackground(null);
        inputOldAuthCodeEditText.setPadding((int) (LinearLayoutInputOldAuthCode.getLayoutParams().width * 0.01), 0, 0, 0);
        inputOldAuthCodeEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        int inputOldAuthCodeMaxLength = 6;
        InputFilter[] genderInputFilterArray = new InputFilter[1];
        genderInputFilterArray[0] = new InputFilter.LengthFilter(inputOldAuthCodeMaxLength);
        // Like the other code fields, the length filter replaces the defaults and caps input at 6
        // characters.
        inputOldAuthCodeEditText.setFilters(genderInputFilterArray);
        inputOldAuthCodeEditText.setId(R.id.hg_user_center_action_view_edit_text_input_old_phone_auth_code);
        LinearLayout.LayoutParams inputOldAuthCodeLayoutParams = new LinearLayout.LayoutParams(
                (int) (LinearLayoutInputOldAuthCode.getLayoutParams().width * 0.60), LinearLayout.LayoutParams.MATCH_PARENT);
        inputOldAuthCodeLayoutParams.setMargins((int) (LinearLayoutInputOldAuthCode.getLayoutParams().width * 0.059), 0, 0, 0);
        inputOldAuthCodeEditText.setLayoutParams(inputOldAuthCodeLayoutParams);
        LinearLayoutInputOldAuthCode.addView(inputOldAuthCodeEditText);

        RelativeLayout.LayoutParams imgViewLineOldAuthCodeLayoutParams = new RelativeLayout.LayoutParams(2, (int) (LinearLayoutInputOldAuthCode.getLayoutParams().height * 0.35));
        ImageView imgViewLineOld = new ImageView(context);
        imgViewLineOld.setBackground(ViewHelper.getRoundDrawable(2, HGResource.getColor(context, "color_login_authcode_line")));
        imgViewLineOld.setLayoutParams(imgViewLineOldAuthCodeLayoutParams);
        LinearLayoutInputOldAuthCode.addView(imgViewLineOld);

        TextView getOldPhoneAuthCodeTextView = new TextView(context);
        getOldPhoneAuthCodeTextView.setBackground(null);
        getOldPhoneAuthCodeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        getOldPhoneAuthCodeTextView.setText(HGResource.getString(context, "hg_platform_send_auth_code"));
        getOldPhoneAuthCodeTextView.setTextColor(ViewHelper.getAccentTextColor(context));
        getOldPhoneAuthCodeTextView.setId(R.id.hg_user_center_action_view_button_send_old_phone_auth_code);
        RelativeLayout.LayoutParams oldRlParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        oldRlParams.setMargins(0, 0, 0, 0);
        getOldPhoneAuthCodeTextView.setLayoutParams(oldRlParams);
        getOldPhoneAuthCodeTextView.setGravity(Gravity.CENTER);
        LinearLayoutInputOldAuthCode.addView(getOldPhoneAuthCodeTextView);
        bodyView.addView(LinearLayoutInputOldAuthCode);


        TextView textViewNotice = new TextView(context);
        RelativeLayout.LayoutParams textViewNoticeParams = new RelativeLayout.LayoutParams(bodyView.getLayoutParams().width, LayoutParams.WRAP_CONTENT);
        textViewNotice.setLayoutParams(textViewNoticeParams);
        // A smaller, centered notice between the code rows and the confirm button; its width
        // equals the column width.
        textViewNotice.setText(HGResource.getString(context, "hg_platform_notice_new_phone_need_be_unregistered"));
        textViewNotice.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeS);
        textViewNotice.setGravity(Gravity.CENTER);
        textViewNotice.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        bodyView.addView(textViewNotice);


        Button confirmButton = new Button(context);
        // Removing the state list animator drops the button's default press and elevation
        // animation so only the drawable background shows.
        confirmButton.setStateListAnimator(null);
        confirmButton.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams confirmButtonLayoutParams = new RelativeLayout.LayoutParams(bodyView.getLayoutParams().width, HGResource.getDisplaySize(context, 90f));
        confirmButton.setLayoutParams(confirmButtonLayoutParams);
        confirmButton.setText(HGResource.getString(context, "hg_platform_confirm_commit"));
        confirmButton.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        // The confirm button has no listener here; whatever submits the form must find it through
        // this id and read the fields through their ids.
        confirmButton.setId(R.id.hg_user_center_action_view_button_confirm_replace_bind_phone);
        confirmButton.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_btn_confirm"));

        bodyView.addView(confirmButton);

        replaceBindView.addView(bodyView);
        return replaceBindView;
    }

    /**
     * Builds the password-reset body: a new password row with a visibility toggle, a confirm
     * password row with its own toggle, a code row with a send link, a notice and a reset button.
     */
    private RelativeLayout getResetPasswordView(Context context, LinearLayout rl) {
        RelativeLayout resetPasswordView = new RelativeLayout(context);
        // The body is as wide as the panel and 80% of its height; for a 759 px panel that is 607
        // px.
        resetPasswordView.setLayoutParams(new RelativeLayout.LayoutParams(rl.getLayoutParams().width, (int) (rl.getLayoutParams().height * 0.80)));
        resetPasswordView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_bg_texture"));
        resetPasswordView.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout bodyView = new LinearLayout(context);
        bodyView.setOrientation(LinearLayout.VERTICAL);
        // The column here is 85.8% of the panel width, wider than in the phone form; for an 820 px
        // panel that is 703 px.
        LayoutParams bodyViewLayoutParams = new LayoutParams((int) (rl.getLayoutParams().width * 0.858), LayoutParams.WRAP_CONTENT);
        double bodyMargin = (rl.getLayoutParams().height * 0.05);
        bodyViewLayoutParams.setMargins(0, (int) bodyMargin, 0, 0);
        bodyViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bodyView.setLayoutParams(bodyViewLayoutParams);
        //设置分割高度
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(HGResource.getColor(context, "color_transparent"));
        divider.setSize(0, (int) (rl.getLayoutParams().height * 0.035));
        bodyView.setDividerDrawable(divider);
        bodyView.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);


        //=============密码输入===============
        LinearLayout inputPasswordLinearLayout = new LinearLayout(context);
        inputPasswordLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams inputPasswordLinearLayoutParams = new LinearLayout.LayoutParams(bodyView.getLayoutParams().width, HGResource.getDisplaySize(context, 90f));
        inputPasswordLinearLayout.setLayoutParams(inputPasswordLinearLayoutParams);
        inputPasswordLinearLayout.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(context, inputPasswordLinearLayout));
        inputPasswordLinearLayout.setId(R.id.hg_user_center_action_layout_reset_password_input_password_view);

        //新密码输入框
        EditText passwordText = new EditText(context);
        passwordText.setHint(HGResource.getString(context, "hg_platform_notice_input_password_type"));
        passwordText.setHintTextColor(HGResource.getColor(context, "color_9B9B9B"));
        // Text class with the password variation hides the characters; the toggle listener below
        // switches between this and the visible variation.
        passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordText.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        passwordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        passwordText.setPadding((int) (inputPasswordLinearLayout.getLayoutParams().width * 0.06), 0, 0, 0);
        passwordText.setBackground(null);
        passwordText.setId(R.id.hg_user_center_action_view_edit_text_input_reset_password);
        // Passwords are capped at 16 characters; setFilters replaces any default filters with this
        // single cap.
        int maxLength = 16;
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxLength);
        passwordText.setFilters(FilterArray);
        // Horizontal scrolling keeps a long entry on one line inside the 90-unit row instead of
        // wrapping.
        passwordText.setEllipsize(TextUtils.TruncateAt.END);
        passwordText.setHorizontallyScrolling(true);
        // The field takes 82% of the row width with no margin and 6% inner padding; for a 703 px
        // row that is 576 px wide with 42 px padding.
        LinearLayout.LayoutParams layoutParamsPasswordEditText = new LinearLayout.LayoutParams((int) (inputPasswordLinearLayout.getLayoutParams().width * 0.82), LayoutParams.MATCH_PARENT);
        layoutParamsPasswordEditText.setMargins(0, 0, 0, 0);
        passwordText.setLayoutParams(layoutParamsPasswordEditText);
        inputPasswordLinearLayout.addView(passwordText);

        //新密码隐藏按钮
        final CheckBox showPasswordCheckBox = new CheckBox(context);
        showPasswordCheckBox.setChecked(true);
        // With no button drawable the default check mark is hidden, leaving the background icon as
        // the only visible sign of the state.
        showPasswordCheckBox.setButtonDrawable(null);
        showPasswordCheckBox.setGravity(Gravity.CENTER);
        if (passwordText.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            showPasswordCheckBox.setChecked(true);
            showPasswordCheckBox.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_hide_sel"));
        } else {
            showPasswordCheckBox.setChecked(false);
            showPasswordCheckBox.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_hide_default"));
        }

        // Checked shows the password as plain text, unchecked hides it, and the icon is swapped to
        // match; the context parameter is captured by this anonymous listener.
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    buttonView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_hide_sel"));

                } else {
                    passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    buttonView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_hide_default"));
                }
                // Changing the input type can move the caret, so it is put back at the end of the
                // current text after each toggle.
                passwordText.setSelection(passwordText.getText().length());
            }
        });
        RelativeLayout.LayoutParams layoutParamsRb = new RelativeLayout.LayoutParams(
                HGResource.getDisplaySize(context, 56f), HGResource.getDisplaySize(context, 56f));
        layoutParamsRb.addRule(RelativeLayout.CENTER_VERTICAL);
        // The toggle's left margin is 6% of the panel width; for an 820 px panel that is 49 px.
        int marginLeft = (int) (rl.getLayoutParams().width * 0.06);
        layoutParamsRb.setMargins(marginLeft, 0, 0, 0);
        showPasswordCheckBox.setLayoutParams(layoutParamsRb);
        RelativeLayout buttonHidePasswordRelativeLayout = new RelativeLayout(context);
        // The wrapper is as wide as 17% of this body's height, not of its width; for a 607 px body
        // that is 103 px, giving a touch area larger than the 56-unit icon.
        LayoutParams buttonHidePasswordRelativeLayoutParams = new RelativeLayout.LayoutParams((int) (resetPasswordView.getLayoutParams().height * 0.17), LayoutParams.MATCH_PARENT);
        buttonHidePasswordRelativeLayout.setLayoutParams(buttonHidePasswordRelativeLayoutParams);
        // Tapping the wrapper flips the checkbox, which fires the change listener above, so both
        // the wrapper and the checkbox itself toggle visibility.
        buttonHidePasswordRelativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPasswordCheckBox.setChecked(!showPasswordCheckBox.isChecked());
            }
        });
        buttonHidePasswordRelativeLayout.addView(showPasswordCheckBox);


        //新密码清除按钮
        final RelativeLayout cleanInputTwo = new RelativeLayout(context);
        // The clear control starts invisible and its click handler hides it again after clearing.
        cleanInputTwo.setVisibility(INVISIBLE);
        RelativeLayout.LayoutParams layoutParamsEyeParams = new RelativeLayout.LayoutParams(
                (int) (inputPasswordLinearLayout.getLayoutParams().width * 0.16), ViewGroup.LayoutParams.MATCH_PARENT);
        // Both margins are negative fractions of the row width, -8% on the right and -4% on the
        // left; for a 703 px row that is -56 px and -28 px.
        int eyeTrRightMargin = -(int) (inputPasswordLinearLayout.getLayoutParams().width * 0.08);
        int eyeTrLeftMargin = -(int) (inputPasswordLinearLayout.getLayoutParams().width * 0.04);
        layoutParamsEyeParams.setMargins(eyeTrLeftMargin, 0, eyeTrRightMargin, 0);
        layoutParamsEyeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cleanInputTwo.setLayoutParams(layoutParamsEyeParams);
        ImageView cleanInputTwoImg = new ImageView(context);
        RelativeLayout.LayoutParams cleanInputTwoImgParams = new RelativeLayout.LayoutParams(
                (int) (inputPasswordLinearLayout.getLayoutParams().height * 0.35), (int) (inputPasswordLinearLayout.getLayoutParams().height * 0.35));
        cleanInputTwoImgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        cleanInputTwoImg.setLayoutParams(cleanInputTwoImgParams);
        cleanInputTwoImg.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_clean"));
        cleanInputTwo.addView(cleanInputTwoImg);
        inputPasswordLinearLayout.addView(buttonHidePasswordRelativeLayout);

        // A tap empties the new-password text and hides the control.
        cleanInputTwo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordText.getText().clear();
                cleanInputTwo.setVisibility(INVISIBLE);
            }
        });
        bodyView.addView(inputPasswordLinearLayout);


        //==================密码确认========================
        final LinearLayout inputConfirmPasswordLinearLayout = new LinearLayout(context);
        inputConfirmPasswordLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams inputConfirmPasswordLinearLayoutParams = new LinearLayout.LayoutParams(bodyView.getLayoutParams().width, HGResource.getDisplaySize(context, 90f));
        inputConfirmPasswordLinearLayoutParams.setMargins(0, 0, 0, 0);
        inputConfirmPasswordLinearLayout.setLayoutParams(inputConfirmPasswordLinearLayoutParams);
        inputConfirmPasswordLinearLayout.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(context, inputConfirmPasswordLinearLayout));
        inputConfirmPasswordLinearLayout.setId(R.id.hg_user_center_action_layout_reset_password_confirm_password_view);

        //确认密码输入框
        final EditText confirmPasswordText = new EditText(context);
        confirmPasswordText.setHint(HGResource.getString(context, "hg_platform_confirm_password"));
        confirmPasswordText.setHintTextColor(HGResource.getColor(context, "color_9B9B9B"));
        confirmPasswordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPasswordText.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        confirmPasswordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        confirmPasswordText.setPadding((int) (inputConfirmPasswordLinearLayout.getLayoutParams().width * 0.06), 0, 0, 0);
        confirmPasswordText.setBackground(null);
        // The Done action is set on the confirm field, which is the last password entry in the
        // form.
        confirmPasswordText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        confirmPasswordText.setId(R.id.hg_user_center_action_view_edit_text_input_confirm_password);
        int confirmPasswordMaxLength = 16;
        InputFilter[] confirmPasswordFilterArray = new InputFilter[1];
        confirmPasswordFilterArray[0] = new InputFilter.LengthFilter(confirmPasswordMaxLength);
        confirmPasswordText.setFilters(confirmPasswordFilterArray);
        LinearLayout.LayoutParams layoutParamsConfirmPasswordText = new LinearLayout.LayoutParams((int) (inputConfirmPasswordLinearLayout.getLayoutParams().width * 0.82), LayoutParams.MATCH_PARENT);
        layoutParamsConfirmPasswordText.setMargins(0, 0, 0, 0);
        confirmPasswordText.setLayoutParams(layoutParamsConfirmPasswordText);
        inputConfirmPasswordLinearLayout.addView(confirmPasswordText);

        //确认密码隐藏按钮
        final CheckBox showConfirmPasswordCheckBox = new CheckBox(context);
        // This checkbox mirrors the first one: no button drawable, icon as background, same toggle
        // logic applied to the confirm field.
        showConfirmPasswordCheckBox.setChecked(true);
        showConfirmPasswordCheckBox.setButtonDrawable(null);
        showConfirmPasswordCheckBox.setGravity(Gravity.CENTER);
        if (confirmPasswordText.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            showConfirmPasswordCheckBox.setChecked(true);
            showConfirmPasswordCheckBox.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_hide_sel"));
        } else {
            showConfirmPasswordCheckBox.setChecked(false);
            showConfirmPasswordCheckBox.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_hide_default"));
        }
        // Same visibility switch as for the first password, applied to the confirm field with its
        // own caret reset.
        showConfirmPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    confirmPasswordText.setInputType(
                            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    buttonView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_hide_sel"));
                } else {
                    confirmPasswordText.setInputType(
                            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    buttonView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_hide_default"));
                }
                confirmPasswordText.setSelection(confirmPasswordText.getText().length());
            }
        });
        RelativeLayout.LayoutParams confirmPasswordBtnLayoutParams = new RelativeLayout.LayoutParams(
                HGResource.getDisplaySize(context, 56f), HGResource.getDisplaySize(context, 56f));
        confirmPasswordBtnLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        int marginCheckedButtonLeft = (int) (rl.getLayoutParams().width * 0.06);
        confirmPasswordBtnLayoutParams.setMargins(marginCheckedButtonLeft, 0, 0, 0);
        showConfirmPasswordCheckBox.setLayoutParams(confirmPasswordBtnLayoutParams);

        RelativeLayout buttonHidePasswordConfirmRelativeLayout = new RelativeLayout(context);
        // Sized from this body's height exactly like the first wrapper, so both toggles line up
        // vertically in their rows.
        RelativeLayout.LayoutParams buttonHidePasswordConfirmRelativeLayoutParams = new RelativeLayout.LayoutParams(
                (int) (resetPasswordView.getLayoutParams().height * 0.17), LayoutParams.MATCH_PARENT);
        buttonHidePasswordConfirmRelativeLayout.setLayoutParams(buttonHidePasswordConfirmRelativeLayoutParams);
        buttonHidePasswordConfirmRelativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmPasswordCheckBox.setChecked(!showConfirmPasswordCheckBox.isChecked());
            }
        });
        buttonHidePasswordConfirmRelativeLayout.addView(showConfirmPasswordCheckBox);

        final RelativeLayout confirmPasswordTextCleanInput = new RelativeLayout(context);
        confirmPasswordTextCleanInput.setVisibility(INVISIBLE);
        // These sizes are taken from the first password row's params; both rows share the column
        // width and 90-unit height, so the values match.
        RelativeLayout.LayoutParams layoutParamsConfirmPasswordTextCleanParams = new RelativeLayout.LayoutParams(
                (int) (inputPasswordLinearLayout.getLayoutParams().width * 0.16), ViewGroup.LayoutParams.MATCH_PARENT);
        int confirmPasswordEyeTrRightMargin = -(int) (inputPasswordLinearLayout.getLayoutParams().width * 0.08);
        int confirmPasswordEyeTrLeftMargin = -(int) (inputPasswordLinearLayout.getLayoutParams().width * 0.04);
        layoutParamsConfirmPasswordTextCleanParams.setMargins(confirmPasswordEyeTrLeftMargin, 0, confirmPasswordEyeTrRightMargin, 0);
        layoutParamsConfirmPasswordTextCleanParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        confirmPasswordTextCleanInput.setLayoutParams(layoutParamsConfirmPasswordTextCleanParams);
        ImageView confirmPasswordTextCleanInputImg = new ImageView(context);
        RelativeLayout.LayoutParams confirmPasswordTextCleanInputParams = new RelativeLayout.LayoutParams(
                (int) (inputPasswordLinearLayout.getLayoutParams().height * 0.35), (int) (inputPasswordLinearLayout.getLayoutParams().height * 0.35));
        confirmPasswordTextCleanInputParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        confirmPasswordTextCleanInputImg.setLayoutParams(confirmPasswordTextCleanInputParams);
        confirmPasswordTextCleanInputImg.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_clean"));
        confirmPasswordTextCleanInput.addView(confirmPasswordTextCleanInputImg);

        inputConfirmPasswordLinearLayout.addView(buttonHidePasswordConfirmRelativeLayout);

        // A tap empties the confirm-password text and hides this control.
        confirmPasswordTextCleanInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPasswordText.getText().clear();
                confirmPasswordTextCleanInput.setVisibility(INVISIBLE);
            }
        });

        bodyView.addView(inputConfirmPasswordLinearLayout);


        // The code row here has no left margin on its field; its 6% inner padding alone offsets
        // the text, unlike the code rows in the phone form.
        LinearLayout LinearLayoutInputAuthCode = new LinearLayout(context);
        LinearLayoutInputAuthCode.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayoutInputAuthCode.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams inputAuthCodeLayoutParams
                = new LinearLayout.LayoutParams(bodyView.getLayoutParams().width, HGResource.getDisplaySize(context, 90f));
        LinearLayoutInputAuthCode.setLayoutParams(inputAuthCodeLayoutParams);
        LinearLayoutInputAuthCode.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(context, LinearLayoutInputAuthCode));
        LinearLayoutInputAuthCode.setId(R.id.hg_user_center_action_layout_reset_password_input_auth_code);

        //输入验证码编辑框
        EditText inputAuthCodeEditText = new EditText(context);
        inputAuthCodeEditText.setHint(HGResource.getString(context, "hg_platform_input_auth_code"));
        inputAuthCodeEditText.setHintTextColor(HGResource.getColor(context, "color_9B9B9B"));
        inputAuthCodeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputAuthCodeEditText.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        inputAuthCodeEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        inputAuthCodeEditText.setBackground(null);
        inputAuthCodeEditText.setPadding((int) (LinearLayoutInputAuthCode.getLayoutParams().width * 0.06), 0, 0, 0);
        inputAuthCodeEditText.setId(R.id.hg_user_center_action_view_edit_text_input_reset_password_auth_code);
        // Six-character cap on a numeric field, matching the other code fields.
        int authCodeMaxLength = 6;
        InputFilter[] authCodeFilterArray = new InputFilter[1];
        authCodeFilterArray[0] = new InputFilter.LengthFilter(authCodeMaxLength);
        inputAuthCodeEditText.setFilters(authCodeFilterArray);
        LinearLayout.LayoutParams authCodeLayoutParams
                = new LinearLayout.LayoutParams((int) (LinearLayoutInputAuthCode.getLayoutParams().width * 0.60), LinearLayout.LayoutParams.MATCH_PARENT);
        authCodeLayoutParams.setMargins(0, 0, 0, 0);
        inputAuthCodeEditText.setLayoutParams(authCodeLayoutParams);
        LinearLayoutInputAuthCode.addView(inputAuthCodeEditText);

        RelativeLayout.LayoutParams imgViewLineRegisterAccountLayoutParams =
                new RelativeLayout.LayoutParams(2, (int) (LinearLayoutInputAuthCode.getLayoutParams().height * 0.35));
        ImageView imgViewLine2RegisterAccount = new ImageView(context);
        imgViewLine2RegisterAccount.setBackground(ViewHelper.getRoundDrawable(2, HGResource.getColor(context, "color_login_authcode_line")));
        imgViewLine2RegisterAccount.setLayoutParams(imgViewLineRegisterAccountLayoutParams);
        LinearLayoutInputAuthCode.addView(imgViewLine2RegisterAccount);


        TextView getPhoneAuthCodeTextView = new TextView(context);
        getPhoneAuthCodeTextView.setBackground(null);
        getPhoneAuthCodeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        getPhoneAuthCodeTextView.setText(HGResource.getString(context, "hg_platform_send_auth_code"));
        getPhoneAuthCodeTextView.setId(R.id.hg_user_center_action_view_button_send_reset_password_auth_code);
        getPhoneAuthCodeTextView.setTextColor(ViewHelper.getAccentTextColor(context));
        RelativeLayout.LayoutParams pAuthCodeRlParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        pAuthCodeRlParams.setMargins(0, 0, 0, 0);
        getPhoneAuthCodeTextView.setGravity(Gravity.CENTER);
        getPhoneAuthCodeTextView.setLayoutParams(pAuthCodeRlParams);
        LinearLayoutInputAuthCode.addView(getPhoneAuthCodeTextView);
        bodyView.addView(LinearLayoutInputAuthCode);

        // This notice uses the same id as the notice in the deletion form; only one body is built
        // per instance, so the id stays unique within a view.
        TextView textViewNotice = new TextView(context);
        RelativeLayout.LayoutParams textViewNoticeParams = new RelativeLayout.LayoutParams(bodyView.getLayoutParams().width, LayoutParams.WRAP_CONTENT);
        textViewNotice.setLayoutParams(textViewNoticeParams);
        textViewNotice.setText(HGResource.getString(context, "hg_platform_notice_send_phone_auth_code"));
        textViewNotice.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeS);
        textViewNotice.setGravity(Gravity.CENTER);
        textViewNotice.setId(R.id.hg_user_center_action_view_text_view_notice_send_phone_auth_code);
        textViewNotice.setTextColor(HGResource.getColor(context, "color_9B9B9B"));
        bodyView.addView(textViewNotice);


        // The reset button has no listener here; it is reached through its id.
        Button forgetButton = new Button(context);
        forgetButton.setStateListAnimator(null);
        RelativeLayout.LayoutParams forgetButtonLayoutParams = new RelativeLayout.LayoutParams(bodyView.getLayoutParams().width, HGResource.getDisplaySize(context, 90f));
        forgetButton.setLayoutParams(forgetButtonLayoutParams);
        forgetButton.setText(HGResource.getString(context, "hg_platform_confirm_reset"));
        forgetButton.setPadding(0, 0, 0, 0);
        forgetButton.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        forgetButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        forgetButton.setId(R.id.hg_user_center_action_view_button_confirm_reset_password);
        forgetButton.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_btn_confirm"));
        bodyView.addView(forgetButton);

        resetPasswordView.addView(bodyView);
        return resetPasswordView;
    }

    /**
     * Builds the game-data deletion body: rows for an ID number, a real name and a phone code with
     * a send link, then a notice and a confirm button.
     */
    private RelativeLayout getDeleteGameDataView(Context context, LinearLayout rl) {
        RelativeLayout deleteAccountView = new RelativeLayout(context);
        deleteAccountView.setLayoutParams(new RelativeLayout.LayoutParams(rl.getLayoutParams().width, (int) (rl.getLayoutParams().height * 0.80)));
        deleteAccountView.setGravity(Gravity.CENTER_HORIZONTAL);
        deleteAccountView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_bg_texture"));
        LinearLayout bodyView = new LinearLayout(context);
        bodyView.setOrientation(LinearLayout.VERTICAL);
        LayoutParams bodyViewLayoutParams = new LayoutParams((int) (rl.getLayoutParams().width * 0.858), LayoutParams.WRAP_CONTENT);
        double bodyMargin = (rl.getLayoutParams().height * 0.05);
        bodyViewLayoutParams.setMargins(0, (int) bodyMargin, 0, 0);
        bodyViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bodyView.setLayoutParams(bodyViewLayoutParams);
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(HGResource.getColor(context, "color_transparent"));
        divider.setSize(0, (int) (rl.getLayoutParams().height * 0.035));
        bodyView.setDividerDrawable(divider);
        bodyView.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);


        LinearLayout LinearLayoutInputUserName = new LinearLayout(context);
        LinearLayoutInputUserName.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayoutInputUserName.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams LinearLayoutInputUserNameParams
                = new LinearLayout.LayoutParams(bodyView.getLayoutParams().width, (int) (deleteAccountView.getLayoutParams().height * 0.17));
        LinearLayoutInputUserName.setLayoutParams(LinearLayoutInputUserNameParams);
        LinearLayoutInputUserName.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(context, LinearLayoutInputUserName));
        LinearLayoutInputUserName.setId(R.id.hg_user_center_action_layout_delete_game_data_input_auth_code);

        LinearLayout LinearLayoutInputIdName = new LinearLayout(context);
        LinearLayoutInputIdName.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams LinearLayoutInputIdNameParams
                = new LinearLayout.LayoutParams(bodyView.getLayoutParams().width,
                (int) (rl.getLayoutParams().height * 0.125));
        LinearLayoutInputIdNameParams.setMargins(0, 0, 0, 0);
        LinearLayoutInputIdName.setLayoutParams(LinearLayoutInputIdNameParams);
        LinearLayoutInputIdName.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(context, LinearLayoutInputIdName));
        LinearLayoutInputIdName.setId(R.id.hg_user_center_action_layout_delete_game_data_input_id_name);

        //输入用户真实姓名
        EditText inputIdNameEditText = new EditText(context);
        inputIdNameEditText.setHint(HGResource.getString(context, "hg_platform_delete_game_data_input_id_name"));
        inputIdNameEditText.setHintTextColor(HGResource.getColor(context, "color_9B9B9B"));
        inputIdNameEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        inputIdNameEditText.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        inputIdNameEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        inputIdNameEditText.setPadding((int) (LinearLayoutInputIdName.getLayoutParams().width * 0.01), 0, 0, 0);
        inputIdNameEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputIdNameEditText.setId(R.id.hg_user_center_action_view_edit_text_input_delete_game_data_id_name);
        inputIdNameEditText.setBackground(null);
        InputFilter[] actureNameFilterArray = new InputFilter[1];
        // The name field uses the nested InputText filter, a 50-character cap that never splits a
        // surrogate pair, in place of the default filters.
        actureNameFilterArray[0] = new InputText(50);
        inputIdNameEditText.setFilters(actureNameFilterArray);

        LinearLayout.LayoutParams inputIdNameEditTextLayoutParams
                = new LinearLayout.LayoutParams((int) (LinearLayoutInputIdName.getLayoutParams().width * 0.781), LinearLayout.LayoutParams.MATCH_PARENT);
        inputIdNameEditTextLayoutParams.setMargins((int) (LinearLayoutInputIdName.getLayoutParams().width * 0.059), 0, 0, 0);
        inputIdNameEditText.setLayoutParams(inputIdNameEditTextLayoutParams);
        LinearLayoutInputIdName.addView(inputIdNameEditText);

        RelativeLayout cleanInputIdName = new RelativeLayout(context);
        RelativeLayout.LayoutParams cleanInputIdNameLayoutParams = new RelativeLayout.LayoutParams(
                (int) (LinearLayoutInputIdName.getLayoutParams().width * 0.16), LayoutParams.MATCH_PARENT);
        cleanInputIdNameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cleanInputIdName.setLayoutParams(cleanInputIdNameLayoutParams);
        ImageView cleanInputIdNameImg = new ImageView(context);
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
                HGResource.getDisplaySize(context, 56f),
                HGResource.getDisplaySize(context, 56f));
        imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        cleanInputIdNameImg.setLayoutParams(imgParams);
        cleanInputIdNameImg.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_clean"));
        cleanInputIdName.addView(cleanInputIdNameImg);
        cleanInputIdName.setId(R.id.hg_user_center_action_view_button_clean_input_id_name);
        LinearLayoutInputIdName.addView(cleanInputIdName);

        LinearLayout LinearLayoutInputIdNumber = new LinearLayout(context);
        LinearLayoutInputIdNumber.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams LinearLayoutInputIdNumberParams
                = new LinearLayout.LayoutParams(bodyView.getLayoutParams().width,
                (int) (rl.getLayoutParams().height * 0.125));
        LinearLayoutInputIdNumberParams.setMargins(0, 0, 0, 0);
        LinearLayoutInputIdNumber.setLayoutParams(LinearLayoutInputIdNumberParams);
        LinearLayoutInputIdNumber.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(context, LinearLayoutInputIdNumber));
        LinearLayoutInputIdNumber.setId(R.id.hg_user_center_action_layout_delete_game_data_input_id_number);

        //输入玩家真实身份证号
        EditText inputIdNumberEditText = new EditText(context);
        inputIdNumberEditText.setHint(HGResource.getString(context, "hg_platform_delete_game_data_input_id_number"));
        inputIdNumberEditText.setHintTextColor(HGResource.getColor(context, "color_9B9B9B"));
        inputIdNumberEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        inputIdNumberEditText.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        inputIdNumberEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        inputIdNumberEditText.setPadding((int) (LinearLayoutInputIdNumber.getLayoutParams().width * 0.01), 0, 0, 0);
        inputIdNumberEditText.setBackground(null);
        InputFilter[] actureIdNumberFilterArray = new InputFilter[1];
        // The ID number field accepts at most 18 characters, each a digit or an uppercase 'X'; an
        // insertion containing any other character is rejected as a whole.
        actureIdNumberFilterArray[0] = new InputTextIdNumber(18);
        inputIdNumberEditText.setFilters(actureIdNumberFilterArray);
        inputIdNumberEditText.setId(R.id.hg_user_center_action_view_edit_text_input_delete_game_data_id_number);


        LinearLayout.LayoutParams inputIdNumberEditTextLayoutParams
                = new LinearLayout.LayoutParams((int) (LinearLayoutInputIdNumber.getLayoutParams().width * 0.781), LinearLayout.LayoutParams.MATCH_PARENT);
        // The left margin is computed from the name row's width, which equals this row's width
        // since both use the column width.
        inputIdNumberEditTextLayoutParams.setMargins((int) (LinearLayoutInputIdName.getLayoutParams().width * 0.059), 0, 0, 0);
        inputIdNumberEditText.setLayoutParams(inputIdNumberEditTextLayoutParams);
        LinearLayoutInputIdNumber.addView(inputIdNumberEditText);

        RelativeLayout cleanInputIdNumber = new RelativeLayout(context);
        RelativeLayout.LayoutParams cleanInputIdNumberLayoutParams = new RelativeLayout.LayoutParams(
                (int) (LinearLayoutInputIdNumber.getLayoutParams().width * 0.16), LayoutParams.MATCH_PARENT);
        cleanInputIdNumberLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cleanInputIdNumber.setLayoutParams(cleanInputIdNumberLayoutParams);
        ImageView cleanInputIdNumberImg = new ImageView(context);
        RelativeLayout.LayoutParams idNumberImgParams = new RelativeLayout.LayoutParams(HGResource.getDisplaySize(context, 56f), HGResource.getDisplaySize(context, 56f));
        idNumberImgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        cleanInputIdNumberImg.setLayoutParams(idNumberImgParams);
        cleanInputIdNumberImg.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_clean"));
        cleanInputIdNumber.addView(cleanInputIdNumberImg);

        cleanInputIdNumber.setId(R.id.hg_user_center_action_view_button_clean_input_id_number);
        LinearLayoutInputIdNumber.addView(cleanInputIdNumber);
        // Rows are added to the column in the order ID number, ID name, then the code row, which
        // is the order they appear on screen.
        bodyView.addView(LinearLayoutInputIdNumber);

        bodyView.addView(LinearLayoutInputIdName);

        EditText phoneAuthCodeText = new EditText(context);
        phoneAuthCodeText.setHint(HGResource.getString(context, "hg_platform_input_old_phone_auth_code"));
        phoneAuthCodeText.setHintTextColor(HGResource.getColor(context, "color_9B9B9B"));
        phoneAuthCodeText.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneAuthCodeText.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        phoneAuthCodeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        phoneAuthCodeText.setPadding((int) (LinearLayoutInputUserName.getLayoutParams().width * 0.01), 0, 0, 0);
        phoneAuthCodeText.setBackground(null);
        // Six-digit numeric code field, capped by a length filter.
        phoneAuthCodeText.setId(R.id.hg_user_center_action_view_edit_text_input_delete_game_data_auth_code);
        int phoneAuthLength = 6;
        InputFilter[] authCodeFilterArray = new InputFilter[1];
        authCodeFilterArray[0] = new InputFilter.LengthFilter(phoneAuthLength);
        phoneAuthCodeText.setFilters(authCodeFilterArray);

        LinearLayout.LayoutParams userNamePhoneAuthCodeText
                = new LinearLayout.LayoutParams((int) (LinearLayoutInputUserName.getLayoutParams().width * 0.60), LinearLayout.LayoutParams.MATCH_PARENT);
        userNamePhoneAuthCodeText.setMargins((int) (LinearLayoutInputUserName.getLayoutParams().width * 0.059), 0, 0, 0);
        phoneAuthCodeText.setLayoutParams(userNamePhoneAuthCodeText);
        LinearLayoutInputUserName.addView(phoneAuthCodeText);


        RelativeLayout.LayoutParams imgViewLine2DeleteGameDataLayoutParams
                = new RelativeLayout.LayoutParams(2, (int) (LinearLayoutInputUserName.getLayoutParams().height * 0.35));
        ImageView imgViewLine2DeleteGameData = new ImageView(context);
        imgViewLine2DeleteGameData.setBackground(ViewHelper.getRoundDrawable(2, HGResource.getColor(context, "color_login_authcode_line")));
        imgViewLine2DeleteGameData.setLayoutParams(imgViewLine2DeleteGameDataLayoutParams);
        LinearLayoutInputUserName.addView(imgViewLine2DeleteGameData);

        // Declared final although no listener in this method refers to it; its id is the handle
        // for the send action.
        final TextView updateUserNamePhoneAuthCode = new TextView(context);
        updateUserNamePhoneAuthCode.setBackground(null);
        updateUserNamePhoneAuthCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        updateUserNamePhoneAuthCode.setText(HGResource.getString(context, "hg_platform_input_old_phone_auth_code"));
        updateUserNamePhoneAuthCode.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        updateUserNamePhoneAuthCode.setId(R.id.hg_user_center_action_view_button_send_delete_game_data_auth_code);
        updateUserNamePhoneAuthCode.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams upRlParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        updateUserNamePhoneAuthCode.setLayoutParams(upRlParams);
        LinearLayoutInputUserName.addView(updateUserNamePhoneAuthCode);

        bodyView.addView(LinearLayoutInputUserName);

        TextView textViewNotice = new TextView(context);
        RelativeLayout.LayoutParams textViewNoticeParams = new RelativeLayout.LayoutParams(bodyView.getLayoutParams().width, LayoutParams.WRAP_CONTENT);
        textViewNotice.setLayoutParams(textViewNoticeParams);
        textViewNotice.setText(HGResource.getString(context, "hg_platform_notice_send_phone_auth_code"));
        textViewNotice.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeS);
        textViewNotice.setId(R.id.hg_user_center_action_view_text_view_notice_send_phone_auth_code);
        textViewNotice.setGravity(Gravity.CENTER);
        textViewNotice.setTextColor(HGResource.getColor(context, "color_9B9B9B"));
        bodyView.addView(textViewNotice);

        Button deleteAccountButton = new Button(context);
        deleteAccountButton.setStateListAnimator(null);
        // The button height is 13% of the column width rather than a fixed 90 units; for a 703 px
        // column that is 91 px.
        RelativeLayout.LayoutParams deleteAccountButtonLayoutParams = new RelativeLayout.LayoutParams(bodyView.getLayoutParams().width, (int) (bodyView.getLayoutParams().width * 0.13));
        deleteAccountButton.setLayoutParams(deleteAccountButtonLayoutParams);
        deleteAccountButton.setText(HGResource.getString(context, "hg_platform_confirm"));
        deleteAccountButton.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        deleteAccountButton.setId(R.id.hg_user_center_action_view_button_confirm_delete_game_data);
        deleteAccountButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        deleteAccountButton.setPadding(0, 0, 0, 0);
        deleteAccountButton.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_btn_confirm"));
        bodyView.addView(deleteAccountButton);


        deleteAccountView.addView(bodyView);
        return deleteAccountView;
    }

    /**
     * Builds the gift-code body: an icon, a code entry row with a clear icon, and a confirm button
     * whose background reflects how much has been typed.
     */
    private LinearLayout getGiftCodeView(Context context, LinearLayout rl) {
        // The cast holds because init gave rl RelativeLayout params; the height is then replaced
        // with a fixed 613 display units. The header was already sized from the earlier height, so
        // only views built after this point see the new one.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl.getLayoutParams();
        layoutParams.height = HGResource.getDisplaySize(context, 613f);
        rl.setLayoutParams(layoutParams);
        LinearLayout bodyView = new LinearLayout(context);
        // Unqualified LayoutParams here resolves to RelativeLayout.LayoutParams because this class
        // extends RelativeLayout; the body fills the remaining panel area.
        LayoutParams relativeLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        bodyView.setLayoutParams(relativeLayoutParams);
        bodyView.setOrientation(LinearLayout.VERTICAL);
        bodyView.setGravity(Gravity.CENTER_HORIZONTAL);
        bodyView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_bg_texture"));
        ImageView leftIcon = new ImageView(context);
        leftIcon.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_gift_code"));
        LinearLayout.LayoutParams leftIconParams = new LinearLayout.LayoutParams(HGResource.getDisplaySize(context, 114), HGResource.getDisplaySize(context, 114));
        // The icon is a fixed 114 units square with a 56-unit top margin; gift-code sizes are all
        // fixed display units rather than fractions of the panel.
        leftIconParams.topMargin = HGResource.getDisplaySize(context, 56);
        leftIcon.setLayoutParams(leftIconParams);
        bodyView.addView(leftIcon);

        final LinearLayout llGiftCodeInput = new LinearLayout(context);
        llGiftCodeInput.setId(R.id.hg_gift_code_input_layout);
        llGiftCodeInput.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParamsGiftCode = new LinearLayout.LayoutParams(HGResource.getDisplaySize(context, 678), HGResource.getDisplaySize(context, 90));
        llGiftCodeInput.setLayoutParams(layoutParamsGiftCode);
        llGiftCodeInput.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(context, llGiftCodeInput));
        // The margin is set after the params were attached; it still applies because the row holds
        // the same params object and layout has not run yet.
        layoutParamsGiftCode.topMargin = HGResource.getDisplaySize(context, 36);
        bodyView.addView(llGiftCodeInput);


        final EditText edGiftCode = new EditText(context);
        edGiftCode.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        edGiftCode.setHint(HGResource.getString(context, "hg_platform_gift_code_input_hint"));
        edGiftCode.setHintTextColor(HGResource.getColor(context, "color_9B9B9B"));
        // The key listener limits typed characters to ASCII digits and letters of both cases; the
        // AllCaps filter below then turns letters to upper case.
        DigitsKeyListener digitsKeyListener = DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
        edGiftCode.setKeyListener(digitsKeyListener);
        edGiftCode.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        edGiftCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        edGiftCode.setId(R.id.hg_gift_code_input);
        edGiftCode.setSingleLine(true);
        edGiftCode.setMaxLines(1);
        // Two filters run in order: a cap of 18 characters, then conversion to upper case;
        // setFilters replaces any existing filters.
        InputFilter[] FilterArray = new InputFilter[2];
        FilterArray[0] = new InputFilter.LengthFilter(18);
        FilterArray[1] = new InputFilter.AllCaps();
        edGiftCode.setFilters(FilterArray);
        edGiftCode.setBackground(null);
        // No extract UI keeps the field itself visible while typing instead of a full-screen
        // editor, which otherwise can appear in landscape.
        edGiftCode.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        edGiftCode.setPadding(0, 0, 0, 0);

        // The field is 510 units wide after an 84-unit left margin, and the clear slot adds 56
        // units, a total of 650 inside the 678-unit row.
        LinearLayout.LayoutParams layoutParamsGiftCodeEdit = new LinearLayout.LayoutParams(HGResource.getDisplaySize(context, 510), LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParamsGiftCodeEdit.gravity = Gravity.CENTER_VERTICAL;
        layoutParamsGiftCodeEdit.leftMargin = HGResource.getDisplaySize(context, 84);
        edGiftCode.setLayoutParams(layoutParamsGiftCodeEdit);
        llGiftCodeInput.addView(edGiftCode);

        RelativeLayout rlDel = new RelativeLayout(context);
        LinearLayout.LayoutParams layoutParamsBtnClean = new LinearLayout.LayoutParams(HGResource.getDisplaySize(context, 56), LinearLayout.LayoutParams.MATCH_PARENT);
        rlDel.setLayoutParams(layoutParamsBtnClean);
        llGiftCodeInput.addView(rlDel);

        final ImageView cleanIcon = new ImageView(context);
        RelativeLayout.LayoutParams layoutParamsIvIcon = new RelativeLayout.LayoutParams(HGResource.getDisplaySize(context, 56), HGResource.getDisplaySize(context, 56));
        // The clear icon starts hidden; the text watcher shows it once the field holds any text.
        cleanIcon.setVisibility(INVISIBLE);
        layoutParamsIvIcon.addRule(RelativeLayout.CENTER_VERTICAL);
        cleanIcon.setLayoutParams(layoutParamsIvIcon);
        cleanIcon.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_clean"));
        rlDel.addView(cleanIcon);
        // Clearing gives the row a black-stroke background and empties the text, which triggers
        // the watcher to hide this icon and reset the button background.
        cleanIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                llGiftCodeInput.setBackground(ViewHelper.whiteShapeBlackStrokeDrawable(context, llGiftCodeInput));
                edGiftCode.getText().clear();
            }
        });

        Button btnConfirmCommit = new Button(context);
        LinearLayout.LayoutParams layoutParamsBtnConfirmCommit = new LinearLayout.LayoutParams(HGResource.getDisplaySize(context, 678), HGResource.getDisplaySize(context, 90));
        layoutParamsBtnConfirmCommit.topMargin = HGResource.getDisplaySize(context, 36);
        btnConfirmCommit.setLayoutParams(layoutParamsBtnConfirmCommit);
        btnConfirmCommit.setText(HGResource.getString(context, "hg_platform_gift_code_confirm"));
        btnConfirmCommit.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        btnConfirmCommit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        btnConfirmCommit.setId(R.id.hg_gift_code_confirm);
        btnConfirmCommit.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_btn_confirm"));
        btnConfirmCommit.setPadding(0, 0, 0, 0);
        bodyView.addView(btnConfirmCommit);

        // A final alias of the button for the anonymous watcher to capture.
        final Button finalConfirmCommit = btnConfirmCommit;
        edGiftCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible exactly when the field is non-empty; for example,
                // deleting the last character hides it again.
                if (TextUtils.isEmpty(s.toString())) {
                    cleanIcon.setVisibility(INVISIBLE);
                } else {
                    cleanIcon.setVisibility(VISIBLE);
                }

                // At 16 or more characters the button switches to the black OK drawable, below
                // that it returns to the normal confirm drawable; with the 18-character cap the
                // black state covers lengths 16 to 18.
                if (s.length() >= 16) {
                    finalConfirmCommit.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_btn_black_ok"));
                } else {
                    finalConfirmCommit.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_btn_confirm"));
                }
            }
        });

        return bodyView;
    }

    /**
     * Builds the game-management menu: a textured layer over a user-center background, with up to
     * three feature rows picked from config flags.
     */
    private RelativeLayout getGameManagerView(Context context, LinearLayout rl) {
        RelativeLayout gameManagerView = new RelativeLayout(context);
        gameManagerView.setLayoutParams(new RelativeLayout.LayoutParams(rl.getLayoutParams().width, (int) (rl.getLayoutParams().height * 0.80)));
        // Two backgrounds are stacked: the container carries the user-center drawable and a
        // full-size child view draws the texture over it, behind the column added later.
        gameManagerView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_usercenter_bg"));
        View bgView = new View(context);
        RelativeLayout.LayoutParams lpBg = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        bgView.setLayoutParams(lpBg);
        bgView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_bg_texture"));
        gameManagerView.addView(bgView);
        LinearLayout bodyView = new LinearLayout(context);
        bodyView.setOrientation(LinearLayout.VERTICAL);
        LayoutParams bodyViewLayoutParams = new LayoutParams(
                (int) (gameManagerView.getLayoutParams().width * 0.98), LayoutParams.WRAP_CONTENT);
        double bodyMargin = (rl.getLayoutParams().height * 0.05);
        bodyViewLayoutParams.setMargins(0, (int) bodyMargin, 0, 0);
        bodyViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bodyView.setGravity(Gravity.CENTER);
        bodyView.setLayoutParams(bodyViewLayoutParams);
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(Color.TRANSPARENT);
        // The divider's width is -1, and its height is 4% of the panel height (30 px for a 759 px
        // panel), used as spacing between rows; with one row or none no spacing is drawn.
        divider.setSize(-1, (int) (rl.getLayoutParams().height * 0.04));
        bodyView.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        bodyView.setDividerDrawable(divider);

        // The agreement row appears only when a game agreement URL is configured; the deletion row
        // and the gift-code row each depend on their own app-config flag, so the menu can end up
        // with zero to three rows.
        if (!TextUtils.isEmpty(HGConfig.INSTANCE.getAgreementUrls().getGame())){
            bodyView.addView(getGameAgreementView(context, rl));
        }

        if (HGConfig.INSTANCE.getAppConfig().getEnableUnbindGrant()) {
            bodyView.addView(getDeleteGameDataButtonView(context, rl));
        }

        if (HGConfig.INSTANCE.getAppConfig().getEnableGiftCode()){
            bodyView.addView(getGiftCodeButtonView(context, rl));
        }

        gameManagerView.addView(bodyView);

        return gameManagerView;
    }

    /**
     * Collects the id, icon, label and tip for the game agreement row and delegates layout to
     * getFeatureButtonView.
     */
    private LinearLayout getGameAgreementView(Context context, LinearLayout rl) {
        int id = R.id.hg_user_center_game_manager_game_agreement;
        int iconRes =  HGResource.getDrawableId(context, "hg_sdk_icon_user_game_agreement");
        String name = HGResource.getString(context, "hg_platform_game_agreement");
        String tips = HGResource.getString(context, "hg_platform_check_look");

        return getFeatureButtonView(context, rl ,id, iconRes, name, tips);
    }

    /**
     * Same pattern for the game-data deletion row, with a caution tip as its right-hand text.
     */
    private LinearLayout getDeleteGameDataButtonView(Context context, LinearLayout rl) {
        int id = R.id.hg_user_center_game_manager_delete_game_data;
        int iconRes =  HGResource.getDrawableId(context, "hg_sdk_icon_account_delete");
        String name = HGResource.getString(context, "hg_platform_delete_game_data");
        String tips = HGResource.getString(context, "hg_platform_notice_careful_operation");

        return getFeatureButtonView(context, rl ,id, iconRes, name, tips);
    }

    /**
     * Same pattern for the gift-code row, with a description as its tip.
     */
    private LinearLayout getGiftCodeButtonView(Context context, LinearLayout rl) {
        int id = R.id.hg_user_center_game_manager_gift_code;
        int iconRes =  HGResource.getDrawableId(context, "hg_sdk_icon_gift");
        String name = HGResource.getString(context, "hg_platform_feature_gift_code_name");
        String tips = HGResource.getString(context, "hg_platform_feature_gift_code_desc");

        return getFeatureButtonView(context, rl ,id, iconRes, name, tips);
    }

    /**
     * Builds the account-management menu with the same layered background and column as the game
     * menu; the phone and password rows are always present.
     */
    private RelativeLayout getAccountManagerView(Context context, LinearLayout rl) {
        RelativeLayout accountManagerView = new RelativeLayout(context);
        accountManagerView.setLayoutParams(new RelativeLayout.LayoutParams(rl.getLayoutParams().width, (int) (rl.getLayoutParams().height * 0.80)));
        accountManagerView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_usercenter_bg"));
        View bgView = new View(context);
        RelativeLayout.LayoutParams lpBg = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        bgView.setLayoutParams(lpBg);
        bgView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_bg_texture"));
        accountManagerView.addView(bgView);
        LinearLayout bodyView = new LinearLayout(context);
        bodyView.setOrientation(LinearLayout.VERTICAL);
        LayoutParams bodyViewLayoutParams = new LayoutParams(
                (int) (accountManagerView.getLayoutParams().width * 0.98), LayoutParams.WRAP_CONTENT);
        double bodyMargin = (rl.getLayoutParams().height * 0.05);
        bodyViewLayoutParams.setMargins(0, (int) bodyMargin, 0, 0);
        bodyViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bodyView.setGravity(Gravity.CENTER);
        bodyView.setLayoutParams(bodyViewLayoutParams);
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(Color.TRANSPARENT);
        divider.setSize(-1, (int) (rl.getLayoutParams().height * 0.04));
        bodyView.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        bodyView.setDividerDrawable(divider);

        bodyView.addView(getReplaceBindPhoneButtonView(context, rl));
        bodyView.addView(getResetPasswordButtonView(context, rl));
        // The device management row is added only when the configured device check mode is not 0.
        if (HGConfig.INSTANCE.getAppConfig().getDeviceCheckMode() != 0) {
            bodyView.addView(getDeviceManageButtonView(context, rl));
        }

        accountManagerView.addView(bodyView);

        return accountManagerView;
    }

    /**
     * The row's tip shows the stored user's phone; TextUtils.isEmpty treats null as empty, so a
     * missing phone leaves an empty tip instead of passing null to setText.
     */
    private LinearLayout getReplaceBindPhoneButtonView(Context context, LinearLayout rl) {
        String userPhone = "";
        if (!TextUtils.isEmpty(UserConfig.getInstance().getUserInfo().getPhone())) {
            userPhone = UserConfig.getInstance().getUserInfo().getPhone();
        }

        int id = R.id.hg_user_center_layout_replace_bind_phone_view;
        int iconRes =  HGResource.getDrawableId(context, "hg_sdk_icon_user_phone_default");
        String name = HGResource.getString(context, "hg_platform_replace_phone");
        String tips = userPhone;

        return getFeatureButtonView(context, rl ,id, iconRes, name, tips);
    }

    /**
     * Same row pattern for password reset, with a fixed tip string.
     */
    private LinearLayout getResetPasswordButtonView(Context context, LinearLayout rl) {
        int id = R.id.hg_user_center_layout_reset_password_view;
        int iconRes =  HGResource.getDrawableId(context, "hg_sdk_icon_user_password_default");
        String name = HGResource.getString(context, "hg_platform_reset_password");
        String tips = HGResource.getString(context, "hg_platform_notice_modify_login_password");

        return getFeatureButtonView(context, rl ,id, iconRes, name, tips);
    }

    /**
     * Same row pattern for device management.
     */
    private LinearLayout getDeviceManageButtonView(Context context, LinearLayout rl) {
        int id = R.id.hg_user_center_layout_device_manage_view;
        int iconRes =  HGResource.getDrawableId(context, "hg_sdk_icon_device_manage_default");
        String name = HGResource.getString(context, "hg_platform_device_manage");
        String tips = HGResource.getString(context, "hg_platform_device_manage_tips");

        return getFeatureButtonView(context, rl ,id, iconRes, name, tips);
    }

    /**
     * Lays out one clickable-looking menu row: a spacer, an icon, a name on the left half and a
     * tip right-aligned on the right half, then a chevron. The row has no listener here and is
     * identified by the id passed in; the inner icon and text ids are the same for every row, so
     * they are only unique within one row.
     */
    private LinearLayout getFeatureButtonView(Context context, LinearLayout rl, int id, int iconRes, String name, String tips) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_account_manager_item"));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setId(id);
        // Sizes come from the panel: 84% of its width and 12.5% of its height. For an 820 by 759
        // panel the row is 688 by 94, the spacer 27, each icon 47 square, and the text block 550
        // wide, split into two 275 px halves.
        LayoutParams lpPhone = new LayoutParams((int) (rl.getLayoutParams().width * 0.84), (int) (rl.getLayoutParams().height * 0.125));
        linearLayout.setLayoutParams(lpPhone);

        ImageView ivSpacing = new ImageView(context);
        ivSpacing.setLayoutParams(new LayoutParams(
                (int) (linearLayout.getLayoutParams().width * 0.04), LayoutParams.MATCH_PARENT));
        ivSpacing.setBackgroundColor(Color.TRANSPARENT);
        linearLayout.addView(ivSpacing);

        ImageView ivPhone = new ImageView(context);
        ivPhone.setId(R.id.hg_user_center_feature_button_icon);
        LayoutParams lpIv = new LayoutParams(
                (int) (linearLayout.getLayoutParams().height * 0.5), (int) (linearLayout.getLayoutParams().height * 0.5));
        ivPhone.setLayoutParams(lpIv);
        ivPhone.setBackgroundResource(iconRes);
        linearLayout.addView(ivPhone);

        LinearLayout llPhoneAndBinding = new LinearLayout(context);
        llPhoneAndBinding.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lpBinaling = new LayoutParams((int) (linearLayout.getLayoutParams().width * 0.80), LayoutParams.MATCH_PARENT);
        llPhoneAndBinding.setLayoutParams(lpBinaling);

        // The name is black at the medium size and vertically centered, starting from the left of
        // its half.
        TextView tvPhoneName = new TextView(context);
        tvPhoneName.setId(R.id.hg_user_center_feature_button_name);
        LayoutParams lpTvPhoneName = new LayoutParams(
                (int) (llPhoneAndBinding.getLayoutParams().width * 0.50), LayoutParams.MATCH_PARENT);
        tvPhoneName.setLayoutParams(lpTvPhoneName);
        tvPhoneName.setText(name);
        tvPhoneName.setTextColor(HGResource.getColor(context, "color_000000"));
        tvPhoneName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        tvPhoneName.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        llPhoneAndBinding.addView(tvPhoneName);

        TextView tvPhoneBinding = new TextView(context);
        tvPhoneBinding.setId(R.id.hg_user_center_feature_button_tips);
        LayoutParams lpTvPhoneBinding = new LayoutParams((int) (llPhoneAndBinding.getLayoutParams().width * 0.50),
                LayoutParams.MATCH_PARENT);
        tvPhoneBinding.setLayoutParams(lpTvPhoneBinding);
        // The tip uses the small grey style and is right-aligned, so it ends near the chevron; an
        // empty tip leaves that half blank.
        tvPhoneBinding.setText(tips);
        tvPhoneBinding.setTextColor(HGResource.getColor(context, "color_9B9B9B"));
        tvPhoneBinding.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeS);
        tvPhoneBinding.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        llPhoneAndBinding.addView(tvPhoneBinding);
        linearLayout.addView(llPhoneAndBinding);

        ImageView ivPhoneMore = new ImageView(context);
        LayoutParams lpIvPhoneMore = new LayoutParams(
                (int) (linearLayout.getLayoutParams().height * 0.5), (int) (linearLayout.getLayoutParams().height * 0.5));
        ivPhoneMore.setLayoutParams(lpIvPhoneMore);
        ivPhoneMore.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_more_default"));
        linearLayout.addView(ivPhoneMore);

        return linearLayout;
    }

    /**
     * Length-limiting InputFilter: it keeps the final text at or under max characters by
     * truncating the incoming text, and steps back one character so a surrogate pair is never cut
     * in half.
     */
    private static class InputText implements InputFilter {
        private final int max;

        public InputText(int max) {
            this.max = max;
        }

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            // Room left is max minus the text that survives the edit, where dend minus dstart is
            // the replaced range. Example: max 50, dest length 48, plain insert of "abcd": keep =
            // 50 - 48 = 2, so "ab" is kept.
            int keep = max - (dest.length() - (dend - dstart));
            if (keep <= 0) {
                // Returning an empty string rejects the whole insertion because no room is left.
                return "";
            } else if (keep >= end - start) {
                // Returning null tells the framework to accept the source unchanged, which happens
                // when all of it fits.
                return null;
            } else {
                keep += start;
                // If the last kept char is a high surrogate its low half would be dropped, so the
                // cut moves back by one; if that leaves nothing, the insertion is rejected.
                if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                    --keep;
                    if (keep == start) {
                        return "";
                    }
                }
                return source.subSequence(start, keep);
            }
        }
    }

    /**
     * Like InputText but it first checks every incoming character: any character that is not a
     * digit or an uppercase 'X' rejects the whole insertion, and what passes is then capped at
     * max.
     */
    private static class InputTextIdNumber implements InputFilter {
        private final int max;

        public InputTextIdNumber(int max) {
            this.max = max;
        }

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            for (int i = start; i < end; i++) {
                // Character.isDigit accepts any Unicode decimal digit, not only ASCII; a lowercase
                // 'x' is rejected.
                if (!Character.isDigit(source.charAt(i)) && source.charAt(i) != 'X') {
                    return "";
                }
            }

            // Same room calculation as InputText; example with max 18: dest holds 18 characters
            // and a 2-character selection is replaced by "12", so keep = 18 - (18 - 2) = 2 and the
            // source is accepted unchanged.
            int keep = max - (dest.length() - (dend - dstart));
            if (keep <= 0) {
                return "";
            } else if (keep >= end - start) {
                return null;
            } else {
                keep += start;
                if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                    --keep;
                    if (keep == start) {
                        return "";
                    }
                }
                return source.subSequence(start, keep);
            }
        }
    }
}
