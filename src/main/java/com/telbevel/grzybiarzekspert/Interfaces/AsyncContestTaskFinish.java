/*
 * Callback receiving a String result when contest work finishes.
 */
package com.telbevel.grzybiarzekspert.Interfaces;

public interface AsyncContestTaskFinish 
{
    void asyncContestTaskFinish(String output);
}
