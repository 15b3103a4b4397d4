package com.google.firebase.auth;

/**
 * Stand-in for the Firebase sign-in service, which is not served here. It holds no account and
 * talks to no server: it only lets the menu's logout button run.
 */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Nobody is ever signed in to this stand-in, so there is nothing to clear. */
    public void signOut() {
    }
}
