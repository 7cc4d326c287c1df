// Stand-in for the ScannerView of the mylhyl zxing scanner (not served): shows the back camera's preview under a scan frame,
// decodes the preview frames as QR codes with zxing core and hands each new Result to the listener.
package com.mylhyl.zxing.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class ScannerView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final SurfaceView surfaceView;
    private final Overlay overlay;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final QRCodeReader reader = new QRCodeReader();
    private OnScannerCompletionListener listener;
    private Camera camera;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private boolean resumed;
    private boolean surfaceReady;
    private int previewWidth, previewHeight;
    /** The text last handed to the listener: the same code in the next frames is not reported again until onResume. */
    private String lastText;

    private int laserColor = 0xFF00FF00;
    private int frameBoundColor = 0xFF00FF00;
    private String drawText;
    private float drawTextSize;
    private int drawTextColor = 0xFFFFFFFF;
    private boolean drawTextBottom = true;
    private int drawTextMargin;

    public ScannerView(Context context) {
        this(context, null);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        overlay = new Overlay(context);
        addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnScannerCompletionListener(OnScannerCompletionListener listener) {
        this.listener = listener;
    }

    public void setLaserColor(int color) {
        laserColor = color;
        overlay.invalidate();
    }

    public void setLaserFrameBoundColor(int color) {
        frameBoundColor = color;
        overlay.invalidate();
    }

    /** A hint drawn under the scan frame (isBottom) or above it, marginPx away from it. */
    public void setDrawText(String text, int textSizeSp, int color, boolean isBottom, int marginPx) {
        drawText = text;
        drawTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, getResources().getDisplayMetrics());
        drawTextColor = color;
        drawTextBottom = isBottom;
        drawTextMargin = marginPx;
        overlay.invalidate();
    }

    public void onResume() {
        resumed = true;
        lastText = null;
        if (decodeThread == null) {
            decodeThread = new HandlerThread("ScannerView-decode");
            decodeThread.start();
            decodeHandler = new Handler(decodeThread.getLooper());
        }
        if (surfaceReady) {
            openCamera();
        }
        overlay.invalidate();
    }

    public void onPause() {
        resumed = false;
        closeCamera();
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
            decodeHandler = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (resumed) {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        closeCamera();
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                try {
                    camera = Camera.open(id);
                    Camera.Parameters parameters = camera.getParameters();
                    Camera.Size best = null;
                    for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                        if (size.width <= 1920 && (best == null || size.width * size.height > best.width * best.height)) {
                            best = size;
                        }
                    }
                    if (best != null) {
                        parameters.setPreviewSize(best.width, best.height);
                    }
                    if (parameters.getSupportedFocusModes() != null
                            && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    }
                    camera.setParameters(parameters);
                    previewWidth = camera.getParameters().getPreviewSize().width;
                    previewHeight = camera.getParameters().getPreviewSize().height;
                    camera.setDisplayOrientation((info.orientation - displayRotation() + 360) % 360);
                    camera.setPreviewDisplay(surfaceView.getHolder());
                    camera.startPreview();
                    camera.setOneShotPreviewCallback(this);
                } catch (Exception e) {
                    // No usable camera: the frame is still drawn, nothing is scanned.
                    closeCamera();
                }
                return;
            }
        }
    }

    private int displayRotation() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** One frame at a time: the next is asked for once this one has been decoded. */
    @Override
    public void onPreviewFrame(final byte[] data, Camera frameCamera) {
        final Handler handler = decodeHandler;
        if (handler == null || data == null) {
            return;
        }
        final int width = previewWidth, height = previewHeight;
        handler.post(() -> {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result result = null;
            try {
                result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException e) {
                // No code in this frame.
            } finally {
                reader.reset();
            }
            final Result found = result;
            final Bitmap barcode = found == null ? null : Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
                    source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
            mainHandler.post(() -> {
                // Each result is followed by asking for the next frame, so scanning goes on and
                // only a repeat of the same text is held back until onResume. The mylhyl
                // ScannerView instead stops after a result until restartPreviewAfterDelay is
                // called.
                if (found != null && resumed && !found.getText().equals(lastText)) {
                    lastText = found.getText();
                    if (listener != null) {
                        listener.OnScannerCompletion(found, ResultParser.parseResult(found), barcode);
                    }
                }
                if (camera != null) {
                    camera.setOneShotPreviewCallback(ScannerView.this);
                }
            });
        });
    }

    /** Darkens everything but the scan frame and draws its border, corners, the moving laser line and the hint. */
    private class Overlay extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect frame = new Rect();
        private int laserY = -1;

        Overlay(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int width = getWidth(), height = getHeight();
            int side = Math.min(width, height) * 2 / 3;
            int left = (width - side) / 2, top = (height - side) / 2;
            frame.set(left, top, left + side, top + side);
            float density = getResources().getDisplayMetrics().density;

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x60000000);
            canvas.drawRect(0, 0, width, frame.top, paint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
            canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
            canvas.drawRect(0, frame.bottom, width, height, paint);

            paint.setColor(frameBoundColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            canvas.drawRect(frame, paint);
            paint.setStyle(Paint.Style.FILL);
            int corner = Math.round(16 * density), thick = Math.round(3 * density);
            canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thick, paint);
            canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + corner, paint);
            canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thick, paint);
            canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + corner, paint);
            canvas.drawRect(frame.left, frame.bottom - thick, frame.left + corner, frame.bottom, paint);
            canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thick, frame.bottom, paint);
            canvas.drawRect(frame.right - corner, frame.bottom - thick, frame.right, frame.bottom, paint);
            canvas.drawRect(frame.right - thick, frame.bottom - corner, frame.right, frame.bottom, paint);

            if (laserY < frame.top || laserY > frame.bottom - thick) {
                laserY = frame.top;
            }
            paint.setColor(laserColor);
            canvas.drawRect(frame.left + thick, laserY, frame.right - thick, laserY + Math.max(1, thick / 2), paint);
            laserY += Math.max(1, Math.round(2 * density));

            if (drawText != null) {
                paint.setColor(drawTextColor);
                paint.setTextSize(drawTextSize);
                paint.setTextAlign(Paint.Align.CENTER);
                float y = drawTextBottom ? frame.bottom + drawTextMargin - paint.ascent() : frame.top - drawTextMargin - paint.descent();
                canvas.drawText(drawText, width / 2f, y, paint);
            }
            if (resumed) {
                postInvalidateDelayed(16);
            }
        }
    }
}
