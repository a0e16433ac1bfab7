/*
 * Derives a device identifier by MD5-hashing the Android secure ID and returning the digest as
 * uppercase hex.
 */
package com.drasanex.subtraction;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceID {

	public static String  get_device_ID(Context context){
		String androidId=Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// An MD5 digest is 16 bytes, so the result is 32 hex characters.
		String deviceId=DeviceID.md5(androidId).toUpperCase(); 
		return deviceId;
	}
	
	public final static String md5(final String s) {
	    final String MD5 = "MD5";
	    try {

	        MessageDigest digest = MessageDigest
	                .getInstance(MD5);
	        // getBytes uses the platform default charset.
	        digest.update(s.getBytes());
	        byte[] messageDigest = digest.digest();

	        StringBuilder hexString = new StringBuilder();
	        for (byte aMessageDigest : messageDigest) {
	            // Masking with 0xFF turns the signed byte into 0–255, so byte -1 gives "ff" and
	            // not "ffffffff".
	            String h = Integer.toHexString(0xFF & aMessageDigest);
	            // This pads single digits, for example 0xa becomes "0a", so every byte takes two
	            // characters.
	            while (h.length() < 2)
	                h = "0" + h;
	            hexString.append(h);
	        }
	        return hexString.toString();

	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    // This is reached only when MD5 is unavailable.
	    return "";
	}
	
	
}
