package com.bridania.uu.fitness.util;

import java.io.File;

public class ImageTools {

    /**
     * Deletes the photo fileName in the folder path, if there is one.
     */
    public static void deletePhotoAtPathAndName(String path, String fileName) {
        File file = new File(path, fileName);
        if (file.isFile()) {
            file.delete();
        }
    }
}
