/*
 * Text view that paints a filled oval in CorCirculo, blue by default, behind its text.
 * onSizeChanged sizes the oval to the whole view, onMeasure keeps the view square, and
 * setCorCirculo changes the color and triggers a redraw.
 */
package com.bratavio.taskagenda.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class TextViewBGCirculo extends androidx.appcompat.widget.AppCompatTextView {
    private Paint paint;
    private RectF bounds;
    private int CorCirculo = Color.BLUE;

    public TextViewBGCirculo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCorCirculo() {
        return CorCirculo;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        paint.setColor(CorCirculo);
        // The circle is drawn before super.onDraw so the text lands on top. bounds is set in
        // onSizeChanged, before the first draw of a laid-out view.
        canvas.drawOval(bounds, paint);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is measured with the width's spec, so for an exact width of 40 px the height also
        // becomes 40 px and the oval is a circle.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        bounds = new RectF(0, 0, w, h);
    }

    public void setCorCirculo(int CorCirculo) {
        this.CorCirculo = CorCirculo;
        invalidate();
        requestLayout();
    }
}
