package com.weltania.android.data;

import java.util.List;

/**
 * The login answer shared by every login and registration path.
 */
public class BRLoginResult {
    private User user;
    private List<Notice> notices;
    private List<FloatItem> floatItems;
    private CoverData cover;
    /** True while the account has no real-name identity. */
    private boolean bindIdentify;
    /** The identify dialog cannot be cancelled. */
    private boolean forceIdentify;
    /** True while the account has no phone bound. */
    private boolean bindPhone;
    private boolean showTrumpets;

    public User getUser() {
        return user;
    }

    public List<Notice> getNotices() {
        return notices;
    }

    public List<FloatItem> getFloatItems() {
        return floatItems;
    }

    public CoverData getCover() {
        return cover;
    }

    public boolean shouldBindIdentify() {
        return bindIdentify;
    }

    public boolean mustBindIdentify() {
        return forceIdentify;
    }

    public boolean shouldBindPhone() {
        return bindPhone;
    }

    public boolean shouldShowCover() {
        return cover != null && cover.cover != null && !cover.cover.isEmpty();
    }

    public boolean showUserTrumpets() {
        return showTrumpets;
    }

    public static class User {
        private String userId;
        private String account;
        private String userToken;
        /** The account's password, Base64. */
        private String gameToken;
        private BRTrumpet trumpet;

        public String getUserId() {
            return userId;
        }

        public String getAccount() {
            return account;
        }

        public String getUserToken() {
            return userToken;
        }

        public String getGameToken() {
            return gameToken;
        }

        public BRTrumpet getTrumpet() {
            return trumpet;
        }

        public void setTrumpet(BRTrumpet trumpet) {
            this.trumpet = trumpet;
        }
    }

    public static class Notice {
        private String id;
        private String url;

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * A tab of the control panel: its name, the icons for the normal and checked states, and its
     * page.
     */
    public static class FloatItem {
        private String name;
        private String normal;
        private String active;
        private String url;

        public String getName() {
            return name;
        }

        public String getNormal() {
            return normal;
        }

        public String getActive() {
            return active;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * The cover image shown after login; a tap opens url in the browser when there is one.
     */
    public static class CoverData {
        private String cover;
        private String url;

        public String getCover() {
            return cover;
        }

        public String getUrl() {
            return url;
        }

        public boolean hasEvent() {
            return url != null && !url.isEmpty();
        }
    }
}
