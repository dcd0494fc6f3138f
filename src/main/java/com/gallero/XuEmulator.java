package com.gallero;

import android.annotation.TargetApi;
import android.app.Instrumentation;
import android.os.Build;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;

import com.gallero.util.XuDebug;

import java.util.ConcurrentModificationException;
import java.util.LinkedList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Turns key codes into simulated touch pointers. Each held key is one finger, tracked in
 * mCoverterInfos, with an id taken from TouchID.
 */
public class XuEmulator 
{
	private static final String TAG = "Emulator";
	private Boolean isClear = new Boolean( false );
	
	Instrumentation mInstrumentation = new Instrumentation();
	ExecutorService mExecutorService;
	KeyInfoList mCoverterInfos;
	TouchID mTouchID;
	public XuEmulator()
	{
		mExecutorService = Executors.newSingleThreadExecutor();
		mCoverterInfos = new KeyInfoList();
		mTouchID = new TouchID();
	}
	/**
	 * maxX and maxY must be positive, because Random.nextInt throws otherwise. Results fall in [0,
	 * max).
	 */
	@TargetApi (Build.VERSION_CODES.GINGERBREAD)
	public PointerCoords getRandomPointer( int maxX, int maxY )
	{
		Random random = new Random( SystemClock.uptimeMillis() );
		PointerCoords coor = new PointerCoords();
		coor.x = random.nextInt( maxX );
		coor.y = random.nextInt( maxY );
		return coor;
	}
	/**
	 * Lifts every held finger, then sets isClear so later sendPointer calls are dropped, except
	 * for code -3.
	 */
	public void pause()
	{
		synchronized ( isClear )
		{
			try {
				for ( KeyCoverterInfo info : mCoverterInfos )
				{
					sendPointerUp( info.keyCode );
				}
			} catch (ConcurrentModificationException e) {
			}
			isClear = true;
		}
	}
	public void resume()
	{
		synchronized ( isClear )
		{
			isClear = false;
		}
	}
	/**
	 * Copies the event with only the key code replaced.
	 */
	public void sendKeyCode( int keyCode, KeyEvent event )
	{
		KeyEvent keyevent;
		keyevent = new KeyEvent( event.getDownTime(), event.getEventTime(),
				event.getAction(), keyCode, event.getRepeatCount(), event.getMetaState(),
				event.getDeviceId(), event.getScanCode(), event.getFlags() );
		startSendKey( keyevent );
	}
	@TargetApi (Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void sendPointer( float x, float y, KeyEvent event )
	{
		if ( isClear == false )
		{
			int keyCode = event.getKeyCode();
			int action = event.getAction();
			long downTime = event.getDownTime();
			long eventTime = event.getEventTime();
			sendPointer( keyCode, action, downTime, eventTime, x, y );
		}
	}
	@TargetApi( Build.VERSION_CODES.ICE_CREAM_SANDWICH )
	public void sendPointer( float x, float y, int code, int actionType )
	{
		//code为-3的事件在暂停时也发送
		if ( ( isClear == false ) || ( code == -3 ) )
		{
			long downTime = SystemClock.uptimeMillis();
			long eventTime = SystemClock.uptimeMillis();
			sendPointer( code, actionType, downTime, eventTime, x, y );
		}
	}
	private void sendPointerUp( int keyCode )
	{
		// Coordinates here are not used, because an UP keeps the finger's stored position.
		sendPointer( keyCode, MotionEvent.ACTION_UP, 0f, 0f );
	}
	private void sendPointer( int keyCode, int action, float x, float y )
	{
		long downTime = SystemClock.uptimeMillis();
		long eventTime = SystemClock.uptimeMillis();
		sendPointer( keyCode, action, downTime, eventTime, x, y );
	}
	@TargetApi( Build.VERSION_CODES.ICE_CREAM_SANDWICH )
	private void sendPointer( int keyCode, int action, long downTime, long eventTime, float x, float y )
	{
		boolean isContain = false;
		boolean isRemove = false;
		int index = -1;
		isContain = mCoverterInfos.containsKey( keyCode );
		int onTouchCount = mCoverterInfos.size();
		int pointerIndex = 0;
		int motionAction = MotionEvent.ACTION_DOWN;//按下
		// A key that is already down is ignored, so a repeated DOWN never adds a second pointer
		// for it.
		if ( action == MotionEvent.ACTION_DOWN )
		{
			if ( isContain )
			{
				return;
			}
			pointerIndex = onTouchCount;
			if ( onTouchCount > 0 )
				motionAction = ( pointerIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT ) + MotionEvent.ACTION_POINTER_DOWN;
			else
				motionAction = ( pointerIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT ) + MotionEvent.ACTION_DOWN;
			
			int id = mTouchID.getUsefulID();
			mTouchID.setIDUsed( id );
			KeyCoverterInfo info =  new KeyCoverterInfo( keyCode, id, x, y );
			mCoverterInfos.add( info );
		}
		else if ( action == MotionEvent.ACTION_UP )
		{
			// An UP for a key that is not held is dropped.
			if ( isContain == false )
			{
				return;
			}
			index = mCoverterInfos.indexOfKeyCode( keyCode );
			pointerIndex = index;
			motionAction = ( pointerIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT );
			if ( onTouchCount > 1 )
				motionAction += MotionEvent.ACTION_POINTER_UP;
			else
				motionAction += MotionEvent.ACTION_UP;
			KeyCoverterInfo info = mCoverterInfos.get( index );
			mTouchID.setIDNoUsed( info.id );
			isRemove = true;
		}
		else if ( action == -1 )
		{
			//-1为移动：已按下则更新坐标，否则作为新的触点按下
			if ( isContain )
			{
				XuDebug.debug( TAG, "1" );
				index = mCoverterInfos.indexOfKeyCode( keyCode );
				motionAction = MotionEvent.ACTION_MOVE;
				KeyCoverterInfo info = mCoverterInfos.get( index );
				info.x = x;
				info.y = y;				
			}else
			{
				XuDebug.debug( TAG, "2" );
				pointerIndex = onTouchCount;
				if ( onTouchCount > 0 )
					motionAction = ( pointerIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT ) + MotionEvent.ACTION_POINTER_DOWN;
				else
					motionAction = ( pointerIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT ) + MotionEvent.ACTION_DOWN;
				
				int id = mTouchID.getUsefulID();
				mTouchID.setIDUsed( id );
				KeyCoverterInfo info =  new KeyCoverterInfo( keyCode, id, x, y );
				mCoverterInfos.add( info );
			}
		}
		
		int pointerCount = mCoverterInfos.size();
		MotionEvent.PointerProperties[] pointerProperties = new MotionEvent.PointerProperties[pointerCount];
		MotionEvent.PointerCoords[] pointerCoords = new MotionEvent.PointerCoords[pointerCount];

		for ( int i = 0; i < pointerCount; i ++ )
		{
			KeyCoverterInfo info = mCoverterInfos.get( i );
			pointerProperties[i] = new MotionEvent.PointerProperties();
			pointerProperties[i].id = info.id;
			pointerProperties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			pointerCoords[i] = new MotionEvent.PointerCoords();
			pointerCoords[i].x = info.x;
			pointerCoords[i].y = info.y;
			pointerCoords[i].pressure =  1;
			pointerCoords[i].size = 1;
		}
		// The lifted pointer stays in the arrays built above, since the UP event must still list
		// it. It leaves the list only afterwards.
		if ( isRemove )
		{
			mCoverterInfos.remove( index );
		}
		
		final MotionEvent event = MotionEvent.obtain( downTime, 
													 eventTime, 
													 motionAction, 
													 pointerCount, 
													 pointerProperties, 
													 pointerCoords, 
													 0, 
													 0, 
													 1, 
													 1, 
													 0, 
													 0, 
													 InputDevice.SOURCE_TOUCHSCREEN, 
													 0 );
		startSendPoint( event );
	}
	private void startSendPoint( final MotionEvent event )
	{
		synchronized( mExecutorService )
		{
			mExecutorService.execute( new Runnable() {
				@Override
				public void run()
				{
					mInstrumentation.sendPointerSync( event );
					// The event is recycled after sending, so it must not be touched once it is
					// handed to startSendPoint.
					event.recycle();//加速释放内存			
				}
			} );
		}
	}
	private void startSendKey( final KeyEvent event )
	{
		synchronized( mExecutorService )
		{
			mExecutorService.execute( new Runnable() {
				@Override
				public void run()
				{
					mInstrumentation.sendKeySync( event );
				}
			} );
		}
	}
	
	private class KeyCoverterInfo
	{
		int keyCode;
		int id;
		float x;
		float y;
		public KeyCoverterInfo( int keyCode, int id, float x, float y )
		{
			this.keyCode = keyCode;
			this.id = id;
			this.x = x;
			this.y = y;
		}
	}
	
	private class KeyInfoList extends LinkedList<KeyCoverterInfo>
	{
		private static final long serialVersionUID = 5532120273982211312L;
		
		public KeyInfoList()
		{
			super();
		}
		public boolean containsKey( int keyCode ) //保证多轴同时读取不出错
		{
			synchronized( this ) //保证顺序执行不出错
			{
				boolean ret = false;
				for ( KeyCoverterInfo info : this )
				{
					if ( info.keyCode == keyCode )
					{
						ret = true;
						break;
					}
				}
				return ret;
			}
		}
		/**
		 * Call this only after containsKey returns true. With no match it returns size()-1, and -1
		 * only for an empty list.
		 */
		public int indexOfKeyCode( int keyCode )//保证多轴同时读取不出错
		{
			synchronized( this )
			{
				int index = - 1;
				for ( KeyCoverterInfo info : this )
				{
					index += 1;
					if ( info.keyCode == keyCode )
						break;
				}
				return index;
			}
		}
	}
	
	private class TouchID{
		private int mIDstate = 0;
		
		public TouchID()
		{
			mIDstate = 0;
		}
		public void setIDUsed( int id )
		{
			XuDebug.debug( TAG, "set the id is " + id );
			synchronized ( this )
			{
				mIDstate = mIDstate | ( 1<<id );
			}
			XuDebug.debug( TAG, "setIDUsed: the id state is " + Integer.toBinaryString( mIDstate ) );
		}
		public void setIDNoUsed( int id )
		{
			synchronized ( this )
			{
				mIDstate = mIDstate & ~( 1<<id );
			}
			XuDebug.debug( TAG, "setIDNoUsed: the id state is " + Integer.toBinaryString( mIDstate ) );
		}
		/**
		 * Returns the lowest clear bit in mIDstate. For example, state 0b1011 gives id 2. Ids are
		 * bit positions of an int.
		 */
		public int getUsefulID()
		{
			int id = 0;
			int state = mIDstate;
			for ( int i = 0; i < 255; i ++ )
			{
				if ( ( state & 1 ) == 0 )
				{
					id = i;
					break;
				}
				state >>= 1;
			}
			return id;
		}
	}
}
