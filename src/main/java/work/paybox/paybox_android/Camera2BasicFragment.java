/*
 * Camera setup is a chain of callbacks: onResume calls openCamera directly when the texture
 * already exists, or leaves it to the surface listener. openCamera picks a size and asks
 * CameraManager to open the device; onOpened stores the device and builds the preview session, and
 * onConfigured starts a repeating preview request. mCameraDevice, mCaptureSession and mPreviewSize
 * are shared along this chain, and closeCamera nulls the first two so late callbacks see the
 * camera as gone. Every camera callback is posted to the main-thread handler, so these fields are
 * only touched on one thread, and a permission prompt pauses the chain until
 * onRequestPermissionsResult picks it up again.
 */
package work.paybox.paybox_android;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

/**
 * Shows the preview of the first back camera in an AutoFitTextureView. The camera opens on resume,
 * once the texture is available and the CAMERA permission is granted, and closes on pause.
 */
public class Camera2BasicFragment extends Fragment {
    private static final String TAG = "Camera2BasicFragment";
    private static final int REQUEST_CAMERA_PERMISSION = 1;

    private AutoFitTextureView mTextureView;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mCaptureSession;
    /**
     * Chosen in openCamera before the device is asked to open, and read in
     * createCameraPreviewSession for the buffer size, so it is set by the time a session is built.
     */
    private Size mPreviewSize;
    /**
     * Camera callbacks run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The permission is asked once, so a refusal does not bring the request back on every resume.
     */
    private boolean mPermissionAsked = false;

    public static Camera2BasicFragment newInstance() {
        return new Camera2BasicFragment();
    }

    private final TextureView.SurfaceTextureListener mSurfaceTextureListener
            = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            // Only reached when onResume found no texture yet; the listener stays set, so a
            // texture that is created again later also calls openCamera.
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    };

    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {

        @Override
        public void onOpened(@NonNull CameraDevice cameraDevice) {
            // The fragment may have paused while the camera was opening.
            if (!isResumed()) {
                // The device is closed rather than kept, since onPause has already run closeCamera
                // and nothing else would close it.
                cameraDevice.close();
                return;
            }
            mCameraDevice = cameraDevice;
            createCameraPreviewSession();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice cameraDevice) {
            // Nulling the field makes a pending onConfigured skip starting the preview and keeps
            // closeCamera from closing the device a second time.
            cameraDevice.close();
            mCameraDevice = null;
        }

        @Override
        public void onError(@NonNull CameraDevice cameraDevice, int error) {
            cameraDevice.close();
            mCameraDevice = null;
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera2_basic, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTextureView = view.findViewById(R.id.texture);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A texture that survived the pause is usable at once; otherwise openCamera waits for
        // onSurfaceTextureAvailable.
        if (mTextureView.isAvailable()) {
            openCamera();
        } else {
            mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        }
    }

    @Override
    public void onPause() {
        // Closed before super.onPause, so the camera is released whenever the fragment leaves the
        // resumed state.
        closeCamera();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // A grant that arrives while paused or before the texture exists does nothing here; the
        // next onResume or surface callback calls openCamera, which then passes the permission
        // check.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && isResumed() && mTextureView.isAvailable()) {
            openCamera();
        }
    }

    private void openCamera() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // After one refusal, openCamera returns silently on every later resume and the preview
            // stays blank until the permission is granted.
            if (!mPermissionAsked) {
                mPermissionAsked = true;
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            }
            return;
        }
        CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            // Cameras are scanned in the order the manager lists them; the first back-facing one
            // wins and the method returns right after asking to open it, so each call starts at
            // most one open.
            for (String cameraId : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing == null || facing != CameraCharacteristics.LENS_FACING_BACK) {
                    continue;
                }

                StreamConfigurationMap map = characteristics.get(
                        CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                Size[] sizes = map != null ? map.getOutputSizes(SurfaceTexture.class) : null;
                // The first size the camera lists for SurfaceTexture output is used; a camera that
                // lists no sizes falls back to the view's current pixel size.
                mPreviewSize = sizes != null && sizes.length > 0
                        ? sizes[0] : new Size(mTextureView.getWidth(), mTextureView.getHeight());
                // The sensor is landscape, so in portrait the ratio is turned round.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mTextureView.setAspectRatio(mPreviewSize.getWidth(), mPreviewSize.getHeight());
                } else {
                    // For example, a 1920x1080 preview in portrait gives setAspectRatio(1080,
                    // 1920).
                    mTextureView.setAspectRatio(mPreviewSize.getHeight(), mPreviewSize.getWidth());
                }

                // Opening is asynchronous: the result arrives on mStateCallback through mHandler
                // after this method has returned.
                manager.openCamera(cameraId, mStateCallback, mHandler);
                return;
            }
            Log.e(TAG, "openCamera: no back camera");
        } catch (CameraAccessException e) {
            Log.e(TAG, "openCamera: " + e.getMessage());
        }
    }

    private void createCameraPreviewSession() {
        try {
            SurfaceTexture texture = mTextureView.getSurfaceTexture();
            // Sets the size of the buffers the camera will fill to mPreviewSize, which can differ
            // from the view's own size.
            texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            Surface surface = new Surface(texture);

            final CaptureRequest.Builder previewRequestBuilder
                    = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            // The same surface is both the request target and the only session output, since
            // Camera2 requires a request's targets to be outputs of its session.
            previewRequestBuilder.addTarget(surface);

            mCameraDevice.createCaptureSession(Arrays.asList(surface),
                    new CameraCaptureSession.StateCallback() {

                        @Override
                        public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
                            // The camera may have closed while the session was being made.
                            if (mCameraDevice == null) {
                                return;
                            }
                            mCaptureSession = cameraCaptureSession;
                            try {
                                previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                // A repeating request keeps frames flowing until the session
                                // closes; the null listener means no per-frame results are
                                // delivered.
                                mCaptureSession.setRepeatingRequest(previewRequestBuilder.build(), null, mHandler);
                            } catch (CameraAccessException e) {
                                Log.e(TAG, "onConfigured: " + e.getMessage());
                            }
                        }

                        @Override
                        public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
                            Log.e(TAG, "onConfigureFailed");
                        }
                    }, mHandler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "createCameraPreviewSession: " + e.getMessage());
        }
    }

    private void closeCamera() {
        // The session is closed and cleared before the device, and both fields end null, so a
        // second call does nothing.
        if (mCaptureSession != null) {
            mCaptureSession.close();
            mCaptureSession = null;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
    }
}
