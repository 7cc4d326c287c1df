/*
 * The text lives in the EditText as usual, but onDraw does not call the framework drawing and
 * instead paints a row of square boxes with one digit centered in each. Input is limited to
 * numbers and to codeLength characters by a length filter, so the check in afterTextChanged can
 * only match when the field is full. The box right after the last entered digit is drawn in the
 * main color to mark where the next digit goes.
 */
package com.dralevo.robot.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.dralevo.robot.R;

/**
 * Verification code input: one box per digit. When the last digit is entered the whole code is
 * handed to the OnExaminedCodeListener. The number of boxes is android:maxLength (default 6).
 */
public class IdentifyingCodeView extends AppCompatEditText {

    public interface OnExaminedCodeListener {
        void onExaminedCode(String code);
    }

    private final int codeLength;
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnExaminedCodeListener onExaminedCodeListener;

    public IdentifyingCodeView(Context context) {
        this(context, null);
    }

    public IdentifyingCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads maxLength straight from the android namespace of the XML attributes; with no
        // attributes, as from the one-argument constructor, the count is 6.
        codeLength = attrs == null ? 6
                : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 6);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // setFilters replaces any filters set from XML, so this is the only length rule.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(codeLength)});
        setCursorVisible(false);
        setBackgroundColor(Color.TRANSPARENT);
        // Keeps the EditText's own text and background from showing under the boxes.
        setTextColor(Color.TRANSPARENT);
        boxPaint.setStyle(Paint.Style.STROKE);
        // A stroke one dp wide: density pixels.
        boxPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        textPaint.setTextSize(getTextSize() * 1.3f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires each time the text reaches full length, so deleting a digit and typing it
                // again reports the code again.
                if (s.length() == codeLength && onExaminedCodeListener != null) {
                    onExaminedCodeListener.onExaminedCode(s.toString());
                }
            }
        });
    }

    public void setOnExaminedCodeListener(OnExaminedCodeListener listener) {
        onExaminedCodeListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float gap = getResources().getDisplayMetrics().density * 8;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Box size is the width left after the gaps, split over the boxes, but no taller than the
        // content height; 300 px of width at density 2 (gap 16) with 6 boxes gives (300 − 80) / 6
        // ≈ 36.7 px.
        float box = Math.min((width - gap * (codeLength - 1)) / codeLength, getHeight() - getPaddingTop() - getPaddingBottom());
        // Centers the row horizontally within the padding; the next line centers it vertically in
        // the full height.
        float left = getPaddingLeft() + (width - box * codeLength - gap * (codeLength - 1)) / 2;
        float top = (getHeight() - box) / 2;
        CharSequence text = getText();
        int length = text == null ? 0 : text.length();
        // Ascent is negative, so half of descent plus ascent is the shift that puts the glyph's
        // middle on the box's middle.
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = 0; i < codeLength; i++) {
            float x = left + i * (box + gap);
            // Once all digits are entered, length equals codeLength and no box is highlighted.
            boxPaint.setColor(i == length ? ContextCompat.getColor(getContext(), R.color.main_color) : Color.LTGRAY);
            canvas.drawRect(x, top, x + box, top + box, boxPaint);
            if (i < length) {
                canvas.drawText(String.valueOf(text.charAt(i)), x + box / 2, top + box / 2 - textOffset, textPaint);
            }
        }
    }
}
