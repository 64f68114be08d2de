/*
 * Draws an animated credit-score gauge on a SurfaceView: a background bitmap, a 225° track arc, a
 * gradient arc with a pointer that sweeps up to the score, and the score, level label and optional
 * date. setScoreAndDate must be called first. It stores the data, computes the geometry, paints
 * and level label in init(), and registers the view as its own SurfaceHolder callback.
 * surfaceCreated then starts a thread running run(). Each frame, run() moves a displayed value ix
 * from 350 toward the score, turns it into an angle with sweepAngle and into a pointer position
 * with pointPosition, and redraws. The loop stops when ix reaches the score, or when
 * surfaceDestroyed clears isRun and joins the thread.
 */
package com.raldefen.onlinefinance.ui.activity.auth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.Tools;

public class SesameSurfaceView extends SurfaceView implements SurfaceHolder.Callback,
        Runnable
{
    private SurfaceHolder surfaceHolder;
    private Paint arcPaint;
    private Paint trackPaint;
    private Paint scorePaint;
    private Paint fillPaint;
    private Paint levelPaint;
    private Paint datePaint;

    // 位图
    private Bitmap bitmap;

    private Bitmap pointBitmap;

    // 芝麻信用分
    private float score;
    private final int arcMaxScore = 350;

    // 绘制线程的标识位
    private volatile boolean isRun = false;
    private Thread drawThread;
    // 圆心x坐标
    private float centerX = 0;
    // 圆心y坐标
    private float centerY = 0;

    // 圆半径
    private float radius = 0;
    private String date;
    private String creditLevel;
    // 渐变
    private LinearGradient gradient;
    private Matrix matrix = null;
    /**
     * Frame increment in the lowest band: 4 × 2.5 = 10 points per frame.
     */
    private final int angleStep = 4;

    public SesameSurfaceView(Context context)
    {
        super(context);
    }

    public SesameSurfaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SesameSurfaceView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 数据
     *
     * @param score
     */
    public void setScoreAndDate(int score, String date)
    {
        this.score = score;
        if (!StringUtil.isEmpty( date ))
        {
            // The prefix is added only for a non-empty date. Otherwise date stays null, and run()
            // skips drawing it.
            this.date = "评估时间：" + date;
        }
        init();
        // The callback is registered only here. Without a call to setScoreAndDate, surfaceCreated
        // never arrives and nothing is drawn.
        this.surfaceHolder = this.getHolder();
        this.surfaceHolder.addCallback(this);
    }

    private void init()
    {
        // Example for a screen 1080 px wide: centerX 540, radius 440, centerY 520, so the top of
        // the circle sits at y = 80.
        this.centerX = Tools.getScreenPixelsWidth(getContext()) / 2.0f;
        this.radius = centerX - 100f;
        this.centerY = radius + 80;

        this.arcPaint = new Paint();
        this.arcPaint.setColor(Color.WHITE);
        this.arcPaint.setAntiAlias(true);
        this.arcPaint.setStyle(Paint.Style.STROKE);
        this.arcPaint.setStrokeWidth(5);

        this.trackPaint = new Paint();
        this.trackPaint.setColor(Color.parseColor("#FFCEF1E3"));
        this.trackPaint.setAntiAlias(true);
        this.trackPaint.setStyle(Paint.Style.STROKE);
        this.trackPaint.setStrokeWidth(5);

        this.scorePaint = new Paint();
        this.scorePaint.setColor(Color.parseColor("#08C998"));
        this.scorePaint.setAntiAlias(true);
        this.scorePaint.setFakeBoldText(false);
        this.scorePaint.setTextSize(136f);

        Typeface font = Typeface.create( Typeface.DEFAULT, Typeface.NORMAL );
        this.scorePaint.setTypeface( font );

        this.levelPaint = new Paint();
        this.levelPaint.setColor(Color.parseColor("#24D9AB"));
        this.levelPaint.setAntiAlias(true);
        this.levelPaint.setFakeBoldText(false);
        this.levelPaint.setTextSize(46f);

        this.datePaint = new Paint();
        this.datePaint.setColor(Color.parseColor("#A5A5A5"));
        this.datePaint.setAntiAlias(true);
        this.datePaint.setFakeBoldText(false);
        this.datePaint.setTextSize(16f);

        this.fillPaint = new Paint();
        this.fillPaint.setColor(Color.WHITE);
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setStyle(Paint.Style.FILL);

        this.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zm_bg);
        this.pointBitmap = BitmapFactory.decodeResource( getResources(), R.drawable.zm_point );

        this.matrix = new Matrix();

        // Scaled to the diameter minus 8 so that, drawn at an offset of +4 in run(), the image
        // sits 4 px inside the circle on each side.
        this.bitmap = scaleBitmap( bitmap, (radius * 2) - 8, (radius * 2) - 8 );

        // The first matching threshold wins; for example, a score of 620 fails < 600 and passes <
        // 650, giving the third label.
        if (score < 550)
        {
            this.creditLevel = "信用较差";
        } else if (score < 600)
        {
            this.creditLevel = "信用中等";
        } else if (score < 650)
        {
            this.creditLevel = "信用良好";
        } else if (score < 700)
        {
            this.creditLevel = "信用优秀";
        } else
        {
            this.creditLevel = "信用极好";
        }
    }

    private Bitmap scaleBitmap( Bitmap origin, float newWidth, float newHeight)
    {
        Bitmap newBM;
        Matrix matrix = new Matrix();
        // Only the width ratio is used for both axes, so newHeight is effectively ignored and the
        // aspect ratio is kept.
        float scale = newWidth / origin.getWidth();
        matrix.postScale( scale, scale );
        newBM = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix,
                true );
        return newBM;
    }

    public void start()
    {
        isRun = true;
        // Each call creates a fresh thread. isRun is set before start() so the new loop does not
        // exit at once.
        drawThread = new Thread(this);
        drawThread.start();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // ix is local to run(), so every time the surface is recreated the animation replays from
        // 350.
        start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Stops the loop after its current frame and waits for the thread to finish.
        isRun = false;
        if (drawThread != null)
        {
            try
            {
                drawThread.join();
            } catch (InterruptedException e)
            {
                // Restores the interrupt flag that join() cleared.
                Thread.currentThread().interrupt();
            }
            drawThread = null;
        }
    }

    @Override
    public void run()
    {
        // 记录芝麻分
        float ix = 350;
        // sweepAngle 扫过的角度
        int sweepAngle;


        String startColorString = "#08C696";
        String middleColorString = "#0103B972";
        String endColorString = "#03B972";

        int startColor = Color.parseColor(startColorString);
        int middleColor = Color.parseColor(middleColorString);
        int endColor = Color.parseColor(endColorString);
        final int[] colors = {Color.RED, Color.YELLOW, startColor };

        // Clears the surface to white once, then pauses 200 ms. If no canvas is available at this
        // point, the whole animation is skipped for this thread.
        Canvas canvas = surfaceHolder.lockCanvas();
        if (canvas != null)
        {
            canvas.drawColor( Color.WHITE);
            surfaceHolder.unlockCanvasAndPost(canvas);

            try
            {
                Thread.sleep(200);
            } catch (Exception e)
            {
            }

            // The bounding square of the circle, shared by the track arc and the score arc.
            RectF rectF = new RectF(centerX - radius, centerY - radius, centerX +
                    radius, centerY + radius);
            boolean noDate = StringUtil.isEmpty( date );

            while (isRun)
            {
                try
                {
                    canvas = surfaceHolder.lockCanvas();
                    // The step depends on the band: +10 up to 550, +2.5 up to 700, +12.5 above
                    // that. From 350 this reaches 550 after 20 frames, then slows through the
                    // middle band.
                    if (ix <= 550)
                    {
                        ix = (float) (ix + angleStep * 2.5);
                    } else if (ix <= 700)
                    {
                        ix = (float) (ix + 2.5);
                    } else
                    {
                        ix = (float) (ix + 5 * 2.5);
                    }
                    // The last frame clamps ix to the score and clears isRun, so this frame is
                    // still posted and the loop then ends. A score of 360 or less finishes on the
                    // first frame.
                    if (ix >= score)
                    {
                        isRun = false;
                        ix = score;
                    }
                    //利用一个恒定的颜色填充画布
                    canvas.drawColor( Color.WHITE );
                    canvas.drawBitmap(this.bitmap, centerX - radius + 4, centerY - radius + 4, trackPaint);
                    // Android angles run clockwise from three o'clock, so the track starts at
                    // 157.5° (lower left), passes over the top and ends at 22.5° (lower right).
                    canvas.drawArc(rectF,157.5f,225f, false, this.trackPaint);
                    // 绘制 根据芝麻分的值 从0开始到ix结束画一个圆弧
                    sweepAngle = sweepAngle(ix);
                    float[] point = pointPosition( sweepAngle );
                    // The gradient is rebuilt each frame, from the box's lower-left corner to the
                    // current pointer, so the colour ramp stretches over the drawn part only.
                    gradient = new LinearGradient( centerX - radius, centerY + radius,
                            point[0], point[1], colors, null, Shader.TileMode.CLAMP );
                    arcPaint.setShader(gradient);
                    canvas.drawArc(rectF,157.5f,sweepAngle , false, arcPaint);

                    // The pointer is rotated by the sweep angle, so a new bitmap is created on
                    // every frame.
                    Bitmap newBM = rotateBitmap( pointBitmap, sweepAngle );

                    canvas.drawBitmap(newBM, point[0] - newBM.getWidth()/2, point[1] -
                            newBM.getHeight()/2, arcPaint);
                    // 绘制分数（文本）以及评价等级

                    canvas.drawText( (int) ix + "", this.centerX - 116, this.centerY + 10, this
                            .scorePaint);
                    canvas.drawText(this.creditLevel, this.centerX - 88, this.centerY + 64, this
                            .levelPaint);
                    if (!noDate)
                    {
                        canvas.drawText(this.date, this.centerX - 78, this.centerY + 96, this
                                .datePaint);
                    }

                } catch (Exception e)
                {
                } finally
                {
                    if (canvas != null)
                    {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }
    }

    /**
     * 旋转图片
     *
     * @param srcBitmap
     * 原图
     * @param degrees
     * 旋转角度
     * @return 旋转后的图片
     */
    private Bitmap rotateBitmap(Bitmap srcBitmap, float degrees) {
        // 旋转图片 动作
        if (matrix == null) {
            matrix = new Matrix();
        }

        // Rotates about the bitmap's centre. setRotate resets the shared matrix, so no earlier
        // transform carries over.
        matrix.setRotate(degrees, srcBitmap.getWidth() / 2f, srcBitmap.getHeight()/2f);

        // 创建新图片
        return Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(),
                srcBitmap.getHeight(), matrix, false);
    }

    /**
     * Maps a score to degrees along the track. For example, 600 gives 45 + 50 × 0.9 = 90, 700
     * gives 180, and 950 gives 180 + 250 × 0.18 = 225, the full track.
     */
    private int sweepAngle(float ix)
    {
        int angle;
        if (ix <= 350)
        {
            // 1度
            angle = 1;
        } else if (ix <= 550)
        {
            // 0度到45度
            angle = (int) ((ix - 350) * 0.225f);
        } else if (ix <= 700)
        {
            // 45度到180度
            angle = (int) (45 + (ix - 550) * 0.9f);
        } else
        {
            // 180度以上
            angle = (int) (180 + (ix - 700) * 0.18f);
        }
        return angle;
    }

    private float[] pointPosition(float angle)
    {
        // 跟90度是圆心那条切线的夹角
        float[] position = new float[2];
        // The 22.5° offset aligns angle 0 with the arc start. With t = −22.5°, px = cx − 0.924r
        // and py = cy + 0.383r, which is the lower-left point at 157.5°. Angle 112.5 gives t =
        // 90°, the top of the circle.
        double t = Math.toRadians(angle - 22.5f);
        float px = this.centerX - (float) (Math.cos(t) * this.radius);
        float py = this.centerY - (float) (Math.sin(t) * this.radius);
        position[0] = px;
        position[1] = py;
        return position;
    }
}
