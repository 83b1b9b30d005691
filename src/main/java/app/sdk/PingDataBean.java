/*
 * Stores one ping run's TTL, average delay and loss rate alongside the inherited destination IP
 * and timestamp. toJson serializes these together with network state and per-packet records into a
 * JSON string. The network status code, signal strength, roaming flag and metered value come from
 * NetStateInfo, and the index comes from UCNetAnalysisManager.
 */
package app.sdk;

import com.quatetia.netanalysis.UCNetAnalysisManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PingDataBean extends PingBaseBean {
    private int ttl;
    private int delay;
    private int loss;

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public void setAverageDelay(int averageDelay) {
        this.delay = averageDelay;
    }

    public void setPackageLossRate(int lossRate) {
        this.loss = lossRate;
    }

    public String toJson(NetStateInfo netInfo, String host, List<PingPackage> packages) {
        JSONObject json = new JSONObject();
        // Any exception while building the JSON, including one from a null netInfo or packages
        // list, is caught and printed, and null is returned instead of a string.
        try {
            json.put("sourceIp", "");
            json.put("targetIp", this.dstIp);
            json.put("target", host);
            json.put("averageDelay", this.delay);
            json.put("packageLossRate", this.loss);
            json.put("netStatus", netInfo.getNetStatus().getCode());
            json.put("signalStrength", netInfo.getSignalStrength());
            json.put("ttl", this.ttl);
            // The roaming flag is written as 1 when roaming and 0 otherwise, not as a boolean.
            json.put("roaming", netInfo.getNetworkInfo().isRoaming() ? 1 : 0);
            json.put("metered", netInfo.getMetered());
            json.put("index", UCNetAnalysisManager.index);
            JSONArray array = new JSONArray();
            // Adds one record per package, in list order, with its delay, TTL and status; an empty
            // list produces an empty "records" array.
            for (PingPackage item : packages) {
                JSONObject entry = new JSONObject();
                entry.put("delay", item.getDelay());
                entry.put("ttl", item.getTtl());
                entry.put("status", item.getStatus());
                array.put(entry);
            }
            json.put("records", array);
            return json.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        // The timestamp is inherited from PingBaseBean and appears here even though toJson does
        // not write it.
        return "PingDataBean{TTL=" + this.ttl + ", delay=" + this.delay + ", loss=" + this.loss + ", dst_ip='" + this.dstIp + "', timestamp=" + this.timestamp + '}';
    }
}
