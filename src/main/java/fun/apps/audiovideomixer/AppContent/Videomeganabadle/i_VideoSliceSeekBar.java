/*
 * The values live in leftProgress and rightProgress. The setters clamp them and notify the
 * listener, onTouchEvent turns drags into setter calls through toValue, and onDraw maps values
 * back to pixels with toX. selectedThumb holds the thumb under the finger from touch down to touch
 * up, so callers can tell which end moved. A playbackProgress of -1 means no marker is drawn.
 */
package fun.apps.audiovideomixer.AppContent.Videomeganabadle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that pick a slice of [0, max]. Dragging a thumb or setting a value moves
 * that end of the slice, keeping the two at least progressMinDiff apart, and tells the listener
 * the new left and right values. A marker shows the playback position while one is set.
 */
public class i_VideoSliceSeekBar extends View {
    public static final int SELECT_THUMB_NONE = 0;
    public static final int SELECT_THUMB_LEFT = 1;
    public static final int SELECT_THUMB_RIGHT = 2;

    public interface SeekListener {
        void onSeekBarValueChanged(int left, int right);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private SeekListener listener;
    private int maxValue;
    private int leftProgress;
    private int rightProgress;
    private int progressMinDiff;
    private int playbackProgress = -1;
    private int selectedThumb = SELECT_THUMB_NONE;
    private boolean sliceBlocked;

    public i_VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 12 dp radius, for example 24 px at density 2. The minimum height of three radii (72
        // px) leaves room for the thumbs.
        thumbRadius = 12 * getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (thumbRadius * 3));
    }

    public void setSeekBarChangeListener(SeekListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setLeftProgress(int leftProgress) {
        // Bounded first by right minus the minimum gap, then by 0. With right at 4000 and a gap of
        // 1000, a request for 3500 gives 3000.
        this.leftProgress = Math.max(0, Math.min(leftProgress, rightProgress - progressMinDiff));
        notifyValueChanged();
    }

    public void setRightProgress(int rightProgress) {
        // Bounded first by left plus the gap, then by maxValue. With left at 3000 and a gap of
        // 1000, a request for 3500 becomes 4000 unless the max is lower.
        this.rightProgress = Math.min(maxValue, Math.max(rightProgress, leftProgress + progressMinDiff));
        notifyValueChanged();
    }

    private void notifyValueChanged() {
        invalidate();
        if (listener != null) {
            listener.onSeekBarValueChanged(leftProgress, rightProgress);
        }
    }

    /**
     * Only later set calls use the new gap; the current values are not rechecked.
     */
    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public int getRightProgress() {
        return rightProgress;
    }

    public int getSelectedThumb() {
        return selectedThumb;
    }

    public void setSliceBlocked(boolean sliceBlocked) {
        this.sliceBlocked = sliceBlocked;
    }

    public void updatePlaybackProgress(int progress) {
        playbackProgress = progress;
        invalidate();
    }

    public void resetPlaybackProgress() {
        playbackProgress = -1;
        invalidate();
    }

    private float toX(int value) {
        // Maps a value onto the track between the two thumb radii. Width 600, radius 24, max 10000
        // and value 5000 give 24 + 552 * 0.5 = 300. A zero max places everything at the left end
        // instead of dividing by zero.
        return maxValue == 0 ? thumbRadius : thumbRadius + (getWidth() - 2 * thumbRadius) * value / maxValue;
    }

    private int toValue(float x) {
        float fraction = (x - thumbRadius) / (getWidth() - 2 * thumbRadius);
        // The fraction is clamped to 0..1, so a drag past either end gives 0 or maxValue.
        return Math.round(Math.max(0f, Math.min(1f, fraction)) * maxValue);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float left = toX(leftProgress);
        float right = toX(rightProgress);
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.LTGRAY);
        // The full track is drawn in gray, then the slice and both thumbs in orange over it.
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(Color.rgb(255, 152, 0));
        canvas.drawLine(left, y, right, y, paint);
        canvas.drawCircle(left, y, thumbRadius, paint);
        canvas.drawCircle(right, y, thumbRadius, paint);
        if (playbackProgress >= 0) {
            paint.setColor(Color.WHITE);
            float x = toX(playbackProgress);
            canvas.drawLine(x, y - thumbRadius, x, y + thumbRadius, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches pass on while the slice is locked or there is no range.
        if (sliceBlocked || maxValue == 0) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken, and ties go to the left. Returning true on down is
                // what lets the view receive the move events that follow.
                selectedThumb = Math.abs(x - toX(leftProgress)) <= Math.abs(x - toX(rightProgress)) ? SELECT_THUMB_LEFT : SELECT_THUMB_RIGHT;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selectedThumb == SELECT_THUMB_LEFT) {
                    setLeftProgress(toValue(x));
                } else {
                    setRightProgress(toValue(x));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selectedThumb = SELECT_THUMB_NONE;
                return true;
        }
        return false;
    }
}
