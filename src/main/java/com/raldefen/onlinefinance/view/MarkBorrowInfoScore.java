/*
 * Draws a half-circle score gauge: a grey track circle centred on the bottom edge, a green arc
 * from nine o'clock running clockwise whose sweep is the progress out of 180 degrees, the score
 * and an evaluation time line. The constructor only keeps the context; setStroke builds the paints
 * and setSize supplies the drawing size, and both must run before the first draw, since onDraw
 * reads them and onMeasure leaves sizing to View. setEvaluation converts the score into a progress
 * from 0 to 100 by score band and requests a redraw.
 */
package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.raldefen.onlinefinance.R;

public class MarkBorrowInfoScore extends View {
    private float mStrokeWidth = 30;
    private Paint progressPaint; // 进度画笔
    private Paint trackPaint; // 背景画笔
    private RectF arcBounds =null;

    private float mProgress=0; // 当前进度
    private float maxProgress=100; // 最大进度
    private Paint mTextPaint; // 文字画笔
    private float viewWidth=0;
    private float viewHeight=0;
    private String evaluationTime="";
    private String Score="0";
    private Context mContext = null;
    private int textSize = 0;

    public MarkBorrowInfoScore(Context context) {
        this(context, null, 0);
    }

    public MarkBorrowInfoScore(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarkBorrowInfoScore(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public void setStroke(int stroke,int text_size)
    {
        mStrokeWidth=stroke;
        textSize = text_size;
        init();
    }

    public void setSize(float width,float heigth)
    {
        viewWidth=width;
        viewHeight=heigth;
    }

    /**
     * 初始化
     */
    private void init() {
        trackPaint = new Paint();
        trackPaint.setColor(mContext.getResources().getColor(R.color.color_E9E9E9));
        trackPaint.setAntiAlias(false);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(mStrokeWidth);
        // progress
        progressPaint = new Paint();
        progressPaint.setColor(mContext.getResources().getColor(R.color.color_33E2CC));
        progressPaint.setAntiAlias(false);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(mStrokeWidth);
        // text
        mTextPaint = new Paint();
        mTextPaint.setColor(mContext.getResources().getColor(R.color.color_828282));
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        arcBounds = new RectF();
        // The inset c is about a tenth of the width plus 30 px and r is the rest of the half
        // width; a width of 664 gives c near 98 and r near 234. The bounds are 2r wide and match
        // the drawn circle only when viewHeight equals c + r, half the width; otherwise the arc is
        // an oval.
        float c=viewWidth*0.10240964f+30;
        float r = viewWidth / 2 - c;
        arcBounds.set(c, c, viewWidth- c, viewHeight+r);

        float sweep = ((mProgress / maxProgress) * 180);
        canvas.drawCircle(viewWidth / 2, viewHeight, r, trackPaint);
        canvas.drawArc(arcBounds, -180f, sweep, false, progressPaint);
        // Both texts share one paint, so size and colour are set again each frame; the score uses
        // a quarter of the view height, 140 px above the bottom.
        mTextPaint.setTextSize(viewHeight/4);
        mTextPaint.setColor(mContext.getResources().getColor(R.color.color_828282));
        canvas.drawText(Score, viewWidth/2 , viewHeight- 140 , mTextPaint);
        mTextPaint.setTextSize(textSize/2.8f);

        if(mContext != null) {
            mTextPaint.setColor(mContext.getResources().getColor(R.color.color_ABABAB));
        }
        else
        {
            mTextPaint.setColor(Color.GRAY);
        }
        canvas.drawText("评估时间 "+evaluationTime, viewWidth/2 , viewHeight- 20 , mTextPaint);
    }


    public void setEvaluation(String time,String Score) {
        this.evaluationTime=time;
        this.Score=Score;


        // 按分数段把评分映射为进度
        try {
            // Bands 0-300, 300-450, 450-600, 600-750 and 750-950 map linearly onto 0-23, 23-42,
            // 42-61, 61-80 and 80-100; 525 gives 42 + 75 / 150 * 19 = 51.5, a sweep near 93
            // degrees. Above 950 no band matches and the old progress stays; text that is not a
            // number throws, is caught, and also keeps the old progress while the new text is
            // shown.
            float score =Float.valueOf(Score);
            if (score<=300){
                mProgress = (score/(float)300)*23;
            }else if (score >= 300 && score <= 450){
                mProgress = ((score-300)/(float)(450-300))*19+23;
            }else if (score >= 450 && score <= 600){
                mProgress = ((score-450)/(float)(600-450))*19+42;
            }else if (score >= 600 && score <= 750){
                mProgress = ((score-600)/(float)(750-600))*19+61;
            }else if (score >= 750 && score <= 950){
                mProgress = ((score-750)/(float)(950-750))*20+80;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        invalidate();
    }
}
