/*
 * Outcome codes reported for ping commands, single packages and listener results.
 */
package app.sdk;

public enum CmdStatus {
    CMD_STATUS_SUCCESSFUL,
    CMD_STATUS_FAILED,
    CMD_STATUS_USER_STOP,
    CMD_STATUS_ERROR,
    CMD_STATUS_NETWORK_ERROR,
    CMD_STATUS_ERROR_UNKNOW_HOST
}
