/*
 * Logs the user out with a photo taken by the camera. Once permissions are granted and the
 * TextureView surface exists, the camera opens and shows a repeating preview. texture_onclick then
 * either starts the camera or takes a still capture. When that capture's JPEG arrives, the current
 * preview frame is rotated, resized, stamped and base64-encoded. It is then posted to the logout
 * endpoint. On success, the stored token is removed and the login screen starts in a cleared task.
 * The methods share m_cameraDevice, the background thread and handler, and the running and sending
 * flags. startBackgroundThread must run before capture callbacks are posted to mBackgroundHandler.
 */
package com.vellania.facehub;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.vellania.facehub.internal.CData;
import com.vellania.facehub.util.CCommon;
import com.vellania.facehub.util.CImage;
import com.vellania.facehub.util.TGMTonline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class Screen16_LogoutActivity extends AppCompatActivity {

    TextureView textureView;
    protected CameraDevice m_cameraDevice;
    protected CaptureRequest.Builder captureRequestBuilder;
    private Size m_imageDimension;
    protected CameraCaptureSession cameraCaptureSessions;
    private HandlerThread mBackgroundThread;
    private Handler mBackgroundHandler;
    /**
     * Set true as soon as opening starts, not when the device is open. Set false when the
     * background thread is stopped or the camera errors. texture_onclick uses it to choose between
     * capturing and starting.
     */
    boolean  m_isCameraRunning=false;
    /**
     * Blocks a second send, and any new capture, while a logout request is in progress.
     */
    boolean m_isSending=false;
    ImageReader m_reader;//captureSession.capture needs this prarmeter, or it will throw exception
    /**
     * Holds the latest acquired frame. It is used only to confirm that a frame arrived and is then
     * closed; the picture that gets sent is the preview bitmap.
     */
    Image m_image;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen16_logout_actitivy);
        setTitle("Đăng xuất");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        textureView=findViewById(R.id.texture);
        textureView.setSurfaceTextureListener(textureListener);
        // The camera starts here only if both the camera and storage permissions were already
        // granted; otherwise both are requested together.
        RequestCameraPermission();
    }
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera, its thread and the picture reader however the screen is left.
        StopCamera();
        if (m_reader != null) m_reader.close();
    }
    void    RequestCameraPermission(){
        int cameraPermission =
            (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA));
        int storagePermission =
                (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        if (cameraPermission == PackageManager.PERMISSION_GRANTED
                && storagePermission == PackageManager.PERMISSION_GRANTED) {
            StartCamera();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },110);
        }
    }
    /**
     * Blocks the calling UI thread on get() until the task finishes. Email and image are
     * URI-encoded form fields sent by POST to serverAddress plus "api/user/logout", so
     * serverAddress must end with a slash. If ParseResponse fails, the screen stays open.
     */
    void    SendLogoutInfo(String image64){
        if(m_isSending) return;
        m_isSending=true;
        //1.Start Asynctask
        String url=CCommon.serverAddress +"api/user/logout";
        String rs=null;
        TGMTonline.AsyncTaskRunner runner = new TGMTonline.AsyncTaskRunner();
        String param="email="+ Uri.encode(CData.email) +"&image="+Uri.encode(image64);

        try {
            rs = runner.execute(url,param,"POST").get();
            m_isSending=false;
            if(CCommon.ParseResponse(rs)){
                CData.RemoveToken();
                Intent myIntent = new Intent(this, Screen01_LoginActivity.class);
                // NEW_TASK with CLEAR_TASK drops this and every other activity of the task, so
                // Back cannot return to the logged-in screens.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(myIntent);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // Reached after success, failure and the caught exceptions alike, so a later tap can send
        // again.
        m_isSending=false;
    }
    //1. Mở Camera hoặc chụp hình
    public void texture_onclick(View view) {
        if(m_isCameraRunning)
        {
            TakePicture();
        }else StartCamera();
    }
    //2.Chụp hình và resize
    protected void TakePicture() {
        // Without an open device, or while a send is in progress, the tap does nothing.
        if (null == m_cameraDevice||m_isSending) {
            return;
        }
        try {
            if (m_reader==null) {
                // The reader is created once and reused. It holds at most one image, so each
                // acquired image must be closed before the next capture can deliver.
                m_reader = ImageReader.newInstance(720, 936, ImageFormat.JPEG, 1);
            }
            List<Surface> outputSurfaces = new ArrayList<Surface>(2);
            outputSurfaces.add(m_reader.getSurface());
            // The preview surface is listed as a session output, but the still request targets
            // only the reader.
            outputSurfaces.add(new Surface(textureView.getSurfaceTexture()));
            final CaptureRequest.Builder captureBuilder = m_cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureBuilder.addTarget(m_reader.getSurface());
            captureBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
            // Orientation
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            // This orientation applies only to the JPEG, which is not the picture that is sent.
            captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, CCommon.ORIENTATIONS.get(rotation));
            ImageReader.OnImageAvailableListener readerListener = new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    // Runs on the background handler thread, so the bitmap work is handed to the
                    // UI thread.
                    m_image=reader.acquireLatestImage();
                    if(m_image!=null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The bitmap is the last preview frame the TextureView shows, not
                                // the JPEG. Example: a 1280x720 frame is wider than tall, so it is
                                // rotated 90 degrees to 720x1280 and then resized to MAX_WIDTH.
                                Bitmap bmp=textureView.getBitmap();
                                if(bmp.getWidth()>bmp.getHeight()) // -, rotate it
                                    bmp=CImage.RotateBitmap(bmp,90);//Android camera always return landscape photo
                                bmp=CImage.ResizeBitmapByWidth(bmp,CImage.MAX_WIDTH);
                                bmp=CImage.WriteCurrentDatetimeToBitmap(bmp);
                                //Convert Bitmap to string
                                String base64= CImage.bitmap2base64(bmp);
                                SendLogoutInfo(base64);
                            }
                        });
                        // Stopped from the UI thread: here, on the camera's own thread, the join in
                        // stopBackgroundThread would wait for itself forever.
                        runOnUiThread(() -> StopCamera());
                    }
                    // The image is closed at once on this thread, which is possible because the UI
                    // runnables never touch it.
                    if(m_image!=null)
                        m_image.close();
                }
            };
            m_reader.setOnImageAvailableListener(readerListener, mBackgroundHandler);
            final CameraCaptureSession.CaptureCallback captureListener = new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                    super.onCaptureCompleted(session, request, result);
                }
            };
            // Creating this session replaces the preview session on the same device. The single
            // capture is issued only once the new session is configured.
            m_cameraDevice.createCaptureSession(outputSurfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    try {
                        session.capture(captureBuilder.build(), captureListener, mBackgroundHandler);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                }
            }, mBackgroundHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void createCameraPreview() {
        try {
            SurfaceTexture texture = textureView.getSurfaceTexture();
            // Sizes the buffer to the first SurfaceTexture output size found by openCamera. That
            // size is set because this runs from onOpened, after openCamera.
            texture.setDefaultBufferSize(m_imageDimension.getWidth(), m_imageDimension.getHeight());
            Surface surface = new Surface(texture);
            captureRequestBuilder = m_cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            captureRequestBuilder.addTarget(surface);
            m_cameraDevice.createCaptureSession(Arrays.asList(surface), new CameraCaptureSession.StateCallback(){
                @Override
                public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
                    //The camera is already closed
                    if (null == m_cameraDevice) {
                        return;
                    }
                    // When the session is ready, we start displaying the preview.
                    cameraCaptureSessions = cameraCaptureSession;
                    updatePreview();
                }
                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
                }
            }, null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            //This is called when the camera is open
            m_cameraDevice = camera;
            createCameraPreview();//Start distplaying camera output
        }
        @Override
        public void onDisconnected(CameraDevice camera) {
            m_cameraDevice.close();
        }
        @Override
        public void onError(CameraDevice camera, int error) {
            // Clears the device and the running flag, so the next texture_onclick starts the
            // camera again instead of capturing.
            if (m_cameraDevice != null) {
                m_cameraDevice.close();
                m_cameraDevice = null;
                m_isCameraRunning=false;
            }
        }
    };
    TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (ContextCompat.checkSelfPermission(Screen16_LogoutActivity.this,
                    Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                Matrix matrix = new Matrix();
                textureView.getTransform(matrix);
                // Stretches the preview horizontally by 5/3 while keeping its height, then opens
                // the camera.
                matrix.setScale(5.0f/3,1.0f);
                textureView.setTransform(matrix);
                openCamera();
            }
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
        }
    };
    private void openCamera() {
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            // This takes the second camera in the id list, or the only one on a device with one.
            String[] cameraIds = manager.getCameraIdList();
            String cameraId = cameraIds[Math.min(1, cameraIds.length - 1)];
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // Takes the first listed output size. It relies on the stream configuration map being
            // present for this camera.
            m_imageDimension = map.getOutputSizes(SurfaceTexture.class)[0];
            //Check if the application has permission to access to camera
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // The running flag is set before the device is actually open. A tap before onOpened
            // reaches TakePicture, which returns because m_cameraDevice is still null.
            manager.openCamera(cameraId, stateCallback, null);
            m_isCameraRunning=true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    protected void updatePreview() {
        captureRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
        try {
            // Repeats the preview request with no per-frame callback, on the background handler.
            cameraCaptureSessions.setRepeatingRequest(captureRequestBuilder.build(), null, mBackgroundHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void closeCamera() {
        if (null != m_cameraDevice) {
            m_cameraDevice.close();
            m_cameraDevice = null;
        }
    }
    /**
     * Starts a new background thread on every call. If the surface is not ready yet,
     * onSurfaceTextureAvailable opens the camera later.
     */
    void    StartCamera(){
        startBackgroundThread();
        if (textureView.isAvailable()) {
            openCamera();
        } else {
            textureView.setSurfaceTextureListener(textureListener);
            m_isCameraRunning=true;
        }
    }
    /**
     * The background thread is stopped before the device is closed.
     */
    void    StopCamera(){
        stopBackgroundThread();
        closeCamera();
    }
    protected void startBackgroundThread() {
        mBackgroundThread = new HandlerThread("Camera Background");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }
    /**
     * quitSafely lets already queued messages run, and join then waits for the thread to end. The
     * flag is cleared even when there is no thread. If join is interrupted, both fields stay set.
     */
    protected void stopBackgroundThread() {
        m_isCameraRunning=false;
        if(mBackgroundThread==null) return;
        mBackgroundThread.quitSafely();

        try {
            mBackgroundThread.join();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


}
