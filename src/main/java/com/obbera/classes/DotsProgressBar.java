package com.obbera.classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots in which one highlighted dot moves along while the animation runs.
 */
public class DotsProgressBar extends View {

    private int dotsCount = 3;
    private int activeDot = 0;
    private boolean running = false;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler();
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            activeDot = (activeDot + 1) % dotsCount;
            invalidate();
            if (running)
                handler.postDelayed(this, 300);
        }
    };

    public DotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDotsCount(int count) {
        dotsCount = Math.max(1, count);
        activeDot = 0;
        invalidate();
    }

    public void startAnimation() {
        if (!running) {
            running = true;
            handler.postDelayed(step, 300);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        handler.removeCallbacks(step);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getHeight() / 2f, getWidth() / (dotsCount * 3f));
        float spacing = getWidth() / (float) dotsCount;
        for (int i = 0; i < dotsCount; i++) {
            paint.setColor(i == activeDot ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(spacing * i + spacing / 2f, getHeight() / 2f, radius, paint);
        }
    }
}
