// Stand-in for material-rangebar (not served here): a bar of ticks from tickStart to tickEnd, every
// tickInterval (XML attributes), with a left and a right pin that the user drags; pin values are the
// ticks' numbers as strings.
package com.appyvet.rangebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeBar extends View {
    private static final float PAD = 40f;

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue);
    }

    private float tickStart = 0;
    private float tickEnd = 5;
    private float tickInterval = 1;
    private int leftIndex;
    private int rightIndex;
    private boolean draggingLeft;
    private OnRangeBarChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        String pkg = context.getPackageName();
        int[] ids = {
                getResources().getIdentifier("tickStart", "attr", pkg),
                getResources().getIdentifier("tickEnd", "attr", pkg),
                getResources().getIdentifier("tickInterval", "attr", pkg)};
        int[] sorted = ids.clone();
        java.util.Arrays.sort(sorted);
        // Only the three tick attributes are read; material-rangebar also reads colours, pin sizes
        // and other styling attributes, which this stub ignores.
        TypedArray a = context.obtainStyledAttributes(attrs, sorted);
        tickStart = a.getFloat(java.util.Arrays.binarySearch(sorted, ids[0]), tickStart);
        tickEnd = a.getFloat(java.util.Arrays.binarySearch(sorted, ids[1]), tickEnd);
        tickInterval = a.getFloat(java.util.Arrays.binarySearch(sorted, ids[2]), tickInterval);
        a.recycle();
        rightIndex = getTickCount() - 1;
        paint.setTextSize(28f);
    }

    private int getTickCount() {
        return (int) ((tickEnd - tickStart) / tickInterval) + 1;
    }

    private String pinValue(int index) {
        float value = tickStart + index * tickInterval;
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    public void setRangePinsByIndices(int leftPinIndex, int rightPinIndex) {
        if (leftPinIndex < 0 || rightPinIndex >= getTickCount() || leftPinIndex > rightPinIndex) {
            throw new IllegalArgumentException("Pin index left " + leftPinIndex + ", or right " + rightPinIndex
                    + " is out of bounds. Check that it is greater than the minimum (0) and less than the maximum tick count (" + getTickCount() + ")");
        }
        setPins(leftPinIndex, rightPinIndex);
    }

    private void setPins(int left, int right) {
        boolean changed = left != leftIndex || right != rightIndex;
        leftIndex = left;
        rightIndex = right;
        invalidate();
        if (changed && listener != null) {
            listener.onRangeChangeListener(this, left, right, pinValue(left), pinValue(right));
        }
    }

    private float xOf(int index) {
        int count = getTickCount();
        return PAD + (getWidth() - 2 * PAD) * (count == 1 ? 0 : index / (float) (count - 1));
    }

    private int indexAt(float x) {
        int count = getTickCount();
        float fraction = (x - PAD) / Math.max(1f, getWidth() - 2 * PAD);
        return Math.max(0, Math.min(count - 1, Math.round(fraction * (count - 1))));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is always 120 pixels here, whatever the parent's measure spec says, whereas
        // material-rangebar takes an exact height from the spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), 120);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() * 0.65f;
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(6f);
        canvas.drawLine(PAD, y, getWidth() - PAD, y, paint);
        paint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
        canvas.drawLine(xOf(leftIndex), y, xOf(rightIndex), y, paint);
        for (int index : new int[]{leftIndex, rightIndex}) {
            canvas.drawCircle(xOf(index), y, 16f, paint);
            canvas.drawText(pinValue(index), xOf(index) - 12f, y - 28f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = indexAt(event.getX());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            draggingLeft = Math.abs(index - leftIndex) < Math.abs(index - rightIndex) || index < leftIndex;
        }
        if (draggingLeft) {
            setPins(Math.min(index, rightIndex), rightIndex);
        } else {
            setPins(leftIndex, Math.max(index, leftIndex));
        }
        return true;
    }
}
