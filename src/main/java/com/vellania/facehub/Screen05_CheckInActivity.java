/*
 * Check-in screen that shows a live camera preview, freezes one frame as the photo, reads an NFC
 * card ID, and posts the photo, card ID and a check-in type to the server. Startup asks for
 * permissions, then StartCamera, openCamera, stateCallback.onOpened, createCameraPreview and
 * updatePreview run in that order to get frames flowing. Each rendered frame is kept in m_bmp, and
 * TakePicture copies it into the shared CData.lastImage and stops the camera. Checkin waits for
 * the HTTP result, then finishes the screen on success or switches the pressed button to a retake
 * mode. The methods coordinate through the m_isCameraRunning and m_isSending flags, m_cardID and
 * CData.lastImage.
 */
package com.vellania.facehub;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.vellania.facehub.internal.CAppearItem;
import com.vellania.facehub.internal.CData;
import com.vellania.facehub.internal.COption;
import com.vellania.facehub.util.CCommon;
import com.vellania.facehub.util.CImage;
import com.vellania.facehub.util.CNFC;
import com.vellania.facehub.util.TGMTdate;
import com.vellania.facehub.util.TGMTnotify;
import com.vellania.facehub.util.TGMTonline;
import com.vellania.facehub.util.TGMTsound;

import java.util.Arrays;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class Screen05_CheckInActivity extends AppCompatActivity {

	private NfcAdapter m_NfcAdapter;
	PendingIntent mPendingIntent;
	/**
	 * Empty means no card has been read; Checkin picks its endpoint from this and clears it after
	 * a successful send.
	 */
	String m_cardID = "";

	TextureView m_textureView;
	protected CameraDevice m_cameraDevice;
	private Handler m_backgroundHandler;
	private HandlerThread m_backgroundThread;
	protected CameraCaptureSession m_cameraCaptureSessions;
	protected CaptureRequest.Builder m_captureRequestBuilder;
	private Size m_imageDimension;
	/**
	 * Latest preview frame, replaced on every texture update and never cleared here, so after the
	 * camera stops it still holds the last frame shown.
	 */
	Bitmap m_bmp;
	/**
	 * Ratio of preview height to width; openCamera sets it to 1, giving a square view.
	 */
	float m_aspect;

	Button btnCheckin;
	Button btnCheckout;
	Button btnDeput;

	TextView lblMessage;

	/**
	 * Decides whether a tap or volume key captures a frame (true) or restarts the camera (false).
	 * openCamera and StartCamera set it; stopBackgroundThread, onError and onPause clear it.
	 */
	boolean m_isCameraRunning = false;
	/**
	 * Stops a second Checkin from starting while one request is still being waited on.
	 */
	boolean m_isSending = false;
	/**
	 * Created during field setup with no looper argument, so it runs on the activity's main
	 * thread; delay is the clock refresh period in milliseconds.
	 */
	Handler handler = new Handler();
	Runnable runnable;
	int delay = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen05_checkin);
		setTitle("Điểm danh");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		btnCheckin = findViewById(R.id.btnCheckIn);
		btnCheckout = findViewById(R.id.btnCheckOut);
		btnDeput = findViewById(R.id.btnDeput);
		m_textureView = findViewById(R.id.texture);
		m_textureView.setSurfaceTextureListener(textureListener);

		// A single tap captures while the camera runs and restarts it otherwise; a double tap only
		// restarts it.
		m_textureView.setOnClickListener(new CCommon.DoubleClickListener() {
			@Override
			public void onSingleClick(View v) {
				if (m_isCameraRunning) TakePicture();
				else StartCamera();
			}

			@Override
			public void onDoubleClick(View v) {
				if (!m_isCameraRunning) StartCamera();
			}
		});
      // lastImage is shared through CData, so it is cleared here to keep a frame from an earlier
      // visit from being sent.
      CData.lastImage = null;
		lblMessage = findViewById(R.id.lblMessage);
		// Starts the camera at once when permissions are already held; otherwise the answer
		// arrives in onRequestPermissionsResult with code 110.
		RequestCameraPermission();
		InitNFC();
	   // The Deput button is shown only when the option text is exactly "True".
	   if (!COption.GetOption("Deput").equals("True")) btnDeput.setVisibility(View.GONE);
	   setTitle(TGMTdate.GetCurrentDatetimeFormatted("dd/MM/yyyy HH:mm:ss"));
	}

	@Override
	public boolean onSupportNavigateUp() {
		Exit();
		return true;
	}

	@Override
	public void onBackPressed() {
		Exit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CCommon.currentContext = this;
		// Must stay paired with the unregisterReceiver call in onPause.
		registerReceiver(TGMTonline.connectionListener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		if (m_NfcAdapter != null) {
			if (!m_NfcAdapter.isEnabled())
				CNFC.ShowWirelessSettingsDialog(this);
			// Null filters and tech lists send every discovered tag to this activity through
			// mPendingIntent, so the tag arrives in onNewIntent.
			m_NfcAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
		}
		// Refresh the clock in the title every second
		handler.postDelayed(runnable = () -> {
			setTitle(TGMTdate.GetCurrentDatetimeFormatted("dd/MM/yyyy HH:mm:ss"));
			handler.postDelayed(runnable, delay);
		}, delay);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (m_NfcAdapter != null) m_NfcAdapter.disableForegroundDispatch(this);
		unregisterReceiver(TGMTonline.connectionListener);
		StopCamera();
		m_isCameraRunning = false;
		handler.removeCallbacks(runnable);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		// A card tap alone can supply the photo: when no frame is stored, the current preview
		// frame is captured. If no frame exists yet, TakePicture opens the camera instead and
		// lastImage stays null, so the error is shown.
		m_cardID = CNFC.GetCardID(intent);

		if (CData.lastImage == null) TakePicture();
		if (CData.lastImage == null) {
			PrintError("Chưa chụp ảnh, vui lòng chạm vào khung hình để chụp");
		} else Toast.makeText(this, "Ấn vào nút vào làm hoặc nghỉ ngơi", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
														String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Empty result arrays come back when the request is interrupted.
		if (grantResults.length == 0) return;
		switch (requestCode) {
			case 110: {
				// Only grantResults[0] decides, which is CAMERA because it comes first in the
				// requested array.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					StartCamera();
				else
					TGMTnotify.ShowDialog(this, "", "Bạn phải cấp quyền chụp ảnh", 2000);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// The volume keys and key code 301 act as a shutter, the same as a single tap on the
			// preview.
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (m_isCameraRunning) TakePicture();
				else StartCamera();
				break;
			case 301:
				if (m_isCameraRunning) TakePicture();
				else StartCamera();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	void InitNFC() {
		//NFC
		m_NfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// SINGLE_TOP delivers the tag intent to this running instance through onNewIntent.
		// FLAG_MUTABLE lets the system add the tag extras to the intent.
		mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).
				addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
	}

	void Exit() {
		StopCamera();
		finish();
	}

	/**
	 * The camera starts right away only when both permissions are granted; otherwise both are
	 * requested together.
	 */
	void RequestCameraPermission() {
		//Request permission
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
				== PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED) {
			StartCamera();
		} else
			ActivityCompat.requestPermissions(this, new String[]{
					Manifest.permission.CAMERA,
					Manifest.permission.WRITE_EXTERNAL_STORAGE
			}, 110);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each call starts a new background thread. If the surface is not ready yet, the listener
	 * opens the camera when it appears, and the flag is set now so a tap captures instead of
	 * restarting.
	 */
	void StartCamera() {
		startBackgroundThread();
		if (m_textureView.isAvailable()) openCamera();
		else {
			m_textureView.setSurfaceTextureListener(textureListener);
			m_isCameraRunning = true;
		}
	}

	/**
	 * The thread is quit only when m_isCameraRunning is true, but the device is closed in either
	 * case.
	 */
	void StopCamera() {
		stopBackgroundThread();
		if (m_cameraDevice != null) {
			m_cameraDevice.close();
			m_cameraDevice = null;
		}
	}

	/**
	 * updatePreview hands this thread's handler to the repeating preview request.
	 */
	protected void startBackgroundThread() {
		m_backgroundThread = new HandlerThread("Camera Background");
		m_backgroundThread.start();
		m_backgroundHandler = new Handler(m_backgroundThread.getLooper());
	}

	protected void stopBackgroundThread() {
		// Early return when the flag is already false: the camera was stopped before.
		if (!m_isCameraRunning) return;
		m_isCameraRunning = false;
		if (m_backgroundThread == null) return;
		m_backgroundThread.quitSafely();
		try {
			// join waits for the looper to finish before the references are dropped; if
			// interrupted, both fields stay set.
			m_backgroundThread.join();
			m_backgroundThread = null;
			m_backgroundHandler = null;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			//open your camera here
			if (ContextCompat.checkSelfPermission(Screen05_CheckInActivity.this,
					Manifest.permission.CAMERA)
					== PackageManager.PERMISSION_GRANTED)
				openCamera();
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			return false;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			// Copies the rendered frame on every preview update, which makes m_bmp track the
			// newest image.
			m_bmp = m_textureView.getBitmap();
		}
	};

	/**
	 * Device callbacks: onOpened stores the device and builds the preview, and onError resets the
	 * running flag so the next tap restarts the camera.
	 */
	private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
		@Override
		public void onOpened(CameraDevice camera) {
			//This is called when the camera is open
			m_cameraDevice = camera;
			createCameraPreview();
		}

		@Override
		public void onDisconnected(CameraDevice camera) {
			m_cameraDevice.close();
		}

		@Override
		public void onError(CameraDevice camera, int error) {
			if (m_cameraDevice != null) m_cameraDevice.close();
			m_cameraDevice = null;
			m_isCameraRunning = false;
		}
	};

	protected void TakePicture() {
		//get Bitmap
		if (m_bmp != null) {
			// A mutable copy is stored so CData.lastImage stays fixed while m_bmp is replaced by
			// later frames. Stopping the camera then freezes the preview on the captured frame.
			CData.lastImage = m_bmp.copy(m_bmp.getConfig(), true);
			StopCamera();
		} else openCamera();
	}

	private void openCamera() {
		CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
		try {
			// Uses the second camera in the list, or the only one on a device with one.
			String[] cameraIds = manager.getCameraIdList();
			// Example: ids ["0","1","2"] give index 1, while ["0"] gives min(1, 0) = 0.
			String cameraId = cameraIds[Math.min(1, cameraIds.length - 1)];
			CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
			StreamConfigurationMap map = characteristics
					.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
			m_imageDimension = map.getOutputSizes(ImageFormat.JPEG)[0];
			m_aspect = 1f;
			//Set height follow aspect
			int h = (int) (m_textureView.getWidth() * m_aspect);
			ViewGroup.LayoutParams layoutParams = m_textureView.getLayoutParams();
			layoutParams.height = h;
			m_textureView.setLayoutParams(layoutParams);
			// Open the camera only if the permission is granted
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
					== PackageManager.PERMISSION_GRANTED)
				manager.openCamera(cameraId, stateCallback, null);
			m_isCameraRunning = true;
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps the TextureView's texture in a Surface and opens a one-surface session for it. The
	 * preview starts once the session reports it is configured.
	 */
	protected void createCameraPreview() {
		try {
			SurfaceTexture texture = m_textureView.getSurfaceTexture();
			if (texture == null) return;
			Surface surface = new Surface(texture);
			m_captureRequestBuilder = m_cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
			m_captureRequestBuilder.addTarget(surface);
			m_cameraDevice.createCaptureSession(Arrays.asList(surface), new CameraCaptureSession.StateCallback() {
				@Override
				public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
					//The camera is already closed
					if (m_cameraDevice == null) {
						return;
					}
					// When the session is ready, we start displaying the preview.
					m_cameraCaptureSessions = cameraCaptureSession;
					updatePreview();
				}

				@Override
				public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
					Toast.makeText(Screen05_CheckInActivity.this, "Configuration change", Toast.LENGTH_SHORT).show();
				}
			}, null);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	protected void updatePreview() {
		if (m_cameraDevice == null) return;
		m_captureRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
		try {
			// The repeating request keeps frames arriving in the texture, which drives
			// onSurfaceTextureUpdated and so keeps m_bmp current.
			m_cameraCaptureSessions.setRepeatingRequest(m_captureRequestBuilder.build(), null, m_backgroundHandler);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	void PrintError(String msg) {
		lblMessage.setText(msg);
		// Opaque red in ARGB; PrintError("") is used to clear the message.
		lblMessage.setTextColor(0xFFF00000);
	}

	public void btnCheckIn_onclick(View v) {
		PrintError("");
		// The retake label is set by Checkin after a face error. In that mode a click drops the
		// stored photo, restores the label and restarts the camera instead of sending.
		if (btnCheckin.getText().equals("Chụp lại")) {
			CData.lastImage = null;
			btnCheckin.setText("Vào làm");
			if (!m_isCameraRunning) StartCamera();
		} else Checkin("checkin");
	}

	public void btnCheckOut_onclick(View v) {
		PrintError("");
		if (btnCheckout.getText().equals("Chụp lại")) {
			CData.lastImage = null;
			btnCheckout.setText("Nghỉ ngơi");
			if (!m_isCameraRunning) StartCamera();
		} else 	Checkin("checkout");
	}

	public void btnDeput_onclick(View v) {
		PrintError("");
		if (btnDeput.getText().equals("Chụp lại")) {
			CData.lastImage = null;
			btnDeput.setText("Trực thay");
			if (!m_isCameraRunning) StartCamera();
		} else Checkin("deput");
	}

	/**
	 * Sends the stored photo, capturing one first if none is stored, and acts on the server reply.
	 * The flag set below guards against re-entry until the reply is handled.
	 */
	void Checkin(String type) {
		if (m_isSending) {
			Toast.makeText(this, "Vui lòng chờ", Toast.LENGTH_SHORT).show();
			return;
		}
		PrintError("");
		if (CData.lastImage == null) TakePicture();
		if (CData.lastImage == null) {
			PrintError("Chưa chụp ảnh, vui lòng chạm vào khung hình để chụp");
			return;
		}
		m_isSending = true;

		// The image is Base64 and then URL-encoded so that characters such as '+', '/' and '='
		// survive form encoding. With no card, the field is sent as "cardID=".
		String data = "&imageBase64=" + Uri.encode(CImage.bitmap2base64(CData.lastImage)) + "&cardID=" + m_cardID
							+ "&type=" + type;
		String addr = CCommon.serverAddress + "api/appear/add";
		// A card ID switches the request to the person check-in endpoint; otherwise it goes to the
		// appearance endpoint.
		if (!m_cardID.isEmpty()) addr = CCommon.serverAddress + "api/person/checkin"; //If cardid
		TGMTonline.AsyncTaskRunner asyncHttp = new TGMTonline.AsyncTaskRunner();
		asyncHttp.allowDuplicate = true;
		String res = "";
		try {
			// get() waits on this thread for the task's result before any reply handling runs.
			res = asyncHttp.execute(addr, data, "POST").get();
			m_isSending = false;
			// An empty reply is taken to mean the server could not be reached.
			if(res.isEmpty()) {
				Toast.makeText(this, "Không kết nối được server", Toast.LENGTH_LONG).show();
				return;
			}
			if (CCommon.ParseResponse(res)) {
				Log.d(">>>", res);
				// A reply containing "Success" is shown as a plain message. Any other accepted
				// reply is parsed as an appearance record and kept in CData.lastAppear, with late
				// arrivals showing the server's message.
				if (res.contains("Success")) {
					CData.lastAppear = null;
					Toast.makeText(this, CCommon.GetSuccess(res), Toast.LENGTH_SHORT).show();
				} else {
					JSONObject respObject = new JSONObject(res);
					CAppearItem appear = new CAppearItem(respObject);
					CData.lastAppear = appear;
					if(appear.m_state.equals("Vào trễ")) {
						Toast.makeText(this, respObject.getString("message"), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, "Checkin thành công: " + appear.m_fullName +
								" (" + appear.m_person_id + ")", Toast.LENGTH_SHORT).show();
					}
				}
				// After any accepted reply, the photo and card are cleared, a sound plays and the
				// screen closes.
				CData.lastImage = null;
				m_cardID = "";
				TGMTsound.PlaySound(R.raw.sound26);
				finish();
			} else {
				if (res.contains("Error")) {
					String error = CCommon.GetError(res);
					if (error.contains("Không tìm thấy khuôn mặt")) {
						PrintError("Không tìm thấy khuôn mặt, vui lòng quẹt thẻ để điểm danh hoặc chụp lại");
					}
					// Face-not-found and stand-farther errors switch the pressed button to retake
					// mode. Any type other than checkout or checkin falls to the Deput button.
					if (error.contains("Không tìm thấy khuôn mặt") ||
							error.contains("Vui lòng đứng xa 1 chút")) {
						if (type.equals("checkout")) btnCheckout.setText("Chụp lại");
						else if (type.equals("checkin")) btnCheckin.setText("Chụp lại");
						else btnDeput.setText("Chụp lại");
					} else {
						PrintError(error);
					}
				} else {
					PrintError(res);
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Clears the flag on the paths that skip the reset after get(), such as a caught
		// exception.
		m_isSending = false;
	}
}
