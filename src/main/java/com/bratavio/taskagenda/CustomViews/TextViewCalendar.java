/*
 * Calendar day cell that draws one marker per event type over its text: colored arcs forming a
 * ring, or a row of short bars near the bottom, as BackupSettings.isCircleEventMarker() chooses at
 * each draw. setTiposEventos stores the set and redraws, and the set's own ordering fixes the
 * marker order. Priority 0 types get the thicker stroke in both styles.
 */
package com.bratavio.taskagenda.CustomViews;

import app.reminder.BackupSettings;

import task.reminder.ViewUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.util.Iterator;
import java.util.SortedSet;

import model.EventType;

public class TextViewCalendar extends androidx.appcompat.widget.AppCompatTextView {
    private static final float strokeThin  = ViewUtils.dpToPx( 4f);
    private static final float strokeThick = ViewUtils.dpToPx( 6f);
    private static final float segmentGap  = ViewUtils.dpToPx( 1.5f);
    private static final float segmentSize = ViewUtils.dpToPx(14f);
    private static final float strokeUnit  = ViewUtils.dpToPx( 1);
    private static final float padding     = ViewUtils.dpToPx( 8);

    private RectF bounds;
    private Paint paint;
    /**
     * Null whenever there is nothing to draw; setTiposEventos turns an empty set into null so both
     * draw methods return at once.
     */
    private SortedSet eventTypes;

    public TextViewCalendar(final Context context, final AttributeSet attributes) {
        super(context, attributes);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (BackupSettings.isCircleEventMarker()) drawRing(canvas);
        else                                      drawBars(canvas);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) { super.onMeasure(widthMeasureSpec, widthMeasureSpec); }

    public void setTiposEventos(final SortedSet<EventType> tiposEventos) {
        this.eventTypes = (tiposEventos == null || tiposEventos.size() <= 0) ? null : tiposEventos;
        invalidate();
    }

    protected void drawRing(final Canvas canvas) {
        if (eventTypes == null) return;

        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }
        paint.setStyle(Paint.Style.STROKE);
        final float thickStroke = strokeUnit * 3;

        // Computed once, inset by strokeUnit plus padding (9 dp) from each edge, and not
        // recomputed if the size later changes.
        if (bounds == null) {
            final float border = strokeUnit + padding;
            bounds = new RectF(border, border, getWidth() - border, getHeight() - border);
        }

        canvas.drawColor(Color.TRANSPARENT);

        final float eventTypesSize = eventTypes.size();
        // Each type gets an equal share of the circle less a 10 degree gap, starting 5 degrees in:
        // with three types, each arc sweeps 110 degrees from -175, -55 and 65 degrees, while a
        // single type draws a full 360 degree ring with no gap.
        final float arcSweepDegrees = 360 / eventTypesSize;
        final float arcGapDegrees = (eventTypesSize > 1) ? 10 : 0;
        final Iterator it = eventTypes.iterator();
        float tipoIndex = 0;
        while (it.hasNext()) {
            final EventType tipoEvento = (EventType) it.next();
            paint.setStrokeWidth( (tipoEvento.getPriority() == 0) ? thickStroke : strokeUnit);
            paint.setColor(tipoEvento.getColor());
            canvas.drawArc(bounds,  -180 + arcSweepDegrees * tipoIndex + 5, arcSweepDegrees - arcGapDegrees, false, paint);
            tipoIndex++;
        }

        paint.setColor(Color.TRANSPARENT);
    }

    protected void drawBars(final Canvas canvas) {
        if (eventTypes == null) return;

        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }

        final float areaHeight  = getHeight();
        final float areaWidth   = getWidth();
        final float gaps        = segmentGap * (eventTypes.size() - 1);
        // Bars take 14 dp each plus 1.5 dp gaps, capped at 80% of the width. For two types in a 48
        // dp cell: gaps 1.5, width min(29.5, 38.4) = 29.5, segments 14 dp, starting at (48 - 29.5)
        // / 2 = 9.25 dp and sitting at 78% of the height.
        final float maxBarWidth = Math.min(segmentSize * eventTypes.size() + gaps, areaWidth - (0.10f * areaWidth) * 2);
        final float segmentWidth = (maxBarWidth - gaps) / eventTypes.size();
        final float barXStart    = (areaHeight - maxBarWidth) / 2;
        final float barYStart    = areaHeight - (0.22f * areaHeight);
        final Iterator it = eventTypes.iterator();
        int index = 0;
        while (it.hasNext()) {
            final EventType eventType = (EventType) it.next();
            final boolean thick = (eventType.getPriority() == 0);
            paint.setStrokeWidth(thick ? strokeThick : strokeThin);
            paint.setColor(eventType.getColor());
            final float startX = barXStart + (segmentWidth + segmentGap) * index;
            canvas.drawLine(startX, barYStart, startX + segmentWidth, barYStart, paint);
            index++;
        }
    }
}
