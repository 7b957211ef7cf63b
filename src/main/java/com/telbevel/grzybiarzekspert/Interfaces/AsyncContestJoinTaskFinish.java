/*
 * Callback receiving a String result when contest-join work finishes.
 */
package com.telbevel.grzybiarzekspert.Interfaces;

public interface AsyncContestJoinTaskFinish 
{
    void asyncContestJoinTaskFinish(String output);
}
