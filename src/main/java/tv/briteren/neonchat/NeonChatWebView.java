/*
 * A web view whose own scroll position never leaves 0,0. Every scrollTo or scrollBy lands at the
 * origin, and requests to bring a child rectangle on screen are refused.
 */
package tv.briteren.neonchat;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.getcapacitor.CapacitorWebView;

public class NeonChatWebView extends CapacitorWebView {

    public NeonChatWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(0, 0);
    }

    @Override
    public void scrollBy(int x, int y) {
        super.scrollTo(0, 0);
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
        // False reports that no scrolling was done for the request.
        return false;
    }
}
