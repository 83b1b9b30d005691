package com.linecorp.linesdk;

/**
 * Stand-in for the LINE SDK (sign-in service, not served): a permission asked of the user.
 */
public class Scope {

    public static final Scope PROFILE = new Scope("profile");

    private final String code;

    private Scope(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }
}
