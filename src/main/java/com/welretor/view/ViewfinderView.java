/*
 * Draws the barcode-scanning overlay over the camera preview. It shows a dimmed mask around the
 * framing rectangle from CameraManager, green corner marks, a scan line that steps down each
 * frame, a hint text, and the candidate points the decoder reports through addPossibleResultPoint.
 * While no result bitmap is set, each onDraw schedules a redraw of the frame area 10 ms later, and
 * this drives the animation. Setting a result bitmap switches the mask color, paints the bitmap
 * inside the frame and stops scheduling redraws; clearing it restarts the loop.
 */
package com.welretor.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.welretor.R;
import com.welretor.scan.camera.CameraManager;

import java.util.Collection;
import java.util.HashSet;

public final class ViewfinderView extends View {

    /**
     * 刷新界面的时间
     */
    private static final long INVALIDATE_DELAY = 10L;
    /**
     * 四个绿色边角对应的长度
     */
    private int cornerLength;


    private Paint paint;
    /**
     * 中间滑动线的当前位置
     */
    private int scanLineY;

    /**
     * 扫描结果图像
     */
    private Bitmap resultBitmap;

    private int frameBottom;
    private final int maskColor;
    private final int resultColor;
    private final int pointColor;
    /**
     * Set on the first draw that has a framing rect; the frame captured at that moment fixes the
     * scan line's starting point.
     */
    boolean initialized;

    private static final int OPAQUE_ALPHA = 255;
    private static final int CORNER_THICKNESS = 10;
    private static final int POINT_RADIUS = 6;
    private static final int SCAN_STEP = 5;
    private static final int SCAN_INSET = 5;
    private static final int TEXT_SIZE_FACTOR = 16;
    private static final int TEXT_OFFSET_FACTOR = 30;

    /**
     * Static, so every instance shares the density of the most recently constructed view.
     */
    private static float density;

    /**
     * Points added since the last draw; replaced by an empty set each time a non-empty batch is
     * drawn.
     */
    private Collection<ResultPoint> possiblePoints;

    /**
     * The batch drawn on the previous frame, shown smaller for one more frame; null when the last
     * draw had no new points.
     */
    private Collection<ResultPoint> previousPoints;

    // This constructor is used when the class is built from an XML resource.
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        density = context.getResources().getDisplayMetrics().density;
        //将像素密度转换为像素值，保证尺寸一致
        cornerLength = (int)(20 * density);

        paint = new Paint();
        Resources resources = getResources();

        maskColor = resources.getColor(R.color.viewfinder_mask);
        resultColor = resources.getColor(R.color.result_view);
        pointColor = resources.getColor(R.color.possible_result_points);
        // Sized for a few points; adding a point equal to one already held leaves the set
        // unchanged.
        possiblePoints = new HashSet<ResultPoint>(5);
    }


    /**
     * 画扫描框中的内容
     */
    @Override
    public void onDraw(Canvas canvas) {

        // A failure while getting the rect is printed and treated like no rect, so nothing is
        // drawn and no redraw is scheduled.
        Rect frame = null;
        try {
            frame = CameraManager.get().getFramingRect();
        }catch (Exception e){
            e.printStackTrace();
        }
        if (null == frame) {
            return;
        }
        try {
            if (!initialized) {
                // 初始化中间线滑动的最上边和最下边
                initialized = true;
                scanLineY = frame.top;
                frameBottom = frame.bottom;
            }

            int width = canvas.getWidth();
            int height = canvas.getHeight();

            // 绘制取景框之外的暗灰色的表面，分四个区域绘制
            paint.setColor(resultBitmap != null ? resultColor : maskColor);
            // The mask is four strips around the frame: top, left, right and bottom. The +1
            // offsets start the right and bottom strips one pixel past frame.right and
            // frame.bottom, so that edge row and column stay unmasked.
            canvas.drawRect(0, 0, width, frame.top, paint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
            canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
            canvas.drawRect(0, frame.bottom + 1, width, height, paint);

            // 绘制扫描结果图像
            if (resultBitmap != null) {
                // Draw the opaque result bitmap over the scanning rectangle
                paint.setAlpha(OPAQUE_ALPHA);
                // Drawn at the frame's top-left corner at the bitmap's own size.
                canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);

            } else {
                // 绘制扫描框边角
                paint.setColor(Color.GREEN);
                // 左上角
                canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + CORNER_THICKNESS, paint);
                // Each corner is two rectangles, one cornerLength wide and CORNER_THICKNESS tall
                // and one the other way round, forming an L inside the frame.
                canvas.drawRect(frame.left, frame.top, frame.left + CORNER_THICKNESS, frame.top + cornerLength, paint);
                // 右上角
                canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + CORNER_THICKNESS, paint);
                canvas.drawRect(frame.right - CORNER_THICKNESS, frame.top, frame.right, frame.top + cornerLength, paint);
                // 左下角
                canvas.drawRect(frame.left, frame.bottom - CORNER_THICKNESS, frame.left + cornerLength, frame.bottom, paint);
                canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + CORNER_THICKNESS, frame.bottom, paint);
                // 右下角
                canvas.drawRect(frame.right - cornerLength, frame.bottom - CORNER_THICKNESS, frame.right, frame.bottom, paint);
                canvas.drawRect(frame.right - CORNER_THICKNESS, frame.bottom - cornerLength, frame.right, frame.bottom, paint);
                // 绘制中间的线，每次刷新界面，中间的线往下移动SCAN_STEP
                scanLineY += SCAN_STEP;
                // Example: with top 100 and bottom 400, the line starts at 100, reaches 400 after
                // 60 draws and is reset to 100, so it is never drawn at the bottom edge.
                if (scanLineY >= frame.bottom) {
                    scanLineY = frame.top;
                }
                // A 6-pixel band centred on scanLineY, inset SCAN_INSET pixels from each side of
                // the frame.
                canvas.drawRect(frame.left + SCAN_INSET, scanLineY - 3, frame.right - SCAN_INSET, scanLineY + 3, paint);

                // 画扫描框下面的字
                paint.setColor(Color.WHITE);
                // Size and offset scale with density: at density 2 the text is 32 px and its
                // baseline sits 60 px below the frame bottom, centred on the frame.
                paint.setTextSize(TEXT_SIZE_FACTOR * density);
                // Applied after setColor so it is not overwritten; the white text is drawn at
                // about a quarter opacity.
                paint.setAlpha(64);
                paint.setTypeface(Typeface.create("System", Typeface.BOLD));
                paint.setTextAlign(Paint.Align.CENTER);
                String qrcodePopwindow = getResources().getString(R.string.scan_text);
                int middleOfCanvas = frame.centerX();
                canvas.drawText(qrcodePopwindow, middleOfCanvas, (float) frame.bottom + (float) TEXT_OFFSET_FACTOR * density, paint);

                // Local copies are taken before the fields are swapped, so this batch can still be
                // drawn after possiblePoints refers to a new set; points added from now on wait
                // for the next frame.
                Collection<ResultPoint> currentPossible = possiblePoints;
                Collection<ResultPoint> currentLast = previousPoints;
                if (currentPossible.isEmpty()) {
                    // No new points: the older batch in currentLast is still drawn below for this
                    // frame, then dropped.
                    previousPoints = null;
                } else {
                    possiblePoints = new HashSet<ResultPoint>(5);
                    previousPoints = currentPossible;
                    paint.setAlpha(OPAQUE_ALPHA);
                    paint.setColor(pointColor);
                    for (ResultPoint point : currentPossible) {
                        // Point coordinates are relative to the frame, so they are offset by its
                        // left and top.
                        canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(),
                                POINT_RADIUS, paint);
                    }
                }
                if (currentLast != null) {
                    paint.setAlpha(OPAQUE_ALPHA / 2);
                    paint.setColor(pointColor);
                    for (ResultPoint point : currentLast) {
                        canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(),
                                POINT_RADIUS / 2, paint);
                    }
                }
                // Only the frame area is invalidated, and only in this branch, so the loop stops
                // once a result bitmap is shown.
                postInvalidateDelayed(INVALIDATE_DELAY, frame.left, frame.top, frame.right, frame.bottom);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void clearResultBitmap() {
        resultBitmap = null;
        // Triggers onDraw, which resumes the scan animation because resultBitmap is null again.
        invalidate();
    }

    /**
     * Only call from the UI thread.
     *
     * @param barcode An image of the decoded barcode.
     */
    public void setResultBitmap(Bitmap barcode) {
        this.resultBitmap = barcode;
        invalidate();
    }

    /**
     * Called by ResultPointForwarder; the point waits in the set until the next onDraw draws it.
     */
    public void addPossibleResultPoint(ResultPoint point) {
        if (possiblePoints != null) {
            possiblePoints.add(point);
        }
    }
}
