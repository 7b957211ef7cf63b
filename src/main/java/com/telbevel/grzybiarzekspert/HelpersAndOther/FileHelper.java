package com.telbevel.grzybiarzekspert.HelpersAndOther;

import android.os.Environment;

import java.io.File;

/**
 * Finds and creates paths in the app folder on external storage.
 */
public class FileHelper {

    /**
     * Only MEDIA_MOUNTED (read and write) counts; a read-only mount returns false.
     */
    public boolean checkExternalStorage() {
        // prosimy o status czytnika plików
        String state = Environment.getExternalStorageState();
        // rozważamy ustawiony do odczytu jak i zapisu
        if (Environment.MEDIA_MOUNTED.equals(state))
            return true;
        else return false;

    }

    // metoda pomocnicza
    public boolean iskExternalStorageReadOnly() {
        // prosimy o status czytnika plików
        String state = Environment.getExternalStorageState();
        // rozważamy dostępny tylko jako do odczytu
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
            return true;
        else return false;
    }

    // metoda tworząca nowy plik w pamięci
    public File createFile(String fileName) {
        // Stays null when storage is not writable, so callers must check for null.
        File file = null;
        // jeśli pamięć zewnętrzna jest zamontowana do odczytu i zapisu
        if (checkExternalStorage()) {
            // pobierz ścieżkę do korzenia pamięci zewnętrznej
            File root = Environment.getExternalStorageDirectory();
            // stwórz podfolder dla aplikacji
            File dir = new File(root.getAbsolutePath() + "/GrzybiarzEkspert");
            // The result is ignored; mkdirs also returns false when the folder already exists.
            // Only a File path is built; no file is created here.
            dir.mkdirs();
            // utwórz obiekt pliku w podfolderze
            file = new File(dir, fileName);
        }
        return file;
    }
}
