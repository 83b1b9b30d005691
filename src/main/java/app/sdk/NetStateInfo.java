/*
 * Holds the network state a ping report is made under: the connection kind as an enum with a
 * numeric code, the signal strength, the platform NetworkInfo and a metered flag as an int. Every
 * field is final and set once in the constructor.
 */
package app.sdk;

import android.net.NetworkInfo;

/**
 * The network state that a ping report is made under.
 */
public class NetStateInfo {

    public enum NetStatus {
        /**
         * The codes 0, 1 and 2 are the values getCode hands to whatever writes them out, separate
         * from the ordinal.
         */
        NOT_REACHABLE(0), WIFI(1), MOBILE(2);

        private final int code;

        NetStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private final NetStatus netStatus;
    private final int signalStrength;
    private final NetworkInfo networkInfo;
    private final int metered;

    public NetStateInfo(NetStatus netStatus, int signalStrength, NetworkInfo networkInfo, int metered) {
        this.netStatus = netStatus;
        this.signalStrength = signalStrength;
        this.networkInfo = networkInfo;
        this.metered = metered;
    }

    public NetStatus getNetStatus() {
        return netStatus;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public NetworkInfo getNetworkInfo() {
        return networkInfo;
    }

    public int getMetered() {
        return metered;
    }
}
