/*
 * Holds a speaker's id, first name and last name in final fields set once by the constructor,
 * which does no null checks.
 */
package pl.bramevex.myconf.people.model;

public class Speaker {
    private final int id;
    private final String firstName;
    private final String lastName;

    public Speaker(int id, String firstName, String lastName) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public int getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
