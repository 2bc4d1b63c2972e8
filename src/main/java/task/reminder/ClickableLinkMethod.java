/*
 * Turns web addresses in a TextView into links and, on each finger lift, maps the touch point to a
 * character offset in the text layout and fires the clickable span found there.
 */
package task.reminder;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickableLinkMethod extends LinkMovementMethod {

    /**
     * Only sets the auto-link mask to web URLs and marks links clickable; it does not install this
     * movement method on the view.
     */
    public static void enableLinks(TextView textView) {
        textView.setAutoLinkMask(Linkify.WEB_URLS);
        textView.setLinksClickable(true);
    }

    @Override
    public boolean onTouchEvent(TextView view, Spannable buffer, MotionEvent event) {
        boolean result = false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Subtracting padding and adding scroll offsets turn the view-relative touch point
            // into layout coordinates, so taps still hit the right line after scrolling.
            x -= view.getTotalPaddingLeft();
            y -= view.getTotalPaddingTop();

            x += view.getScrollX();
            y += view.getScrollY();

            Layout layout = view.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length > 0) {
                ClickableSpan span = link[0];
                int start = buffer.getSpanStart(span);
                int end = buffer.getSpanEnd(span);

                // Both bounds are strict, so a tap resolving to the span's first offset does not
                // fire it. Events other than ACTION_UP return false without reaching the parent
                // class.
                if (off > start && off < end) {
                    span.onClick(view);
                    result = true;
                }
            }
        }
        return result;
    }
}
