/*
 * Saves and reads back the last login through the shared SPHelper, so BaseSysConfig must have been
 * created first or spHelper is null. autoLoginSet writes both keys on every call, and
 * getDefaultLogin wraps whatever is stored in a LoginEntry.
 */
package com.allelor.sdk.config;

/**
 * Keeps the last login in the preferences, for auto-login and to prefill the login screen.
 */
public class BaseMember {
    private static final String USER_NAME = "login_user_name";
    private static final String PASS_WORD = "login_pass_word";

    /**
     * Stores the user name; the password is kept only when it is both to be remembered and used for
     * auto-login, otherwise the stored one is cleared.
     */
    protected static void autoLoginSet(String userName, String passWord, boolean savePassWord, boolean autoLogin) {
        BaseSysConfig.spHelper.putString(USER_NAME, userName);
        // E.g. savePassWord true with autoLogin false stores "", so a password stored earlier is
        // wiped.
        BaseSysConfig.spHelper.putString(PASS_WORD, savePassWord && autoLogin ? passWord : "");
    }

    public static LoginEntry getDefaultLogin() {
        // A key never written reads as "".
        return new LoginEntry(BaseSysConfig.spHelper.getString(USER_NAME, ""),
                BaseSysConfig.spHelper.getString(PASS_WORD, ""));
    }

    /**
     * The stored login; both values are "" when nothing is stored.
     */
    public static class LoginEntry {
        private String userName;
        private String passWord;

        LoginEntry(String userName, String passWord) {
            this.userName = userName;
            this.passWord = passWord;
        }

        public String getUserName() {
            return userName;
        }

        public String getPassWord() {
            return passWord;
        }
    }
}
