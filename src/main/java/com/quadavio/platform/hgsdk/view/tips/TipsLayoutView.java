/*
 * Builds a modal dialog card entirely in code, with no XML layout: a centred vertical column
 * holding a title bar, a body, and a row of one or two buttons. Each public constructor hands its
 * flags to one of four private init overloads. Each overload builds its own variant and marks the
 * column with its own tag ("type_one" to "type_four"). Every width is a fraction of the screen
 * size held in SDKConst, picked by size type and orientation. The key child views get fixed R.id
 * ids, so text and listeners can be attached afterwards with findViewById. The last notice
 * TextView built is kept in a field so that setNoticeMaxHeight can cap it after construction.
 */
package com.quadavio.platform.hgsdk.view.tips;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.utils.log.ULog;
import com.quadavio.platform.hgsdk.view.ViewExtKt;

/**
 * The view itself is the root RelativeLayout. Each builder adds exactly one child to it, the
 * background column, centred with CENTER_IN_PARENT, so the card sits in the middle however large
 * this view is laid out.
 */
public class TipsLayoutView extends RelativeLayout {

    /**
     * The size switch in each builder sets these: SMALL gives 0.41 and 0.115, MIDDLE gives 0.42
     * and 0.096. Any other size type, and the bare constructor, leaves both at 1.0.
     */
    private double buttonWidthCoefficient = 1.0;
    private double buttonHeightCoefficient = 1.0;

    /**
     * Pixel sizes, not sp: each builder fills them with Utils.sp2Pixel from 18, 14 and 10 sp.
     * Every setTextSize call therefore passes COMPLEX_UNIT_PX, so the font scale is not applied a
     * second time.
     */
    private int textSizeL;
    private int textSizeM;
    private int textSizeS;
    /**
     * Holds the notice TextView of the most recent build. It stays null after the single-argument
     * constructor, and setNoticeMaxHeight checks for that case.
     */
    private TextView noticeText;

    /**
     * Values of the typeSet argument that pick the body icon. A typeSet outside 1 to 3 matches
     * none of the cases, so the icon ImageView is still added but gets no drawable.
     */
    private final int ICON_CONFIRM = 1;
    private final int ICON_SUCCESS = 2;
    private final int ICON_WARNING = 3;
    /**
     * Read only by the seven-argument init. 0 selects a plain single-line content view that ends
     * in an ellipsis; any other value selects the scrollable styled one. Only the eight-argument
     * constructor sets it, and it does so before init runs.
     */
    private int isPay = 0;

    /**
     * Builds the "type_four" card: title bar, an optional back button, a body holding only the
     * notice text, and the buttons.
     */
    public TipsLayoutView(Context context, SDKConst.DialogSizeType sizeType, SDKConst.DialogButtonType type, boolean isShowReturn) {
        super(context);
        log("1++++++++++++");
        init(context, sizeType, type, isShowReturn);
    }

    /**
     * Builds the "type_three" card. Here the notice can be wrapped in a ScrollView, and an
     * agreement checkbox row can be added with a hidden tap area.
     */
    public TipsLayoutView(Context context, SDKConst.DialogSizeType sizeType, SDKConst.DialogButtonType type, boolean isShowAgreePolicy, boolean isShowReturn, boolean isUseScroll) {
        super(context);
        log("2++++++++++++");
        init(context, sizeType, type, isShowAgreePolicy, isShowReturn, isUseScroll);
    }

    /**
     * Builds the "type_two" card. It is the only variant that can show a close button at the right
     * of the title bar. Its boolean isPay is a parameter of init and never reaches the int field.
     */
    public TipsLayoutView(Context context, SDKConst.DialogSizeType sizeType, SDKConst.DialogButtonType type, boolean isShowAgreePolicy, boolean isShowReturn, int typeSet, boolean showPayLayout, boolean isShowClose, boolean isPay) {
        super(context);
        log("3++++++++++++");
        init(context, sizeType, type, isShowAgreePolicy, isShowReturn, typeSet, showPayLayout, isShowClose, isPay);
    }

    /**
     * Builds the "type_one" card with the isPay field still at 0, so the content line uses the
     * plain ellipsized TextView.
     */
    public TipsLayoutView(Context context, SDKConst.DialogSizeType sizeType, SDKConst.DialogButtonType type, boolean isShowAgreePolicy, boolean isShowReturn, int typeSet, boolean showPayLayout) {
        super(context);
        log("4++++++++++++");
        init(context, sizeType, type, isShowAgreePolicy, isShowReturn, typeSet, showPayLayout);
    }

    /**
     * The field has to be set before init is called, because the seven-argument init reads isPay
     * while it builds the content view. Swapping the two lines would always give the isPay == 0
     * layout.
     */
    public TipsLayoutView(Context context, SDKConst.DialogSizeType sizeType, SDKConst.DialogButtonType type, boolean isShowAgreePolicy, boolean isShowReturn, int typeSet, boolean showPayLayout, int isPay) {
        super(context);
        log("5++++++++++++");
        this.isPay = isPay;
        init(context, sizeType, type, isShowAgreePolicy, isShowReturn, typeSet, showPayLayout);
    }

    /**
     * Builds nothing: no child views, and noticeText stays null. Calls to setNoticeMaxHeight then
     * have no effect.
     */
    public TipsLayoutView(Context context) {
        super(context);
    }

    /**
     * Every message goes out under the fixed tag "TipsLayoutView" at info level through ULog.
     */
    private void log(String message) {
        ULog.i("TipsLayoutView", message);
    }

    /**
     * Counts taps on the hidden area of the "type_three" agreement layout. Its parity decides
     * whether the next tap checks or unchecks the box.
     */
    private int mIndex = 0;

    /**
     * Builds the "type_one" card. The steps run in a fixed order: first the column width, then the
     * title bar, the body, and the buttons, and finally the column is attached to this view. Every
     * later size is read back from background.getLayoutParams().width, so the size switch must run
     * before any child is sized.
     */
    private void init(Context context, SDKConst.DialogSizeType sizeType, SDKConst.DialogButtonType type, boolean isShowAgreePolicy, boolean isShowReturn, int typeSet, boolean showPayLayout) {
        LinearLayout background = new LinearLayout(context);
        background.setId(R.id.hg_dialog_view_background_view);
        // The tag is the only thing that tells this variant's column apart, since all four
        // builders give the column the same id.
        background.setTag("type_one");
        background.setOrientation(LinearLayout.VERTICAL);
        // Both sides start as WRAP_CONTENT. The size switch below then overwrites the width in
        // place through getLayoutParams(), which works because setLayoutParams keeps this same
        // params object.
        LayoutParams backParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        background.setLayoutParams(backParam);

        int screenFlag = SDKConst.mWidth;
        if (SDKConst.mWidth < SDKConst.mHeight) {
            screenFlag = SDKConst.mHeight;
        }

        // Each call converts sp to pixels for the current display. For example, 14 sp at a scaled
        // density of 3.0 gives 42 px, which is what textSizeM then holds.
        textSizeL = Utils.sp2Pixel(context, 18);
        textSizeM = Utils.sp2Pixel(context, 14);
        textSizeS = Utils.sp2Pixel(context, 10);


        // The orientation decides which screen dimension the width fraction is applied to.
        int orientation = context.getResources().getConfiguration().orientation;
        // Only SMALL and MIDDLE set a width. Any other size type leaves the width at WRAP_CONTENT,
        // whose value is -2. Every later size that multiplies this width is then computed from -2.
        switch (sizeType) {
            case SMALL:

                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Portrait takes the fraction of SDKConst.mHeight, landscape that of
                    // SDKConst.mWidth. In landscape with mWidth 2400, SMALL gives (int)(2400 *
                    // 0.41) = 984 px. MIDDLE below gives 1200.
                    background.getLayoutParams().width = (int) (SDKConst.mHeight * 0.41);
                } else {
                    background.getLayoutParams().width = (int) (SDKConst.mWidth * 0.41);
                }


                // These values are stored for the size type, alongside the dialog width set just
                // above.
                buttonWidthCoefficient = 0.41;
                buttonHeightCoefficient = 0.115;
                break;
            case MIDDLE:

                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    background.getLayoutParams().width = (int) (SDKConst.mHeight * 0.5);
                } else {
                    background.getLayoutParams().width = (int) (SDKConst.mWidth * 0.5);
                }

                buttonWidthCoefficient = 0.42;
                buttonHeightCoefficient = 0.096;
                break;
            default:
                break;
        }

        background.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_round_bg"));

        RelativeLayout topLayout = new RelativeLayout(context);
        // The title bar is as wide as the card and 15% of that width tall: 984 gives (int)147.6 =
        // 147 px, and 1200 gives 180.
        topLayout.setLayoutParams(new RelativeLayout.LayoutParams(background.getLayoutParams().width, (int) (background.getLayoutParams().width * 0.15)));

        topLayout.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_bg_top_small"));


        // The optional back control is a RelativeLayout wrapping an icon, so the tappable area is
        // larger than the icon itself.
        if (isShowReturn) {


            RelativeLayout returnButtonLayout = new RelativeLayout(context);
            ImageView returnIcon = new ImageView(context);
            returnIcon.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_back_default"));

            // The icon is a square of 8% of the bar width, 78 px for a 984 px bar, centred in its
            // wrapper.
            LayoutParams iconParam = new LayoutParams((int) (topLayout.getLayoutParams().width * 0.08), (int) (topLayout.getLayoutParams().width * 0.08));
            iconParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            returnIcon.setLayoutParams(iconParam);

            // The wrapper is 20% of the bar width (196 px for 984) and as tall as the bar, pinned
            // to the left edge and centred vertically.
            LayoutParams returnButtonParam = new LayoutParams((int) (topLayout.getLayoutParams().width * 0.2), topLayout.getLayoutParams().height);
            returnButtonParam.addRule(CENTER_VERTICAL);
            returnButtonParam.addRule(ALIGN_PARENT_LEFT);
            returnButtonParam.setMargins(0, 0, 0, 0);
            returnButtonLayout.setLayoutParams(returnButtonParam);
            // The id goes on the wrapper, not on the icon, so a click listener found through
            // hg_dialog_view_button_return covers the whole 20% strip.
            returnButtonLayout.setId(R.id.hg_dialog_view_button_return);
            returnButtonLayout.addView(returnIcon);
            topLayout.addView(returnButtonLayout);
        }

        TextView title = new TextView(context);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        titleParams.setMargins(0, 0, 0, 0);
        title.setLayoutParams(titleParams);
        // COMPLEX_UNIT_PX matches textSizeL, which is already in pixels. With the default sp unit
        // the text would be scaled twice.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // The title is held to one line and centred in the bar, so it can overlap the back and
        // close areas at the edges if its text is long.
        title.setMaxLines(1);
        title.setGravity(Gravity.CENTER);
        title.setId(R.id.hg_dialog_view_text_view_title);
        title.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        topLayout.addView(title);


        background.addView(topLayout);

        RelativeLayout mainLayout = new RelativeLayout(context);

        mainLayout.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_bg_texture"));
        // The body is exactly as wide as the card. Its height wraps its children, so it grows with
        // the notice text and the button row.
        mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(background.getLayoutParams().width, LayoutParams.WRAP_CONTENT));
        mainLayout.setId(R.id.hg_dialog_view_layout_body_view);

        // The four-argument constructor applies the style resource HGSDKViewWithScrollbars through
        // defStyleRes. That style is what lets setVerticalScrollBarEnabled show a bar, because it
        // supplies the scrollbar attributes.
        this.noticeText = new TextView(context, null, 0, HGResource.getStyle(context, "HGSDKViewWithScrollbars"));
        // Starts at 80% of the body width, 787 px for a 984 px card. The branches below may
        // replace these params, because the notice is moved into a LinearLayout.
        LayoutParams noticeCheckBoxParams = new LayoutParams((int) (mainLayout.getLayoutParams().width * 0.8), LayoutParams.WRAP_CONTENT);
        noticeCheckBoxParams.addRule(CENTER_IN_PARENT);
        noticeCheckBoxParams.setMargins(0, 0, 0, 0);
        noticeText.setLayoutParams(noticeCheckBoxParams);
        noticeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        noticeText.setVerticalScrollBarEnabled(true);
        // Once the text passes nine lines, the height stops growing. ScrollingMovementMethod then
        // lets the user drag the remaining lines into view inside the TextView itself.
        noticeText.setMaxLines(9);
        noticeText.setLineSpacing(0, 1.2f);
        noticeText.setMovementMethod(ScrollingMovementMethod.getInstance());
        noticeText.setId(R.id.hg_dialog_view_text_view_notice);
        noticeText.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        noticeText.setGravity(Gravity.CENTER);


        // The agreement layout stacks the notice on top of a checkbox row. It gives the stack the
        // bodylist id, and the button row is later placed BELOW that id.
        if (isShowAgreePolicy) {
            LinearLayout read_policy = new LinearLayout(context);
            read_policy.setId(R.id.hg_dialog_view_text_view_bodylist);
            read_policy.setOrientation(LinearLayout.VERTICAL);

            LayoutParams dialogParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            dialogParams.addRule(CENTER_IN_PARENT);
            read_policy.setLayoutParams(dialogParams);
            // The notice keeps the RelativeLayout params it was given above. LinearLayout turns
            // them into its own params when the view is added, copying width, height and margins
            // and dropping the rules.
            read_policy.addView(noticeText);
            LinearLayout check_box_layout = new LinearLayout(context);
            check_box_layout.setOrientation(LinearLayout.HORIZONTAL);
            check_box_layout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            // The checkbox row is 90% of the card width and 5.9% of it tall: 885 by 58 px for 984.
            // Its top margin is 2%, 19 px.
            LayoutParams checkBoxLayoutParams = new LayoutParams((int) (background.getLayoutParams().width * 0.9), (int) (background.getLayoutParams().width * 0.059));
            checkBoxLayoutParams.setMargins(0, (int) (background.getLayoutParams().width * 0.02), 0, 0);
            checkBoxLayoutParams.addRule(ALIGN_PARENT_LEFT);
            check_box_layout.setLayoutParams(checkBoxLayoutParams);

            // Fills the row with a rounded rectangle of the FFF5F6FA colour. The radius is 4 as
            // ViewHelper.getRoundDrawable interprets it.
            check_box_layout.setBackground(ViewHelper.getRoundDrawable(4, HGResource.getColor(context, "color_FFF5F6FA")));

            /* 自定义选择框 */
            CheckBox isAgree = new CheckBox(context);
            isAgree.setChecked(false);
            // Removing the button drawable hides the platform check mark. The box is then shown
            // only by the background resource below, a square of 5.6% of the card width (55 px for
            // 984).
            isAgree.setButtonDrawable(null);
            isAgree.setGravity(Gravity.CENTER);

            // Only the default radio image is set here. The checked and unchecked states look the
            // same unless other code swaps this drawable when the state changes.
            isAgree.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_radio_default"));
            isAgree.setId(R.id.hg_dialog_view_check_box_check_agreement);
            LayoutParams check_box_params = new LayoutParams((int) (background.getLayoutParams().width * 0.056), (int) (background.getLayoutParams().width * 0.056));
            check_box_params.addRule(CENTER_IN_PARENT);
            check_box_params.setMargins(0, 0, 0, 0);
            isAgree.setLayoutParams(check_box_params);
            check_box_layout.addView(isAgree);

            TextView check_text = new TextView(context);
            LayoutParams text_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            text_params.addRule(CENTER_IN_PARENT);
            text_params.setMargins(0, 0, 0, 0);
            check_text.setLayoutParams(text_params);
            check_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
            check_text.setId(R.id.hg_dialog_view_text_view_check_box_text);
            check_text.setMaxLines(1);
            // A transparent highlight colour hides the tinted box that TextView draws behind a
            // touched link or a selected span.
            check_text.setHighlightColor(Color.TRANSPARENT);
            check_text.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
            check_text.setGravity(Gravity.CENTER);
            check_box_layout.addView(check_text);
            read_policy.addView(check_box_layout);
            mainLayout.addView(read_policy);
        } else {
            // Without the agreement layout, the body becomes an icon, an optional content line and
            // the notice, stacked under each other.
            LinearLayout read_policy = new LinearLayout(context);
            read_policy.setId(R.id.hg_dialog_view_text_view_bodylist);
            read_policy.setOrientation(LinearLayout.VERTICAL);

            LayoutParams dialogParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            dialogParams.addRule(CENTER_HORIZONTAL);

            // The side margins come from HGResource.getDisplaySize with 36 and the top margin with
            // 60. They inset this column inside the full-width body.
            dialogParams.setMargins(HGResource.getDisplaySize(context,36f), HGResource.getDisplaySize(context,60f), HGResource.getDisplaySize(context,36f), 0);
            read_policy.setLayoutParams(dialogParams);

            ImageView img = new ImageView(context);
            // The icon is square at 11% of the card width, 108 px for a 984 px card, and centred
            // in the column.
            LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams((int) (background.getLayoutParams().width * 0.11), (int) (background.getLayoutParams().width * 0.11));
            imgParams.gravity = Gravity.CENTER;
            img.setLayoutParams(imgParams);
            // Value 2 gives the success image, 1 the confirm image and 3 the warning image.
            // Because there is no default branch, any other value leaves the ImageView blank but
            // still 108 px tall.
            switch (typeSet) {
                case ICON_SUCCESS:
                    img.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_success"));
                    break;
                case ICON_CONFIRM:
                    img.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_confirm"));
                    break;
                case ICON_WARNING:
                    img.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_warning"));
                    break;
            }
            read_policy.addView(img);


            TextView content;
            log("ispay+++++++++++" + isPay);
            // With the int field at 0, the default case, the content is a plain TextView. Any
            // other value gives the styled, scrollable one.
            if (isPay == 0) {
                content = new TextView(context);
                // valueOf("END") resolves to TextUtils.TruncateAt.END, so text that runs past the
                // single line ends in an ellipsis.
                content.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            } else {
                // This form takes the same scrollbar style as the notice and a line spacing
                // multiplier of 1.4. It can still show only one line at a time, because maxLines
                // is set to 1 below for both forms.
                content = new TextView(context, null, 0, HGResource.getStyle(context, "HGSDKViewWithScrollbars"));
                content.setVerticalScrollBarEnabled(true);
                content.setMovementMethod(ScrollingMovementMethod.getInstance());
                content.setLineSpacing(0, 1.4f);
            }
            LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            contentParams.addRule(CENTER_IN_PARENT);
            contentParams.setMargins(0, 0, 0, 0);
            content.setLayoutParams(contentParams);
            content.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
            // Both content forms are held to one bold, centred, black line, which carries the id
            // hg_dialog_view_text_view_main_title.
            content.setMaxLines(1);
            content.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            content.setId(R.id.hg_dialog_view_text_view_main_title);
            content.setTextColor(HGResource.getColor(context, "color_000000"));
            content.setGravity(Gravity.CENTER);
            // Only in this branch does the content line join the tree. Without the pay layout, the
            // content view is built but never attached, so a lookup of its id finds nothing.
            if (showPayLayout) {
                LinearLayout payout = new LinearLayout(context);
                payout.setId(0x00010002);
                LinearLayout.LayoutParams scroovParmas = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                scroovParmas.gravity = Gravity.CENTER_HORIZONTAL;
                scroovParmas.setMargins(0, HGResource.getDisplaySize(context,36f), 0, 0);
                payout.setLayoutParams(scroovParmas);
                payout.setOrientation(LinearLayout.VERTICAL);

                payout.addView(content);
                // The notice now sits in a LinearLayout, so its params are replaced with
                // LinearLayout ones. This also widens it from 80% of the body to the full column
                // width.
                noticeText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                payout.addView(noticeText);
                // A transparent GradientDrawable is used only as vertical spacing: its height is
                // 1.6% of the card width (15 px for 984). SHOW_DIVIDER_MIDDLE draws it only
                // between children, here between the content line and the notice.
                GradientDrawable divider = new GradientDrawable();
                divider.setColor(Color.TRANSPARENT);
                divider.setSize(LayoutParams.MATCH_PARENT, (int) (background.getLayoutParams().width * 0.016));
                payout.setDividerDrawable(divider);
                payout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                read_policy.addView(payout);
                noticeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
            } else {
                // The notice goes straight under the icon, with a top margin of
                // getDisplaySize(36). It takes the full column width.
                LinearLayout.LayoutParams scroovParmas = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                scroovParmas.setMargins(0, HGResource.getDisplaySize(context,36f), 0, 0);
                noticeText.setLayoutParams(scroovParmas);
                // The notice turns black in this layout, instead of the grey it gets in all the
                // other paths.
                noticeText.setTextColor(HGResource.getColor(context, "color_000000"));
                read_policy.addView(noticeText);
            }
            mainLayout.addView(read_policy);
        }

        background.addView(mainLayout);

        RelativeLayout buttonLayout = new RelativeLayout(context);


        // The button row is as wide as the card. Its height is
        // HGResource.getStableDisplaySize(90), the same value the buttons use for their own
        // height.
        LayoutParams buttonLayoutParams = new LayoutParams(background.getLayoutParams().width, HGResource.getStableDisplaySize(90));
        // The rule works because the row and the bodylist column are siblings in the
        // RelativeLayout body. Removing the id on either column would stack the row at the top of
        // the body instead.
        buttonLayoutParams.addRule(RelativeLayout.BELOW, R.id.hg_dialog_view_text_view_bodylist);
        buttonLayoutParams.setMargins(0, HGResource.getStableDisplaySize(36), 0, HGResource.getStableDisplaySize(36));
        buttonLayout.setLayoutParams(buttonLayoutParams);


        Button confirm = new Button(context);
        confirm.setAllCaps(false);
        confirm.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        // The button width is 21% of SDKConst.mWidth in both orientations, unlike the card width.
        // With mWidth 2400 each button is 504 px wide.
        LayoutParams confirmParams = new LayoutParams((int) (SDKConst.mWidth * 0.21), HGResource.getStableDisplaySize(90));
        confirmParams.addRule(CENTER_IN_PARENT);
        confirmParams.setMargins(0, 0, 0, 0);
        confirm.setLayoutParams(confirmParams);
        confirm.setPadding(0, 0, 0, 0);
        confirm.setId(R.id.hg_dialog_view_button_confirm);
        // Clearing the background first drops the platform button drawable. The image resource set
        // next is then the only background.
        confirm.setBackground(null);
        confirm.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_btn_black_ok"));
        confirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        confirm.setGravity(Gravity.CENTER);


        Button cancel = new Button(context);
        cancel.setAllCaps(false);
        cancel.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        LayoutParams cancelParams = new LayoutParams((int) (SDKConst.mWidth * 0.21), HGResource.getStableDisplaySize(90));
        cancelParams.addRule(CENTER_IN_PARENT);
        cancelParams.setMargins(0, 0, 0, 0);
        cancel.setLayoutParams(cancelParams);
        cancel.setId(R.id.hg_dialog_view_button_cancel);
        cancel.setPadding(0, 0, 0, 0);
        cancel.setBackground(null);
        cancel.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_btn_gary_cancel"));
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        cancel.setGravity(Gravity.CENTER);


        // Removing the state list animator stops the platform's default press animation on these
        // buttons, so they do not lift or cast a shadow when pressed.
        cancel.setStateListAnimator(null);
        confirm.setStateListAnimator(null);

        // With CONFIRM the row holds cancel and then confirm, centred together. Any other button
        // type shows only confirm.
        if (type == SDKConst.DialogButtonType.CONFIRM) {
            LinearLayout cc_layout = new LinearLayout(context);
            // The divider is white, 0 px tall and 5% of the card width wide (49 px for 984). In a
            // horizontal layout it serves as the gap between the two buttons.
            GradientDrawable divider = new GradientDrawable();
            divider.setColor(HGResource.getColor(context, "color_FFFFFF"));
            divider.setSize((int) (background.getLayoutParams().width * 0.05), 0);
            cc_layout.setDividerDrawable(divider);
            cc_layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            cc_layout.setOrientation(LinearLayout.HORIZONTAL);
            LayoutParams linearParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            linearParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            linearParams.setMargins(0, 0, 0, 0);
            cc_layout.setLayoutParams(linearParams);
            cc_layout.addView(cancel);
            cc_layout.addView(confirm);
            buttonLayout.addView(cc_layout);
        } else {
            // Here cancel is built but never attached, so hg_dialog_view_button_cancel cannot be
            // found in this view.
            buttonLayout.addView(confirm);
        }

        // The button row joins the body after the bodylist column. Its BELOW rule then sets its
        // position, whatever the order the children were added in.
        mainLayout.addView(buttonLayout);
        // The card is attached last, once the whole subtree is complete.
        addView(background);
    }


    /**
     * Builds the "type_two" card. It follows the same order as the "type_one" builder and adds an
     * optional close button on the right of the title bar. The boolean isPay parameter hides the
     * int field, so this builder never reads or changes the field.
     */
    private void init(Context context, SDKConst.DialogSizeType sizeType, SDKConst.DialogButtonType type, boolean isShowAgreePolicy, boolean isShowReturn, int typeSet, boolean showPayLayout, boolean isShowClose, boolean isPay) {
        int orientation = context.getResources().getConfiguration().orientation;
        // The close button is always sized from the small dialog width
        int nowWidth = (int) ((orientation == Configuration.ORIENTATION_PORTRAIT ? SDKConst.mHeight : SDKConst.mWidth) * 0.41);

        LinearLayout background = new LinearLayout(context);
        background.setId(R.id.hg_dialog_view_background_view);
        // Marks this variant's column "type_two" for code that needs to tell the layouts apart.
        background.setTag("type_two");
        background.setOrientation(LinearLayout.VERTICAL);

        LayoutParams backParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        background.setLayoutParams(backParam);

        int screenFlag = SDKConst.mWidth;
        if (SDKConst.mWidth < SDKConst.mHeight) {
            screenFlag = SDKConst.mHeight;
        }

        textSizeL = Utils.sp2Pixel(context, 18);
        textSizeM = Utils.sp2Pixel(context, 14);
        textSizeS = Utils.sp2Pixel(context, 10);



        // MIDDLE in landscape with mWidth 2400 gives a 1200 px card. The close button still uses
        // the 984 px small width held in nowWidth.
        switch (sizeType) {
            case SMALL:

                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    background.getLayoutParams().width = (int) (SDKConst.mHeight * 0.41);
                } else {
                    background.getLayoutParams().width = (int) (SDKConst.mWidth * 0.41);
                }


                buttonWidthCoefficient = 0.41;
                buttonHeightCoefficient = 0.115;
                break;
            case MIDDLE:

                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    background.getLayoutParams().width = (int) (SDKConst.mHeight * 0.5);
                } else {
                    background.getLayoutParams().width = (int) (SDKConst.mWidth * 0.5);
                }

                buttonWidthCoefficient = 0.42;
                buttonHeightCoefficient = 0.096;
                break;
            default:
                break;
        }

        background.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_round_bg"));

        RelativeLayout topLayout = new RelativeLayout(context);
        topLayout.setLayoutParams(new RelativeLayout.LayoutParams(background.getLayoutParams().width, (int) (background.getLayoutParams().width * 0.15)));
        topLayout.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_bg_top_small"));

        if (isShowReturn) {


            RelativeLayout returnButtonLayout = new RelativeLayout(context);

            ImageView returnIcon = new ImageView(context);
            returnIcon.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_back_default"));

            LayoutParams iconParam = new LayoutParams((int) (topLayout.getLayoutParams().width * 0.08), (int) (topLayout.getLayoutParams().width * 0.08));
            iconParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            returnIcon.setLayoutParams(iconParam);

            LayoutParams returnButtonParam = new LayoutParams((int) (topLayout.getLayoutParams().width * 0.2), topLayout.getLayoutParams().height);
            returnButtonParam.addRule(CENTER_VERTICAL);
            returnButtonParam.addRule(ALIGN_PARENT_LEFT);
            returnButtonParam.setMargins(0, 0, 0, 0);
            returnButtonLayout.setLayoutParams(returnButtonParam);
            returnButtonLayout.setId(R.id.hg_dialog_view_button_return);
            returnButtonLayout.addView(returnIcon);
            topLayout.addView(returnButtonLayout);
        }

        // The close button mirrors the back button: a RelativeLayout with the close id, wrapping a
        // centred icon.
        if (isShowClose) {
            RelativeLayout closeButton = new RelativeLayout(context);
            closeButton.setId(R.id.hg_dialog_view_button_close);
            ImageView closeIcon = new ImageView(context);
            closeIcon.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_close"));

            // The icon is 8% of nowWidth and its wrapper 20%. With nowWidth 984 that is 78 and 196
            // px, even on a 1200 px MIDDLE card.
            LayoutParams backParams = new LayoutParams((int) (nowWidth * 0.08), (int) (nowWidth * 0.08));
            backParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            closeIcon.setLayoutParams(backParams);
            // MATCH_PARENT fills the title bar's height, whereas the back wrapper copies the bar's
            // height value directly.
            LayoutParams buttonParams = new LayoutParams((int) (nowWidth * 0.2), LayoutParams.MATCH_PARENT);
            buttonParams.setMargins(0, 0, 0, 0);
            buttonParams.addRule(CENTER_VERTICAL);
            // It is pinned to the right edge, opposite the back button, so both fit in the same
            // bar.
            buttonParams.addRule(ALIGN_PARENT_RIGHT);
            closeButton.setLayoutParams(buttonParams);
            closeButton.addView(closeIcon);
            topLayout.addView(closeButton);
        }

        TextView title = new TextView(context);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        titleParams.setMargins(0, 0, 0, 0);
        title.setLayoutParams(titleParams);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        title.setMaxLines(1);
        title.setGravity(Gravity.CENTER);
        title.setId(R.id.hg_dialog_view_text_view_title);
        title.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        topLayout.addView(title);
        background.addView(topLayout);

        RelativeLayout mainLayout = new RelativeLayout(context);
        mainLayout.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_bg_texture"));
        mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(background.getLayoutParams().width, LayoutParams.WRAP_CONTENT));
        mainLayout.setId(R.id.hg_dialog_view_layout_body_view);

        // The field is set again here. Only this latest notice is reached by setNoticeMaxHeight.
        noticeText = new TextView(context, null, 0, HGResource.getStyle(context, "HGSDKViewWithScrollbars"));
        LayoutParams noticeCheckBoxParams = new LayoutParams((int) (mainLayout.getLayoutParams().width * 0.8), LayoutParams.WRAP_CONTENT);
        noticeCheckBoxParams.addRule(CENTER_IN_PARENT);
        noticeCheckBoxParams.setMargins(0, 0, 0, 0);
        noticeText.setLayoutParams(noticeCheckBoxParams);
        noticeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        noticeText.setVerticalScrollBarEnabled(true);
        noticeText.setMaxLines(9);
        noticeText.setLineSpacing(0, 1.2f);
        noticeText.setMovementMethod(ScrollingMovementMethod.getInstance());
        noticeText.setId(R.id.hg_dialog_view_text_view_notice);
        noticeText.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        noticeText.setGravity(Gravity.CENTER);

        if (isShowAgreePolicy) {
            LinearLayout read_policy = new LinearLayout(context);
            read_policy.setId(R.id.hg_dialog_view_text_view_bodylist);
            read_policy.setOrientation(LinearLayout.VERTICAL);

            LayoutParams dialogParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            dialogParams.addRule(CENTER_IN_PARENT);
            read_policy.setLayoutParams(dialogParams);
            read_policy.addView(noticeText);
            LinearLayout check_box_layout = new LinearLayout(context);
            check_box_layout.setOrientation(LinearLayout.HORIZONTAL);
            check_box_layout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            LayoutParams checkBoxLayoutParams = new LayoutParams((int) (background.getLayoutParams().width * 0.9), (int) (background.getLayoutParams().width * 0.059));
            checkBoxLayoutParams.setMargins(0, (int) (background.getLayoutParams().width * 0.02), 0, 0);
            checkBoxLayoutParams.addRule(ALIGN_PARENT_LEFT);
            check_box_layout.setLayoutParams(checkBoxLayoutParams);

            check_box_layout.setBackground(ViewHelper.getRoundDrawable(4, HGResource.getColor(context, "color_FFF5F6FA")));

            /* 自定义选择框 */
            CheckBox isAgree = new CheckBox(context);
            isAgree.setChecked(false);
            isAgree.setButtonDrawable(null);
            isAgree.setGravity(Gravity.CENTER);

            isAgree.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_radio_default"));
            isAgree.setId(R.id.hg_dialog_view_check_box_check_agreement);
            LayoutParams check_box_params = new LayoutParams((int) (background.getLayoutParams().width * 0.056), (int) (background.getLayoutParams().width * 0.056));
            check_box_params.addRule(CENTER_IN_PARENT);
            check_box_params.setMargins(0, 0, 0, 0);
            isAgree.setLayoutParams(check_box_params);
            check_box_layout.addView(isAgree);

            TextView check_text = new TextView(context);
            LayoutParams text_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            text_params.addRule(CENTER_IN_PARENT);
            text_params.setMargins(0, 0, 0, 0);
            check_text.setLayoutParams(text_params);
            check_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
            check_text.setId(R.id.hg_dialog_view_text_view_check_box_text);
            check_text.setMaxLines(1);
            check_text.setHighlightColor(Color.TRANSPARENT);
            check_text.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
            check_text.setGravity(Gravity.CENTER);
            check_box_layout.addView(check_text);
            read_policy.addView(check_box_layout);
            mainLayout.addView(read_policy);

        } else {
            LinearLayout read_policy = new LinearLayout(context);
            read_policy.setId(R.id.hg_dialog_view_text_view_bodylist);
            read_policy.setOrientation(LinearLayout.VERTICAL);

            LayoutParams dialogParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            dialogParams.addRule(CENTER_HORIZONTAL);

            dialogParams.setMargins(HGResource.getDisplaySize(context,36f), HGResource.getDisplaySize(context,60f), HGResource.getDisplaySize(context,36f), 0);
            read_policy.setLayoutParams(dialogParams);

            ImageView img = new ImageView(context);
            LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams((int) (background.getLayoutParams().width * 0.11), (int) (background.getLayoutParams().width * 0.11));
            imgParams.gravity = Gravity.CENTER;
            img.setLayoutParams(imgParams);
            switch (typeSet) {
                case ICON_SUCCESS:
                    img.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_success"));
                    break;
                case ICON_CONFIRM:
                    img.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_confirm"));
                    break;
                case ICON_WARNING:
                    img.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_warning"));
                    break;
            }
            read_policy.addView(img);

            TextView content;
            log("ispay+++++1++++++" + isPay);
            // Here a true flag gives the plain ellipsized line and false the scrollable styled
            // one.
            if (isPay) {
                content = new TextView(context);
                content.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            } else {
                content = new TextView(context, null, 0, HGResource.getStyle(context, "HGSDKViewWithScrollbars"));
                content.setVerticalScrollBarEnabled(true);
                content.setMovementMethod(ScrollingMovementMethod.getInstance());
                content.setLineSpacing(0, 1.4f);
            }

            LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            contentParams.addRule(CENTER_IN_PARENT);
            contentParams.setMargins(0, 0, 0, 0);
            content.setLayoutParams(contentParams);
            content.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
            content.setMaxLines(1);
            content.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            content.setId(R.id.hg_dialog_view_text_view_main_title);
            content.setTextColor(HGResource.getColor(context, "color_000000"));
            content.setGravity(Gravity.CENTER);
            // The content line joins the tree only in this branch, above the notice, with the same
            // 1.6% spacer.
            if (showPayLayout) {
                LinearLayout payout = new LinearLayout(context);
                payout.setId(0x00010001);
                LinearLayout.LayoutParams scroovParmas = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                scroovParmas.gravity = Gravity.CENTER_HORIZONTAL;
                scroovParmas.setMargins(0, HGResource.getDisplaySize(context,36f), 0, 0);
                payout.setLayoutParams(scroovParmas);
                payout.setOrientation(LinearLayout.VERTICAL);

                payout.addView(content);
                noticeText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                payout.addView(noticeText);
                GradientDrawable divider = new GradientDrawable();
                divider.setColor(Color.TRANSPARENT);
                divider.setSize(LayoutParams.MATCH_PARENT, (int) (background.getLayoutParams().width * 0.016));
                payout.setDividerDrawable(divider);
                payout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                read_policy.addView(payout);
                noticeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
            } else {
                LinearLayout.LayoutParams scroovParmas = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                scroovParmas.setMargins(0, HGResource.getDisplaySize(context,36f), 0, 0);
                noticeText.setLayoutParams(scroovParmas);
                noticeText.setTextColor(HGResource.getColor(context, "color_000000"));
                read_policy.addView(noticeText);
            }
            mainLayout.addView(read_policy);
        }

        background.addView(mainLayout);

        RelativeLayout buttonLayout = new RelativeLayout(context);


        // The button row takes getStableDisplaySize(90) in height, plus 36 above and 36 below,
        // placed BELOW the bodylist column.
        LayoutParams buttonLayoutParams = new LayoutParams(background.getLayoutParams().width, HGResource.getStableDisplaySize(90));
        buttonLayoutParams.addRule(RelativeLayout.BELOW, R.id.hg_dialog_view_text_view_bodylist);
        buttonLayoutParams.setMargins(0, HGResource.getStableDisplaySize(36), 0, HGResource.getStableDisplaySize(36));
        buttonLayout.setLayoutParams(buttonLayoutParams);


        Button confirm = new Button(context);
        confirm.setAllCaps(false);
        confirm.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        LayoutParams confirmParams = new LayoutParams((int) (SDKConst.mWidth * 0.21), HGResource.getStableDisplaySize(90));
        confirmParams.addRule(CENTER_IN_PARENT);
        confirmParams.setMargins(0, 0, 0, 0);
        confirm.setLayoutParams(confirmParams);
        confirm.setPadding(0, 0, 0, 0);
        confirm.setId(R.id.hg_dialog_view_button_confirm);
        confirm.setBackground(null);
        confirm.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_btn_black_ok"));
        confirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        confirm.setGravity(Gravity.CENTER);


        Button cancel = new Button(context);
        cancel.setAllCaps(false);
        cancel.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        LayoutParams cancelParams = new LayoutParams((int) (SDKConst.mWidth * 0.21), HGResource.getStableDisplaySize(90));
        cancelParams.addRule(CENTER_IN_PARENT);
        cancelParams.setMargins(0, 0, 0, 0);
        cancel.setLayoutParams(cancelParams);
        cancel.setId(R.id.hg_dialog_view_button_cancel);
        cancel.setPadding(0, 0, 0, 0);
        cancel.setBackground(null);
        cancel.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_btn_gary_cancel"));
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        cancel.setGravity(Gravity.CENTER);


        cancel.setStateListAnimator(null);
        confirm.setStateListAnimator(null);

        // CONFIRM gives cancel on the left and confirm on the right. Any other type attaches
        // confirm alone.
        if (type == SDKConst.DialogButtonType.CONFIRM) {
            LinearLayout cc_layout = new LinearLayout(context);
            GradientDrawable divider = new GradientDrawable();
            divider.setColor(HGResource.getColor(context, "color_FFFFFF"));
            divider.setSize((int) (background.getLayoutParams().width * 0.05), 0);
            cc_layout.setDividerDrawable(divider);
            cc_layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            cc_layout.setOrientation(LinearLayout.HORIZONTAL);
            LayoutParams linearParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            linearParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            linearParams.setMargins(0, 0, 0, 0);
            cc_layout.setLayoutParams(linearParams);
            cc_layout.addView(cancel);
            cc_layout.addView(confirm);
            buttonLayout.addView(cc_layout);
        } else {
            buttonLayout.addView(confirm);
        }

        mainLayout.addView(buttonLayout);
        addView(background);
    }


    /**
     * Builds the "type_three" card. The body holds the notice, either plain or wrapped in a
     * ScrollView. An agreement row and a hidden toggle area can be added, and the button row is
     * placed below whichever of these ends up at the bottom.
     */
    private void init(Context context, SDKConst.DialogSizeType sizeType, SDKConst.DialogButtonType type, boolean isShowAgreePolicy, boolean isShowReturn, boolean isUseScroll) {
        LinearLayout background = new LinearLayout(context);
        background.setId(R.id.hg_dialog_view_background_view);
        // Marks this variant's column "type_three".
        background.setTag("type_three");
        background.setOrientation(LinearLayout.VERTICAL);
        LayoutParams backParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        background.setLayoutParams(backParam);

        textSizeL = Utils.sp2Pixel(context, 18);
        textSizeM = Utils.sp2Pixel(context, 14);
        textSizeS = Utils.sp2Pixel(context, 10);


        int orientation = context.getResources().getConfiguration().orientation;
        switch (sizeType) {
            case SMALL:

                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    background.getLayoutParams().width = (int) (SDKConst.mHeight * 0.41);
                } else {
                    background.getLayoutParams().width = (int) (SDKConst.mWidth * 0.41);
                }


                buttonWidthCoefficient = 0.41;
                buttonHeightCoefficient = 0.115;
                break;
            case MIDDLE:

                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    background.getLayoutParams().width = (int) (SDKConst.mHeight * 0.5);
                } else {
                    background.getLayoutParams().width = (int) (SDKConst.mWidth * 0.5);
                }

                buttonWidthCoefficient = 0.42;
                buttonHeightCoefficient = 0.096;
                break;
            default:
                break;
        }

        background.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_round_bg"));

        RelativeLayout topLayout = new RelativeLayout(context);
        // The bar gets LinearLayout params because its parent, the background column, is a
        // LinearLayout. Its height is still 15% of the card width.
        topLayout.setLayoutParams(new LinearLayout.LayoutParams(background.getLayoutParams().width, (int) (background.getLayoutParams().width * 0.15)));


        topLayout.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_bg_top_small"));


        if (isShowReturn) {


            RelativeLayout returnButtonLayout = new RelativeLayout(context);
            ImageView returnIcon = new ImageView(context);
            returnIcon.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_back_default"));

            LayoutParams iconParam = new LayoutParams((int) (topLayout.getLayoutParams().width * 0.08), (int) (topLayout.getLayoutParams().width * 0.08));
            iconParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            returnIcon.setLayoutParams(iconParam);

            LayoutParams returnButtonParam = new LayoutParams((int) (topLayout.getLayoutParams().width * 0.2), topLayout.getLayoutParams().height);
            returnButtonParam.addRule(CENTER_VERTICAL);
            returnButtonParam.addRule(ALIGN_PARENT_LEFT);
            returnButtonParam.setMargins(0, 0, 0, 0);
            returnButtonLayout.setLayoutParams(returnButtonParam);
            returnButtonLayout.setId(R.id.hg_dialog_view_button_return);
            returnButtonLayout.addView(returnIcon);
            topLayout.addView(returnButtonLayout);
        }

        TextView title = new TextView(context);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        titleParams.setMargins(0, 0, 0, 0);
        title.setLayoutParams(titleParams);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        title.setMaxLines(1);
        title.setGravity(Gravity.CENTER);
        title.setId(R.id.hg_dialog_view_text_view_title);
        title.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        topLayout.addView(title);


        background.addView(topLayout);

        RelativeLayout mainLayout = new RelativeLayout(context);
        // The body likewise gets LinearLayout params with the card's width, and its height wraps
        // its content.
        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(background.getLayoutParams().width, LayoutParams.WRAP_CONTENT);
        mainLayout.setLayoutParams(mainLayoutParams);
        mainLayout.setId(R.id.hg_dialog_view_layout_body_view);

        mainLayout.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_bg_texture"));

        noticeText = new TextView(context, null, 0, HGResource.getStyle(context, "HGSDKViewWithScrollbars"));
        // The notice takes 90% of the body width (885 px for 984), centred horizontally. Its top
        // margin is getDisplaySize(36) and its bottom margin 5% of the card width, 49 px.
        LayoutParams noticeTextParams = new LayoutParams((int) (mainLayout.getLayoutParams().width * 0.9), LayoutParams.WRAP_CONTENT);
        noticeTextParams.addRule(CENTER_HORIZONTAL);
        noticeTextParams.setMargins(0, HGResource.getDisplaySize(context,36f), 0, (int) (background.getLayoutParams().width * 0.05));
        noticeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        noticeText.setVerticalScrollBarEnabled(true);
        noticeText.setMaxLines(9);
        noticeText.setLineSpacing(0, 1.2f);
        noticeText.setMovementMethod(ScrollingMovementMethod.getInstance());
        noticeText.setId(R.id.hg_dialog_view_text_view_notice);
        noticeText.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        noticeText.setGravity(Gravity.CENTER);

        // noticeView is whatever ends up in the body, the bare TextView or its ScrollView. topId
        // is its id, used later to place the buttons below it.
        View noticeView = noticeText;
        int topId = R.id.hg_dialog_view_text_view_notice;
        if (isUseScroll) {
            // Inside the scroll wrapper the TextView gets LinearLayout params at full width. The
            // prepared RelativeLayout params move to the ScrollView instead.
            noticeText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // ViewExtKt.enableScroll returns the ScrollView that takes the notice's place in the
            // tree.
            ScrollView noticeScrollView = ViewExtKt.enableScroll(noticeText);
            noticeView = noticeScrollView;
            // The ScrollView gets its own id. The TextView keeps hg_dialog_view_text_view_notice,
            // so lookups of the notice still return the TextView.
            noticeScrollView.setId(R.id.hg_dialog_scroll_text_view_notice);
            noticeScrollView.setLayoutParams(noticeTextParams);
            // Switching topId keeps the BELOW rule pointing at a view that is a direct child of
            // the body. The notice id would not serve, because the TextView now sits inside the
            // ScrollView.
            topId = R.id.hg_dialog_scroll_text_view_notice;
        } else {
            noticeText.setLayoutParams(noticeTextParams);
        }


        // The agreement column holds the notice view and then the checkbox row. It is centred
        // horizontally and has a bottom margin of 5% of the card width.
        if (isShowAgreePolicy) {
            LinearLayout read_policy = new LinearLayout(context);
            // The literal id 4883 is the anchor for the button row's BELOW rule further down, so
            // the two values must stay the same.
            read_policy.setId(4883);
            read_policy.setOrientation(LinearLayout.VERTICAL);

            LayoutParams dialogParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            dialogParams.addRule(CENTER_HORIZONTAL);

            dialogParams.setMargins(0, 0, 0, (int) (background.getLayoutParams().width * 0.05));
            read_policy.setLayoutParams(dialogParams);
            // Adding noticeView rather than noticeText puts the ScrollView here when scrolling is
            // on.
            read_policy.addView(noticeView);
            LinearLayout check_box_layout = new LinearLayout(context);
            check_box_layout.setOrientation(LinearLayout.HORIZONTAL);
            check_box_layout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            LayoutParams checkBoxLayoutParams = new LayoutParams((int) (background.getLayoutParams().width * 0.9), (int) (background.getLayoutParams().width * 0.059));
            // Unlike the other builders, this row gets no top margin. The notice's 5% bottom
            // margin is the only gap between them.
            check_box_layout.setLayoutParams(checkBoxLayoutParams);

            check_box_layout.setBackground(ViewHelper.getRoundDrawable(4, HGResource.getColor(context, "color_FFF5F6FA")));

            /* 自定义选择框 */
            CheckBox isAgree = new CheckBox(context);
            isAgree.setChecked(false);
            isAgree.setButtonDrawable(null);
            isAgree.setGravity(Gravity.CENTER);

            isAgree.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_radio_default"));
            isAgree.setId(R.id.hg_dialog_view_check_box_check_agreement);
            LayoutParams check_box_params = new LayoutParams((int) (background.getLayoutParams().width * 0.056), (int) (background.getLayoutParams().width * 0.056));
            check_box_params.addRule(CENTER_IN_PARENT);
            check_box_params.setMargins(0, 0, 0, 0);
            isAgree.setLayoutParams(check_box_params);
            check_box_layout.addView(isAgree);

            TextView check_text = new TextView(context);
            LayoutParams text_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            text_params.addRule(CENTER_IN_PARENT);
            text_params.setMargins(0, 0, 0, 0);
            check_text.setLayoutParams(text_params);
            check_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
            check_text.setId(R.id.hg_dialog_view_text_view_check_box_text);
            check_text.setMaxLines(1);
            check_text.setHighlightColor(Color.TRANSPARENT);
            check_text.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
            check_text.setGravity(Gravity.CENTER);
            check_box_layout.addView(check_text);
            read_policy.addView(check_box_layout);

            mainLayout.addView(read_policy);

            // The toggle area is an invisible square of 16% of the card width (157 px for 984). It
            // is offset down by the same 16% and has no alignment rules, so it sits near the
            // body's top-left corner above the earlier children.
            RelativeLayout transPoint = new RelativeLayout(context);
            LayoutParams params = new LayoutParams((int) (background.getLayoutParams().width * 0.16), (int) (background.getLayoutParams().width * 0.16));
            params.setMargins(0, (int) (background.getLayoutParams().width * 0.16), 0, 0);
            // The counter is reset on every build, so the first tap on a new card always checks
            // the box.
            mIndex = 0;
            // Each tap on this area toggles the agreement checkbox
            transPoint.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The choice depends on the parity of the tap count, not on the box's current
                    // state. Tap 1 (mIndex 0) checks it and tap 2 unchecks it, even if the box was
                    // changed in between some other way.
                    if (mIndex % 2 == 0) {
                        if (isAgree != null)
                            isAgree.setChecked(true);
                    } else {
                        if (isAgree != null)
                            isAgree.setChecked(false);
                    }
                    mIndex++;
                }
            });

            // It is added after the agreement column so it is drawn on top of it and receives taps
            // there first.
            mainLayout.addView(transPoint, params);

        } else {
            // Without agreement, the notice or its ScrollView is the body's only child before the
            // buttons.
            mainLayout.addView(noticeView);
        }

        background.addView(mainLayout);

        RelativeLayout buttonLayout = new RelativeLayout(context);
        // Here the row's height wraps the 90-unit buttons, and only a bottom margin of 5% of the
        // card width is added.
        LayoutParams buttonLayoutParams = new LayoutParams(background.getLayoutParams().width, LayoutParams.WRAP_CONTENT);
        // The row goes below the agreement column when it exists, otherwise below the notice view
        // recorded in topId.
        if (isShowAgreePolicy)
            buttonLayoutParams.addRule(RelativeLayout.BELOW, 4883);
        else buttonLayoutParams.addRule(RelativeLayout.BELOW, topId);
        buttonLayoutParams.setMargins(0, 0, 0, (int) (background.getLayoutParams().width * 0.05));
        buttonLayout.setLayoutParams(buttonLayoutParams);


        Button confirm = new Button(context);
        confirm.setAllCaps(false);
        confirm.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        LayoutParams confirmParams = new LayoutParams((int) (SDKConst.mWidth * 0.21), HGResource.getStableDisplaySize(90));
        confirmParams.addRule(CENTER_IN_PARENT);
        confirmParams.setMargins(0, 0, 0, 0);
        confirm.setLayoutParams(confirmParams);
        confirm.setPadding(0, 0, 0, 0);
        confirm.setId(R.id.hg_dialog_view_button_confirm);
        confirm.setBackground(null);
        confirm.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_btn_black_ok"));
        confirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        confirm.setGravity(Gravity.CENTER);


        Button cancel = new Button(context);
        cancel.setAllCaps(false);
        cancel.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        LayoutParams cancelParams = new LayoutParams((int) (SDKConst.mWidth * 0.21), HGResource.getStableDisplaySize(90));
        cancelParams.addRule(CENTER_IN_PARENT);
        cancelParams.setMargins(0, 0, 0, 0);
        cancel.setLayoutParams(cancelParams);
        cancel.setId(R.id.hg_dialog_view_button_cancel);
        cancel.setPadding(0, 0, 0, 0);
        cancel.setBackground(null);
        cancel.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_btn_gary_cancel"));
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        cancel.setGravity(Gravity.CENTER);


        cancel.setStateListAnimator(null);
        confirm.setStateListAnimator(null);

        // As in the other builders, CONFIRM puts cancel and confirm side by side with a 5% gap.
        // Any other type shows confirm alone.
        if (type == SDKConst.DialogButtonType.CONFIRM) {
            LinearLayout cc_layout = new LinearLayout(context);
            GradientDrawable divider = new GradientDrawable();
            divider.setColor(HGResource.getColor(context, "color_FFFFFF"));
            divider.setSize((int) (background.getLayoutParams().width * 0.05), 0);
            cc_layout.setDividerDrawable(divider);
            cc_layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            cc_layout.setOrientation(LinearLayout.HORIZONTAL);
            LayoutParams linearParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            linearParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            linearParams.setMargins(0, 0, 0, 0);
            cc_layout.setLayoutParams(linearParams);
            cc_layout.addView(cancel);
            cc_layout.addView(confirm);
            buttonLayout.addView(cc_layout);
        } else {
            buttonLayout.addView(confirm);
        }

        mainLayout.addView(buttonLayout);
        addView(background);
    }

    /**
     * Builds the "type_four" card. Its body holds just the padded notice and the button row. This
     * is the variant whose MIDDLE width uses 0.495 instead of 0.5.
     */
    private void init(Context context, SDKConst.DialogSizeType sizeType, SDKConst.DialogButtonType type, boolean isShowReturn) {
        LinearLayout background = new LinearLayout(context);
        background.setId(R.id.hg_dialog_view_background_view);
        // Marks this variant's column "type_four".
        background.setTag("type_four");
        background.setOrientation(LinearLayout.VERTICAL);

        LayoutParams backParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        background.setLayoutParams(backParam);

        textSizeL = Utils.sp2Pixel(context, 18);
        textSizeM = Utils.sp2Pixel(context, 14);
        textSizeS = Utils.sp2Pixel(context, 10);


        int orientation = context.getResources().getConfiguration().orientation;
        switch (sizeType) {
            case SMALL:

                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    background.getLayoutParams().width = (int) (SDKConst.mHeight * 0.41);
                } else {
                    background.getLayoutParams().width = (int) (SDKConst.mWidth * 0.41);
                }


                buttonWidthCoefficient = 0.41;
                buttonHeightCoefficient = 0.115;
                break;
            case MIDDLE:

                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // MIDDLE here takes 49.5% of the screen side: with mWidth 2400 in landscape
                    // that gives (int)1188.0 = 1188 px, 12 px narrower than the other builders.
                    background.getLayoutParams().width = (int) (SDKConst.mHeight * 0.495);
                } else {
                    background.getLayoutParams().width = (int) (SDKConst.mWidth * 0.495);
                }

                buttonWidthCoefficient = 0.42;
                buttonHeightCoefficient = 0.096;
                break;
            default:
                break;
        }

        background.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_round_bg"));

        RelativeLayout topLayout = new RelativeLayout(context);
        topLayout.setLayoutParams(new RelativeLayout.LayoutParams(background.getLayoutParams().width, (int) (background.getLayoutParams().width * 0.15)));


        topLayout.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_bg_top_small"));


        if (isShowReturn) {

            RelativeLayout returnButtonLayout = new RelativeLayout(context);
            ImageView returnIcon = new ImageView(context);
            returnIcon.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_back_default"));

            LayoutParams iconParam = new LayoutParams((int) (topLayout.getLayoutParams().width * 0.08), (int) (topLayout.getLayoutParams().width * 0.08));
            iconParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            returnIcon.setLayoutParams(iconParam);

            LayoutParams returnButtonParam = new LayoutParams((int) (topLayout.getLayoutParams().width * 0.2), topLayout.getLayoutParams().height);
            returnButtonParam.addRule(CENTER_VERTICAL);
            returnButtonParam.addRule(ALIGN_PARENT_LEFT);
            returnButtonParam.setMargins(0, 0, 0, 0);
            returnButtonLayout.setLayoutParams(returnButtonParam);
            returnButtonLayout.setId(R.id.hg_dialog_view_button_return);
            returnButtonLayout.addView(returnIcon);
            topLayout.addView(returnButtonLayout);
        }

        TextView title = new TextView(context);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        titleParams.setMargins(0, 0, 0, 0);
        title.setLayoutParams(titleParams);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        title.setMaxLines(1);
        title.setGravity(Gravity.CENTER);
        title.setId(R.id.hg_dialog_view_text_view_title);
        title.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        topLayout.addView(title);


        background.addView(topLayout);

        RelativeLayout mainLayout = new RelativeLayout(context);
        mainLayout.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_bg_texture"));
        mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(background.getLayoutParams().width, (int) (background.getLayoutParams().height * 0.82)));
        mainLayout.setId(R.id.hg_dialog_view_layout_body_view);

        // The body joins the column before its children are added. This order is harmless, since
        // children added later are laid out with it.
        background.addView(mainLayout);


        noticeText = new TextView(context, null, 0, HGResource.getStyle(context, "HGSDKViewWithScrollbars"));
        // The notice spans the body, inset by getDisplaySize(28) on the left, right and top. No
        // CENTER rule is used, so the button row can be placed below it.
        LayoutParams noticeCheckBoxParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        noticeCheckBoxParams.addRule(CENTER_HORIZONTAL);
        noticeCheckBoxParams.setMargins(HGResource.getDisplaySize(context,28f), HGResource.getDisplaySize(context,28f), HGResource.getDisplaySize(context,28f), 0);
        noticeText.setLayoutParams(noticeCheckBoxParams);
        noticeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        noticeText.setVerticalScrollBarEnabled(true);
        noticeText.setMaxLines(9);
        noticeText.setLineSpacing(0, 1.2f);
        noticeText.setMovementMethod(ScrollingMovementMethod.getInstance());
        noticeText.setId(R.id.hg_dialog_view_text_view_notice);
        noticeText.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        noticeText.setGravity(Gravity.CENTER);
        // The padding adds a further inset inside the text box, getDisplaySize(28) at the sides
        // and 16 at the top, on top of the margins.
        noticeText.setPadding(HGResource.getDisplaySize(context,28f), HGResource.getDisplaySize(context,16f), HGResource.getDisplaySize(context,28f), 0);
        mainLayout.addView(noticeText);


        RelativeLayout buttonLayout = new RelativeLayout(context);


        LayoutParams buttonLayoutParams = new LayoutParams(background.getLayoutParams().width, HGResource.getStableDisplaySize(90));
        // The button row is anchored directly to the notice id, since the notice here is a direct
        // child of the body.
        buttonLayoutParams.addRule(RelativeLayout.BELOW, R.id.hg_dialog_view_text_view_notice);
        buttonLayoutParams.setMargins(0, HGResource.getStableDisplaySize(36), 0, HGResource.getStableDisplaySize(36));
        buttonLayout.setLayoutParams(buttonLayoutParams);


        Button confirm = new Button(context);
        confirm.setAllCaps(false);
        confirm.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        LayoutParams confirmParams = new LayoutParams((int) (SDKConst.mWidth * 0.21), HGResource.getStableDisplaySize(90));
        confirmParams.addRule(CENTER_IN_PARENT);
        confirmParams.setMargins(0, 0, 0, 0);
        confirm.setLayoutParams(confirmParams);
        confirm.setPadding(0, 0, 0, 0);
        confirm.setId(R.id.hg_dialog_view_button_confirm);
        confirm.setBackground(null);
        confirm.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_btn_black_ok"));
        confirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        confirm.setGravity(Gravity.CENTER);


        Button cancel = new Button(context);
        cancel.setAllCaps(false);
        cancel.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        LayoutParams cancelParams = new LayoutParams((int) (SDKConst.mWidth * 0.21), HGResource.getStableDisplaySize(90));
        cancelParams.addRule(CENTER_IN_PARENT);
        cancelParams.setMargins(0, 0, 0, 0);
        cancel.setLayoutParams(cancelParams);
        cancel.setId(R.id.hg_dialog_view_button_cancel);
        cancel.setPadding(0, 0, 0, 0);
        cancel.setBackground(null);
        cancel.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_btn_gary_cancel"));
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        cancel.setGravity(Gravity.CENTER);


        cancel.setStateListAnimator(null);
        confirm.setStateListAnimator(null);

        // CONFIRM places cancel then confirm in a centred horizontal pair. Otherwise only confirm
        // is attached.
        if (type == SDKConst.DialogButtonType.CONFIRM) {
            LinearLayout cc_layout = new LinearLayout(context);
            GradientDrawable divider = new GradientDrawable();
            divider.setColor(HGResource.getColor(context, "color_FFFFFF"));
            divider.setSize((int) (background.getLayoutParams().width * 0.05), 0);
            cc_layout.setDividerDrawable(divider);
            cc_layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            cc_layout.setOrientation(LinearLayout.HORIZONTAL);
            LayoutParams linearParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            linearParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            linearParams.setMargins(0, 0, 0, 0);
            cc_layout.setLayoutParams(linearParams);
            cc_layout.addView(cancel);
            cc_layout.addView(confirm);
            buttonLayout.addView(cc_layout);
        } else {
            buttonLayout.addView(confirm);
        }

        mainLayout.addView(buttonLayout);
        addView(background);
    }

    /**
     * The argument is passed to setMaxHeight unchanged as a pixel height, capping the latest
     * notice view. With the nine-line limit set during the build, the lower of the two limits
     * applies.
     */
    public void setNoticeMaxHeight(int mHeightRatio) {
        // The noticeText field is null only after the bare constructor, and the call then does
        // nothing.
        if (this.noticeText != null) {
            this.noticeText.setMaxHeight(mHeightRatio);
        }
    }

}
