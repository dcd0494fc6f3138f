/*
 * Static helpers that read flags from manifest meta-data, either this app's own or that of other
 * installed packages opened through createPackageContext. They also include one window-flag
 * helper. Each reader follows one pattern: fetch ApplicationInfo with GET_META_DATA, read one key
 * with a default, and swallow NameNotFoundException and NullPointerException. That way a missing
 * package, or a manifest without meta-data (where metaData is null), yields the default. Nothing
 * is cached, so every call queries PackageManager again.
 */
package com.gallero.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class XuUtil {	
	public static void showVirtualMenu(Activity ac)
	{
		try {
	          // Read by reflection because the constant may be absent on the running platform;
	          // getInt(null) works because the field is static.
	          Class<WindowManager.LayoutParams> c = WindowManager.LayoutParams.class;
	          Field flag = c.getField("FLAG_NEEDS_MENU_KEY");
	          ac.getWindow().addFlags(flag.getInt(null));
		} catch (NoSuchFieldException e) {
	          // Ignore when this field doesn't exist on the running Android version
		} catch (IllegalAccessException e) {
			XuDebug.debug("MainActivity", "Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()");
		}
	}
	public static boolean isLetv(Context context)
	{
		// Tries three fixed packages in order and stops at the first whose meta-data flag is true.
		// A package that is not installed makes createPackageContext throw NameNotFoundException,
		// leaving the result false.
		boolean ret=false;
		try {
			Context slaveContext =context.createPackageContext("com.stv.tvos.gamecenter",	Context.CONTEXT_IGNORE_SECURITY);
			if(slaveContext!=null)
			{
				String pkg=slaveContext.getPackageName();
				ApplicationInfo info = slaveContext.getPackageManager()
						.getApplicationInfo(pkg,PackageManager.GET_META_DATA);
				if(info!=null)
				{
					ret=info.metaData.getBoolean("LETV_DEV", false);	
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}catch (NullPointerException e) {
		}
		if(!ret)
		{
			try {
				Context slaveContext =context.createPackageContext("com.letv.tvos.gamecenter",	Context.CONTEXT_IGNORE_SECURITY);
				if(slaveContext!=null)
				{
					String pkg=slaveContext.getPackageName();
					ApplicationInfo info = slaveContext.getPackageManager()
							.getApplicationInfo(pkg,PackageManager.GET_META_DATA);
					if(info!=null)
					{
						ret=info.metaData.getBoolean("LETV_DEV", false);	
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
			}catch (NullPointerException e) {
			}
		}
		if(!ret)
		{
			try {
				Context slaveContext =context.createPackageContext("com.xu.xutvgame",	Context.CONTEXT_IGNORE_SECURITY);
				if(slaveContext!=null)
				{
					String pkg=slaveContext.getPackageName();
					ApplicationInfo info = slaveContext.getPackageManager()
							.getApplicationInfo(pkg,PackageManager.GET_META_DATA);
					if(info!=null)
					{
						ret=info.metaData.getBoolean("LETV_DEV", false);	
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
			}catch (NullPointerException e) {
			}
		}
		return ret;
	}
	public static boolean isOriginal(Context context)
	{
		boolean ret=false;
		try {
			String pkg=context.getPackageName();
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(pkg,PackageManager.GET_META_DATA);
			if(info!=null)
			{
				// This getBoolean has no explicit default, so a missing key yields false.
				ret=info.metaData.getBoolean("ORIGINAL");
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		catch (NullPointerException e) {
		}
		return ret;
	}
	public static boolean showTitalMenu(Context context)
	{
		// Defaults to true; only an explicit false in meta-data hides the title menu.
		boolean ret=true;
		try {
			String pkg=context.getPackageName();
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(pkg,PackageManager.GET_META_DATA);
			if(info!=null)
			{
				ret=info.metaData.getBoolean("XU_SHOW_TITAL_MENU",true);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		catch (NullPointerException e) {
		}
		return ret;
	}
	public static Context getKeyMapContext(Context context)
	{
		// Returns null when isLetv is true, when a checked package sets its translate flag to
		// false, or when neither package is installed. Otherwise it returns the found package's
		// context.
		Context ret =null;
		Context slaveContext =null;
		boolean translateKey =true;
		if(!isLetv(context))
		{
			try {
				slaveContext =context.createPackageContext("com.xu.xutvgame",	Context.CONTEXT_IGNORE_SECURITY);
				if(slaveContext!=null)
				{
					String pkg=slaveContext.getPackageName();
					ApplicationInfo info = slaveContext.getPackageManager()
							.getApplicationInfo(pkg,PackageManager.GET_META_DATA);
					if(info!=null)
					{
						translateKey=info.metaData.getBoolean("XU_TRANSLATE_KEY", true);
						if(!translateKey)
						return ret;
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
			}catch (NullPointerException e) {
			}
			// The second package is tried only if the first could not be opened. If the first
			// exists, its flag alone decides, even when its meta-data is missing.
			if(slaveContext==null)
			{
				try {
					slaveContext =context.createPackageContext("umido.ugamestore",	Context.CONTEXT_IGNORE_SECURITY);
					if(slaveContext!=null)
					{
						String pkg=slaveContext.getPackageName();
						ApplicationInfo info = slaveContext.getPackageManager()
								.getApplicationInfo(pkg,PackageManager.GET_META_DATA);
						if(info!=null)
						{
							translateKey=info.metaData.getBoolean("XU_TRANSLATE_KEY", true);
							if(!translateKey)
							return ret;
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
				}catch (NullPointerException e) {
				}
			}
			// Example: the first package is absent and the second exists without meta-data. The
			// NullPointerException is caught, translateKey stays true, and the second package's
			// context is returned.
			if(translateKey) {
				ret=slaveContext;
			}
		}
		return ret;
	}
	
	public static  boolean isCIBN(Context context)
	{
		String cibn=null;
		try {
			String pkg=context.getPackageName();
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(pkg,PackageManager.GET_META_DATA);
			if(info!=null)
			{
				// getString yields null for a missing key, so the comparison below treats that as
				// false.
				cibn=info.metaData.getString("TEA_GAME_CHANNEL");
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NullPointerException e) {
		}
		// Written as a null check first, so it never calls equals on a null string.
		return cibn!=null&&cibn.equals("XIAO_YOU");
	}
	public static  boolean getIdleKeyValue(Context context)
	{
		boolean ret=false;
		try {
			String pkg=context.getPackageName();
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(pkg,PackageManager.GET_META_DATA);
			if(info!=null)
			{
				ret=info.metaData.getBoolean("IDLE_KEY_VALUE",false);
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NullPointerException e) {
		}
		return ret;
	}	
	public static  boolean needForceBack(Context context)
	{
		boolean ret=false;
		try {
			String pkg=context.getPackageName();
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(pkg,PackageManager.GET_META_DATA);
			if(info!=null)
			{
				ret=info.metaData.getBoolean("APP_NEED_FORCE_BACK",false);
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NullPointerException e) {
		}
		return ret;
	}
	public static  boolean noLogo(Context context)
	{
		boolean ret=false;
		try {
			String pkg=context.getPackageName();
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(pkg,PackageManager.GET_META_DATA);
			if(info!=null)
			{
				ret=info.metaData.getBoolean("XU_NO_LOGO",false);
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NullPointerException e) {
		}
		return ret;
	}
	public static  boolean needPair(Context context)
	{
		boolean ret=false;
		try {
			String pkg=context.getPackageName();
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(pkg,PackageManager.GET_META_DATA);
			if(info!=null)
			{
				// Read by XuMenu.init to decide whether the pair item is added.
				ret=info.metaData.getBoolean("XU_GAMEPAD_PAIR",false);
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NullPointerException e) {
		}
		return ret;
	}	
	public static  boolean isSendNewKey(Context context)
	{
		boolean ret=false;
		try {
			String pkg=context.getPackageName();
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(pkg,PackageManager.GET_META_DATA);
			if(info!=null)
			{
				ret=info.metaData.getBoolean("XU_SEND_NEW_KEY",false);
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NullPointerException e) {
		}
		return ret;
	}	
	
	public static  boolean isExtension(Context context)
	{
		boolean ret=false;
		try {
			String pkg=context.getPackageName();
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(pkg,PackageManager.GET_META_DATA);
			if(info!=null)
			{			
				ret=info.metaData.getBoolean("XU_EXTENSION",false);
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NullPointerException e) {
		}
		return ret;
	}	
	public static  boolean isHatEqualsFour(Context context)
	{
		boolean hatEqualsFour=false;
		try {
			String pkg=context.getPackageName();
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(pkg,PackageManager.GET_META_DATA);
			if(info!=null)
			{			
				// Same pattern as the readers above: false unless the key is present and true.
				hatEqualsFour=info.metaData.getBoolean("XU_HATEFOUR",false);
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NullPointerException e) {
		}
		return hatEqualsFour;
	}	
}
