// Part of the stand-in for TakePhoto (com.jph.takephoto): one resulting image.
package com.jph.takephoto.model;

public class TImage {

    private final String originalPath;

    private TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public static TImage of(String path) {
        return new TImage(path);
    }

    /** Path (or Uri text when not a file) of the cropped image. */
    public String getOriginalPath() {
        return originalPath;
    }

    @Override
    public String toString() {
        return "TImage{originalPath='" + originalPath + "'}";
    }
}
