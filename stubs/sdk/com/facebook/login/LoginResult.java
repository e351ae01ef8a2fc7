// Stand-in for the Facebook SDK's LoginResult: what a successful login hands to its callback.
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

/**
 * A successful login.
 */
public class LoginResult {

    private final AccessToken accessToken;
    private final Set<String> recentlyGrantedPermissions;

    /**
     * @param accessToken                the new token
     * @param recentlyGrantedPermissions the permissions this login granted
     */
    public LoginResult(AccessToken accessToken, Set<String> recentlyGrantedPermissions) {
        this.accessToken = accessToken;
        this.recentlyGrantedPermissions = recentlyGrantedPermissions;
    }
}
