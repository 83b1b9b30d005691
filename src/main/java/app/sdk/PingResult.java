/*
 * Collects the packages of one ping run against a target IP and derives summary figures from them.
 * Packages are added through addPackages. Average delay, loss percent and TTL are recomputed on
 * each call by scanning the list. All three use one rule: a package counts as received only if it
 * is non-null, has status CMD_STATUS_SUCCESSFUL and has a nonzero delay.
 */
package app.sdk;

import java.util.ArrayList;
import java.util.List;

public class PingResult {
    private String targetIp;
    private long timestamp;
    /**
     * Created empty in the constructor; getPackages returns this same list object, so changes made
     * by callers alter every computed figure.
     */
    private List<PingPackage> packages;
    private String localIp;

    protected PingResult(String targetIp, long timestamp) {
        this.targetIp = targetIp;
        this.timestamp = timestamp;
        packages = new ArrayList<>();
    }

    public String getTargetIp() {
        return targetIp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public List<PingPackage> getPackages() {
        return packages;
    }

    /**
     * A null argument empties the list instead of failing; otherwise the packages are appended
     * after the existing ones, and this object is returned for chaining.
     */
    PingResult addPackages(List<PingPackage> packages) {
        if (packages == null) {
            this.packages.clear();
        } else {
            this.packages.addAll(packages);
        }
        return this;
    }

    /**
     * Example: received delays 10 and 21 plus one failed package give 31/2 = 15.5, which rounds to
     * 16. With nothing received, the float 0/0 is NaN and Math.round turns it into 0.
     */
    public int getAverageDelay() {
        float totalDelay = 0;
        int count = 0;
        for (PingPackage pingPackage : packages) {
            if (pingPackage != null && pingPackage.getStatus() == CmdStatus.CMD_STATUS_SUCCESSFUL
                    && pingPackage.delay != 0) {
                count++;
                totalDelay = totalDelay + pingPackage.delay;
            }
        }
        return Math.round(totalDelay / count);
    }

    /**
     * Counts the inverse of the received rule, so 1 lost out of 4 gives 25; an empty list gives
     * NaN, which rounds to 0.
     */
    public int getLossPercent() {
        int totalCount = packages.size();
        int lossCount = 0;
        for (PingPackage pingPackage : packages) {
            if (pingPackage == null || pingPackage.getStatus() != CmdStatus.CMD_STATUS_SUCCESSFUL
                    || pingPackage.delay == 0) {
                lossCount++;
            }
        }
        return Math.round(lossCount / (float) totalCount * 100);
    }

    /**
     * Takes the TTL of the first received package only.
     */
    public int getTtl() {
        for (PingPackage pingPackage : packages) {
            if (pingPackage != null && pingPackage.getStatus() == CmdStatus.CMD_STATUS_SUCCESSFUL
                    && pingPackage.delay != 0) {
                return pingPackage.ttl;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        return "PingResult{" +
                "targetIp='" + targetIp + '\'' +
                ", pingPackages=" + packages +
                ", timestamp=" + timestamp +
                ", localIp='" + localIp + '\'' +
                '}';
    }

    public String getLocalIp() {
        return localIp;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }
}
