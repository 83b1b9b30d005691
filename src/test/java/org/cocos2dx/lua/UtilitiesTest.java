/*
 * Checks the U8 utility classes. It covers a device id kept in both preferences and a file, an
 * IMEI that is read only when the SDK params allow it, MD5 and SHA digests, query-string parsing,
 * and the HTTP callback that forwards its three-argument onError to the two-argument one.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.u8.sdk.SDKParams;
import com.u8.sdk.TianYouSDK;
import com.u8.sdk.U8SDK;
import com.u8.sdk.utils.DeviceId;
import com.u8.sdk.utils.EncryptUtils;
import com.u8.sdk.utils.U8HttpCallback;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** Job 17: device id, digests, query parsing and the HTTP callback. */
public class UtilitiesTest extends GameTestBase {

    @Test
    public void deviceIdIsStableAndKeptInPreferencesAndFile() {
        Context context = RuntimeEnvironment.getApplication();
        String id = DeviceId.getId(context);
        // The id is 32 lowercase hex characters, and a second call returns the same id.
        assertTrue(id.matches("[0-9a-f]{32}"));
        assertEquals(id, DeviceId.getId(context));
        // Clears the Devices preferences. The same id must still come back, this time recovered
        // from the file copy, which readDeviceID also returns.
        context.getSharedPreferences("Devices", Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals(id, DeviceId.getId(context));
        assertEquals(id, DeviceId.readDeviceID(context));
    }

    @Test
    public void imeiIsLeftOutWhenTheSdkParamsSayNoCollect() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        // With the permission granted and a telephony device id set, getIMIE returns that id.
        assertEquals("356938035643809", DeviceId.getIMIE(context));
        Bundle params = new Bundle();
        params.putString("no_collect_device_id", "true");
        // Replaces the SDK's sdkParams with params that carry no_collect_device_id "true", after
        // which getIMIE returns an empty string.
        setField(U8SDK.class, U8SDK.getInstance(), "sdkParams", new SDKParams(params));
        assertEquals("", DeviceId.getIMIE(context));
    }

    @Test
    public void digestsAndQueryParsing() {
        // md5 and sha give lowercase hex digests.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptUtils.md5("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", EncryptUtils.sha("abc"));
        // Input that is only whitespace gives null rather than a digest.
        assertNull(EncryptUtils.md5(" "));
        Map<String, String> expected = new HashMap<String, String>();
        expected.put("a", "b");
        expected.put("flag", "");
        expected.put("x", "2");
        // Trace for the query: a=b=c keeps only b, the empty piece between && is skipped, flag
        // with no '=' maps to an empty string, and of x=1 and x=2 the later one wins.
        assertEquals(expected, EncryptUtils.parseQueryParams("a=b=c&flag&&x=1&x=2"));
        // getSignatureString gives uppercase hex, and for an unknown algorithm it returns the text
        // error! instead of throwing.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", TianYouSDK.getSignatureString("abc".getBytes(), "MD5"));
        assertEquals("error!", TianYouSDK.getSignatureString("abc".getBytes(), "NO-SUCH-DIGEST"));
    }

    @Test
    public void httpErrorIsForwardedWithoutTheCall() {
        Exception failure = new Exception("offline");
        Object[] forwarded = new Object[2];
        U8HttpCallback callback = new U8HttpCallback() {
            @Override
            public void onResponse(String response, int id) {
            }

            @Override
            public void onError(Exception e, int id) {
                forwarded[0] = e;
                forwarded[1] = id;
            }
        };
        // The three-argument onError is called with a null first argument and still passes the
        // same exception and id to the two-argument override.
        callback.onError(null, failure, 7);
        assertSame(failure, forwarded[0]);
        assertEquals(7, forwarded[1]);
    }
}
