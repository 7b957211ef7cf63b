/*
 * Mushroom data: images and their URLs, name, description, edibility and match score.
 */
package com.telbevel.grzybiarzekspert.Models;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Mushroom implements Serializable {

    public Bitmap zdjecie;
    public Bitmap miniarurka;
    public String nazwa;
    public int jadalny;
    public float trafnosc;
    public String opis;
    public String urlZdjecia;
    public String urlMiniaturki;
    public int id;

    /**
     * Constant order fixes the ordinals: niejadalny is 0, jadalny is 1.
     */
    public enum Jadalnosc{
        niejadalny,
        jadalny;
    }
}
