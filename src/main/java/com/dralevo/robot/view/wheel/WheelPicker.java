/*
 * All motion is one integer, offset, in pixels: drags change it directly, flings and the final
 * snap run it through an OverScroller that computeScroll reads each frame, and onDraw works out
 * from it which items to paint and where. The settling flag links touch release to computeScroll:
 * when the scroller stops, computeScroll either starts a short scroll to the nearest item boundary
 * or, if already on one, stores the selection and calls the listener. In cyclic mode offset has no
 * bounds and indices are brought back into the list with wrap.
 */
package com.dralevo.robot.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.OverScroller;

import com.dralevo.robot.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items. The item in the middle row is the selected one; after a drag or
 * fling the wheel settles on an item and reports it. A cyclic wheel wraps from the last item to
 * the first.
 */
public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private static final int VISIBLE_ITEMS = 5;

    private List<?> data = new ArrayList<>();
    private int selectedItemPosition;
    private boolean cyclic;
    private OnItemSelectedListener onItemSelectedListener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int selectedColor;
    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private int itemHeight;
    /** Scroll distance in px; item i sits in the middle row when offset == i * itemHeight. */
    private int offset;
    private float lastY;
    private boolean settling;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        selectedColor = ContextCompat.getColor(context, R.color.main_color);
        scroller = new OverScroller(context);
        // Starting height of 2.2 times the text size; onSizeChanged replaces it with a fifth of
        // the laid-out content height.
        itemHeight = (int) (paint.getTextSize() * 2.2f);
    }

    public List<?> getData() {
        return data;
    }

    public void setData(List<?> data) {
        // The list is kept as given, so later changes to it show on the next draw.
        this.data = data == null ? new ArrayList<>() : data;
        // Stops a running fling so the settle does not run on against the new list.
        scroller.forceFinished(true);
        // Keeps the old position when it still exists, otherwise clamps to the new last index; an
        // empty list gives 0.
        setSelectedItemPosition(Math.min(selectedItemPosition, Math.max(0, this.data.size() - 1)));
        requestLayout();
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    public void setSelectedItemPosition(int position) {
        // With empty data the inner min gives -1 and the outer max lifts it to 0.
        selectedItemPosition = Math.max(0, Math.min(position, data.size() - 1));
        // Jumps without animation and does not call the listener.
        offset = selectedItemPosition * itemHeight;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = paint.measureText("0000");
        for (Object item : data) {
            textWidth = Math.max(textWidth, paint.measureText(String.valueOf(item)));
        }
        // Width fits the widest item, at least the width of four digits, plus one item height of
        // room.
        int width = (int) textWidth + getPaddingLeft() + getPaddingRight() + itemHeight;
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Re-derives itemHeight so exactly five rows fit; the floor of 1 keeps the divisions by
        // itemHeight in onDraw and computeScroll away from zero.
        itemHeight = Math.max(1, (h - getPaddingTop() - getPaddingBottom()) / VISIBLE_ITEMS);
        // Re-places the selection for the new height, dropping any scroll in between.
        offset = selectedItemPosition * itemHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = data.size();
        if (size == 0) return;
        float centerX = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2f;
        float textOffset = (paint.descent() + paint.ascent()) / 2f;
        // With itemHeight 100 and offset 250, middle is round(2.5) = 3, and the loop draws items 0
        // to 6: one row past the visible five on each side, so items sliding in at the edges
        // appear.
        int middle = Math.round((float) offset / itemHeight);
        for (int i = middle - VISIBLE_ITEMS / 2 - 1; i <= middle + VISIBLE_ITEMS / 2 + 1; i++) {
            // A plain wheel skips rows before the first and after the last item; a cyclic one
            // draws them from the other end.
            if (!cyclic && (i < 0 || i >= size)) continue;
            // Continuing the example, item 3 is drawn at centerY + 300 − 250, 50 px below the
            // middle.
            float y = centerY + i * itemHeight - offset;
            float distance = Math.abs(y - centerY) / itemHeight;
            if (distance < 0.5f) {
                paint.setColor(selectedColor);
            } else {
                paint.setColor(Color.GRAY);
                // Fades with distance in rows, dividing by 3 (integer 5 / 2 + 1): 1.5 rows away
                // gives 1 − 0.5 = 0.5, alpha 127, never below 0.2.
                paint.setAlpha((int) (255 * Math.max(0.2f, 1f - distance / (VISIBLE_ITEMS / 2 + 1))));
            }
            canvas.drawText(String.valueOf(data.get(wrap(i))), centerX, y - textOffset, paint);
        }
        paint.setColor(selectedColor);
        // Two lines frame the middle row, one half an item above the center and one half an item
        // below.
        canvas.drawLine(getPaddingLeft(), centerY - itemHeight / 2f, getWidth() - getPaddingRight(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(getPaddingLeft(), centerY + itemHeight / 2f, getWidth() - getPaddingRight(), centerY + itemHeight / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An empty wheel ignores touches so they go to the parent.
        if (data.isEmpty()) return false;
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops scrolling parents from taking the gesture once it starts here.
                getParent().requestDisallowInterceptTouchEvent(true);
                scroller.forceFinished(true);
                settling = false;
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging up lowers y and raises offset, bringing later items to the middle;
                // clamp keeps a plain wheel between its first and last item.
                offset = clamp(offset + (int) (lastY - event.getY()));
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in px per second, negated because offset grows opposite to the finger.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // A cyclic wheel gets bounds so wide the fling is in effect unlimited.
                int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
                int max = cyclic ? Integer.MAX_VALUE / 2 : (data.size() - 1) * itemHeight;
                scroller.fling(0, offset, 0, -velocity, 0, 0, min, max);
                // Set even for a release with no speed, so a plain drag also snaps to an item.
                settling = true;
                invalidate();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrY();
            invalidate();
        } else if (settling) {
            // Rounds to the nearest item boundary: offset 260 with itemHeight 100 gives 300.
            int target = Math.round((float) offset / itemHeight) * itemHeight;
            if (target != offset) {
                scroller.startScroll(0, offset, 0, target - offset, 200);
                invalidate();
            } else {
                settling = false;
                // wrap maps an index past either end back into the list, say -1 of 10 items to 9,
                // and offset is reset to match, so in cyclic mode it returns to the 0..(size − 1)
                // * itemHeight range after each settle.
                selectedItemPosition = wrap(target / itemHeight);
                offset = selectedItemPosition * itemHeight;
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(this, data.get(selectedItemPosition), selectedItemPosition);
                }
            }
        }
    }

    private int clamp(int value) {
        if (cyclic) return value;
        return Math.max(0, Math.min(value, (data.size() - 1) * itemHeight));
    }

    private int wrap(int index) {
        int size = data.size();
        // Gives a non-negative index even for negative input: -1 with size 10 gives (-1 + 10) % 10
        // = 9.
        return ((index % size) + size) % size;
    }
}
