/*
 * Model whose field names match the server's JSON keys, hence the capitals. It has only getters,
 * so its values come only from parsing.
 */
package com.torvirel.bbs.models;

/**
 * The signed-in user, as the server's AuthenticateUser returns it. The manager is a user too.
 */
public class AuthData {

    private int UserID;
    private String UserName;
    private AuthData Manager;
    private UserBU UserBU;

    public int getUserID() {
        return UserID;
    }

    public String getUserName() {
        return UserName;
    }

    public AuthData getManager() {
        return Manager;
    }

    public UserBU getUserBU() {
        return UserBU;
    }
}
