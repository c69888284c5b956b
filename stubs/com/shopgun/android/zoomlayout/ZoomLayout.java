// Stand-in for ZoomLayout (com.shopgun.android.zoomlayout), the zoomable layout library, which no
// registry serves here. Written from this app's calls: the layouts' ZoomLayout tags,
// addOnDoubleTapListener, OnDoubleTapListener.onDoubleTap(ZoomLayout, TapInfo), TapInfo and
// setMaxScale.
package com.shopgun.android.zoomlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout that zooms its children: a pinch zooms around the fingers, between 1x and the
 * maximum scale (3x until setMaxScale); a drag pans while zoomed in. A double tap is first offered
 * to the listeners; unless one of them returns true, it zooms in (to 3x, or the maximum if that is
 * lower) where it's zoomed out, and back to 1x where it's zoomed in.
 */
public class ZoomLayout extends FrameLayout {

    private static final float DOUBLE_TAP_SCALE = 3f;

    private final List<OnDoubleTapListener> onDoubleTapListeners = new ArrayList<>();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private float maxScale = 3f;
    private float scale = 1f;
    private float panX, panY;

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                boolean handled = false;
                for (OnDoubleTapListener listener : new ArrayList<>(onDoubleTapListeners)) {
                    handled |= listener.onDoubleTap(ZoomLayout.this, new TapInfo());
                }
                if (!handled) {
                    zoomTo(scale > 1f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale <= 1f || scaleDetector.isInProgress()) {
                    return false;
                }
                panX -= distanceX;
                panY -= distanceY;
                applyZoom();
                return true;
            }
        });
    }

    public void addOnDoubleTapListener(OnDoubleTapListener listener) {
        onDoubleTapListeners.add(listener);
    }

    /** The largest zoom; a layout zoomed in further goes back to it (1f: no zoom at all). */
    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
        if (scale > maxScale) {
            zoomTo(maxScale, getWidth() / 2f, getHeight() / 2f);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        // A list or pager around the layout leaves the fingers to it while it pinches or pans.
        if ((scale > 1f || ev.getPointerCount() > 1) && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyZoom();
    }

    /** Zooms to newScale (kept between 1x and the maximum), keeping the point (x, y) in place. */
    private void zoomTo(float newScale, float x, float y) {
        newScale = Math.max(1f, Math.min(maxScale, newScale));
        panX = x - (x - panX) / scale * newScale;
        panY = y - (y - panY) / scale * newScale;
        scale = newScale;
        applyZoom();
    }

    /**
     * Scales each child about the layout's top left corner and shifts it by the pan, kept so that
     * the zoomed content still covers the whole layout.
     */
    private void applyZoom() {
        panX = Math.max(getWidth() * (1f - scale), Math.min(0f, panX));
        panY = Math.max(getHeight() * (1f - scale), Math.min(0f, panY));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setPivotX(-child.getLeft());
            child.setPivotY(-child.getTop());
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setTranslationX(panX);
            child.setTranslationY(panY);
        }
    }

    public interface OnDoubleTapListener {
        /** true: the double tap is handled, the layout doesn't zoom on it. */
        boolean onDoubleTap(ZoomLayout view, TapInfo info);
    }

    /** A double tap on the layout (the app's listeners read nothing from it). */
    public static class TapInfo {
    }
}
