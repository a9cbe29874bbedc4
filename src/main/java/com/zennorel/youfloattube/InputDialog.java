/*
 * A non-cancelable dialog that starts with its title, both input fields and all buttons hidden,
 * and shows each part as a chained setter configures it. Setters return this, so a caller can
 * build the dialog in one expression and then read the typed text through the two getters. When a
 * button setter is given a null listener, it installs one that only dismisses the dialog.
 */
package com.zennorel.youfloattube;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class InputDialog extends Dialog {

    private TextView mTitleView, mNeutralBtnView;
    private EditText mInputView1, mInputView2;
    private TextView mPositiveBtnView, mNegativeBtnView;
    private View mPosNegLyt, dialogBglLytView;
    private Context context;

    public InputDialog(Context context) {
        // setContentView must run before the findViewById calls below, or each lookup returns
        // null.
        super(context, R.style.Theme_CustomDialog);
        this.context = context;
        // Back presses and outside taps cannot cancel the dialog, so it closes only through
        // dismiss, for example from a button listener.
        setCancelable(false);
        setContentView(R.layout.input_dialog);

        mTitleView = findViewById(R.id.title);
        mTitleView.setVisibility(View.GONE);
        mInputView1 = findViewById(R.id.input1);
        mInputView1.setVisibility(View.GONE);
        mInputView2 = findViewById(R.id.input2);
        mInputView2.setVisibility(View.GONE);
        mPosNegLyt = findViewById(R.id.pos_neg_btn_lyt);
        mPosNegLyt.setVisibility(View.GONE);

        mNeutralBtnView = findViewById(R.id.neutral_btn);
        mNeutralBtnView.setVisibility(View.GONE);
        // An alpha of 180 out of 255 leaves the button background about 70% opaque.
        mNeutralBtnView.getBackground().setAlpha(180);

        mPosNegLyt = findViewById(R.id.pos_neg_btn_lyt);
        mPosNegLyt.setVisibility(View.GONE);
        mPositiveBtnView = findViewById(R.id.positive_btn);
        mPositiveBtnView.getBackground().setAlpha(180);
        mNegativeBtnView = findViewById(R.id.negative_btn);
        mNegativeBtnView.getBackground().setAlpha(180);

        dialogBglLytView = findViewById(R.id.dialog_background_lyt);
    }

    public InputDialog setTitle(String title) {
        mTitleView.setText(title);
        mTitleView.setVisibility(View.VISIBLE);
        return this;
    }

    public void setOnclick(){

       // The listener returns false, so it consumes no touch and the field still gets its normal
       // focus, cursor and click handling.
       mInputView1.setOnTouchListener(new View.OnTouchListener() {
           @Override
           public boolean onTouch(View v, MotionEvent event) {
               return false;
           }
       });
    }

    public InputDialog setTitleTextColor(@ColorInt int color) {
        mTitleView.setTextColor(color);
        return this;
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE; the text and hint setters for input2 only ever make
     * it visible, so this is the way to hide it again.
     */
    public InputDialog setInput2TextViewVisibility(int visibility) {
        mInputView2.setVisibility(visibility);
        return this;
    }

    public InputDialog setInput1ViewHint(String input1ViewHint) {
        mInputView1.setHint(input1ViewHint);
        // Moves the cursor to the end of any text already in the field; a hint adds no characters,
        // so an empty field gives position 0.
        mInputView1.setSelection(mInputView1.length());
        mInputView1.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * A disabled field still shows its text, and getInputView1Text still returns it.
     */
    public InputDialog setInput1ViewEditable(boolean input) {
        mInputView1.setEnabled(input);
        return this;
    }

    public InputDialog setInput2ViewHint(String input2ViewHint) {
        mInputView2.setHint(input2ViewHint);
        mInputView2.setVisibility(View.VISIBLE);
        return this;
    }

    public InputDialog setInputView1Text(String input1ViewText) {
        mInputView1.setText(input1ViewText);
        // Puts the cursor after the last character, so text "abc" gives position 3 and further
        // typing appends.
        mInputView1.setSelection(mInputView1.length());
        mInputView1.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Takes InputType flags, which replace the field's previous type rather than adding to it.
     */
    public InputDialog setInputView2Type(int type) {
        mInputView2.setInputType(type);
        return this;
    }

    public InputDialog setInputView2MaxInput(int maxInput) {
        // Replaces every existing filter with this single length limit; with maxInput 4, typing or
        // pasting "abcdef" keeps "abcd".
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxInput);
        mInputView2.setFilters(FilterArray);
        return this;
    }

    public InputDialog setInputView1Focusable(boolean focusable) {
        mInputView1.setFocusable(focusable);
        return this;
    }

    public InputDialog setInputView2Text(String input2ViewText) {
        mInputView2.setText(input2ViewText);
        mInputView2.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Returns the text as currently typed, with an empty string when nothing was entered.
     */
    public String getInputView1Text() {
        return mInputView1.getText().toString();
    }

    public String getInputView2Text() {
        return mInputView2.getText().toString();
    }

    /**
     * With null, the button gets a listener that only dismisses; a listener supplied by the caller
     * replaces that and must call dismiss itself if the dialog should close.
     */
    public InputDialog setNeutralButton(String neutralBtnText, View.OnClickListener onClickListener) {
        mNeutralBtnView.setText(neutralBtnText);
        mNeutralBtnView.setVisibility(View.VISIBLE);
        if (onClickListener == null) {
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            };
        }
        mNeutralBtnView.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * Makes input1 visible; with a null listener, a click on the field closes the dialog.
     */
    public InputDialog setEditText1OnClick(View.OnClickListener onClickListener) {
        mInputView1.setVisibility(View.VISIBLE);
        if (onClickListener == null) {
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            };
        }
        mInputView1.setOnClickListener(onClickListener);
        return this;
    }

    public InputDialog setPositiveButton(String positiveBtnText, View.OnClickListener onClickListener) {
        // The constructor hid the row that holds both buttons, and a visible button inside a
        // hidden row is not drawn, so the row is shown first.
        mPosNegLyt.setVisibility(View.VISIBLE);
        mPositiveBtnView.setText(positiveBtnText);
        mPositiveBtnView.setVisibility(View.VISIBLE);
        if (onClickListener == null) {
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            };
        }
        mPositiveBtnView.setOnClickListener(onClickListener);

        return this;
    }

    public InputDialog setNegativeButton(String negativeBtnText, View.OnClickListener onClickListener) {
        // Same row as in setPositiveButton, shown here so the negative button can appear even if
        // the positive one was never set.
        mPosNegLyt.setVisibility(View.VISIBLE);
        mNegativeBtnView.setText(negativeBtnText);
        mNegativeBtnView.setVisibility(View.VISIBLE);
        if (onClickListener == null) {
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            };
        }
        mNegativeBtnView.setOnClickListener(onClickListener);
        return this;
    }

    public InputDialog setTheme() {

        // Colors the typed text of both input fields with app_color; the title and buttons keep
        // the colors from the layout.
        applyColorToDlg(R.color.app_color, R.color.app_color);
        return this;
    }

    private void applyColorToDlg(int colorPrimary, int colorPrimaryDark) {

        // The argument is a color resource id, which ContextCompat resolves to a color int for
        // this dialog's context.
        mInputView1.setTextColor(ContextCompat.getColor(context, colorPrimary));
        mInputView2.setTextColor( ContextCompat.getColor(context, colorPrimary));
    }

    /**
     * Sets the background color of a view. Shape and gradient backgrounds are
     * recolored in place; any other background is replaced by a plain color.
     *
     * @param context => context used to resolve the color resource
     * @param view    => view on which background is getting applied
     * @param color   => color to apply
     */

    public void setBackgroundColor(Context context, View view, int color) {
        Drawable bkground = view.getBackground();
        // The color parameter is a resource id, not a color int, because every branch resolves it
        // through ContextCompat.getColor; shape and gradient drawables are recolored in place, so
        // their shape and corners remain.
        if (bkground instanceof ShapeDrawable) {
            ((ShapeDrawable) bkground).getPaint().setColor(ContextCompat.getColor(context, color));
        } else if (bkground instanceof GradientDrawable) {
            ((GradientDrawable) bkground).setColor(ContextCompat.getColor(context, color));
        } else {
            // Any other background, or none at all, ends up as a plain color fill, so an earlier
            // image or shape is lost.
            view.setBackgroundColor(ContextCompat.getColor(context, color));
        }

    }

}
