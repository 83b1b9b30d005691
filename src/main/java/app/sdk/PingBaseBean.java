/*
 * Holds the destination IP and timestamp shared by ping result beans, set through setters.
 */
package app.sdk;

public class PingBaseBean {
    protected String dstIp;
    protected long timestamp;

    public void setDstIp(String dstIp) {
        this.dstIp = dstIp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
