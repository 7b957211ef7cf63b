package com.telbevel.grzybiarzekspert.Interfaces;

/**
 * Called on close with the chosen date, time and whether yes was clicked.
 */
public interface MyDialogClose 
{
    void onDialogClose(String date, String time, boolean yesClicked);
}
