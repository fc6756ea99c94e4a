/*
 * Decides whether the app runs on a virtual Android system by reading the static Build fields.
 * IsVirtualOS is the entry point: an allow list, set beforehand through SetWhilePhoneList and held
 * in mKeys, forces false when it matches. On an x86 ABI the device counts as virtual unless its
 * manufacturer passes one of the fifteen phone checks. On any other ABI it counts as virtual only
 * when one of four specific build signatures matches. BuildTest logs and returns the same Build
 * fields for inspection.
 */
package com.velberia.Util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class AntiEmulator 
{
	public final static String TAG = "AntiEmulator";
	/**
	 * Trimmed allow-list entries from a comma-separated string; while this is null, isWhitePhone
	 * returns false and the allow list plays no part.
	 */
	private static String[] mKeys = null;

	public static String BuildTest()
	{
        // Each field is written as NAME:value followed by CRLF, so the returned text has ten
        // lines, one per Build field.
        String reInfo = "FINGERPRINT:" + android.os.Build.FINGERPRINT + "\r\n";
        reInfo = reInfo + "MODEL:" + android.os.Build.MODEL + "\r\n";
        reInfo = reInfo + "MANUFACTURER:" + android.os.Build.MANUFACTURER + "\r\n";
        reInfo = reInfo + "BRAND:" + android.os.Build.BRAND + "\r\n";
        reInfo = reInfo + "DEVICE:" + android.os.Build.DEVICE + "\r\n";
        reInfo = reInfo + "CPU_ABI:" + android.os.Build.CPU_ABI + "\r\n";
        reInfo = reInfo + "CPU_ABI2:" + android.os.Build.CPU_ABI2 + "\r\n";
        reInfo = reInfo + "ID:" + android.os.Build.ID + "\r\n";
        reInfo = reInfo + "DISPLAY:" + android.os.Build.DISPLAY + "\r\n";
        reInfo = reInfo + "PRODUCT:" + android.os.Build.PRODUCT + "\r\n";
        
        Log.i(TAG, reInfo);
        
        return reInfo;
	}
	
	private static boolean IsPhoneManufacturer(String strCompareName)
	{
		// Case-insensitive exact match on the whole manufacturer string, so a value in any letter
		// case matches, but one with extra characters does not.
		return android.os.Build.MANUFACTURER.compareToIgnoreCase(strCompareName) == 0;
	}
	
	private static boolean IsSamsung()
	{
		if(!IsPhoneManufacturer("samsung"))
			return false;

		// A manufacturer match is still rejected when the ABI or device is x86 or the build ID is
		// IMM76L; IsXiaoPiHelper requires that same ID, so the two checks never both return true.
		if(android.os.Build.CPU_ABI.compareToIgnoreCase("x86") == 0)
			return false;
		
		if(android.os.Build.DEVICE.compareToIgnoreCase("x86") == 0)
			return false;

		if(android.os.Build.ID.compareToIgnoreCase("IMM76L") == 0)
			return false;
		
		return true;
	}
	
	private static boolean IsXiaoMi()
	{
		return IsPhoneManufacturer("XiaoMi");
	}
	
	private static boolean IsOppo()
	{
		return IsPhoneManufacturer("Oppo");
	}
	
	private static boolean IsVivo()
	{
		if(IsPhoneManufacturer("BBK"))
			return true;
		
		return IsPhoneManufacturer("vivo");
	}
	
	private static boolean IsCoolPad()
	{
		if(IsPhoneManufacturer("CoolPad"))
			return true;
		
		return IsPhoneManufacturer("YuLong");
	}
	
	private static boolean IsLenovo()
	{
		if(IsPhoneManufacturer("Lenovo"))
			return true;
		
		if(IsPhoneManufacturer("Letv"))
			return true;
		
		return IsPhoneManufacturer("LeMobile");
	}
	
	private static boolean IsHuaWei()
	{
		return IsPhoneManufacturer("HuaWei");
	}
	
	private static boolean IsZte()
	{
		if(IsPhoneManufacturer("Zte"))
			return true;
		
		return IsPhoneManufacturer("nubia");
	}
	
	private static boolean IsSony()
	{
		return IsPhoneManufacturer("Sony");
	}
	
	private static boolean IsMeiZu()
	{
		return IsPhoneManufacturer("Meizu");
	}
	
	private static boolean IsLG()
	{
		return IsPhoneManufacturer("LGE");
	}
	
	private static boolean IsMotorola()
	{
		return IsPhoneManufacturer("Motorola");
	}
	
	//htc 模拟器的厂商也是 htc !!!!!
	private static boolean IsHTC()
	{
		if(!IsPhoneManufacturer("htc"))
			return false;

		// A manufacturer match is dropped when indexOf finds vbox86p in the fingerprint at an
		// index above zero.
		if(android.os.Build.FINGERPRINT.indexOf("vbox86p") > 0)
			return false;
		
		return true;
	}
	
	private static boolean IsOnePlus()
	{
		return IsPhoneManufacturer("OnePlus");
	}

	//gionee 金立
	private static boolean IsGiONEE()
	{
		return IsPhoneManufacturer("GiONEE");
	}
	
	public static void SetWhilePhoneList(String whilePhoneList)
	{
		// Splitting keeps the input order and trimming strips the spaces around each entry, so "a,
		// b" gives the keys "a" and "b"; a null argument throws.
		mKeys = whilePhoneList.split(",");
		for(int i = 0; i < mKeys.length; i ++)
		{
			mKeys[i] = mKeys[i].trim();
		}
	}
	
	private static boolean isWhitePhone()
	{
		if(mKeys == null)
			return false;
		
		int count = mKeys.length;
		for(int i = 0; i < count; i ++)
		{
			// Case-sensitive substring search: a key found inside any of the ten Build fields
			// marks the device as allowed, and the loop returns at the first hit.
			if(android.os.Build.FINGERPRINT.contains(mKeys[i]))
				return true;
			if(android.os.Build.MODEL.contains(mKeys[i]))
				return true;
			if(android.os.Build.MANUFACTURER.contains(mKeys[i]))
				return true;
			if(android.os.Build.BRAND.contains(mKeys[i]))
				return true;
			if(android.os.Build.DEVICE.contains(mKeys[i]))
				return true;
			if(android.os.Build.CPU_ABI.contains(mKeys[i]))
				return true;
			if(android.os.Build.CPU_ABI2.contains(mKeys[i]))
				return true;
			if(android.os.Build.ID.contains(mKeys[i]))
				return true;
			if(android.os.Build.DISPLAY.contains(mKeys[i]))
				return true;
			if(android.os.Build.PRODUCT.contains(mKeys[i]))
				return true;
		}
		return false;
	}
	
	private static boolean IsYeShen()
	{
		// Matches only when the whole model string equals VPhone, ignoring letter case.
		return android.os.Build.MODEL.compareToIgnoreCase("VPhone") == 0;
	}

	private static boolean IsIToolsGameHelper()
	{
		return IsPhoneManufacturer("iToolsAVM");
	}
	
	private static boolean IsXiaoPiHelper()
	{
		if(!IsPhoneManufacturer("samsung"))
			return false;
		
		// Needs both the manufacturer match and this exact build ID, so a matching manufacturer
		// with any other ID returns false.
		if(android.os.Build.ID.compareToIgnoreCase("IMM76L") == 0)
			return true;
		else
			return false;
	}
	
	private static boolean IsXXAndroid()
	{
		return IsPhoneManufacturer("XXAndroid");
	}
	
	private static boolean IsPhone(Context context)
	{
		// The checks run left to right and stop at the first one that returns true.
		if(IsXiaoMi() || IsHuaWei() || IsSamsung() || IsMeiZu() || IsOppo() || IsCoolPad() || IsLenovo() || IsVivo() 
		|| IsSony() || IsZte() || IsMotorola() || IsOnePlus() || IsLG() || IsHTC() || IsGiONEE())
			return true;

		return false;		
	}
	
	public static boolean IsVirtualOS(Context context) //支持 XX Android， 燕神A8， X86 Android
	{
		// An allow-list hit overrides every later test, so listed devices are never reported as
		// virtual, whatever their ABI.
		if(isWhitePhone())
			return false;
		
		//判断 x86 或是 arm
		if(android.os.Build.CPU_ABI.compareToIgnoreCase("x86") == 0)
			return !IsPhone(context); //假设 X86 只支持实体手机 !!!!!
		else
		{
			// On non-x86 ABIs a known manufacturer is not enough; for example, a build whose
			// manufacturer is samsung and whose ID is IMM76L returns true here through
			// IsXiaoPiHelper.
			return IsXiaoPiHelper() || IsYeShen() || IsIToolsGameHelper() || IsXXAndroid();
		}
	}
}
