/*
 * Base type for ping commands; it exposes the execution status kept in a protected field.
 */
package app.sdk;

/**
 * Ping任务命令抽象类，包含执行状态
 */
public abstract class Command {
    protected CmdStatus status;

    public CmdStatus getStatus() {
        return status;
    }
}
