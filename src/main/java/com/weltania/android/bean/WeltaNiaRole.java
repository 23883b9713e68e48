/*
 * Holds a game role as strings and two enums for reporting to the server. Every string starts as
 * "0", the event as other and the gender as unknown, so a role built with only some setters still
 * has a value in each field. Each setter returns the same object, so calls can chain.
 */
package com.weltania.android.bean;

/**
 * Game role reported to the server. Values the game does not supply stay "0".
 */
public class WeltaNiaRole {

    /**
     * Why the role is reported; value() is the uploadType sent to the server.
     */
    public enum Event {
        /**
         * Codes run from 1 to 4 in declaration order. The sent number comes from value(), not
         * ordinal(): online gives 3, while its ordinal is 2.
         */
        create(1), levelUp(2), online(3), other(4);

        private final int value;

        Event(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /**
     * value() is the sex sent to the server.
     */
    public enum Gender {
        /**
         * Here value() equals the ordinal, from unknown 0 to female 2, but the sent number still
         * comes from value().
         */
        unknown(0), male(1), female(2);

        private final int value;

        Gender(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /**
     * Numeric facts such as level, balance, power and create time are kept as text. Nothing here
     * checks that they parse as numbers.
     */
    private String roleId = "0";
    private String roleName = "0";
    private String roleLevel = "0";
    private String serverId = "0";
    private String serverName = "0";
    private String balance = "0";
    private String createTime = "0";
    private String partyId = "0";
    private String partyName = "0";
    private String vipLevel = "0";
    private String rolePower = "0";
    private String reincarnation = "0";
    private String profession = "0";
    /**
     * Stays other, code 4, when the game never names a reason.
     */
    private Event roleEvent = Event.other;
    private Gender gender = Gender.unknown;

    public String getRoleId() {
        return roleId;
    }

    /**
     * Stores the argument as given, so passing null replaces the "0" default with null.
     */
    public WeltaNiaRole setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public WeltaNiaRole setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public WeltaNiaRole setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public WeltaNiaRole setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public WeltaNiaRole setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public String getBalance() {
        return balance;
    }

    public WeltaNiaRole setBalance(String balance) {
        this.balance = balance;
        return this;
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * Takes the text unchanged. No unit or format is checked here.
     */
    public WeltaNiaRole setCreateTime(String createTime) {
        this.createTime = createTime;
        return this;
    }

    public String getPartyId() {
        return partyId;
    }

    public WeltaNiaRole setPartyId(String partyId) {
        this.partyId = partyId;
        return this;
    }

    public String getPartyName() {
        return partyName;
    }

    public WeltaNiaRole setPartyName(String partyName) {
        this.partyName = partyName;
        return this;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public WeltaNiaRole setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
        return this;
    }

    public String getRolePower() {
        return rolePower;
    }

    public WeltaNiaRole setRolePower(String rolePower) {
        this.rolePower = rolePower;
        return this;
    }

    public String getReincarnation() {
        return reincarnation;
    }

    public WeltaNiaRole setReincarnation(String reincarnation) {
        this.reincarnation = reincarnation;
        return this;
    }

    public String getProfession() {
        return profession;
    }

    public WeltaNiaRole setProfession(String profession) {
        this.profession = profession;
        return this;
    }

    public Event getRoleEvent() {
        return roleEvent;
    }

    /**
     * A null event is stored as it is. Calling value() on the field afterwards would then throw a
     * NullPointerException.
     */
    public WeltaNiaRole setRoleEvent(Event roleEvent) {
        this.roleEvent = roleEvent;
        return this;
    }

    public Gender getGender() {
        return gender;
    }

    /**
     * Like the event, a null gender replaces the unknown default.
     */
    public WeltaNiaRole setGender(Gender gender) {
        this.gender = gender;
        return this;
    }
}
