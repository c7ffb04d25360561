/*
 * Stand-in for BlurView (eightbitlab.com.blurview.BlurView), which is not served: written from
 * this app's calls, not the real library. Nothing is blurred: a FrameLayout that takes the set-up
 * calls and shows the overlay color as its background.
 */
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout {

    public BlurView(Context context) {
        super(context);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BlurView setupWith(ViewGroup rootView) {
        return this;
    }

    public BlurView windowBackground(Drawable windowBackground) {
        return this;
    }

    public BlurView blurAlgorithm(BlurAlgorithm blurAlgorithm) {
        return this;
    }

    public BlurView blurRadius(float radius) {
        return this;
    }

    public void setOverlayColor(int overlayColor) {
        setBackgroundColor(overlayColor);
    }
}
