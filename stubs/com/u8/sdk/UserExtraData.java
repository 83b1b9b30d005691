/*
 * Keeps one int type code and eighteen String fields describing a server, a role, recharges,
 * online time and spending, each with a getter and setter pair that only stores or returns the
 * value, with no check, default or conversion.
 */
package com.u8.sdk;

/**
 * Stand-in for the U8 framework (not served): what the game submits about its player. Numbers and
 * times (epoch seconds) are text, as the channel parses them.
 */
public class UserExtraData {

    private int dataType;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private String roleCreateTime;
    private String firstRechargeTime;
    private String firstRechargeAmount;
    private String totalOnlineTime;
    private String vipLevel;
    private String mainTaskId;
    private String partyName;
    private String partyID;
    private String openName;
    private String consumeItemCount;
    private String consumeTotalAmount;
    private String consumeItemTypeName;
    private String consumeItemTypeId;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public String getFirstRechargeTime() {
        return firstRechargeTime;
    }

    public void setFirstRechargeTime(String firstRechargeTime) {
        this.firstRechargeTime = firstRechargeTime;
    }

    public String getFirstRechargeAmount() {
        return firstRechargeAmount;
    }

    public void setFirstRechargeAmount(String firstRechargeAmount) {
        this.firstRechargeAmount = firstRechargeAmount;
    }

    public String getTotalOnlineTime() {
        return totalOnlineTime;
    }

    public void setTotalOnlineTime(String totalOnlineTime) {
        this.totalOnlineTime = totalOnlineTime;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getMainTaskId() {
        return mainTaskId;
    }

    public void setMainTaskId(String mainTaskId) {
        this.mainTaskId = mainTaskId;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getPartyID() {
        return partyID;
    }

    public void setPartyID(String partyID) {
        this.partyID = partyID;
    }

    public String getOpenName() {
        return openName;
    }

    public void setOpenName(String openName) {
        this.openName = openName;
    }

    public String getConsumeItemCount() {
        return consumeItemCount;
    }

    public void setConsumeItemCount(String consumeItemCount) {
        this.consumeItemCount = consumeItemCount;
    }

    public String getConsumeTotalAmount() {
        return consumeTotalAmount;
    }

    public void setConsumeTotalAmount(String consumeTotalAmount) {
        this.consumeTotalAmount = consumeTotalAmount;
    }

    public String getConsumeItemTypeName() {
        return consumeItemTypeName;
    }

    public void setConsumeItemTypeName(String consumeItemTypeName) {
        this.consumeItemTypeName = consumeItemTypeName;
    }

    public String getConsumeItemTypeId() {
        return consumeItemTypeId;
    }

    public void setConsumeItemTypeId(String consumeItemTypeId) {
        this.consumeItemTypeId = consumeItemTypeId;
    }
}
