/*
 * Scans QR codes from the camera preview and turns an exam sign-up code into a sign-up request.
 * The camera is opened in onResume and released in onPause. Preview starts only when both the
 * camera and the surface exist, so whichever of onResume or surfaceCreated comes second calls
 * startPreview. Frames reach onPreviewFrame and are decoded there. A recognised sign-up code sets
 * isSigningUp, which drops later frames until the server reply finishes the activity or clears the
 * flag.
 */
package com.fenlerix.myctu.exam.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.evlevio.myctu.mobilebase.sdk.message.MBMessageReply;
import com.fenlerix.myctu.exam.R;
import com.fenlerix.myctu.exam.TcaConfig;
import com.fenlerix.myctu.exam.net.ExamApi;
import com.fenlerix.myctu.exam.net.ParserHelper;
import com.fenlerix.myctu.exam.utils.ExceptionUtil;
import com.fenlerix.myctu.exam.utils.MyToast;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描考试报名二维码。A sign-up code is TcaConfig.SIGNUP_CODE_URL with the exam id in the "examid"
 * query parameter. On a successful sign-up the result is RESULT_OK with "signup_success" true.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
        Camera.PreviewCallback {

    /**
     * Open only between onResume and onPause; null otherwise, which surfaceCreated checks.
     */
    private Camera camera;
    private SurfaceHolder holder;
    /**
     * setPreviewDisplay needs a live surface, so this records whether one exists.
     */
    private boolean hasSurface = false;
    /** 报名请求进行中，期间不处理预览帧 */
    private boolean isSigningUp = false;
    /**
     * One reader serves every frame; it is reset after each decode attempt.
     */
    private QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_capture);
        holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
        // Preview cannot start here; the surface callbacks report when the surface exists.
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera.open() opens the first back-facing camera. The preview callback is set before
        // preview starts so no frame is missed.
        camera = Camera.open();
        camera.setPreviewCallback(this);
        // When the surface already exists, surfaceCreated will not run for it again, so preview
        // starts here.
        if (hasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is removed before release so no frame reaches a released camera. camera
            // is set to null so surfaceCreated does not use it.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            // On failure the error is only reported; preview stays off until the next onResume or
            // surfaceCreated.
            ExceptionUtil.print(this, e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        // If the surface appears before the camera is opened, onResume starts the preview instead.
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared; stopping and releasing the camera happen in onPause.
        hasSurface = false;
    }

    /**
     * Decodes each NV21 preview frame; frames without a QR code are skipped.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames are ignored while a request is in flight, so one code is not submitted
        // repeatedly.
        if (isSigningUp) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The crop covers the whole frame from (0,0) and is not mirrored. In NV21 the first
        // width*height bytes are the luminance plane that this source reads.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
                size.height, 0, 0, size.width, size.height, false);
        String text;
        try {
            // HybridBinarizer turns luminance into black and white. decode throws a
            // ReaderException when no code is found, and the frame is then skipped.
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            text = result.getText();
        } catch (ReaderException e) {
            return;
        } finally {
            // Runs after both success and failure, clearing the reader's state before the next
            // frame.
            reader.reset();
        }
        handleText(text);
    }

    private void handleText(String text) {
        String examId = null;
        // Only text starting with the configured sign-up URL is considered; the exam id comes from
        // its examid query parameter.
        if (text.startsWith(TcaConfig.SIGNUP_CODE_URL)) {
            examId = Uri.parse(text).getQueryParameter("examid");
        }
        // Another QR code, or a missing or empty examid, only shows a toast. The next frame is
        // scanned again, so the toast repeats while that code stays in view.
        if (TextUtils.isEmpty(examId)) {
            MyToast.getMyToast().show(this, "不是考试报名二维码");
            return;
        }
        // Set before the request starts so frames arriving meanwhile are dropped.
        isSigningUp = true;
        ExamApi.signUpNew(this, examId, new MBMessageReply.MessageCallback() {
            @Override
            public void onMessage(MBMessageReply message) {
                // parserResult shows the server's message when the sign-up is refused.
                if (ParserHelper.parserResult(CaptureActivity.this, message)) {
                    // The caller reads "signup_success" from this result intent.
                    Intent intent = new Intent();
                    intent.putExtra("signup_success", true);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Refused sign-up: scanning resumes with the next frame.
                    isSigningUp = false;
                }
            }

            @Override
            public void onFailure(int resultCode, Throwable throwable) {
                MyToast.getMyToast().show(CaptureActivity.this, "网络异常");
                // A network failure also resumes scanning, so the same code can be retried by
                // holding it in view.
                isSigningUp = false;
            }
        });
    }
}
