package com.u8.sdk;

import android.os.Bundle;

/**
 * Stand-in for the U8 framework (not served): the SDK parameters, from the manifest's meta-data.
 */
public class SDKParams {

    private final Bundle values;

    public SDKParams(Bundle values) {
        this.values = values == null ? new Bundle() : values;
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }
}
