// Stand-in for the host framework's role report (com.galletra.sdk.channel.entity.GamePlayerInfo).
package com.galletra.sdk.channel.entity;

public class GamePlayerInfo {
    /** 1 other, 2 create, 3 enter game, 4 level up. */
    public int eventType;
    public String roleId;
    public String roleName;
    public int roleLevel;
    public String serverId;
    public String serverName;
    public long roleCreateTime;
}
