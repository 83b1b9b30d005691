package app.sdk;

/**
 * Adds a per-package callback on top of the final onResult.
 */
public interface PingPackageListener extends PingListener {

    /**
     * 发送一个数据包后的回调，传递包的数据。
     *
     * @param pingPackage ping包的数据
     */
    void onPackage(PingPackage pingPackage);
}
