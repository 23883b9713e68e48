package com.weltania.android.bean;

/**
 * A payment the game asks for. "0" marks a value that is not set: BRUIPayment fills such fields
 * from the last reported role of the same name, and sets orderNum and productPrice from the
 * server's order, so no field is ever null.
 */
public class WeltaNiaPay {

    private String extInfo = "0";
    private String productId = "0";
    private String productName = "0";
    private String productDesc = "0";
    private String productCount = "0";
    /** Price in fen, replaced by the order's orderMoneyFen. */
    private String productPrice = "0";
    private String currencyName = "0";
    private String exchangeRate = "0";
    private String roleId = "0";
    private String roleName = "0";
    private String serverId = "0";
    private String serverName = "0";
    /** Set by the server's order and by the pay page's result. */
    private String orderNum = "0";
    private WeltaNiaRole.Event roleEvent = WeltaNiaRole.Event.other;

    public String getExtInfo() {
        return extInfo;
    }

    public WeltaNiaPay setExtInfo(String extInfo) {
        this.extInfo = extInfo;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public WeltaNiaPay setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getProductName() {
        return productName;
    }

    public WeltaNiaPay setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public WeltaNiaPay setProductDesc(String productDesc) {
        this.productDesc = productDesc;
        return this;
    }

    public WeltaNiaPay setProductCount(String productCount) {
        this.productCount = productCount;
        return this;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public WeltaNiaPay setProductPrice(String productPrice) {
        this.productPrice = productPrice;
        return this;
    }

    public WeltaNiaPay setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
        return this;
    }

    public WeltaNiaPay setExchangeRate(String exchangeRate) {
        this.exchangeRate = exchangeRate;
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public WeltaNiaPay setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public WeltaNiaPay setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public WeltaNiaPay setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public WeltaNiaPay setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public String getOrderNum() {
        return orderNum;
    }
}
