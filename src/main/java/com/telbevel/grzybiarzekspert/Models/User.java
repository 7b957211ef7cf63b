/*
 * User account data; getFullNaming joins first name, quoted nick and last name, printing any null
 * field as null.
 */
package com.telbevel.grzybiarzekspert.Models;

public class User {

    public String nick;

    public String password;
    public String firstname;
    public String lastname;

    public String getFullNaming() { return String.format("%s \"%s\" %s", firstname, nick, lastname); }
}
