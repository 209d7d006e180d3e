/*
 * Shows a live camera preview tied to the lifecycle of the view's surface. When the surface
 * exists, it opens the requested camera (front by default), attaches and starts the preview, and
 * reports success or failure to the callback. When the surface goes away, the camera is released.
 * mCamera is null whenever no camera is open. switchCamera reopens the other facing without
 * starting the preview, so the caller must call startPreview on getCamera afterwards.
 */
package com.valnerio.helpdesk.mobile.weight;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;

/**
 * 类名: CameraSurfaceView
 * @description: 摄像头预览视图。视图的 Surface 建好时打开摄像头（默认前置）并开始预览，
 *               结果通过 InitCameraCallback.onInitResult 告知；Surface 销毁时释放摄像头。
 *               切换摄像头后预览先不开始，由调用方设好参数后 startPreview。
 */
@SuppressWarnings("deprecation")
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * 摄像头打开结果回调
	 */
	public interface InitCameraCallback {
		void onInitResult(boolean isOpen);
	}

	private Camera mCamera;
	/*当前摄像头的朝向，Camera.CameraInfo.CAMERA_FACING_FRONT 或 CAMERA_FACING_BACK*/
	private int mCameraPosition = Camera.CameraInfo.CAMERA_FACING_FRONT;
	private InitCameraCallback mInitCameraCallback;

	public CameraSurfaceView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void setInitCameraCallback(InitCameraCallback initCameraCallback) {
		mInitCameraCallback = initCameraCallback;
	}

	/**
	 * 方法描述：当前打开的摄像头，未打开时为 null
	 */
	public Camera getCamera() {
		return mCamera;
	}

	/**
	 * 方法描述：当前摄像头的朝向（Camera.CameraInfo.CAMERA_FACING_*）
	 */
	public int getCameraPostion() {
		return mCameraPosition;
	}

	/**
	 * 方法描述：切换前后摄像头。只有一个摄像头时不切换
	 */
	public void switchCamera() {
		// With fewer than two cameras there is nothing to switch to, and the current camera stays
		// open.
		if (Camera.getNumberOfCameras() < 2) {
			return;
		}
		// Only front and back are toggled. If no camera has the requested facing, openCamera falls
		// back to camera 0.
		int position = mCameraPosition == Camera.CameraInfo.CAMERA_FACING_FRONT
				? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
		releaseCamera();
		openCamera(position);
	}

	/**
	 * 方法描述：拍照，拍完预览停止
	 */
	public void takePicture(Camera.PictureCallback pictureCallback) {
		if (mCamera != null) {
			// With null shutter and raw callbacks, only the JPEG callback is delivered.
			mCamera.takePicture(null, null, pictureCallback);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// This opens mCameraPosition, so when the surface is recreated, the facing that was last
		// opened successfully is restored.
		boolean isOpen = openCamera(mCameraPosition);
		if (isOpen) {
			mCamera.startPreview();
		}
		// The callback fires on every surface creation. It gets false when no camera exists or
		// opening failed.
		if (mInitCameraCallback != null) {
			mInitCameraCallback.onInitResult(isOpen);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	/*打开给定朝向的摄像头并把预览接到本视图；没有这个朝向的摄像头时用第一个*/
	private boolean openCamera(int position) {
		int count = Camera.getNumberOfCameras();
		if (count == 0) {
			return false;
		}
		// Defaults to 0 so that a device with only a back camera still opens a camera when the
		// front one is asked for.
		int cameraId = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < count; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == position) {
				cameraId = i;
				break;
			}
		}
		// Info is reloaded for the chosen id, because after a search with no match it holds the
		// last camera examined.
		Camera.getCameraInfo(cameraId, info);
		try {
			mCamera = Camera.open(cameraId);
			mCamera.setDisplayOrientation(getDisplayOrientation(info));
			mCamera.setPreviewDisplay(getHolder());
		} catch (IOException e) {
			// Releasing here drops a camera that opened but could not attach to the surface, and
			// leaves mCamera null.
			releaseCamera();
			return false;
		} catch (RuntimeException e) {
			// 摄像头被占用或没有权限
			releaseCamera();
			return false;
		}
		// Records the facing that was actually opened, which differs from the request when the
		// fallback camera was used.
		mCameraPosition = info.facing;
		return true;
	}

	/*预览画面要旋转的角度，使画面与屏幕方向一致（前置摄像头是镜像的）*/
	private int getDisplayOrientation(Camera.CameraInfo info) {
		// The screen rotation is turned into degrees, then combined with the sensor's mounting
		// angle.
		int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		default:
			break;
		}
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Front camera example: sensor orientation 270 with screen rotation 0 gives (360 -
			// 270) % 360 = 90. The extra subtraction from 360 compensates for the mirrored
			// preview.
			return (360 - (info.orientation + degrees) % 360) % 360;
		}
		// Back camera example: sensor 90 with the screen turned 90 gives (90 - 90 + 360) % 360 =
		// 0. Adding 360 keeps the result non-negative.
		return (info.orientation - degrees + 360) % 360;
	}

	private void releaseCamera() {
		// The null check makes repeated calls harmless. This is called from switchCamera, from
		// surface teardown and from the failure path of openCamera.
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
}
