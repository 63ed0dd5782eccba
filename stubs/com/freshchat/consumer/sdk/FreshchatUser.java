package com.freshchat.consumer.sdk;

/**
 * Stand-in for the Freshchat SDK's FreshchatUser, which can't be had here: the chat profile's
 * name and email.
 */
public class FreshchatUser {

    private String firstName;
    private String lastName;
    private String email;

    FreshchatUser() {
    }

    /**
     * Copy, so that changes reach the kept user only through Freshchat.setUser.
     */
    FreshchatUser(FreshchatUser other) {
        firstName = other.firstName;
        lastName = other.lastName;
        email = other.email;
    }

    public String getFirstName() {
        return firstName;
    }

    public FreshchatUser setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public String getLastName() {
        return lastName;
    }

    public FreshchatUser setLastName(String lastName) {
        this.lastName = lastName;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public FreshchatUser setEmail(String email) {
        this.email = email;
        return this;
    }
}
