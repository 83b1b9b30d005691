/*
 * Ping command that carries a target IP, set through its protected constructor.
 */
package app.sdk;

/**
 * 带目标IP的Ping任务命令
 */
public class IpCommand extends Command {
    protected String ip;

    protected IpCommand(String ip) {
        this.ip = ip;
    }
}
