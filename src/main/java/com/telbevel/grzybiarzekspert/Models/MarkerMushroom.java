/*
 * One find at a marker: mushroom id, name and quantity.
 */
package com.telbevel.grzybiarzekspert.Models;

public class MarkerMushroom  {
    public int id;
    public int qty;
    public String name;
}
