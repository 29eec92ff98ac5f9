/*
 * Turns a finger lift over a link into a call to the OnUrlClickListener with the link's parsed
 * URL, and consumes that event; other events, a lift off any link, or any event while no listener
 * is set go to LinkMovementMethod's own handling.
 */
package jp.co.vellalio.pretest_dental_trial;

import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * LinkMovementMethod that hands a tapped link to its OnUrlClickListener instead of opening it.
 */
public class MutableLinkMovementMethod extends LinkMovementMethod {

    public interface OnUrlClickListener {
        void onUrlClick(TextView widget, Uri url);
    }

    private OnUrlClickListener listener;

    public void setOnUrlClickListener(OnUrlClickListener _listener) {
        listener = _listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            // Touch coordinates are relative to the view, so padding is removed and scroll added
            // to reach layout coordinates.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            // The nearest offset on the tapped line is used, so a tap right of a line's end hits
            // its last character.
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
            if (links.length > 0) {
                listener.onUrlClick(widget, Uri.parse(links[0].getURL()));
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
