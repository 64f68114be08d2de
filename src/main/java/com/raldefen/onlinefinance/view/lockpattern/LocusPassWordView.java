package com.raldefen.onlinefinance.view.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.raldefen.onlinefinance.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码九宫格：手指连接的点按顺序组成密码（点序号0-8拼成的字符串），至少连接4个点
 */
public class LocusPassWordView extends View {

    public interface CompleteListener {
        void onComplete(String password);
    }

    public interface ViewDrawListener {
        void onViewDraw(PatternCell[][] cells);
    }

    private static final int MIN_LENGTH = 4;
    private static final long ERROR_SHOW_MILLIS = 800;

    private final PatternCell[][] cells = new PatternCell[3][3];
    private final List<PatternCell> selected = new ArrayList<>();
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint checkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint errorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private float radius;
    private float moveX;
    private float moveY;
    private boolean moving;
    private boolean showTrack = true;
    private boolean inited;
    private CompleteListener completeListener;
    private ViewDrawListener viewDrawListener;
    private String password = "";

    public LocusPassWordView(Context context) {
        super(context);
        initPaint();
    }

    public LocusPassWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public LocusPassWordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        float density = getResources().getDisplayMetrics().density;
        normalPaint.setStyle(Paint.Style.STROKE);
        normalPaint.setStrokeWidth(2 * density);
        normalPaint.setColor(Color.parseColor("#FFCCCCCC"));
        checkPaint.setStyle(Paint.Style.STROKE);
        checkPaint.setStrokeWidth(2 * density);
        checkPaint.setColor(Color.parseColor("#FF1ECC6E"));
        errorPaint.setStyle(Paint.Style.STROKE);
        errorPaint.setStrokeWidth(2 * density);
        errorPaint.setColor(Color.RED);
        linePaint.setStrokeWidth(3 * density);
        linePaint.setColor(Color.parseColor("#FF1ECC6E"));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float size = Math.min(w, h);
        float offsetX = (w - size) / 2;
        float offsetY = (h - size) / 2;
        float step = size / 3;
        radius = step / 4;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                float x = offsetX + step * j + step / 2;
                float y = offsetY + step * i + step / 2;
                if (cells[i][j] == null) {
                    cells[i][j] = new PatternCell(x, y, i * 3 + j);
                } else {
                    cells[i][j].x = x;
                    cells[i][j].y = y;
                }
            }
        }
        inited = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!inited) {
            return;
        }
        if (showTrack && selected.size() > 0) {
            linePaint.setColor(selected.get(0).state == PatternCell.STATE_CHECK_ERROR ? Color.RED : Color.parseColor("#FF1ECC6E"));
            for (int i = 1; i < selected.size(); i++) {
                PatternCell a = selected.get(i - 1);
                PatternCell b = selected.get(i);
                canvas.drawLine(a.x, a.y, b.x, b.y, linePaint);
            }
            if (moving) {
                PatternCell last = selected.get(selected.size() - 1);
                canvas.drawLine(last.x, last.y, moveX, moveY, linePaint);
            }
        }
        for (PatternCell[] row : cells) {
            for (PatternCell cell : row) {
                Paint paint = normalPaint;
                if (showTrack && cell.state == PatternCell.STATE_CHECK) {
                    paint = checkPaint;
                } else if (showTrack && cell.state == PatternCell.STATE_CHECK_ERROR) {
                    paint = errorPaint;
                }
                canvas.drawCircle(cell.x, cell.y, radius, paint);
                if (paint != normalPaint) {
                    canvas.drawCircle(cell.x, cell.y, radius / 3, paint);
                }
            }
        }
        if (viewDrawListener != null) {
            viewDrawListener.onViewDraw(cells);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inited || !isEnabled()) {
            return false;
        }
        moveX = event.getX();
        moveY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handler.removeCallbacksAndMessages(null);
                reset();
                moving = true;
                checkCell(moveX, moveY);
                break;
            case MotionEvent.ACTION_MOVE:
                checkCell(moveX, moveY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moving = false;
                finishInput();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void checkCell(float x, float y) {
        for (PatternCell[] row : cells) {
            for (PatternCell cell : row) {
                if (cell.state == PatternCell.STATE_NORMAL
                        && Math.hypot(cell.x - x, cell.y - y) <= radius * 1.5) {
                    cell.state = PatternCell.STATE_CHECK;
                    selected.add(cell);
                }
            }
        }
    }

    private void finishInput() {
        if (selected.isEmpty()) {
            return;
        }
        if (selected.size() < MIN_LENGTH) {
            for (PatternCell cell : selected) {
                cell.state = PatternCell.STATE_CHECK_ERROR;
            }
            ToastUtil.showToast("至少连接" + MIN_LENGTH + "个点，请重新绘制");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reset();
                }
            }, ERROR_SHOW_MILLIS);
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (PatternCell cell : selected) {
            sb.append(cell.index);
        }
        password = sb.toString();
        if (completeListener != null) {
            completeListener.onComplete(password);
        }
    }

    /**
     * 清空绘制的轨迹
     */
    public void reset() {
        for (PatternCell[] row : cells) {
            for (PatternCell cell : row) {
                if (cell != null) {
                    cell.state = PatternCell.STATE_NORMAL;
                }
            }
        }
        selected.clear();
        moving = false;
        invalidate();
    }

    /**
     * 清空最近一次输入的密码
     */
    public void clearPassword() {
        password = "";
    }

    public void setShowTrack(boolean showTrack) {
        this.showTrack = showTrack;
        invalidate();
    }

    public void setOnCompleteListener(CompleteListener listener) {
        this.completeListener = listener;
    }

    public void setOnViewDrawListener(ViewDrawListener listener) {
        this.viewDrawListener = listener;
    }
}
