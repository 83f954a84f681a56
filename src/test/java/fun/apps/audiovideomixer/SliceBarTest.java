/*
 * Checks the two slice seek bars directly, without an activity. A helper lays each bar out over a
 * 0–1000 range with a minimum gap of 100 and records every listener call in order as "left-right".
 * Touch values are in track units and are shifted by radius, so a value v lands at x = radius + v.
 * One test drags the thumbs and compares the recorded values; the other blocks slicing and reads
 * the playback marker by catching the lines drawn.
 */
package fun.apps.audiovideomixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import fun.apps.audiovideomixer.AppContent.Videomeganabadle.i_AudioSliceSeekBar;
import fun.apps.audiovideomixer.AppContent.Videomeganabadle.i_VideoSliceSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SliceBarTest {
    /**
     * JUnit creates a new instance for each test, so this list starts empty in every test.
     */
    private final List<String> told = new ArrayList<>();
    private float radius;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // 12 dp converted to pixels for the current display density; it pads both ends of the
        // track and offsets every touch.
        radius = 12 * AppHost.app().getResources().getDisplayMetrics().density;
    }

    /** A bar over [0, 1000], 1000 px of track, left 0, right 1000, at least 100 apart. */
    private <T extends i_VideoSliceSeekBar> T bar(T bar) {
        // The width is 1000 + 2·radius, so the track runs from x = radius to x = radius + 1000,
        // one pixel per unit of the range.
        bar.layout(0, 0, Math.round(1000 + 2 * radius), 100);
        bar.setMaxValue(1000);
        bar.setProgressMinDiff(100);
        bar.setLeftProgress(0);
        bar.setRightProgress(1000);
        bar.setSeekBarChangeListener((left, right) -> told.add(left + "-" + right));
        return bar;
    }

    private boolean touch(i_VideoSliceSeekBar bar, int action, int value) {
        // The event is placed at y = 50, half the laid-out height, and the return value tells
        // whether the bar consumed it.
        return bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, radius + value, 50, 0));
    }

    @Test
    public void draggedThumbsKeepTheGapAndStayInRange() {
        i_AudioSliceSeekBar bar = bar(new i_AudioSliceSeekBar(AppHost.app(), null));
        // Trace for the left thumb: a down at 10 selects it. A move to 300 reports 300-1000. A
        // move to 980 is held at 900 to keep the gap of 100. A move to -50 is held at 0. A move to
        // 200 reports 200-1000, and the up reports 200-1000 again and releases the thumb.
        touch(bar, MotionEvent.ACTION_DOWN, 10);
        assertEquals(i_VideoSliceSeekBar.SELECT_THUMB_LEFT, bar.getSelectedThumb());
        touch(bar, MotionEvent.ACTION_MOVE, 300);
        touch(bar, MotionEvent.ACTION_MOVE, 980);
        touch(bar, MotionEvent.ACTION_MOVE, -50);
        touch(bar, MotionEvent.ACTION_MOVE, 200);
        touch(bar, MotionEvent.ACTION_UP, 200);
        assertEquals(i_VideoSliceSeekBar.SELECT_THUMB_NONE, bar.getSelectedThumb());
        touch(bar, MotionEvent.ACTION_DOWN, 990);
        assertEquals(i_VideoSliceSeekBar.SELECT_THUMB_RIGHT, bar.getSelectedThumb());
        // The three right-thumb moves give only two reports: a drag past 1000 adds none, a drag to
        // 0 is held at 300 by the gap, and a drag to 600 is taken as is.
        touch(bar, MotionEvent.ACTION_MOVE, 1200);
        touch(bar, MotionEvent.ACTION_MOVE, 0);
        touch(bar, MotionEvent.ACTION_MOVE, 600);
        assertEquals(List.of("300-1000", "900-1000", "0-1000", "200-1000", "200-1000", "200-300", "200-600"), told);

        // The setters clamp too: a right value above the maximum becomes 1000, and a negative left
        // value becomes 0.
        bar.setRightProgress(5000);
        bar.setLeftProgress(-5);
        assertEquals(0, bar.getLeftProgress());
        assertEquals(1000, bar.getRightProgress());
    }

    @Test
    public void blockedBarIgnoresTouchesAndMarkerFollowsPlayback() {
        i_VideoSliceSeekBar bar = bar(new i_VideoSliceSeekBar(AppHost.app(), null));
        // While blocked, a down is not consumed, and a following move neither shifts the left
        // thumb nor calls the listener.
        bar.setSliceBlocked(true);
        assertFalse(touch(bar, MotionEvent.ACTION_DOWN, 0));
        touch(bar, MotionEvent.ACTION_MOVE, 500);
        assertEquals(0, bar.getLeftProgress());
        assertTrue(told.isEmpty());
        bar.setSliceBlocked(false);
        assertTrue(touch(bar, MotionEvent.ACTION_DOWN, 0));

        // At playback 400, exactly one vertical line is drawn, at x = radius + 400; after reset,
        // none is drawn.
        bar.updatePlaybackProgress(400);
        assertEquals(List.of(radius + 400), verticalLines(bar));
        bar.resetPlaybackProgress();
        assertEquals(List.of(), verticalLines(bar));
    }

    private static List<Float> verticalLines(i_VideoSliceSeekBar bar) {
        List<Float> xs = new ArrayList<>();
        // Only drawLine is overridden, and a line is kept only when its x values match and its y
        // values differ, which means it is vertical.
        bar.draw(new Canvas() {
            @Override
            public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
                if (x1 == x2 && y1 != y2) {
                    xs.add(x1);
                }
            }
        });
        return xs;
    }
}
