package com.gallero;

import android.app.Instrumentation;
import android.app.NativeActivity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import com.gallero.gamepad.XuGamePadsMonitor;
import com.gallero.gamepad.XuPlayerKeyEvent;
import com.gallero.gamepad.XuPlayerMotionEvent;
import com.gallero.menu.XuMenu;
import com.gallero.util.XuUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

//android view的初始化必须在ui线程中操作
public class XuBaseOriginalNativeActivity extends NativeActivity 
{
	/**
	 * Overlay activity that remaps gamepad keys and triggers before injecting them. The cover
	 * window is added 500 ms after resume and removed on pause.
	 */
	private final String TAG = "XuBaseOriginalActivity";
	private boolean isGasDown = false;
	private boolean isBreakDown = false;
	private Boolean mMotionSync = new Boolean( true );
	private ExecutorService mExecutorService;
	private Button mButton;
	private CountDownTimer mCountDownTimer;
	private XuGamePadsMonitor mGamePadsMonitor;
	private WindowManager mWindowManager;
	private LayoutParams mLayoutParams;
	private int mHeight;
	private int mWidth;
	
	Boolean mCoverAdd = false;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		init();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mGamePadsMonitor.onResume();
		XuUtil.showVirtualMenu( this );
		if ( null != mCountDownTimer )
			mCountDownTimer.cancel();
		// Interval 1000 ms is longer than the 500 ms total, so onTick never fires and only
		// onFinish adds the cover. The old timer is cancelled first so a repeated resume leaves
		// one pending timer.
		mCountDownTimer = new CountDownTimer( 500, 1 * 1000 ) {
			
			@Override
			public void onTick( long millisUntilFinished ) {}
			
			@Override
			public void onFinish()
			{
				addCover();
			}
		};
		mCountDownTimer.start();
	}

	@Override
	protected void onPause()
	{
		mGamePadsMonitor.onPause();
		// Cancelling stops a pending timer from adding the cover after the activity has paused.
		mCountDownTimer.cancel();
		mGamePadsMonitor.onPause();
		removeCover();
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	private void init()
	{
		mGamePadsMonitor = new XuGamePadsMonitor( this, null );
		mExecutorService = Executors.newSingleThreadExecutor();
		//获取屏幕宽高尺寸
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = getResources().getDisplayMetrics().density;
		
		 // Width always holds the longer side whatever the orientation. For example, portrait
		 // 1080x1920 gives width 1920 and height 1080.
		 if(dm.heightPixels > dm.widthPixels){
			 mHeight = dm.widthPixels;

			 mWidth = dm.heightPixels;
		 }else{
			 mHeight = dm.heightPixels;
			 mWidth = dm.widthPixels;
		 }
		addView();
	}
	private void addView()
	{
		mWindowManager = (WindowManager)getSystemService( Context.WINDOW_SERVICE );
		mLayoutParams = new WindowManager.LayoutParams();
		mLayoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
		mLayoutParams.format = 1;

		// FLAG_NOT_TOUCHABLE lets touches pass through the full-screen overlay to the activity
		// below.
		mLayoutParams.flags = LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_BLUR_BEHIND;
		
		//显示位置:左上角
		mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		
		//以屏幕左上角为原点，设置x、y初始值
		mLayoutParams.x = 0;
		mLayoutParams.y = 0;
		// -1 is MATCH_PARENT, so the overlay covers the whole screen.
		mLayoutParams.width = -1;
		mLayoutParams.height = -1;
		mLayoutParams.format = PixelFormat.RGBA_8888;
		
		mButton = new Button( this );

		mButton.setWidth( mWidth );
		mButton.setHeight( mHeight );
		mButton.setBackgroundColor( android.R.color.transparent );//透明
		mButton.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch( View v, MotionEvent event )
			{
				Log.w( "Main", "onTouch" );
				return false;
			}
		} );
		mButton.setOnKeyListener( new View.OnKeyListener() {
			
			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event )
			{
				// Returning false lets the original key continue through normal dispatch after the
				// remapped copy is injected.
				KeyEvent keyEvent = getKeyEvent( event );
				if ( keyEvent != event )
					sendKeyCode( keyEvent );
				return false;
			}
		} );
		
		mButton.setOnGenericMotionListener( new View.OnGenericMotionListener() {
			
			public boolean onGenericMotion( View v, MotionEvent event )
			{
				// Trigger axes become key events, and the raw motion still reaches the activity.
				motion2Key( event );
				dispatchGenericMotionEvent( event );//交给原生
				return false;
			}
		} );
	}
	private KeyEvent getKeyEvent( KeyEvent event )
	{
		KeyEvent keyEvent;
		XuPlayerKeyEvent playerKeyEvent = new XuPlayerKeyEvent( event );
		// Events tagged with scan code -100 were built by sendKeyCode(int, MotionEvent, int) and
		// are already mapped.
		if ( event.getScanCode() == -100 || ( !mGamePadsMonitor.getPlayerKeyEvent(playerKeyEvent) ) )//安卓模拟的及修改失败的不修改
		{
			keyEvent = event;
		}else{
			keyEvent = new KeyEvent( event.getDownTime(), event.getEventTime(), event.getAction(),
					playerKeyEvent.pKeyCode, event.getRepeatCount(), event.getMetaState(),
					event.getDeviceId(), event.getScanCode(), event.getFlags() );
		}
		return keyEvent;
	}
	public void SendKeyEvent( KeyEvent event )
	{
		XuPlayerKeyEvent playerKeyEvent = new XuPlayerKeyEvent( event );
		if ( event.getScanCode() == -100 || ( !mGamePadsMonitor.getPlayerKeyEvent(playerKeyEvent) ) )//安卓模拟的及修改失败的原样发送
		{
			sendKeyCode( event );
		}else{
			KeyEvent keyEvent = new KeyEvent( event.getDownTime(), event.getEventTime(), event.getAction(),
					playerKeyEvent.pKeyCode, event.getRepeatCount(), event.getMetaState(),
					event.getDeviceId(), event.getScanCode(), event.getFlags() );
			sendKeyCode( keyEvent );
		}
	}
	/**
	 * Only a fully pressed (1) or fully released (0) trigger counts. The down flags turn it into
	 * one DOWN and one UP per press, and values in between change nothing.
	 */
	public void motion2Key( MotionEvent ev )
	{
		synchronized ( mMotionSync )
		{
			float gas = ev.getAxisValue( MotionEvent.AXIS_GAS );
			if ( ( gas == 1 ) && ( isGasDown == false ) )
			{
				XuPlayerMotionEvent playerMotionEvent = new XuPlayerMotionEvent( ev,
						MotionEvent.AXIS_GAS );
				if ( mGamePadsMonitor.getPlayerMotionEvent( playerMotionEvent ) )
				{
					sendKeyCode( playerMotionEvent.pKeyCode, ev, KeyEvent.ACTION_DOWN );
				}
				isGasDown = true;
			}else if ( ( gas == 0 ) && ( isGasDown == true ) )
			{
				XuPlayerMotionEvent playerMotionEvent = new XuPlayerMotionEvent( ev,
						MotionEvent.AXIS_GAS );
				if ( mGamePadsMonitor.getPlayerMotionEvent( playerMotionEvent ) )
				{
					sendKeyCode( playerMotionEvent.pKeyCode, ev, KeyEvent.ACTION_UP );
				}
				isGasDown = false;
			}
			
			float br = ev.getAxisValue( MotionEvent.AXIS_BRAKE );
			if ( ( br == 1 ) && ( isBreakDown == false ) )
			{
				XuPlayerMotionEvent playerMotionEvent = new XuPlayerMotionEvent( ev,
						MotionEvent.AXIS_BRAKE );
				if ( mGamePadsMonitor.getPlayerMotionEvent( playerMotionEvent ) )
				{
					sendKeyCode( playerMotionEvent.pKeyCode, ev, KeyEvent.ACTION_DOWN );
				}
				isBreakDown = true;
			}else if ( ( br == 0 ) && ( isBreakDown == true ) )
			{
				XuPlayerMotionEvent playerMotionEvent = new XuPlayerMotionEvent( ev,
						MotionEvent.AXIS_BRAKE );
				if ( mGamePadsMonitor.getPlayerMotionEvent( playerMotionEvent ) )
				{
					sendKeyCode( playerMotionEvent.pKeyCode, ev, KeyEvent.ACTION_UP );
				}
				isBreakDown = false;
			}
		}
	}

	private void sendKeyCode( int keyCode, MotionEvent event, int action )
	{
		KeyEvent keyevent;
		// Scan code -100 tags events built here, so getKeyEvent and SendKeyEvent pass them on
		// without remapping them again.
		keyevent = new KeyEvent( event.getDownTime(), event.getEventTime(), action, keyCode, 0,
				event.getMetaState(), event.getDeviceId(), -100, event.getFlags() );
		sendKeyCode( keyevent );
	}
	
	/**
	 * Instrumentation.sendKeySync cannot run on the main thread, so injection goes through a
	 * single worker thread. One thread also keeps events in arrival order.
	 */
	private void sendKeyCode( KeyEvent event )
	{
		mExecutorService.execute( new Runnable() {
			@Override
			public void run()
			{
				try
				{
					Instrumentation inst = new Instrumentation();
					inst.sendKeySync( event );
				}catch ( Exception e )
				{
					Log.e( "Exception when sendPointerSync", e.toString() );
				}
			}
		} );
	}
	
	private void startFaq()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics( dm );
		// The scale is the smaller of the two ratios to 1920x1080. For example, 2560x1080 gives
		// w=1.333 and h=1.0, so d=1.0.
		float w = dm.widthPixels / 1920.0f;
		float h = dm.heightPixels / 1080.0f;
		float d = ( w > h ) ? h : w;
		final XuMenu menu = new XuMenu( this, mGamePadsMonitor, d )
		{
			@Override
			public void quitGame()
			{
				//点击quit按钮时关闭activity退出游戏
				XuBaseOriginalNativeActivity.this.finish();
			}
		};
		menu.show();
	}
	
	@Override
	public boolean dispatchKeyEvent( KeyEvent event )
	{
		// Only ACTION_UP opens the menu, so one press shows it once, and the key is still passed
		// on.
		if ( event.getAction() == KeyEvent.ACTION_UP
				&& event.getKeyCode() == KeyEvent.KEYCODE_MENU )
		{
			startFaq();
		}
		return super.dispatchKeyEvent( event );
	}
	
	/**
	 * The flag keeps the button from being added twice, because WindowManager throws on adding a
	 * view that is already attached.
	 */
	public void addCover()
	{
		synchronized ( mCoverAdd )
		{
			if ( mCoverAdd == false )
			{
				mCoverAdd = true;
				mWindowManager.addView( mButton, mLayoutParams );
				XuUtil.showVirtualMenu( XuBaseOriginalNativeActivity.this );
			}
		}
	}
	
	/**
	 * Removing a view that is not attached would throw, so this only acts while the flag is set.
	 */
	public void removeCover()
	{
		synchronized ( mCoverAdd )
		{
			if ( mCoverAdd == true )
			{
				mWindowManager.removeView( mButton );
				mCoverAdd = false;
			}
		}
	}
}
