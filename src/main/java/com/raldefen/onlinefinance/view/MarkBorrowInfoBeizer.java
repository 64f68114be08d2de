/*
 * Draws a borrowing-count chart: a line starts low on the left, rises through a smooth curve to a
 * higher level and ends in a flat tail. The area under the line is filled with a vertical
 * gradient, dots mark the first and last anchors, and a "次借款" label sits above each. computePoints
 * derives every anchor from the measured size on each measure. onDraw then builds either the
 * curved path through four anchors or, in the empty state, a straight path at the first anchor's
 * height, which replaces the anchor list with two points. PathMeasure cuts the path at progress
 * times its length, and the cut's end point bounds the fill and the dots.
 */
package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.raldefen.onlinefinance.R;

import java.util.ArrayList;
import java.util.List;

/*
    类说明：自定义view，标的贝塞尔曲线
 */
public class MarkBorrowInfoBeizer extends View {
    /** 张力参数 */
    private float curveTension = 0.2f;

    /** 绘制路径长度的比例 */
    private float progress = 1f;

    /**
     * Anchor points of the line: four after computePoints, two after buildStraightPath.
     */
    private List<Point> points;
    private Path mPath;

    private Paint mTextPaint;

    private PathMeasure pathMeasure;

    private Context context = null;

    /** mWidth :控件宽度 */
    private int mWidth = 0;

    private int mHeight = 0;

    /** startX :movePath路径起始点 */
    private int startX = 0;

    /** startY :movePath起始点 */
    private int startY = 0;

    /** endX :movePath路径终点 */
    private int endX = 0;

    private int baseY = 0;

    /** lastX :movePath结尾时候，X坐标 */
    private int lastX = 0;

    /** lastY :movePath结尾时候，Y坐标 */
    private int lastY = 0;

    /**
     * Sets how far the first anchor sits from startX as a fraction of segmentWidth, and also how
     * wide segmentWidth is relative to the view.
     */
    private float widthRatio = 0.23f;// 宽度百分比，startX到指定firstX的宽度

    /**
     *
     *线段宽度
     *
     */
    private int segmentWidth = 0;

    private int verticalOffset = 0;// 控制贝塞尔曲线弧度

    private int firstX = 0; // 指定X

    private int firstY = 0; // 指定点Y

    private String firstText = "";

    private String secondText = "";

    private boolean isEmptyState = false;

    /**
     * The two-argument constructor passes through here, so init runs once for every constructor.
     */
    public MarkBorrowInfoBeizer(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public MarkBorrowInfoBeizer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public MarkBorrowInfoBeizer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    /** 初始化数据，创建画笔 */
    public void init() {

        mTextPaint = new Paint();
        mTextPaint.setColor(context.getResources().getColor(R.color.color_828282));
        mTextPaint.setAntiAlias(true);
        // Label size is a fixed 30 px and is not scaled by density.
        mTextPaint.setTextSize(30);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        computePoints();
    }

    public void computePoints() {
        // For example, with mWidth 1230, segmentWidth is 1000, verticalOffset 200, startX 115 and
        // endX 1115, and firstX = 230 + 115 = 345.
        segmentWidth = (int) (mWidth / (widthRatio + 1));
        verticalOffset = (int) (segmentWidth * 0.2f);
        startX = (mWidth - segmentWidth) / 2;
        endX = mWidth - startX;

        baseY = mHeight - verticalOffset;
        // startY lies 127 px below baseY in that example, so the line starts low and rises to
        // baseY; a larger divisor flattens the rise.
        startY = baseY + (int) (verticalOffset / 1.5699999999999998); // 线段保存水平,通过调整1.57系数改弯曲度

        firstX = (int) (segmentWidth * widthRatio) + startX;
        firstY = startY;
        int x_off = (int) (verticalOffset / 1.5699999999999998);// 微调点控制曲线弯曲效果
        int sx = (startX + segmentWidth / 2);// 微调
        int sy = startY - x_off / 5;

        // In the example the control anchor is at x 755, 20 px below baseY, and the last anchor is
        // at x 795 on baseY.
        int ex = (int) (startX + 0.68 * segmentWidth) - 40;
        int ey = baseY + 20;

        lastX = ex + 40;
        lastY = baseY;

        points = new ArrayList<Point>();
        points.add(new Point(firstX, firstY));
        points.add(new Point(sx, sy));
        points.add(new Point(ex, ey));
        points.add(new Point(lastX, lastY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // points is null only before the first measure, so nothing is drawn until then.
        if (points != null) {

            if (!isEmptyState) {
                // buildStraightPath swaps points for a two-point list. The curved path rebuilds
                // the four-point list before using it.
                buildCurvedPath();
            } else {
                buildStraightPath();
            }
            // 画线
            Paint cPaint = new Paint();
            cPaint.setColor(context.getResources().getColor(R.color.color_5FD5BF));// 设置画笔颜色
            cPaint.setStrokeWidth(3f);// 设置画笔宽度
            cPaint.setStyle(Paint.Style.STROKE);
            Path curPath = new Path();// 创建一个path对象，用于存储截取后的片段
            curPath.rLineTo(0, 0);// 此点为起始点
            // With progress 1 the cut covers the whole path; a smaller value draws and fills only
            // the leading part.
            float stop = pathMeasure.getLength() * progress;// 测量路径的长度
            if (pathMeasure.getSegment(0, stop, curPath, true)) {// 根据一个路径的长度，动态生成这个路径
                // 在此生成了curPath片段path
                float point[] = new float[2];
                // The end point of the cut sets the right edge of the fill and decides which dots
                // are drawn.
                pathMeasure.getPosTan(stop, point, null);// 测量stop处点的坐标
                drawFillArea(canvas, curPath, point);
                canvas.drawPath(mPath, cPaint);// 画曲线
                drawDots(canvas, point);
                canvas.drawText(firstText + "次借款", firstX, firstY - 50, mTextPaint);

                // In the empty state the path stays at firstY, so the second label uses that
                // height rather than baseY.
                if(isEmptyState) {
                    canvas.drawText(secondText + "次借款", lastX, firstY - 50, mTextPaint);
                } else {
                    canvas.drawText(secondText + "次借款", lastX, lastY - 50, mTextPaint);
                }
            }
        }
    }

    /** 画图上的点 */
    private void drawDots(Canvas canvas, float[] point) {
        Paint paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.color_02D9B5));
        paint.setStrokeWidth(3f);// 设置画笔宽度
        paint.setStyle(Paint.Style.FILL);
        // The first and last points are added once per list entry, so dots appear only at those
        // two positions. The loop stops at the first dot lying right of the cut end.
        List<Point> points2 = new ArrayList<Point>();
        int num = points.size();
        if (num >= 2) {
            for (int i = 0; i < num; i++) {
                points2.add(points.get(0));
                points2.add(points.get(num - 1));
            }
        }
        for (Point point2 : points2) {
            if (point2.x > point[0])
                break;
            canvas.drawCircle(point2.x, point2.y, 10, paint);// 画点
        }
    }

    /** 画所填充的区域背景色
     * @param point */
    private void drawFillArea(Canvas canvas, Path curPath, float[] point) {
        // Closes the cut line into a region: across to endX at the end point's height, down to the
        // bottom edge, back to startX, and up to the start.
        curPath.lineTo(point[0], point[1]);
        curPath.lineTo(endX, point[1]);
        curPath.lineTo(endX, mHeight);
        curPath.lineTo(startX, mHeight);
        curPath.lineTo(startX, startY);
        curPath.close();
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        // The gradient runs vertically from the bottom edge up to the end point's height.
        paint.setShader(new LinearGradient(endX, mHeight, endX, point[1], context.getResources().getColor(R.color.color_1201D982),
                context.getResources().getColor(R.color.color_8BE6D9), Shader.TileMode.MIRROR));
        canvas.drawPath(curPath, paint);
    }

    /**
     *
     *根据最终点和起始点画折线
     *
     **/
    private void buildStraightPath() {
        mPath = new Path();
        mPath.moveTo(startX, startY);
        mPath.lineTo(firstX, firstY);
        mPath.lineTo(endX, firstY);

        // lastX is used here but the line runs to endX, so the second dot and label stay at lastX
        // on the flat line.
        points = new ArrayList<Point>();
        points.add(new Point(firstX, firstY));
        points.add(new Point(lastX, firstY));

        pathMeasure = new PathMeasure(mPath, false);
    }

    /**
     *
     *根据最终点和起始点画曲线
     *
     **/
    private void buildCurvedPath() {
        // Points are recomputed first because a previous empty-state draw may have left only two
        // points in the list.
        computePoints();
        mPath = new Path();
        mPath.moveTo(startX, startY);
        mPath.lineTo(firstX, firstY);

        int nSize = points.size();
        Point p = null;
        float x1, x2, x3, y1, y2, y3;
        x1 = x2 = x3 = y1 = y2 = y3 = Float.NaN;

        // The loop slides a window along the points: x3/y3 is two back, x1/y1 is the previous
        // point, x2/y2 is the current one and x0/y0 is the next. At the ends, missing neighbours
        // repeat the nearest point.
        for (int i = 0; i < nSize; i++) {
            if (Float.isNaN(x2)) {
                p = points.get(i);
                x2 = p.x;
                y2 = p.y;
            }
            if (Float.isNaN(x1)) {
                if (i > 0) {
                    p = points.get(i - 1);
                    x1 = p.x;
                    y1 = p.y;
                } else {
                    x1 = x2;
                    y1 = y2;
                }
            }
            if (Float.isNaN(x3)) {

                if (i > 1) {
                    p = points.get(i - 2);
                    x3 = p.x;
                    y3 = p.y;
                } else {
                    x3 = x1;
                    y3 = y1;
                }
            }

            float x0, y0;
            if (i < nSize - 1) {
                p = points.get(i + 1);
                x0 = p.x;
                y0 = p.y;
            } else {
                x0 = x2;
                y0 = y2;
            }

            // x2,y2 当前点
            // x1,y1 前一点
            // x3,y3 再前一点
            // x0,y0 下一点
            float c1x, c1y, c2x, c2y;
            // The first point is skipped because lineTo already reached it. With tension 0.2, the
            // segment from (345,·) to 615 gets c1x = 345 + (615 - 345) * 0.2 = 399.
            if (i != 0) {
                c1x = x1 + (x2 - x3) * curveTension;
                c1y = y1 + (y2 - y3) * curveTension;
                c2x = x2 - (x0 - x1) * curveTension;
                c2y = y2 - (y0 - y1) * curveTension;
                mPath.cubicTo(c1x, c1y, c2x, c2y, x2, y2);
            }

            x3 = x1;
            y3 = y1;
            x1 = x2;
            y1 = y2;
            x2 = x0;
            y2 = y0;
        }
        // A straight tail from the last anchor out to endX on baseY.
        mPath.lineTo(endX, baseY);

        pathMeasure = new PathMeasure(mPath, false);
    }

    public void setTexts(String first, String second) {
        isEmptyState = false;
        firstText = first;
        secondText = second;
        invalidate();
    }

    /**
     *
     *有借款时显示曲线和借款次数
     */
    public void setTextsNormal(String first, String second) {
        isEmptyState = false;
        firstText = first;
        secondText = second;

        invalidate();
    }

    /**
     *
     * 无借款时显示水平直线，借款次数为字符串0
     */
    public void resetTexts(String first, String second) {
        isEmptyState = true;
        firstText = "0";
        secondText = "0";

        invalidate();
    }

}
