package arc;

/**
 * The values ArcView draws a wedge from: radius in pixels, angles in degrees clockwise from
 * 3 o'clock, and the fill colour.
 */
public class ArcParams {
    public int radius;
    public float startAngle;
    public float sweepAngle;
    public int color;

    public ArcParams(int radius, float startAngle, float sweepAngle, int color) {
        this.radius = radius;
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
        this.color = color;
    }
}
