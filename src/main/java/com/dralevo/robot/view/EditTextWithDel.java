/*
 * The clear button lives in the end slot of the compound drawables, which updateDelDrawable fills
 * or empties after every text change and every focus change, keeping the start, top and bottom
 * drawables as they were. A touch counts as hitting the button when it lifts inside the right
 * padding area, which is where the framework draws the end drawable.
 */
package com.dralevo.robot.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * EditText with a clear button at its end. The button shows while the field has focus and text;
 * tapping it empties the field.
 */
public class EditTextWithDel extends AppCompatEditText {

    private Drawable delDrawable;

    public EditTextWithDel(Context context) {
        super(context);
        init(context);
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The icon is sized to 1.2 times the text size so it scales with the font; 40 px text
        // gives a 48 px square.
        delDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        int size = (int) (getTextSize() * 1.2f);
        // setCompoundDrawables draws each drawable at its own bounds, so bounds must be set before
        // it is used.
        delDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateDelDrawable();
            }
        });
        // Runs once at creation so the start state is right; a field built with text but no focus
        // shows no button.
        updateDelDrawable();
    }

    private void updateDelDrawable() {
        Drawable[] drawables = getCompoundDrawables();
        boolean show = isFocused() && length() > 0;
        setCompoundDrawables(drawables[0], drawables[1], show ? delDrawable : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateDelDrawable();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP clears, and only while the button is showing, so a tap in the right
        // padding of an empty or unfocused field gets normal handling. getTotalPaddingRight
        // includes the drawable's width, so the whole icon area counts.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            // Clearing fires afterTextChanged, which hides the button because the length is then
            // 0.
            setText("");
            // The event is consumed so the tap does not also move the cursor.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
