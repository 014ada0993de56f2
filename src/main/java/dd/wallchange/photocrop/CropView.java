/*
 * Draws a bitmap scaled to fit the view and centred, with a darkened surround and a white frame
 * that the user resizes by dragging its corners. setBitmap must run before layout, because
 * onSizeChanged reads the bitmap to work out the scale and padding that onDraw and onTouchEvent
 * share. Touches are mapped back into bitmap pixels, so the frame, and with it crop, stays in
 * bitmap coordinates whatever the view's size.
 */
package dd.wallchange.photocrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted to the view with a crop frame whose corners are dragged.
 * The frame is kept in bitmap pixels.
 */
public class CropView extends View {
    /**
     * Smallest width and height of the frame, in bitmap pixels; the clamps in onTouchEvent keep
     * opposite sides at least this far apart.
     */
    private static final int MIN_SIZE = 8;
    /**
     * How near, in dp, a touch must land to a corner to grab it; onTouchEvent converts it into
     * bitmap pixels with the density and the scale.
     */
    private static final float TOUCH_RADIUS_DP = 32;

    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mFramePaint = new Paint();
    private Bitmap mBitmap;
    private Rect mFrame;
    private float mScale = 1;
    private float mLeftPad;
    private float mTopPad;
    private boolean mDragging;
    private boolean mDragLeft;
    private boolean mDragTop;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
    }

    void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        // The frame starts as the whole bitmap, so a crop before any drag returns the full image.
        mFrame = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * The framed part of the bitmap.
     */
    Bitmap crop() {
        // The clamps keep the frame inside the bitmap and at least MIN_SIZE wide and high, so this
        // region lies within the source.
        return Bitmap.createBitmap(mBitmap, mFrame.left, mFrame.top, mFrame.width(), mFrame.height());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Fit scale is the smaller of the two ratios, so the whole bitmap shows. For a 400x300
        // view and a 1000x500 bitmap, min(0.4, 0.6) = 0.4, giving a 400x200 picture.
        mScale = Math.min(w / (float) mBitmap.getWidth(), h / (float) mBitmap.getHeight());
        // Centres the picture: in that example the left pad is (400 - 400) / 2 = 0 and the top pad
        // is (300 - 200) / 2 = 50.
        mLeftPad = (w - mBitmap.getWidth() * mScale) / 2;
        mTopPad = (h - mBitmap.getHeight() * mScale) / 2;
        // The stroke is drawn under the canvas scale, so dividing by mScale keeps it 3 dp wide on
        // screen whatever the bitmap size.
        mFramePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density / mScale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Translate, then scale, so bitmap pixel (x, y) lands at view point (mLeftPad + x *
        // mScale, mTopPad + y * mScale); onTouchEvent undoes the same mapping.
        canvas.translate(mLeftPad, mTopPad);
        canvas.scale(mScale, mScale);
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        // darkens all but the frame, so that the white frame shows on any photo
        canvas.save();
        // DIFFERENCE keeps every part of the canvas outside the frame, so only the surround is
        // darkened; restore drops this clip before the frame is drawn.
        canvas.clipRect(mFrame, Region.Op.DIFFERENCE);
        canvas.drawColor(0x99000000);
        canvas.restore();
        canvas.drawRect(mFrame, mFramePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // touch point in bitmap pixels
        float x = (event.getX() - mLeftPad) / mScale;
        // With the example scale 0.4 and top pad 50, a touch at view y 130 gives (130 - 50) / 0.4
        // = 200 in bitmap pixels.
        float y = (event.getY() - mTopPad) / mScale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // takes the nearest corner, if close enough
                mDragLeft = Math.abs(x - mFrame.left) < Math.abs(x - mFrame.right);
                // Each axis picks its nearer side on its own, so together they name one of the
                // four corners; a tie picks the right or bottom side.
                mDragTop = Math.abs(y - mFrame.top) < Math.abs(y - mFrame.bottom);
                // At scale 0.4 on a density-2 screen this is 32 * 2 / 0.4 = 160 bitmap pixels,
                // which is 64 view pixels.
                float radius = TOUCH_RADIUS_DP * getResources().getDisplayMetrics().density / mScale;
                mDragging = Math.hypot(x - (mDragLeft ? mFrame.left : mFrame.right), y - (mDragTop ? mFrame.top : mFrame.bottom)) < radius;
                // Returning false when no corner is near declines the gesture, so the view gets
                // none of its later events.
                return mDragging;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    return false;
                }
                int bx = Math.round(x);
                int by = Math.round(y);
                if (mDragLeft) {
                    // Only the sides of the grabbed corner move; the left edge may range from 0 up
                    // to MIN_SIZE short of the right edge, so the frame can't turn inside out.
                    mFrame.left = clamp(bx, 0, mFrame.right - MIN_SIZE);
                } else {
                    // The right edge stays between MIN_SIZE past the left edge and the bitmap
                    // width.
                    mFrame.right = clamp(bx, mFrame.left + MIN_SIZE, mBitmap.getWidth());
                }
                if (mDragTop) {
                    mFrame.top = clamp(by, 0, mFrame.bottom - MIN_SIZE);
                } else {
                    mFrame.bottom = clamp(by, mFrame.top + MIN_SIZE, mBitmap.getHeight());
                }
                invalidate();
                return true;
            default:
                // Up, cancel and any other action end the drag, so the next down must grab a
                // corner again.
                mDragging = false;
                return true;
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }
}
