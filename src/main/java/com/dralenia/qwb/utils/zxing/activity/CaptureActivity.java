/*
 * Opens the camera once the preview surface exists and tries to read a QR code from every preview
 * frame. It stops at the first frame that decodes. The camera belongs to this activity from
 * surfaceCreated until surfaceDestroyed, which stops the preview and releases it.
 */
package com.dralenia.qwb.utils.zxing.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.dralenia.qwb.R;
import com.dralenia.qwb.activity.BaseActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Scans a QR code from the camera preview and returns its text under "result" with RESULT_OK.
 * Back leaves with RESULT_CANCELED.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private SurfaceView activity_capture_sv;
	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		activity_capture_sv = (SurfaceView) findViewById(R.id.activity_capture_sv);
		// Camera setup waits for the surface callbacks, because the preview needs a holder whose
		// surface is ready.
		activity_capture_sv.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open with no argument opens the first back-facing camera. Any failure in this
			// sequence closes the screen with a toast.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// The callback is removed before stopping, so no frame is delivered for a camera about
			// to be released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The frame size comes from the current preview parameters; decode needs it to interpret
		// the raw bytes.
		Camera.Size size = camera.getParameters().getPreviewSize();
		String text = decode(data, size.width, size.height);
		if (text != null) {
			// Clearing the callback first keeps later frames from setting the result and finishing
			// a second time.
			camera.setPreviewCallback(null);
			setResult(RESULT_OK, new Intent().putExtra("result", text));
			finish();
		}
	}

	/**
	 * Decodes one NV21 preview frame; null when it holds no readable QR code.
	 */
	String decode(byte[] data, int width, int height) {
		try {
			// The luminance source covers the whole frame from its top-left corner, unmirrored,
			// and reads the Y plane at the start of the NV21 data. Any reader failure, including a
			// frame with no code, becomes null.
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)))).getText();
		} catch (Exception e) {
			return null;
		}
	}
}
