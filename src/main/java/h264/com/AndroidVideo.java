/*
 * Runs a camera screen that streams video and audio into a shared DataProvider once a peer-to-peer
 * connection reports success. After the user picks a preview size, camera frames go through an
 * H.264 encoder and microphone audio goes through an AMR encoder. onCreate starts the sensor
 * listener, the audio server, the encoders and the P2P connect, and p2pHandler drives the rest:
 * success opens the camera and shows the size dialog, failure retries up to two times, and state 0
 * exits. Static helpers build 14-byte RTP-style headers with separate video and audio sequence
 * counters and one timestamp clock shared by both streams. Pausing, cancelling the dialog or a
 * terminal P2P state releases the camera, audio and connection, then kills the process.
 */
package h264.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.valnerio.helpdesk.R;

import h264.com.view.MyView;

import java.util.Iterator;
import java.util.List;

public class AndroidVideo extends Activity implements  SurfaceHolder.Callback, Camera.PictureCallback,SensorEventListener {
	private final static String TAG = "VideoCamera";
	private Saudioserver saudioserver = new Saudioserver();

	String p2pserver = "PHSRC://192.168.138.107:4119;PHSRC_HTTPS://192.168.138.107:443";
	String p2pLicence = "SHA1:YOUR_P2P_LICENCE";
	
	static final int sensor = 1;
	
	////////////////////////////////////P2P数据收发///////////////
	
	Context mContext = this;
	
	public static DataProvider dp = null;
	
	public static JNIEncodeLibrary jniencodelib = null;
	
	public AmrAudioEncoder amraudioencod = null;
	public boolean amrecording = false;
	
	
	private H264Encoder h264encoder = null;
	private Camera mCamera;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;

	/**
	 * Fixed 4-byte source identifier written into bytes 8–11 of every header, audio and video
	 * alike.
	 */
	private final static byte[] RTP_POCKET_SSRC = { (byte) 0xAF,
			(byte) 0x3F, (byte) 0x88, (byte) 0x88 };

	/**
	 * Per-stream 16-bit sequence numbers; a short wraps from 32767 to -32768, which still
	 * serialises to the next 16-bit value.
	 */
	private static short RTP_vsn = 0;
	private static short RTP_asn = 0;
	private static int offsetInRTP_pocket_buffer = 0;
	
	public static boolean Astart = false;
	private final static Object mutex = new Object();

	/**
	 * Shared clock: only audio timestamp requests advance it, and video reads its current value.
	 */
	static int amr_timestamp = 0;
	static int temptamp = 0;	
	
	/**
	 * Reconnect attempts left after a failed P2P connect; starting at 2, the third failure ends
	 * the app.
	 */
	private int connp2p = 2;
	
	Camera.Parameters p;
	
	int width = 176;
	int height = 144;
	
	String[] fixarray = null;

	/**
	 * Index into fixarray chosen in the size dialog; it is reset to 0 each time the dialog is
	 * built, matching the dialog's default selection.
	 */
	int whichbotton = 0;


	private Sensor myCompassSensor;
	SensorManager sensorManager;
	private boolean mInitialized = false;
	private float mLastX = 0;
	private float mLastY = 0;
	private float mLastZ = 0;
	/**
	 * True only between a finished autofocus and the next request, so sensor motion cannot stack
	 * focus calls. It starts false, so sensor-driven focus begins only after a touch or the
	 * dialog's OK has completed one focus.
	 */
	private boolean mAutoFocus = false;
	private boolean mInvalidate = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.main);
        
        vv = (MyView)findViewById(R.id.s_textv);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        myCompassSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        sensorManager.registerListener(this, myCompassSensor, SensorManager.SENSOR_DELAY_NORMAL);
        
		saudioserver.init();
		
		dp = new  DataProvider();

		amraudioencod = AmrAudioEncoder.getArmAudioEncoderInstance();
		amraudioencod.initArmAudioEncoder(this,dp);
		
		jniencodelib =JNIEncodeLibrary.getInstance();
		
		// The connection result arrives later on p2pHandler; the camera is opened only when the
		// handler sees a success message.
		dp.EstablishP2PConnect(p2pserver,p2pLicence,1,p2pHandler,null);


		InitSurfaceView();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}


	/**
	 * Uses magnetic-field readings as a motion cue: a change above 0.5 on any axis since the
	 * previous event requests one autofocus. The first event only seeds the last values, so its
	 * deltas are zero. Once one axis fires, mAutoFocus is false and the later checks skip, so
	 * deltas of 0.7 and 0.9 still give a single focus call.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (mInvalidate) {
			mSurfaceView.invalidate();
			mInvalidate = false;
		}
		float x = event.values[SensorManager.DATA_X];
		float y = event.values[SensorManager.DATA_Y];
		float z = event.values[SensorManager.DATA_Z];
		
		if (!mInitialized) {
			mLastX = x;
			mLastY = y;
			mLastZ = z;
			
			mInitialized = true;
		}
		
		float deltaX = Math.abs(mLastX -x);
		float deltaY = Math.abs(mLastY -y);
		float deltaZ = Math.abs(mLastZ -z);
		
		if (deltaX > .5 && mAutoFocus && mCamera != null) {
			mAutoFocus = false;
			mCamera.autoFocus(cb);
		}
		
		if (deltaY > .5 && mAutoFocus && mCamera != null) {
			mAutoFocus = false;
			mCamera.autoFocus(cb);
		}
		
		if (deltaZ > .5 && mAutoFocus && mCamera != null) {
			mAutoFocus = false;
			mCamera.autoFocus(cb);
		}
		mLastX = x;
		mLastY = y;
		mLastZ = z;
	}
	/**
	 * Re-arms sensor-triggered focusing whether or not focusing succeeded.
	 */
	private Camera.AutoFocusCallback cb = new Camera.AutoFocusCallback() {  
        public void onAutoFocus(boolean success, Camera camera) {  
            mAutoFocus = true; 
        } 
	};
	
    /**
     * Touch focusing ignores mAutoFocus, so it can request focus while another request is pending;
     * the touch event is always consumed.
     */
    public boolean onTouchEvent(MotionEvent event) {
    	if(event.getAction() == MotionEvent.ACTION_DOWN) {
    		if (mCamera != null) {
    			mCamera.autoFocus(cb);
    		}
    	}
    	return true;
    }
	
	/**
	 * Receives P2P connection states posted through the callback given to DataProvider. State 0
	 * ends the app, -1 retries with a fresh DataProvider while attempts remain, and 1 opens the
	 * camera and the size dialog.
	 */
	public Handler p2pHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
			case 0:
				Toast.makeText(AndroidVideo.this, "P2P\ufffd\ufffd\ufffd\u04f6\u03ff\ufffd", Toast.LENGTH_SHORT).show();
				RealseAll();
				System.exit(0);
				break;
			case -1:
				Toast.makeText(AndroidVideo.this, "P2P\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3", Toast.LENGTH_SHORT).show();
				
				if(connp2p > 0)
				{
					connp2p--;
					// The encoder is built from dp only after a success message, so it gets the
					// provider whose connection succeeded.
					dp = new  DataProvider();
					dp.EstablishP2PConnect(p2pserver,p2pLicence,1,p2pHandler,null);
					
				}
				else
				{
					RealseAll();
					System.exit(0);
				}
				
				break;
			case 1:
				Toast.makeText(AndroidVideo.this, "P2P\ufffd\ufffd\ufffd\u04f3\u0279\ufffd", Toast.LENGTH_SHORT).show();
				
				// Guards against a repeated success message opening the camera twice.
				if(mCamera == null)
				{
					initpreview();
				}
				break;
			}
			super.handleMessage(msg);
		}

	};

	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		mSurfaceHolder = holder;
	}

	public void onPictureTaken(byte[] data, Camera camera) {
	}

	private void InitSurfaceView() {
		mSurfaceView = (SurfaceView) this.findViewById(R.id.s_view);
		SurfaceHolder holder = mSurfaceView.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceView.setVisibility(View.VISIBLE);
	}

	
	MyView vv;

	private void showDialog_Layout(Context context) {
	}
	
	
	/**
	 * Opens the default camera and offers a non-cancelable dialog of preview sizes. Encoding and
	 * preview start only when the user confirms; the negative button exits the app.
	 */
	protected  void initpreview() {

		mCamera = Camera.open();
		p = mCamera.getParameters();
		whichbotton = 0;
		List<Camera.Size> sizeList = p.getSupportedPreviewSizes();
		
		
		// index counts accepted sizes; fixarray1 is sized for the whole list, so slots from index
		// onward stay null.
		int index = 0;
		int oldwidth = 0;
		
		String[] fixarray1 = null;
		if(sizeList.size()>0)
		{
			fixarray1 = new String[sizeList.size()];
			
			Iterator<Camera.Size> itor = sizeList.iterator();
			while (itor.hasNext()) {
				Camera.Size cur = itor.next();
				// Keeps widths from 176 to 640 that differ by at least 100 from the last kept
				// width. For example, widths 640, 480, 352, 320, 176 keep 640, 480, 352 and 176;
				// 320 is skipped because it is only 32 away from 352.
				if((Math.abs(cur.width - oldwidth) >= 100))
				{
					if((cur.width >= 176) && (cur.width <= 640))
					{
						fixarray1[index] = String.valueOf(cur.width) + "*" + String.valueOf(cur.height);
						index += 1;
						oldwidth = cur.width;
					}
				}
			}												
		}
		
		// With no accepted size no dialog appears, and the opened camera is left without a
		// preview.
		if(index > 0)
		{
			fixarray = new String[index];
			
			// list the collected sizes in reverse order
			int i = 0;
			// Copies the kept sizes in reverse, so the example above becomes 176, 352, 480, 640
			// and default choice 0 is the last size kept.
			while(index > 0)
			{
				fixarray[i] = fixarray1[index - 1];
				i++;
				index--;
			}
			
			
			LayoutInflater inflater = LayoutInflater.from(this);
			View textEntryView = inflater.inflate(R.layout.dialoglayout,null);
			
			WindowManager m = getWindowManager();  
			Display d = m.getDefaultDisplay();  //为获取屏幕宽、高  
			             
			// The dialog content is at least half the screen width.
			int minwdt = (int) (d.getWidth() * .5);
			textEntryView.setMinimumWidth(minwdt);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setTitle("\ufffd\ufffd\u0461\ufffd\ufffd\u05b1\ufffd\ufffd\ufffd");
			builder.setView(textEntryView);
			builder.setSingleChoiceItems(fixarray,0,
					new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which ) {
					// Negative indices are ignored, leaving the previous choice in place.
					if( which >= 0)
					{
						whichbotton = which;
					}
				}
			});
			builder.setPositiveButton("\u0237\ufffd\ufffd", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton) {	
					
					// Audio recording starts only on the first confirmation.
					if(amrecording == false)
					{
						amraudioencod.start();
						amrecording = true;
					}
					
					// Entries have the form width*height; the star is escaped because split takes
					// a regex, so "352*288" gives 352 and 288.
					String[] aa =  fixarray[whichbotton].split("\\*");
					
					width =  Integer.parseInt(aa[0]);
					height = Integer.parseInt(aa[1]);
					
					dialog.dismiss();
					
					p.setPreviewSize(width, height);
					List<Integer> supported = p.getSupportedPictureFormats();
					boolean issetparm = false;
					// JPEG is set only if the camera lists it among its supported picture formats.
					if (supported.size() > 0)
					{
							Iterator<Integer> itor = supported.iterator();
							while (itor.hasNext()) {
								Integer cur = itor.next();
								if (cur == ImageFormat.JPEG) {
									
									issetparm = true;
									break;
								}
							}
					}
				
					if (issetparm)
						p.setPictureFormat(ImageFormat.JPEG);
					
					// The encoder gets the chosen size and becomes the preview callback before
					// parameters are applied and preview starts, so it receives frames from the
					// first one.
					h264encoder = new H264Encoder(dp,width,height,H264Encoder.rotateYUV420SP.rotate_0);
					
					mCamera.setPreviewCallback(h264encoder);
					
					mCamera.setParameters(p);
		
					// A failure to attach the surface is swallowed, and preview still starts.
					try {
						mCamera.setPreviewDisplay(mSurfaceHolder);
					} catch (Exception ex) {
					
					}
					
					mCamera.startPreview();
					
					mCamera.autoFocus(cb);
				}
			});
			builder.setNegativeButton("\u0221\ufffd\ufffd", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton) {	
					/* 用户按取消时，Activity结束。*/
					   RealseAll();	
					   dialog.dismiss();
					   System.exit(0);
				}
			});
			
			builder.show();
		}
	}


	/**
	 * Acts only if a camera is open, and nulls the field so repeated calls do nothing.
	 */
	protected void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
	
	
	/**
	 * Returns a new array holding s followed by s2; lengths 3 and 2 give a length-5 result.
	 */
	private byte[] MergByte(byte[] s, byte[] s2) {

		byte[] a = new byte[s.length + s2.length];

		System.arraycopy(s, 0, a, 0, s.length);

		System.arraycopy(s2, 0, a, s.length, s2.length);

		return a;

	}
	
	/**
	 * The H.264 NAL unit type is the low 5 bits of the first byte, and type 5 is an IDR slice:
	 * 0x65 gives 5. Needs a non-empty array.
	 */
	public boolean IsKeyFrame(byte[] nal) {
		return ((nal[0] & 0x1f) == 5);
	}
	
	/**
	 * Guarded by mutex so callers from several threads see one clock. Type 0 returns the current
	 * value and advances it by one; any other type returns it unchanged. With the clock at 7,
	 * audio gets 7 and the clock becomes 8, so a following video request gets 8.
	 */
	public static int GetRtpTimeStamp(int type) {
		synchronized (mutex) {
			int RTP_timestamp;
			if (type == 0) {
				RTP_timestamp = amr_timestamp;
				amr_timestamp = amr_timestamp + 1;
			} else {
				RTP_timestamp = amr_timestamp;
			}
			return RTP_timestamp;
		}
	}
	
	/**
	 * Writes a 14-byte header, then copies len payload bytes and returns 14 + len. bufferRTP must
	 * hold that many bytes and data at least len. Byte 0x80 is RTP version 2 with no padding,
	 * extension or CSRCs; 0xa2 sets the marker bit with payload type 34. The timestamp is written
	 * big-endian in bytes 4–7.
	 */
	public static int intializeRTP_VPocketBuffer(byte[] bufferRTP, byte[] data,
			int len,int RTP_timestamp) {
		bufferRTP[0] = (byte) 0x80;
		bufferRTP[1] = (byte) 0xa2;

		bufferRTP[2] = (byte) (RTP_vsn >> 8);
		bufferRTP[3] = (byte) (RTP_vsn);
		RTP_vsn++;

		bufferRTP[4] = (byte) (RTP_timestamp >> 24);
		bufferRTP[5] = (byte) (RTP_timestamp >> 16);
		bufferRTP[6] = (byte) (RTP_timestamp >> 8);
		bufferRTP[7] = (byte) RTP_timestamp;

		bufferRTP[8] = RTP_POCKET_SSRC[0];
		bufferRTP[9] = RTP_POCKET_SSRC[1];
		bufferRTP[10] = RTP_POCKET_SSRC[2];
		bufferRTP[11] = RTP_POCKET_SSRC[3];

		// Bytes 12–13 are a stream tag after the 12-byte RTP header: 0 here for video, and 1 in
		// the audio header.
		bufferRTP[12] = 0;
		bufferRTP[13] = 0;

		offsetInRTP_pocket_buffer = 14;
		
		for (int i=0;i<len;i++)
		{
			bufferRTP[offsetInRTP_pocket_buffer] = data[i];
			offsetInRTP_pocket_buffer++;
		}
		return offsetInRTP_pocket_buffer;
	}
	
	/**
	 * Audio form of the header with its own sequence counter; it writes only the 14 header bytes
	 * and leaves the payload to the caller.
	 */
	public static void intializeRTP_SPocketBuffer(byte[] bufferRTP,int RTP_timestamp) {
		bufferRTP[0] = (byte) 0x80;
		bufferRTP[1] = (byte) 0xa2;

		bufferRTP[2] = (byte) (RTP_asn >> 8);
		bufferRTP[3] = (byte) (RTP_asn);
		RTP_asn++;

		bufferRTP[4] = (byte) (RTP_timestamp >> 24);
		bufferRTP[5] = (byte) (RTP_timestamp >> 16);
		bufferRTP[6] = (byte) (RTP_timestamp >> 8);
		bufferRTP[7] = (byte) RTP_timestamp;

		bufferRTP[8] = RTP_POCKET_SSRC[0];
		bufferRTP[9] = RTP_POCKET_SSRC[1];
		bufferRTP[10] = RTP_POCKET_SSRC[2];
		bufferRTP[11] = RTP_POCKET_SSRC[3];

		bufferRTP[12] = 1;
		bufferRTP[13] = 0;
	}
		
	/**
	 * Reads b[0] and b[1] as little-endian, so {0x34, 0x12} gives 0x1234; the mask keeps each
	 * byte's sign extension out of the result.
	 */
	public short bytes2short(byte[] b) {
		short mask = 0xff;
		short temp = 0;
		short res = 0;
		for (int i = 0; i < 2; i++) {
			res <<= 8;
			temp = (short) (b[1 - i] & mask);
			res |= temp;
		}
		return res;
	}
	
	/**
	 * Releases in order: camera, then audio (its recording flag is cleared before stop), then the
	 * P2P link, then the audio server. Audio stop errors are only logged, so the later steps still
	 * run.
	 */
	private void RealseAll() {
		
		releaseCamera();
		
		if(amrecording)
		{
			try{
				
				amraudioencod.isAudioRecording = false;
				
				amraudioencod.stop();
				
				amrecording = false;
				
			}catch(Exception e) {
				Log.e(TAG, e.toString());
			}
		}
	    
		if(dp != null)
		{
			dp.DisConnectP2PConnect();
			Log.e(TAG, "DisConnectP2PConnect");
		}
		
		saudioserver.free();
	}
	

	/**
	 * Leaving the screen tears everything down and kills the process, so the activity never
	 * resumes.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
		RealseAll();
		System.exit(0);
	}

	/**
	 * The preview callback is cleared before stopping, so the encoder gets no frames from a
	 * released camera.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {

		try{
		super.onConfigurationChanged(newConfig);
			switch(getResources().getConfiguration().orientation)
			{
				case Configuration.ORIENTATION_LANDSCAPE :
					break;
				case Configuration.ORIENTATION_PORTRAIT:
					break;
				default:
					break;
			}
		}catch(Exception ex)
		{
			
		}
	}

}
