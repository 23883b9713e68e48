// Stand-in for the host framework's order (com.galletra.sdk.channel.entity.OrderInfo).
package com.galletra.sdk.channel.entity;

public class OrderInfo {
    public String orderId;
    public String productId;
    public String productName;
    /** Price in fen. */
    public int amount;
    public String roleId;
    public String roleName;
    public String serverId;
    public String serverName;
}
