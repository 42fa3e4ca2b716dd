// Stand-in for Google+ Person: a person in the account's circles.
package com.google.android.gms.plus.model.people;

/**
 * A plain class with a constructor, unlike Google+'s Person and Person.Name, which are interfaces.
 */
public class Person {
    public static class Name {
        private final String formatted;

        public Name(String formatted) { this.formatted = formatted; }
        public String getFormatted() { return formatted; }
    }

    private final String id;
    private final String displayName;
    private final Name name;
    private final boolean hasApp;

    public Person(String id, String displayName, Name name, boolean hasApp) {
        this.id = id;
        this.displayName = displayName;
        this.name = name;
        this.hasApp = hasApp;
    }

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }
    public Name getName() { return name; }
    /** The stand-in people have no nickname. */
    public String getNickname() { return null; }
    public boolean isHasApp() { return hasApp; }
}
