package com.facebook;

import java.util.Set;

/**
 * Stand-in for the Facebook SDK's AccessToken: the token the sign-in stand-in got, with the
 * permissions granted; the current one is kept for the process.
 */
public class AccessToken {
    private static AccessToken current;
    private final String token;
    private final Set<String> permissions;

    public AccessToken(String token, Set<String> permissions) {
        this.token = token;
        this.permissions = permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
