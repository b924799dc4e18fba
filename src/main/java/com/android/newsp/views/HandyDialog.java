/*
 * A modal dialog with a title, a body text and an OK and a cancel button, built from its own
 * layout and styled by a fixed dialog theme. The constructor inflates the views, wires both
 * buttons to this object and calls show(), so the dialog is already on screen when construction
 * returns. The setters then change the visible views in place. A click on either button reports to
 * the optional listener and then dismisses the dialog. The static createDefaultDialog overloads
 * chain down to the six-argument form, filling unset values with null.
 */
package com.android.newsp.views;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.newsp.R;

public class HandyDialog extends Dialog implements View.OnClickListener {

    private View mBackgroundView;
    private TextView mTitle;
    private TextView mContent;
    private Button mOkBut;
    private Button mCancelBut;

    /**
     * Optional receiver for button presses. When it is null, the buttons only dismiss the dialog.
     */
    private OnDialogButtonClickListener mDialogButtonClickListener;

    public interface OnDialogButtonClickListener {

        public void onOkButtonClick();

        public void onCancelButtonClick();
    }

    public HandyDialog(Context context) {
        super(context, R.style.Handy_Dialog_Theme);
        init();
    }

    /**
     * setContentView must follow the lookups, and both must come before show(), so that the dialog
     * appears with its layout in place. A tap outside the dialog closes it without calling either
     * listener method.
     */
    private void init() {
        mBackgroundView = getLayoutInflater().inflate(R.layout.view_handy_dialog, null);
        mTitle = (TextView) mBackgroundView.findViewById(R.id.title);
        mContent = (TextView) mBackgroundView.findViewById(R.id.content);
        mOkBut = (Button) mBackgroundView.findViewById(R.id.ok);
        mCancelBut = (Button) mBackgroundView.findViewById(R.id.cancel);
        setContentView(mBackgroundView);
        setCanceledOnTouchOutside(true);
        mOkBut.setOnClickListener(this);
        mCancelBut.setOnClickListener(this);
        show();
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * The five leading spaces indent the first line of the body text.
     */
    public void setContent(String content) {
        mContent.setText("     " + content);
    }

    public void setOnDialogButtonClickListener(OnDialogButtonClickListener dialogButtonClickListener) {
        mDialogButtonClickListener = dialogButtonClickListener;
    }

    public void setOkButText(String text) {
        mOkBut.setText(text);
    }

    public void setCancelBut(String text) {
        mCancelBut.setText(text);
    }

    /**
     * The listener runs before dismiss(), so it sees the dialog still showing. Clicks from any
     * other view fall through and do nothing.
     */
    @Override
    public void onClick(View view) {
        if (view == mOkBut) {
            if (mDialogButtonClickListener != null) mDialogButtonClickListener.onOkButtonClick();
            dismiss();
        } else if (view == mCancelBut) {
            if (mDialogButtonClickListener != null) mDialogButtonClickListener.onCancelButtonClick();
            dismiss();
        }
    }

    public static void createDefaultDialog(Context context, String title, String content) {
        HandyDialog.createDefaultDialog(context, title, content, null);
    }

    public static void createDefaultDialog(Context context,
                                           String title,
                                           String content,
                                           OnDialogButtonClickListener dialogButtonClickListener) {
        HandyDialog.createDefaultDialog(context, title, content, null, null, dialogButtonClickListener);
    }

    /**
     * A null or empty title, content or button text leaves the layout's default text in place. The
     * dialog is shown during construction and no reference is returned, so callers cannot change
     * or dismiss it afterwards.
     */
    public static void createDefaultDialog(Context context,
                                           String title,
                                           String content,
                                           String button1Text,
                                           String button2Text,
                                           OnDialogButtonClickListener dialogButtonClickListener) {
        HandyDialog dialog = new HandyDialog(context);
        if (!TextUtils.isEmpty(title)) dialog.setTitle(title);
        if (!TextUtils.isEmpty(content)) dialog.setContent(content);
        if (!TextUtils.isEmpty(button1Text)) dialog.setOkButText(button1Text);
        if (!TextUtils.isEmpty(button2Text)) dialog.setCancelBut(button2Text);
        if (dialogButtonClickListener != null) dialog.setOnDialogButtonClickListener(dialogButtonClickListener);
    }

}
