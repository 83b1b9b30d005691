/*
 * Hashing and request helpers. md5 and sha return lowercase hex digests of UTF-8 text through one
 * shared encrypt path, alongside a seconds timestamp and a query-string parser.
 */
package com.u8.sdk.utils;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class EncryptUtils {
	
	/**
	 * 用md5加密字符串
	 */
	public static String md5(String src){
		return encrypt(src, "md5");
	}
	
	/**
	 * 用sha1方式加密字符串
	 */
	public static String sha(String src){
		return encrypt(src, "sha");
	}

	/**
	 * 用算法加密字符串
	 * @param str 待加密的字符串
	 * @param algo 使用的加密算法，如：MD5，SHA等
	 * @return 加密后的字符串
	 */
	private static String encrypt(String str, String algo) {
		// Null or blank input returns null rather than a digest of empty text; a blank algorithm
		// name falls back to MD5.
		if (str == null || str.trim().length() == 0){
			return null;
		}
		if (algo == null || algo.trim().length() == 0)
			algo = "MD5";
		String encoded = null;
		// If getInstance rejects the algorithm name, the stack trace is printed and null is
		// returned.
		try {
			MessageDigest messageDigest = MessageDigest.getInstance(algo);
			messageDigest.reset();
			messageDigest.update(str.getBytes("UTF-8"));
			byte[] resultByte = messageDigest.digest();
			encoded = hex(resultByte);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encoded;
	}
	
	private static String hex(byte[] array) {
		   StringBuilder sb = new StringBuilder();
		   for (int i = 0; i < array.length; ++i) {
		     // OR-ing with 0x100 forces three hex digits, so substring(1,3) keeps exactly two; for
		     // example, 0x0A becomes "10a" and then "0a".
		     sb.append(Integer.toHexString((array[i]
		                                       & 0xFF) | 0x100).substring(1,3));
		    }
		   return sb.toString();
	}
	
	/**
	 * 取得当前时间戳，精确到秒
	 */
	public static String getTime(){
		return String.valueOf(System.currentTimeMillis() / 1000);
	}
	
	/**
	 * 解析参数
	 */
	public static Map<String, String> parseQueryParams(String query){
		Map<String, String> result = new HashMap<String, String>();
		// Example: "a=1&b&=x&c=2=3" gives a→1, b→"", ""→x and c→2, and empty segments such as
		// those from "&&" are skipped.
		String [] queryParams = query.split("[&]");
		for(String param : queryParams){
			String [] keyValue = param.split("[=]");
			if(keyValue.length > 1){
				result.put(keyValue[0], keyValue[1]);
			}else if(!"".equals(keyValue[0])){
				result.put(keyValue[0], "");
			}
		}
		return result;
	}
}
