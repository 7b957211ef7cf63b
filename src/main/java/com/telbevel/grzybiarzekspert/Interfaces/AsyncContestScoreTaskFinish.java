/*
 * Callback receiving a String result when contest-score work finishes.
 */
package com.telbevel.grzybiarzekspert.Interfaces;

public interface AsyncContestScoreTaskFinish 
{
    void asyncContestScoreTaskFinish(String output);
}
