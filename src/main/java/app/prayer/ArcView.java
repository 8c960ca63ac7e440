/*
 * Draws one filled pie wedge of a circle with a stored color, alpha, center, radius and angles.
 * onDraw builds its paint and bounding square anew on each draw.
 */
package app.prayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class ArcView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float centerX;
    private float centerY;
    private final int radius;
    private final float startAngle;
    private final float sweepAngle;
    private final int color;
    private final int alpha;

    public ArcView(Context context, float centerX, float centerY,
                   int radius, float startAngle, float sweepAngle, int color, int alpha) {
        super(context);
        paint.setColor(Color.RED);
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
        this.color = color;
        this.alpha = alpha;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(1);
        paint.setAlpha(alpha);
        paint.setStyle(Paint.Style.FILL);
        // a zero center means the middle of the view
        this.centerX = (centerX == 0) ? this.getWidth() / 2 : centerX;
        this.centerY = (centerY == 0) ? this.getHeight() / 2 : centerY;

        RectF arcRect = new RectF();
        arcRect.set(centerX - radius,
                centerY - radius,
                centerX + radius,
                centerY + radius);
        // With useCenter set to true, the arc is closed through the center into a wedge. Angles
        // are degrees measured clockwise from the 3 o'clock direction.
        canvas.drawArc(arcRect, startAngle, sweepAngle, true, paint);
    }
}
