/*
 * Wraps an EditText and a small clear button in a FrameLayout, with the button laid over the
 * field's right end. The constructor copies text, hint and inputType from XML onto the inner
 * field. It then hooks a text listener and a focus listener that both call updateDeleteBtn, so the
 * button's visibility follows both. Callers reach the field through getEditText, getText and
 * setText.
 */
package com.jalsano.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalsano.app.R;

/**
 * An input field with a delete button (清除 on a round background) at its right end. The button
 * shows while the field has focus and text, and clears the text when tapped. Reads android:text, android:hint and
 * android:inputType from XML.
 */
public class DEditText extends FrameLayout {

    // Sorted by attribute id, as obtainStyledAttributes needs.
    private static final int[] ATTRS = {android.R.attr.text, android.R.attr.hint, android.R.attr.inputType};

    private EditText mEditText;
    private TextView mDeleteBtn;

    public DEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEditText = new EditText(context);
        // Indices 0, 1 and 2 below follow the order of ATTRS; a text or hint that is not set reads
        // as null.
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        mEditText.setText(a.getText(0));
        mEditText.setHint(a.getText(1));
        // Without android:inputType, the field takes plain text.
        mEditText.setInputType(a.getInt(2, InputType.TYPE_CLASS_TEXT));
        a.recycle();
        // The field is added first, so the delete button, added after it, draws on top.
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

        mDeleteBtn = new TextView(context);
        mDeleteBtn.setBackgroundResource(R.drawable.ic_input_delete);
        mDeleteBtn.setText("清除");
        mDeleteBtn.setTextColor(0xff333333);
        mDeleteBtn.setTextSize(11);
        // Padding of 6 dp, for example 12 px on a screen with density 2.
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        mDeleteBtn.setPadding(pad, pad, pad, pad);
        // The button starts hidden; updateDeleteBtn decides its visibility once the focus or the
        // text changes.
        mDeleteBtn.setVisibility(View.GONE);
        addView(mDeleteBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        mDeleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires afterTextChanged, which hides the button again.
                mEditText.setText("");
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change, including setText calls made from code.
                updateDeleteBtn();
            }
        });
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateDeleteBtn();
            }
        });
    }

    private void updateDeleteBtn() {
        // Both conditions are needed: an unfocused field with text, or a focused empty one, shows
        // no button.
        boolean show = mEditText.hasFocus() && mEditText.length() > 0;
        mDeleteBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public EditText getEditText() {
        return mEditText;
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    public void setText(String text) {
        mEditText.setText(text);
    }

    /**
     * Replaces only the background drawable; the button's text stays.
     */
    public void setDeleteBtnImage(int resId) {
        mDeleteBtn.setBackgroundResource(resId);
    }

    /**
     * Keys go to the inner field, which holds the focus.
     */
    @Override
    public void setOnKeyListener(OnKeyListener l) {
        mEditText.setOnKeyListener(l);
    }
}
