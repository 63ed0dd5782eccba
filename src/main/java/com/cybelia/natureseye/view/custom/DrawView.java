/*
 * Draws a translucent green quadrilateral through the four stored corners, with a handle at each.
 * On every draw the fractions are scaled by the current view size. A touch is turned into clamped
 * fractions; ACTION_DOWN picks the nearest corner, and each event moves it through moveDragged,
 * which also moves its neighbours and redraws. The public point fields are the state shared with
 * the code that reads and writes the box, and changes made to them directly show only after
 * invalidate().
 */
package com.cybelia.natureseye.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The motion box drawn over a camera snapshot. Its four corners are kept as fractions of the
 * view's width and height, 0 to 1, so they map onto the image at any size. The corners are in the
 * order (min x, min y), (min x, max y), (max x, max y), (max x, min y), the order in which
 * CameraConfigurationFragment reads and writes them. Dragging a corner moves it and the two
 * corners that share its x or y, so the box stays a rectangle.
 */
public class DrawView extends View {

    /**
     * Radius of the corner handles, in pixels.
     */
    private static final float HANDLE_RADIUS = 24f;

    /**
     * The defaults span the whole view: (0,0), (0,1), (1,1) and (1,0).
     */
    public PointF point1 = new PointF(0, 0);
    public PointF point2 = new PointF(0, 1);
    public PointF point3 = new PointF(1, 1);
    public PointF point4 = new PointF(1, 0);

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    /**
     * The corner being dragged, or null while no finger is down.
     */
    private PointF dragged = null;

    public DrawView(Context context) {
        super(context);
        init();
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        linePaint.setColor(Color.GREEN);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4f);

        // Alpha 48 of 255 keeps the snapshot visible under the box.
        fillPaint.setColor(Color.argb(48, 0, 255, 0));
        fillPaint.setStyle(Paint.Style.FILL);

        handlePaint.setColor(Color.GREEN);
        handlePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Width and height are read on each draw, so the box follows any size change of the view.
        float width = getWidth();
        float height = getHeight();

        path.reset();
        path.moveTo(point1.x * width, point1.y * height);
        path.lineTo(point2.x * width, point2.y * height);
        path.lineTo(point3.x * width, point3.y * height);
        path.lineTo(point4.x * width, point4.y * height);
        path.close();
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, linePaint);

        for (PointF point : new PointF[]{point1, point2, point3, point4}) {
            // Handles are drawn with radius HANDLE_RADIUS / 2, that is 12 px.
            canvas.drawCircle(point.x * width, point.y * height, HANDLE_RADIUS / 2, handlePaint);
        }
    }

    /**
     * A touch picks the corner nearest to the finger; moving the finger moves that corner, kept
     * inside the view, until the finger is lifted.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        // Before layout the size is 0, and dividing by it would give infinities or NaN, so the
        // touch is ignored.
        if (width <= 0 || height <= 0) {
            return false;
        }
        // Example: on a view 400 px wide, a touch at x = 500 gives 1.25, which clamps to 1.
        float x = clamp(event.getX() / width);
        float y = clamp(event.getY() / height);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearest corner is chosen from raw pixel coordinates, with no distance limit,
                // so any touch in the view grabs some corner.
                dragged = nearestPoint(event.getX(), event.getY(), width, height);
                // Keeps the parent, e.g. a scroll view, from taking over the drag.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The grabbed corner jumps to the finger at once, before any move.
                moveDragged(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveDragged(x, y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveDragged(x, y);
                dragged = null;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Each finished drag is reported as a click, through the override below.
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Moves the dragged corner to (x, y) and its neighbours with it: point1 and point2 share x,
     * as do point3 and point4; point1 and point4 share y, as do point2 and point3.
     */
    private void moveDragged(float x, float y) {
        if (dragged == null) {
            return;
        }
        PointF sameX;
        PointF sameY;
        // Example: dragging point1 to (0.2, 0.3) sets point1 to (0.2, 0.3), point2.x to 0.2 and
        // point4.y to 0.3, and leaves point3 alone.
        if (dragged == point1) {
            sameX = point2;
            sameY = point4;
        } else if (dragged == point2) {
            sameX = point1;
            sameY = point3;
        } else if (dragged == point3) {
            sameX = point4;
            sameY = point2;
        } else {
            sameX = point3;
            sameY = point1;
        }
        dragged.x = x;
        dragged.y = y;
        sameX.x = x;
        sameY.y = y;
        invalidate();
    }

    private PointF nearestPoint(float touchX, float touchY, float width, float height) {
        PointF nearest = point1;
        // The strict comparison keeps the earlier corner on a tie, so point1 wins over the later
        // corners at equal distance.
        double nearestDistance = Double.MAX_VALUE;
        for (PointF point : new PointF[]{point1, point2, point3, point4}) {
            double distance = Math.hypot(point.x * width - touchX, point.y * height - touchY);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = point;
            }
        }
        return nearest;
    }

    /**
     * Keeps a fraction within 0 to 1, rounded to thousandths. Values from 0.001 upward print
     * without an exponent, so the polygon string stays readable by the fragment's parser.
     */
    private static float clamp(float value) {
        // Example: 0.12345 becomes 123.45, rounds to 123 and gives 0.123; -0.2 rounds to -0.2 and
        // then clamps to 0; 1.0004 rounds to 1.0.
        float rounded = Math.round(value * 1000f) / 1000f;
        return Math.max(0f, Math.min(1f, rounded));
    }
}
