package com.telbevel.grzybiarzekspert.Interfaces;

/**
 * Called on close with the typed name, the description and whether OK was clicked.
 */
public interface MyDialogClose 
{
    void onDialogClose(String name, String description, boolean save);
}
