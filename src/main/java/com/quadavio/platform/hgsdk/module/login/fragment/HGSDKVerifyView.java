/*
 * Builds, entirely in code, a centred dialog card for entering a name and an ID number. The card
 * has a title strip, a notice text, two single-line input boxes and a row of two buttons. The
 * constructor fills the whole parent and calls _init, which sizes the card from the screen,
 * computes the shared text sizes and then asks getTopView and getBodyView for its two sections.
 * Most child sizes are fractions of the card's width and height. The views carry R.id values so
 * that code holding this layout can look up the fields and buttons by id. Two InputFilter classes
 * cap input length, and the ID filter also rejects any character other than digits and 'X'.
 */
package com.quadavio.platform.hgsdk.module.login.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;
import com.quadavio.platform.hgsdk.utils.Utils;

public class HGSDKVerifyView extends RelativeLayout {

    /**
     * Pixel text sizes are static, so every instance shares them and each new instance overwrites
     * them with values for its own Context. They are assigned in _init before either section is
     * built, and the builders read them, so that order must hold.
     */
    private static int textSizeL;
    private static int textSizeM;
    private static int textSizeS;

    public HGSDKVerifyView(Context context) {
        super(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(layoutParams);
        _init(context);
    }

    private void _init(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_round_bg"));
        int width, height;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = ViewHelper.getHeight(context, 0.41f);
        }else{
            width = ViewHelper.getWidth(context, 0.41f);
        }
        // Height follows width at a fixed ratio: a width of 1075 px gives (int)(1075 / 1.075) =
        // 1000 px.
        height = (int)(width/1.075);
        LayoutParams params = new LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The card's LayoutParams must be set before the sections are built, because getTopView
        // and getBodyView read root.getLayoutParams() to size their children; reading them earlier
        // would throw a NullPointerException.
        layout.setLayoutParams(params);
        textSizeL = Utils.sp2Pixel(context, 18);
        textSizeM = Utils.sp2Pixel(context, 14);
        textSizeS = Utils.sp2Pixel(context, 10);
        layout.setFocusable(true);
        layout.setFocusableInTouchMode(true);
        // Children stack top to bottom: the title strip first, then the body, whose MATCH_PARENT
        // height fills what is left of the card.
        layout.addView(getTopView(context, layout));
        layout.addView(getBodyView(context, layout));
        addView(layout);
    }

    private RelativeLayout getTopView(Context context, LinearLayout root) {
        RelativeLayout view = new RelativeLayout(context);
        // The title strip is 22.2% of the card height: with a 1000 px card it is (int)(1000 *
        // 0.222) = 222 px tall, and it spans the full card width.
        view.setLayoutParams(new LayoutParams(root.getLayoutParams().width, (int) (root.getLayoutParams().height*0.222)));
        view.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_bg_top_small"));
        TextView textView = new TextView(context);
        LayoutParams textViewParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textViewParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setLayoutParams(textViewParam);
        textView.setText(HGResource.getString(context, "hg_platform_real_name_verify"));
        textView.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        view.addView(textView);
        return view;
    }

    private RelativeLayout getBodyView(Context context, LinearLayout root) {
        RelativeLayout view = new RelativeLayout(context);
        view.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_bg_texture"));
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // This column holds every body row, and the order of its addView calls fixes the vertical
        // order: notice text, white spacer, name box, small gap, ID box, gap, then the button row.
        // Its side margins of 56 and top margin of 36 come from HGResource.getDisplaySize.
        LinearLayout listLayout = new LinearLayout(context);
        listLayout.setId(R.id.hg_verify_view_layout_view_list);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams listParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        listParam.setMargins(HGResource.getDisplaySize(context, 56), HGResource.getDisplaySize(context, 36),
                HGResource.getDisplaySize(context, 56), 0);
        listLayout.setLayoutParams(listParam);
        view.addView(listLayout);

        // Spacer under the notice, 5% of the card height (50 px for a 1000 px card) and filled
        // white; it is created here but only added after the notice text.
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)(root.getLayoutParams().height*0.05)));
        imageView.setBackgroundColor(Color.WHITE);

        TextView textView = new TextView(context);
        textView.setText(HGResource.getString(context, "hg_platform_real_name_verify_notice"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        textView.setLineSpacing(0.0f, 1.2f);
        textView.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        textView.setGravity(Gravity.TOP|Gravity.START);
        listLayout.addView(textView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        listLayout.addView(imageView);

        LinearLayout namePanel = new LinearLayout(context);
        namePanel.setOrientation(LinearLayout.HORIZONTAL);
        // Each input box is 12.5% of the card height, 125 px on a 1000 px card, and uses the white
        // box with grey outline from ViewHelper as its background.
        LinearLayout.LayoutParams namePanelLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int)(root.getLayoutParams().height*0.125));
        namePanelLayoutParams.setMargins(0, 0, 0, 0);
        namePanel.setLayoutParams(namePanelLayoutParams);
        namePanel.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(context, namePanel));
        namePanel.setId(R.id.hg_verify_view_layout_edit_name_view);

        EditText nameEdit = new EditText(context);
        nameEdit.setHint(HGResource.getString(context, "hg_platform_real_name_input_name"));
        nameEdit.setHintTextColor(HGResource.getColor(context, "color_9B9B9B"));
        nameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        nameEdit.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        nameEdit.setPadding(HGResource.getDisplaySize(context, 28), 0, 0, 0);
        nameEdit.setId(R.id.hg_verify_view_edit_text_input_name);
        // Clearing the EditText's own background removes its default underline, so only the
        // panel's outline shows.
        nameEdit.setBackground(null);
        // Caps the name at 50 UTF-16 chars, whether typed or pasted; see InputText.
        nameEdit.setFilters(new InputFilter[]{new InputText(50)});
        LinearLayout.LayoutParams nameEditLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // namePanel's width here is MATCH_PARENT, which is the constant -1, so (int)(-1 * 0.054)
        // truncates to 0 and the left margin is 0. The visible inset comes from the 28-unit
        // padding set above.
        nameEditLayoutParams.setMargins((int)(namePanel.getLayoutParams().width * 0.054), 0, 0, 0);
        nameEdit.setLayoutParams(nameEditLayoutParams);
        namePanel.addView(nameEdit);
        listLayout.addView(namePanel);

        ImageView imageView2 = new ImageView(context);
        imageView2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)(root.getLayoutParams().height*0.03)));
        imageView2.setBackgroundColor(Color.TRANSPARENT);
        listLayout.addView(imageView2);

        LinearLayout idNumberPanel = new LinearLayout(context);
        idNumberPanel.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams idNumberPanelLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int)(root.getLayoutParams().height*0.125));
        idNumberPanelLayoutParams.setMargins(0, 0, 0, 0);
        idNumberPanel.setLayoutParams(idNumberPanelLayoutParams);
        idNumberPanel.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(context, idNumberPanel));
        idNumberPanel.setId(R.id.hg_verify_view_layout_edit_id_number_view);

        EditText idNumberEdit = new EditText(context);
        idNumberEdit.setHint(HGResource.getString(context, "hg_platform_real_name_input_id_number"));
        idNumberEdit.setHintTextColor(HGResource.getColor(context, "color_9B9B9B"));
        idNumberEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        idNumberEdit.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        idNumberEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        idNumberEdit.setBackground(null);
        idNumberEdit.setPadding(HGResource.getDisplaySize(context, 28), 0, 0, 0);
        // The ID is limited to 18 characters, each a digit or an uppercase 'X'. The input type is
        // plain text, so only this filter enforces that.
        idNumberEdit.setFilters(new InputFilter[]{new HGSDKVerifyView.InputTextIdNumber(18)});
        idNumberEdit.setId(R.id.hg_verify_view_edit_text_input_id_number);
        LinearLayout.LayoutParams idNumberLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // This reads namePanel's width as well, which gives the same 0 margin as for the name
        // field.
        idNumberLayoutParams.setMargins((int)(namePanel.getLayoutParams().width * 0.054), 0, 0, 0);
        idNumberEdit.setLayoutParams(idNumberLayoutParams);
        idNumberPanel.addView(idNumberEdit);
        listLayout.addView(idNumberPanel);

        ImageView imageView3 = new ImageView(context);
        // Gap before the buttons, sized by getDisplaySize(36) rather than as a fraction of the
        // card.
        imageView3.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, HGResource.getDisplaySize(context, 36)));
        imageView3.setBackgroundColor(Color.TRANSPARENT);
        listLayout.addView(imageView3);

        RelativeLayout buttonLayout = new RelativeLayout(context);
        // The button row is 15% of the card height, and each button inside is 12.5% tall and
        // centred vertically. On a 1000 px card that leaves about (150 - 125) / 2 = 12 px above
        // and below the buttons.
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int)(root.getLayoutParams().height*0.15));
        buttonLayout.setLayoutParams(buttonLayoutParams);
        listLayout.addView(buttonLayout);

        Button cancel = new Button(context);
        // Removing the state list animator drops a Button's default raised press animation and
        // shadow, so the button stays flat over its drawable.
        cancel.setStateListAnimator(null);
        cancel.setPadding(0, 0, 0, 0);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        cancel.setText(HGResource.getString(context, "hg_platform_abandon_login"));
        cancel.setGravity(Gravity.CENTER);
        cancel.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        // Both buttons are 40.9% of the card width and pinned to opposite edges of the row; a 1075
        // px card gives (int)(1075 * 0.409) = 439 px each.
        LayoutParams cancelLayoutParams = new LayoutParams(
                (int)(root.getLayoutParams().width * 0.409),
                (int)(root.getLayoutParams().height * 0.125));
        cancelLayoutParams.addRule(CENTER_VERTICAL);
        cancelLayoutParams.addRule(ALIGN_PARENT_LEFT);
        cancel.setLayoutParams(cancelLayoutParams);
        cancel.setBackgroundColor(Color.TRANSPARENT);
        cancel.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_btn_gary_cancel"));
        cancel.setId(R.id.hg_verify_view_button_cancel);
        buttonLayout.addView(cancel);

        Button verify = new Button(context);
        verify.setGravity(Gravity.CENTER);
        verify.setStateListAnimator(null);
        verify.setPadding(0, 0, 0, 0);
        verify.setText(HGResource.getString(context, "hg_platform_verify"));
        verify.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        verify.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        LayoutParams verifyLayoutParams = new LayoutParams(
                (int)(root.getLayoutParams().width * 0.409),
                (int)(root.getLayoutParams().height * 0.125));
        verifyLayoutParams.addRule(CENTER_VERTICAL);
        verifyLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        verify.setLayoutParams(verifyLayoutParams);
        verify.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_btn_confirm"));
        verify.setId(R.id.hg_verify_view_button_verify);
        buttonLayout.addView(verify);

        return view;
    }

    /**
     * Length cap used for the name field.
     */
    private static class InputText implements InputFilter {
        private final int max;
        public InputText(int max) {
            this.max = max;
        }
        @Override
        public CharSequence filter(CharSequence charSequence, int start, int end,
                                   Spanned spanned, int dstart, int dend) {
            // keep is how many of the incoming chars still fit: max minus the text that remains
            // once the replaced range [dstart, dend) is removed. Returning null accepts the input
            // unchanged and returning "" rejects all of it, per the InputFilter contract. Example:
            // with max 50, 48 chars present, nothing selected and 5 chars pasted, keep = 50 - 48 =
            // 2, so only the first 2 are inserted.
            int keep = max - (spanned.length() - (dend - dstart));
            if (keep <= 0) {
                return "";
            } else if (keep >= end - start) {
                return null;
            } else {
                keep += start;
                // If the cut would leave the first half of a surrogate pair as the last kept char,
                // step back one so the pair is not split. If that leaves nothing, the whole input
                // is rejected.
                if (Character.isHighSurrogate(charSequence.charAt(keep - 1))) {
                    --keep;
                    if (keep == start) {
                        return "";
                    }
                }
                return charSequence.subSequence(start, keep);
            }
        }
    }

    private static class InputTextIdNumber implements InputFilter {
        private final int max;
        public InputTextIdNumber(int max) {
            this.max = max;
        }
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned spanned, int dstart, int dend) {
            // Any char that is not a digit or an uppercase 'X' rejects the whole insertion, not
            // just that char: pasting "12a" inserts nothing, and a lowercase 'x' is refused too.
            // Character.isDigit also accepts digits from non-Latin scripts.
            for (int i = start; i < end; i++) {
                if (!Character.isDigit(source.charAt(i)) && source.charAt(i)!= 'X') {
                    return "";
                }
            }
            // After the character check, the same length cap as InputText applies with max 18. For
            // example, with 16 chars present and 4 digits pasted, keep = 2, so two digits are
            // inserted.
            int keep = max - (spanned.length() - (dend - dstart));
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
