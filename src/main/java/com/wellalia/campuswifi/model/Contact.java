/*
 * Immutable pair of a name and a telephone, both fixed at construction; the constructor does not
 * check them, so either may be null.
 */
package com.wellalia.campuswifi.model;

/**
 * A contact picked from the address book.
 */
public class Contact {
    private final String name;
    private final String telephone;

    public Contact(String name, String telephone) {
        this.name = name;
        this.telephone = telephone;
    }

    public String getName() {
        return name;
    }

    public String getTelephone() {
        return telephone;
    }
}
