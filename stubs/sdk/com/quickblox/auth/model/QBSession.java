// Stand-in for the QuickBlox SDK's QBSession: a REST session made by QBAuth.createSession.
package com.quickblox.auth.model;

public class QBSession {

    private final String token;
    private final Integer userId;

    /**
     * @param token  the session's token
     * @param userId the signed-in user's id, or null for an application session
     */
    public QBSession(String token, Integer userId) {
        this.token = token;
        this.userId = userId;
    }

    /**
     * @return the session's token
     */
    public String getToken() {
        return token;
    }

    /**
     * @return the signed-in user's id, or null for an application session
     */
    public Integer getUserId() {
        return userId;
    }
}
