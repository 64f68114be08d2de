/*
 * Point helpers for 2D drawing: distance, midpoint, linear interpolation, and the pair of points
 * set off on either side of a point, perpendicular to a line.
 */
package com.raldefen.onlinefinance.im.ui.activity.util;

import android.graphics.PointF;

public class GeometryUtil {
    public static float distance(PointF a, PointF b) {
        return (float) Math.sqrt(Math.pow(a.y - b.y, 2.0) + Math.pow(a.x - b.x, 2.0));
    }

    public static PointF midPoint(PointF a, PointF b) {
        return new PointF((a.x + b.x) / 2.0f, (a.y + b.y) / 2.0f);
    }

    public static PointF interpolate(PointF a, PointF b, float percent) {
        return new PointF(lerp(percent, Float.valueOf(a.x), Float.valueOf(b.x)), lerp(percent, Float.valueOf(a.y), Float.valueOf(b.y)));
    }

    /**
     * percent 0 gives start and 1 gives end; values outside that range extrapolate, e.g. 2 from 0
     * to 10 gives 20.
     */
    public static float lerp(float percent, Number start, Number end) {
        return start.floatValue() + (end.floatValue() - start.floatValue()) * percent;
    }

    /**
     * Returns points at distance length on each side of point, perpendicular to a line of the
     * given slope. A null slope means a vertical line, so the offsets are horizontal; slope 0
     * gives points straight above and below.
     */
    public static PointF[] perpendicularPoints(PointF point, float length, Double slope) {
        PointF[] points = new PointF[2];
        float xLength = length;
        float yLength = 0.0f;
        if (slope != null) {
            float theta = (float) Math.atan(slope.doubleValue());
            xLength = (float) (Math.sin(theta) * length);
            yLength = (float) (Math.cos(theta) * length);
        }
        points[0] = new PointF(point.x + xLength, point.y - yLength);
        points[1] = new PointF(point.x - xLength, point.y + yLength);
        return points;
    }
}
