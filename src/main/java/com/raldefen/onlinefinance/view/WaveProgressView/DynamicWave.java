/*
 * Draws animated liquid whose surface is two overlapping sine waves and whose height follows a
 * progress level. onSizeChanged builds one sine period across the view width. Each onDraw rotates
 * that base wave into two buffers by separate offsets, fills every pixel column from the wave
 * surface to the bottom, then advances the offsets so the waves drift at different speeds.
 * setLevel drives an ObjectAnimator on the gap property that raises the surface, and redraws come
 * from postInvalidate in the setters and the animator's update listener.
 */
package com.raldefen.onlinefinance.view.WaveProgressView;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.util.AttributeSet;
import android.view.View;

import com.raldefen.onlinefinance.util.Tools;
import com.belvoria.util.log.Logs;

public class DynamicWave extends View {

    private static final int DEFAULT_OFFSET = 0;//偏移量
    private static final int SPEED_1_DP = 3;//波动速度
    private static final int SPEED_2_DP = 2;//波动速度
    /**
     * Peak wave height in pixels, used as the sine amplitude of the base wave.
     */
    private static final float AMPLITUDE = 8;//波动幅度

    private int waterColor = 0xEEF4A460;
    /**
     * Target level. In onDraw, gap divided by 10 is the filled fraction of the height, so a value
     * of 10 fills the view.
     */
    private float level = 1;
    /**
     * Set once the animator is first started; no method here sets it back to false.
     */
    boolean isAnim = false;

    private Paint paint;//画笔
    private DrawFilter drawFilter;//画布加速，防锯齿
    private float angularStep;//每像素对应的弧度

    private float[] baseWave;//基准波
    private float[] wave1;//波1
    private float[] wave2;//波2
    private int offset1;//波1偏移量
    private int offset2;//波2偏移量
    private int speed1;//波1速度
    private int speed2;//波2速度
    private int width;//宽度
    private int height;//高度

    private ObjectAnimator animator;//动画
    /**
     * Current surface level, animated toward level. For example, a gap of 5 on a 200 px view lifts
     * the surface by 5/10*200 = 100 px.
     */
    private float gap = 0;// 水平面移动距离

    public DynamicWave(Context context,
                       AttributeSet attrs) {
        super(context, attrs);

        // Pixels each offset moves per drawn frame, converted from the dp constants by
        // Tools.dip2px.
        speed1 = Tools.dip2px(SPEED_1_DP);
        speed2 = Tools.dip2px(SPEED_2_DP);
        offset1 = offset2 = DEFAULT_OFFSET;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(waterColor);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    }

    public void setWaterColor(int waterColor) {
        this.waterColor = waterColor;
        paint.setColor(waterColor);
        postInvalidate();
    }

    /**
     * The first call animates gap up from 0. Later calls, with isAnim already true, cancel any
     * running animation and jump gap straight to the new level.
     */
    public void setLevel(int progress)// 进度条设置
    {
        Logs.logD("DynamicWave-info", "setLevel --- isAnim = " + isAnim);
        level = progress;
        if (!isAnim) {
            gap = 0;
            startObjectAnimation();
        } else {
            if (animator != null) {
                animator.cancel();
            }
            gap = level;
        }
        postInvalidate();
    }

    // 启动动画
    private void startObjectAnimation() {
        if (animator == null) {
            createAnimator();
        }
        animator.start();
        isAnim = true;
        Logs.logD("DynamicWave-info", "startObjectAnimation ");
    }

    // 停止动画
    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            gap = 0;
            postInvalidate();
        }
    }

    // 创建动画
    private void createAnimator() {
        // Animates the gap property through setGap, from 0 to the level at creation time. The
        // animator is built only once, so its end value and duration stay fixed from that level.
        animator = ObjectAnimator.ofFloat(this, "gap", new float[]{0, level});
        // Duration is 400 ms per level unit, so level 5 gives 2000 ms.
        animator.setDuration((int) (400 * 10 * level / 10));
        animator.setInterpolator(PathInterpolatorCompat.create(0.4f, 0f, 0.2f, 1f));// 设置插值器
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // Besides the animated value, the listener nudges gap up by 0.1 while it is below
                // level, clamps any overshoot, and then requests a redraw.
                if (gap < level) {
                    gap += 0.1f;
                }
                else if(gap > level) {
                    gap = level;
                }
                postInvalidate();
            }
        });
    }

    // 移动距离
    public float getGap() {
        return gap;
    }

    public void setGap(float gap) {
        this.gap = gap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.setDrawFilter(drawFilter);
        updateWaveBuffers();

        // Each column gets a vertical line from its wave sample, raised by the gap fraction, down
        // to the bottom edge; both waves use the same paint.
        for (int i = 0; i < width; i++) {
            canvas.drawLine(i, height - wave1[i] - gap / 10 * height, i, height, paint);
            canvas.drawLine(i, height - wave2[i] - gap / 10 * height, i, height, paint);
        }

        // Offsets advance only when a frame is drawn, so the waves move only while something calls
        // postInvalidate.
        offset1 += speed1;
        offset2 += speed2;

        if (offset1 >= width) {
            offset1 = 0;
        }

        if (offset2 > width) {
            offset2 = 0;
        }
        canvas.restore();
    }

    //更新波
    private void updateWaveBuffers() {
        // Rotates baseWave left by each offset. With width 100 and offset 30, wave1[0..69] takes
        // baseWave[30..99] and wave1[70..99] takes baseWave[0..29]. It needs the arrays that
        // onSizeChanged allocates.
        int tempIndex1 = baseWave.length - offset1;
        System.arraycopy(baseWave, offset1, wave1, 0, tempIndex1);
        System.arraycopy(baseWave, 0, wave1, tempIndex1, offset1);
        int tempIndex2 = baseWave.length - offset2;
        System.arraycopy(baseWave, offset2, wave2, 0, tempIndex2);
        System.arraycopy(baseWave, 0, wave2, tempIndex2, offset2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        baseWave = new float[width];
        wave1 = new float[width];
        wave2 = new float[width];
        // One full sine period spans the width. For width 360, baseWave[90] is AMPLITUDE *
        // sin(pi/2) = 8.
        angularStep = (float) (2 * Math.PI / width);
        for (int i = 0; i < width; i++) {
            baseWave[i] = (float) (AMPLITUDE * Math.sin(angularStep * i) + 0);
        }
    }
}
