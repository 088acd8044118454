/*
 * Lets the user pan and pinch an image from the "src_path" extra behind a clip overlay. It then
 * saves the square under the overlay to the "save_path" extra and returns that path as the result.
 * The image is decoded and centred on the first global layout pass where decoding succeeds, since
 * only then is the overlay's size known. onTouch then edits imageMatrix from a snapshot taken at
 * each gesture start. The post action starts a chain of CropImageEvent codes on the default
 * EventBus: 111 crops from a window screenshot, 112 saves it, and 113 re-posts 111 after a delay.
 */
package com.welretor.activity.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.welretor.R;
import com.welretor.event.CropImageEvent;
import com.welretor.util.PictureUtil;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.StringUtils;
import com.welretor.view.ClipImageView;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CropImageActivity extends BaseActivity implements View.OnTouchListener {
    private static final String logTag = CropImageActivity.class.getName();

    // this is for callback to called activity
    private String savePath;

    // android operations & views
    private Bitmap sourceBitmap = null;
    /**
     * Set by cropImage and read by saveCroppedImage on the next event; cleared after each save
     * attempt.
     */
    private Bitmap croppedBitmap = null;
    private CommonTitleView titleBar;
    private ImageView dragImageView;
    private ClipImageView clipView;

    // layout for matrix calculation
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Display width, used only to centre the decoded image horizontally in the first layout pass.
     */
    private int screenWidth;
    private ViewTreeObserver layoutObserver;

    /**
     * Current transform of dragImageView. savedMatrix is its snapshot at the start of a drag or
     * pinch, and each move rebuilds imageMatrix from that snapshot, so offsets and scales are not
     * applied twice.
     */
    private Matrix imageMatrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    private int touchMode = MODE_NONE;
    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();
    /**
     * Finger spacing when the pinch began; the divisor for the zoom scale.
     */
    private float oldDist = 1f;
    /**
     * Set once the image is decoded and positioned, so later layout passes, which call the same
     * listener again, leave the user's transform alone.
     */
    private boolean initialized = false;
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;

    // 自定义progressDialog
    private ProgressDialogUtil progressDialog;

    /**
     * 页面统计
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(CropImageActivity.class.getSimpleName());
    }

    /**
     * 页面统计
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(CropImageActivity.class.getSimpleName());
    }

    /**
     * 注销eventbus
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call at the start of onCreate, which runs before the early
        // finish on a missing source path, so that path also has a registration to remove.
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        // 注册eventbus
        EventBus.getDefault().register(this);

        progressDialog = new ProgressDialogUtil(this);
        // get image view & overlap of clipping area
        dragImageView = (ImageView) findViewById(R.id.drag_image);
        dragImageView.setOnTouchListener(this);
        clipView = (ClipImageView) findViewById(R.id.clipview);

        Intent data = getIntent();

        // load image info
        final String srcPath = data.getStringExtra("src_path");

        // An empty source path, as StringUtils.isEmpty judges it, shows a hint and finishes
        // without setting a result.
        if (StringUtils.isEmpty(srcPath)) {
            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.plz_select_image_again);
            this.finish();
            return;
        }

        savePath = data.getStringExtra("save_path");

        // get screen info
        screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();

        // init title bar
        initTitleBar();

        // set the listener to measure the dragImageView layout
        try {
            // Decoding waits for a global layout pass because clipView has no height before
            // layout, and that height sets the decode size.
            layoutObserver = dragImageView.getViewTreeObserver();
            layoutObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    if (!initialized) {
                        // create bitmap & set it to drag imageview
                        sourceBitmap = PictureUtil.decodeSampledBitmap(srcPath, clipView.getHeight() / 2);
                        // The decode is given half the clip view's height, the same side length
                        // cropBitmap cuts. If it yields null, initialized stays false and the next
                        // layout pass tries again.
                        if (sourceBitmap != null) {
                            bitmapWidth = sourceBitmap.getWidth();
                            bitmapHeight = sourceBitmap.getHeight();
                            dragImageView.setImageBitmap(sourceBitmap);
                        } else {
                            return;
                        }

                        // initialize image imageMatrix
                        int translationY;
                        int translationX;
                        // Example: a 1600-pixel-high clip view and a 400-pixel-high bitmap give
                        // translationY (1600 - 400) / 2 = 600; a bitmap at least as tall as the
                        // clip view starts at the top.
                        if (bitmapHeight < clipView.getHeight()) {
                            // 图片高度小于剪裁区域时，将位置设为剪裁区域的中心点
                            translationY = (clipView.getHeight() - bitmapHeight) / 2;
                        } else {
                            translationY = 0;
                        }
                        // Every width other than an exact match is centred on the screen. Screen
                        // 1080 and bitmap 500 give 540 - 250 = 290, and a 1500-wide bitmap gives
                        // -210, starting left of the edge.
                        if (bitmapWidth > clipView.getWidth()) {
                            // 图片宽度大于剪裁区域时，将位置设为外层父元素的中心点
                            translationX = screenWidth / 2 - bitmapWidth / 2;
                        } else if (bitmapWidth == clipView.getWidth()) {
                            translationX = 0;
                        } else {// 图片宽度小于剪裁区域时，与大于时一样
                            translationX = screenWidth / 2 - bitmapWidth / 2;
                        }

                        imageMatrix.postTranslate(translationX, translationY);
                        dragImageView.setImageMatrix(imageMatrix);
                        initialized = true;
                    }
                }
            });

        } catch (Exception e) {
            // failed to set view, just finish this activity
            setResult(Activity.RESULT_CANCELED);
            // Any failure while attaching the layout listener ends the screen with
            // RESULT_CANCELED.
            this.finish();
        }

    }

    /**
     * eventbus通知事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CropImageEvent event) {
        // Handlers run on the main thread whatever thread posted, which matters for 111 re-posted
        // from the Timer thread, as cropping reads views and window state.
        switch (event.getEventType()) {
            // 裁剪图片
            case 111:
                cropImage();
                break;
            // 保存裁剪后的图片
            case 112:
                saveCroppedImage();
                break;
            // 裁剪失败，稍后重试
            case 113:
                // Code 113 waits 500 ms on a new Timer and posts 111 again, so each null crop
                // leads to one more attempt.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new CropImageEvent(111));
                    }
                }, 500);
                break;
        }
    }

    /**
     * 初始化标题栏组件
     */
    private void initTitleBar() {
        titleBar = (CommonTitleView) findViewById(R.id.title_bar);
        titleBar.setRightText(R.string.post);
        titleBar.setTitleText(R.string.crop_picture);
        // 确认裁剪
        titleBar.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog stays up across the crop and save events and is dismissed in
                // saveCroppedImage.
                progressDialog.show(R.string.plz_wait);
                EventBus.getDefault().post(new CropImageEvent(111));
            }
        });
        // 返回
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ImageView v = (ImageView) view;
        // handle touch events here
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // ACTION_MASK strips the pointer index, so a second finger's down and up match
            // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(imageMatrix);
                startPoint.set(event.getX(), event.getY());
                Log.d(logTag, "mode=DRAG");
                touchMode = MODE_DRAG;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = calcSpacing(event);
                Log.d(logTag, "oldDist=" + oldDist);
                // Pinches starting with fingers 10 pixels apart or less are ignored, keeping the
                // zoom divisor away from tiny values.
                if (oldDist > 10f) {
                    savedMatrix.set(imageMatrix);
                    calcMidPoint(midPoint, event);
                    touchMode = MODE_ZOOM;
                    Log.d(logTag, "mode=ZOOM");
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger ends the gesture; movement resumes only with a new down
                // event, so a remaining finger does not drag.
                touchMode = MODE_NONE;
                Log.d(logTag, "mode=NONE");
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchMode == MODE_DRAG) {
                    imageMatrix.set(savedMatrix);
                    // The offset is the total since the down event, applied to the snapshot: a
                    // finger moved from (100, 100) to (130, 80) shifts the image by (30, -20).
                    imageMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                } else if (touchMode == MODE_ZOOM) {
                    float newDist = calcSpacing(event);
                    Log.d(logTag, "newDist=" + newDist);
                    if (newDist > 10f) {
                        imageMatrix.set(savedMatrix);
                        // Example: fingers 200 pixels apart at the start and 300 now give a scale
                        // of 1.5 about the midpoint captured when the pinch began.
                        float scale = (newDist / oldDist);
                        imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                }
                break;
        }

        v.setImageMatrix(imageMatrix);
        // Returning true keeps the move and up events coming to this listener.
        return true;
    }

    @SuppressLint("FloatMath")
    private float calcSpacing(MotionEvent event) {
        // Distance between the first two pointers, e.g. (0, 0) and (30, 40) give 50. It is called
        // only while zoom is starting or active, when two pointers are down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 两个触点的坐标的中心
     */
    private void calcMidPoint(PointF point, MotionEvent event) {
        // The midpoint is the average of the two pointers' coordinates.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * 通知eventbus进行裁剪图片
     */
    public void cropImage() {
        try {
            // A thrown exception is only logged; a null croppedBitmap then selects the retry event
            // 113 instead of the save event 112.
            croppedBitmap = cropBitmap();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (croppedBitmap == null) {
            EventBus.getDefault().post(new CropImageEvent(113));
        } else {
            // 保存图片
            EventBus.getDefault().post(new CropImageEvent(112));
        }
    }

    /**
     * 保存裁剪后的图片
     */
    public void saveCroppedImage() {
        try {
            // save to file
            PictureUtil.saveBitmap(croppedBitmap, this.savePath, 50);
            // return to the caller
            Intent data = new Intent();
            // The result is set before finish, so the caller receives RESULT_OK with the save
            // path. If saving throws, no result is set and the screen stays open.
            data.putExtra("save_path", this.savePath);
            setResult(Activity.RESULT_OK, data);
            this.finish();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cropped bitmap is recycled and the dialog dismissed whether the save worked or
            // not. The source stays while the activity does, as the image view still shows it.
            if (isFinishing() && sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }
            if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
                croppedBitmap.recycle();
                croppedBitmap = null;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * 保存裁剪后的图片
     */
    private void saveCroppedImageSafely() {
        Bitmap bitmap = null;
        try {
            // get the bitmap
            bitmap = cropBitmap();

            // save to file
            PictureUtil.saveBitmap(bitmap, this.savePath, 50);
            // return to the caller
            Intent data = new Intent();
            data.putExtra("save_path", this.savePath);
            setResult(Activity.RESULT_OK, data);
            this.finish();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (isFinishing() && sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }
        }
    }

    /**
     * 根据控件的座标截取位图
     */
    private Bitmap cropBitmap() {
        // get status bar height and title bar height
        measureBars();

        // get screen shot
        Bitmap decorViewBitmap = this.captureDecorView();
        // The drawing cache is tried first; when it gives no bitmap, the decor view is drawn into
        // a new one instead.
        if (decorViewBitmap == null) {
            decorViewBitmap = this.drawDecorView();
        }
        if (decorViewBitmap != null) {
            // crop the bitmap by the shape of the clip view
            // calculate the cropped area by screen coordinates
            int left = (clipView.getWidth() - clipView.getHeight() / 2) / 2;
            // The crop is a square of side half the clip view's height, centred in the clip view's
            // width and starting a quarter of its height down. The bar heights from measureBars
            // are added because the screenshot covers the whole window. Example: a 1080 x 1600
            // clip view gives side 800, left (1080 - 800) / 2 = 140, and top 400 plus both bar
            // heights.
            int top = clipView.getHeight() / 4 + titleBarHeight + statusBarHeight;
            int croppedWidth = clipView.getHeight() / 2;
            int croppedHeight = clipView.getHeight() / 2;
            return Bitmap.createBitmap(decorViewBitmap, left, top, croppedWidth, croppedHeight);
        } else {
            return null;
        }

    }

    /**
     * Refreshed by measureBars at the start of each crop and added to the crop's top offset.
     */
    int statusBarHeight = 0;
    int titleBarHeight = 0;

    private void measureBars() {
        // get status bar height
        Rect frame = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the window's visible display frame is taken as the status bar height.
        statusBarHeight = frame.top;
        // measure title bar height
        titleBarHeight = titleBar.getHeight();

        Log.v(logTag, "statusBarHeight = " + statusBarHeight + ", " + "titleBarHeight = " + titleBarHeight);
    }

    /**
     * capture the view, return the shot bitmap
     *
     * @return the cached bitmap of the view, or null if there is no decor view
     */
    private Bitmap captureDecorView() {
        View decorView = this.getWindow().getDecorView();
        if (decorView != null) {
            // Enabling and building the cache renders the window into a bitmap that
            // getDrawingCache returns; it can return null, which cropBitmap answers with
            // drawDecorView.
            decorView.setDrawingCacheEnabled(true);
            decorView.buildDrawingCache();

            // get screen shot
            Bitmap bitmap = decorView.getDrawingCache();
            return bitmap;
        } else {
            return null;
        }

    }

    /**
     * re-draw the view, return the shot bitmap
     *
     * @return the drawn bitmap of the view, or null if there is no decor view
     */
    private Bitmap drawDecorView() {
        View decorView = this.getWindow().getDecorView();
        if (decorView != null) {
            // RGB_565 has no alpha channel and uses two bytes per pixel; the canvas receives the
            // whole view tree at its current size.
            Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            decorView.draw(canvas);
            return bitmap;
        } else {
            return null;
        }

    }

}
