package syrevex.github.io.ananas.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Layer over the main image that holds the stickers picked in the sticker mode, in view
 * coordinates. A sticker can be dragged with a finger. The bank keeps the stickers in the order
 * they were added, which is also the drawing order.
 */
public class StickerView extends View {
    private final LinkedHashMap<Integer, StickerItem> bank = new LinkedHashMap<>();
    private int nextId = 0;

    private StickerItem draggedItem;
    private float lastX;
    private float lastY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds the bitmap at the centre of the view, scaled down to at most half of the view's width
     * and height.
     */
    public void addBitImage(Bitmap bitmap) {
        float scale = Math.min(1f, Math.min(getWidth() / 2f / bitmap.getWidth(),
                getHeight() / 2f / bitmap.getHeight()));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
                (getHeight() - bitmap.getHeight() * scale) / 2f);

        bank.put(++nextId, new StickerItem(bitmap, matrix));
        invalidate();
    }

    public void clear() {
        bank.clear();
        draggedItem = null;
        invalidate();
    }

    public LinkedHashMap<Integer, StickerItem> getBank() {
        return bank;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (StickerItem item : bank.values()) {
            canvas.drawBitmap(item.bitmap, item.matrix, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggedItem = findItemAt(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                return draggedItem != null;
            case MotionEvent.ACTION_MOVE:
                if (draggedItem != null) {
                    draggedItem.matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                draggedItem = null;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * The topmost sticker (the last one drawn) under the point, or null.
     */
    private StickerItem findItemAt(float x, float y) {
        ArrayList<StickerItem> items = new ArrayList<>(bank.values());
        Matrix inverse = new Matrix();
        for (int i = items.size() - 1; i >= 0; i--) {
            StickerItem item = items.get(i);
            if (!item.matrix.invert(inverse)) {
                continue;
            }
            float[] point = {x, y};
            inverse.mapPoints(point);
            if (point[0] >= 0 && point[0] <= item.bitmap.getWidth()
                    && point[1] >= 0 && point[1] <= item.bitmap.getHeight()) {
                return item;
            }
        }
        return null;
    }
}
