package com.google.android.gms.plus.model.people;

/** Stand-in for Google sign-in's person: a device account has a name and no image or page. */
public class Person {
    private final String displayName;

    public Person(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Object getImage() {
        return null;
    }

    public String getUrl() {
        return null;
    }
}
