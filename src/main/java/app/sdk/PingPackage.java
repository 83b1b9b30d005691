package app.sdk;

/**
 * One ping package: its delay in ms, its TTL and how it ended.
 */
public class PingPackage {
    int delay;
    int ttl;
    private final CmdStatus status;

    public PingPackage(int delay, int ttl, CmdStatus status) {
        this.delay = delay;
        this.ttl = ttl;
        this.status = status;
    }

    public int getDelay() {
        return delay;
    }

    public int getTtl() {
        return ttl;
    }

    public CmdStatus getStatus() {
        return status;
    }
}
