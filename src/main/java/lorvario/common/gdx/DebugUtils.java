/*
 * Debugging aids that reach Android's android.os.Debug by reflection, so the same code also loads
 * on desktop, plus a delayed desktop exit and a stack-trace printer. debugTraceMethods starts a
 * background thread that records method traces in three-second slices named id_0, id_1 and so on,
 * until debugTraceMethodsStop clears the shared flag. debugStartTraceMethods and
 * debugStopTraceMethods bracket a single trace. Heap dumps go under /sdcard, named with a running
 * counter and a timestamp.
 */
package lorvario.common.gdx;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;

import java.lang.reflect.Method;
import java.util.Date;

import lorvario.util.lang.LangHelper;
import lorvario.util.reflect.ReflectHelper;

public class DebugUtils {
	
	static private int dumpId = 0; 

	/**
	 * Only on desktop: a separate thread sleeps for the given time and then ends the JVM with
	 * status 0, while the caller returns at once.
	 */
	static public void debugExit(final int time) {
		if (Gdx.app.getType() == ApplicationType.Desktop) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					LangHelper.sleep(time);
					System.out.println("App exits due to DEBUG");
					System.exit(0);
				}
			}).start();
		}
	}
	
    /**
     * A single Date instance is reused for every timestamp instead of allocating a new one.
     */
    static private Date date = new Date();
		
    static private String currentTimestamp() {
    	return formatTimestamp(System.currentTimeMillis());
    }

    static private String formatTimestamp(long l) {
    	date.setTime(l);
    	// Formats day of month, hours, minutes and seconds, for example "7__14_5_9", using the
    	// deprecated Date getters in the default time zone.
    	return String.valueOf(date.getDate()) + "__" + date.getHours() + "_" + date.getMinutes() + "_" + date.getSeconds();
    }
    
    /**
     * Gates only debugStartTraceMethods and debugStopTraceMethods; debugTraceMethods ignores it.
     */
    static private boolean enableTrace = true;
    
    static private boolean debugTraceMethodsStarted = true;
    
    static public void debugStartTraceMethods(String id) {
    	if (enableTrace) {
	    	try {
	    		// When android.os.Debug is absent, as on desktop, the exception is swallowed and
	    		// the call does nothing.
	    		Method sm = ReflectHelper.findMethod(Class.forName("android.os.Debug"), "startMethodTracing", new Class[] { String.class });
	    		System.out.println("CalcUtils.debugStartTraceMethods " + id);
	    		ReflectHelper.invokeQuiet(sm, null, id);
	    	} catch (ClassNotFoundException e) {
		    	// ignore
		    }
    	}
    }
	
    static public void debugStopTraceMethods() {
    	if (enableTrace) {
	    	try {
	    		Method s = ReflectHelper.findMethod(Class.forName("android.os.Debug"), "stopMethodTracing", new Class[0]);
	    		System.out.println("CalcUtils.debugStopTraceMethods");
	    		ReflectHelper.invokeQuiet(s, null);
	    	} catch (ClassNotFoundException e) {
		    	// ignore
		    }
    	}
    }
    
    static public void debugTraceMethodsStop() {
    	debugTraceMethodsStarted = false;
    }
    
    static public void debugTraceMethods(final String id) {
    	
    	try {
    		// Set before the thread starts, so the loop runs at least once unless
    		// debugTraceMethodsStop is called in between.
    		debugTraceMethodsStarted = true;
    		
	    	final Method sm = ReflectHelper.findMethod(Class.forName("android.os.Debug"), "startMethodTracing", new Class[] { String.class });
	    	final Method s = ReflectHelper.findMethod(Class.forName("android.os.Debug"), "stopMethodTracing", new Class[0]);
	
	    	new Thread(new Runnable() {
				
				@Override
				public void run() {
					int c = 0;
		    		try {
		    		// The flag is checked only between slices, so a stop request takes effect
		    		// after the current three-second trace ends.
		    		while (debugTraceMethodsStarted) {
		    			String i = id + "_" + c;
		    			System.out.println("CalcUtils.debugTraceMethods " + i);
		    			ReflectHelper.invokeQuiet(sm, null, i);
		    			LangHelper.sleep(3000);
		    			ReflectHelper.invokeQuiet(s, null);
		    			c++;
		    		}
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}
				}
			}).start();
		    
		    
	    } catch (ClassNotFoundException e) {
	    	e.printStackTrace();
	    }	
    }
    
    static public void debugAndroidDumpTrace(String id) {
    	try {
    		// Example: id "menu" on the first call gives /sdcard/menu_0_<day>__<h>_<m>_<s>_.hprof.
    		// dumpId increases on every call that reaches this line, even if the dump then fails.
    		String fileName = "/sdcard/" + id + "_" + dumpId++ + "_" + DebugUtils.currentTimestamp() + "_.hprof";
    		System.out.println("DebugUtils.memoryDump() " + fileName);
    		Method m = ReflectHelper.findMethod(Class.forName("android.os.Debug"), "dumpHprofData", new Class[] { String.class });
    		ReflectHelper.invokeQuiet(m, null, fileName);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    public static void debugTrace() {
    	new Exception().printStackTrace();
    }    
}
