/*
 * Produces a persistent device identifier as an MD5 hex string. getId first reads the Devices
 * SharedPreferences. If that is empty, genDeviceId reuses the value stored in the .DEVICES file.
 * Failing that, it concatenates the IMEI, the MAC address and a Build-derived pseudo ID, falls
 * back to a random UUID when nothing was appended, hashes the result and writes it to that file.
 * getId then stores the returned value in preferences, so later calls skip both the file and the
 * hardware lookups.
 */
package com.u8.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.u8.sdk.U8SDK;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.UUID;

public class DeviceId {

	private static final String DEVICES_FILE_NAME = ".DEVICES";
	private static final String DEVICES_CACHE_DIR = "devices/cache/";

	public static String getId(Context context){
		// The empty-string default means a missing key and a stored empty value both lead to
		// regeneration.
		SharedPreferences devices = context.getSharedPreferences( "Devices", Context.MODE_PRIVATE);
		String deviceId = devices.getString("DeviceId", "");
		if (deviceId== null || deviceId.length() == 0) {
			deviceId  = genDeviceId( context);
			// apply() writes asynchronously, and the id is returned at once either way.
			devices.edit().putString("DeviceId", deviceId).apply();
		}
		return deviceId;
	}
	
	/**
	 * 获得设备ID：优先读取已保存的设备ID；否则拼接IMEI、MAC地址和伪唯一ID，
	 * 都取不到时使用随机UUID，再取其小写MD5值并保存
	 */
	public static String genDeviceId( Context context) {

		// A non-empty file from an earlier run takes priority, so the id outlives cleared
		// preferences as long as the file remains.
		String content = readDeviceID(context);

		StringBuffer deviceId = new StringBuffer();
		if(content!=null&&!"".equals(content))
			return content;

		String mdDeviceId = null;
		// Each source has its own try block, so one source that throws does not stop the others
		// from being appended.
		try{
			deviceId.append(getIMIE(context));
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			// Colons are stripped, so a MAC of 02:AB contributes 02AB.
			deviceId.append(getLocalMac( context).replace(":", ""));
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			deviceId.append(getLocalMac( context).replace(":", ""));
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			deviceId.append(getUniquePsuedoID());
		}catch(Exception e){
			e.printStackTrace();
		}
		// Taken only when every source appended nothing; the dashless UUID makes the result random
		// rather than reproducible.
		if (deviceId==null||deviceId.length()<=0) {
			content = UUID.randomUUID().toString();
			deviceId.append(content.replace("-",""));
		}

		Log.e("DeviceId","DeviceId:"+deviceId.toString());

		// The raw concatenation is hashed, so the stored id has a fixed hex length however long
		// the sources were.
		mdDeviceId = getMD5(deviceId.toString(), false);

		if (deviceId.length() > 0) {
			saveDeviceID(mdDeviceId, context);
		}
		return mdDeviceId;
	}


	/**
	 * Reads the whole file one character at a time as UTF-8; returns null when the file is missing
	 * or unreadable, since FileNotFoundException is an IOException.
	 */
	public static String readDeviceID(Context context) {

		File devicesFile = getDevicesFile(context);
		StringBuffer buffer = new StringBuffer();
		try {

			FileInputStream inputStream = new FileInputStream(devicesFile);

			InputStreamReader inputStreamReader = new InputStreamReader(
					inputStream, "UTF-8");

			Reader in = new BufferedReader(inputStreamReader);

			int ch;

			while ((ch = in.read()) > -1) {
				buffer.append((char) ch);

			}

			in.close();

			return buffer.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns "" when getSDKParams() contains no_collect_device_id or when the TelephonyManager
	 * lookup throws, because that exception is swallowed.
	 */
	public static String getIMIE(Context context){
		TelephonyManager tm = null;
		String deviceId = "";

		boolean disabledGetDeviceInfo = false;
		disabledGetDeviceInfo = U8SDK.getInstance().getSDKParams().contains("no_collect_device_id");

		Log.e("getIMIE","noCollect: "+disabledGetDeviceInfo);

		if (disabledGetDeviceInfo == false) {

			try{
				tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				deviceId = tm.getDeviceId();
				Log.e("getIMIE","DeviceId: "+deviceId);
			}catch (Exception e){

			}
		}


		return deviceId;
	}

	/**
	 * 读取本地mac地址
	 */
	private static String getLocalMac(Context context) {

		StringBuffer buf = new StringBuffer();

		try {
			//先取eth1，没有时取wlan0
			NetworkInterface networkInterface = NetworkInterface.getByName("eth1");
			if (networkInterface == null) {
				networkInterface = NetworkInterface.getByName("wlan0");
			}
			if (networkInterface != null) {
				byte[] addr = networkInterface.getHardwareAddress();

				for (byte b : addr) {
					// %02X prints a byte as unsigned, so -1 becomes FF; bytes 0x02 and 0xAB yield
					// 02:AB once the trailing colon is removed.
					buf.append(String.format("%02X:", b));
				}
				if (buf.length() > 0) {
					buf.deleteCharAt(buf.length() - 1);
				}
				return buf.toString();
			} else {
				return  "";
			}
		} catch (SocketException e) {
			e.printStackTrace();
			return  "";
		}
	}

	/**
	 * Overwrites any previous file content with just the id; IO errors are only printed, so the
	 * caller does not learn that the write failed.
	 */
	public static void saveDeviceID(String deviceId,Context context) {

		File devicesFile = getDevicesFile(context);

		try {
			FileOutputStream fileOutputStream = new FileOutputStream(devicesFile);

			// save deviceID
			Writer out = new OutputStreamWriter(
					fileOutputStream, "UTF-8");
			try {
				out.write(deviceId);
			} finally {
				out.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    /**
     * @param uppercase 参数 uppercase 为真时将生成的MD5值转换为大写形式，否则转换为小写形式。
     */
    public static String getMD5(String str, boolean uppercase) {
        // Returns "" if hashing fails; str.getBytes() uses the platform default charset.
        String md5 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte bytes[] = md.digest(str.getBytes());
            md5 = bytesToHex(bytes, uppercase);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5;
    }

    public static String bytesToHex(byte bytes[], boolean uppercase) {
        StringBuffer md5str = new StringBuffer();
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            // Bytes are signed, so adding 256 maps -1 to 255 ("ff"); values under 16 get a leading
            // zero, so 10 becomes "0a".
            digital = bytes[i];
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        if (uppercase) {
            return md5str.toString().toUpperCase();
        } else {
            return md5str.toString().toLowerCase();
        }
    }

	private static File getDevicesFile(Context context){
		File devicesFile = null;
		// Uses the external app files dir when storage is mounted, otherwise the internal files
		// dir; both place the file under devices/cache/ and create the folders first.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			File cacheDir = new File(
					context.getExternalFilesDir(DEVICES_CACHE_DIR)
							.getAbsolutePath());
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}



			devicesFile = new File(cacheDir,DEVICES_FILE_NAME);
		} else {
			File cacheDir = new File(context.getFilesDir(),
					DEVICES_CACHE_DIR);
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}

			devicesFile = new File(cacheDir,DEVICES_FILE_NAME);
		}

		return devicesFile;
	}

	public static String getUniquePsuedoID() {

		// "35" followed by seven digits, each the length of a Build field mod 10; for example, a
		// 7-character MODEL contributes the digit 7.
		String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);

		String serial = "";
		try {
			// SERIAL is read by reflection; if that throws, the literal text "serial" is hashed
			// instead, so the result then depends only on the Build fields.
			serial = Build.class.getField("SERIAL").get(null).toString();
		} catch (Exception ignored) {
			return getMD5(m_szDevIDShort
					+ "serial", false);
		}


		return getMD5(m_szDevIDShort
				+ serial, false);

	}
}
