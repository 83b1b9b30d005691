package app.sdk;

/**
 * Receives the final result of a ping task with its status.
 */
public interface PingListener {
    /**
     * 任务执行完成的回调，返回执行结果及执行状态。
     *
     * @param result 结果
     * @param status 运行状态
     */
    void onResult(PingResult result, CmdStatus status);
}
