package com.wellalia.campuswifi.model;

/**
 * The logged-in user; the token is "" while nobody is logged in.
 */
public class AppUser {
    private String token = "";
    private String username;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
