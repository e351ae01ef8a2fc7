// Stand-in for the Facebook SDK's AccessToken: the token of the signed-in identity, with the
// permissions it was granted and the identity's profile fields that Graph answers from.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * An access token for one user; {@link #getCurrentAccessToken()} is the signed-in one.
 */
public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Map<String, String> profile;

    /**
     * Makes a new token for a user.
     *
     * @param userId      the user's Facebook id
     * @param permissions the permissions granted
     * @param profile     the user's profile fields by Graph field name (id, email, first_name,
     *                    last_name, picture), absent fields left out
     */
    public AccessToken(String userId, Collection<String> permissions, Map<String, String> profile) {
        this.token = UUID.randomUUID().toString().replace("-", "");
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
        this.profile = Collections.unmodifiableMap(new HashMap<>(profile));
    }

    /**
     * @return the signed-in user's token, or null when nobody is signed in
     */
    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Sets the signed-in user's token; null signs out.
     */
    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    /**
     * @return the user's Facebook id
     */
    public String getUserId() {
        return userId;
    }

    /**
     * @return the permissions granted to this token
     */
    public Set<String> getPermissions() {
        return permissions;
    }

    /** The user's profile fields by Graph field name. */
    Map<String, String> getProfile() {
        return profile;
    }
}
