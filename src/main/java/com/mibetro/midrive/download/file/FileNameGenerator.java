package com.mibetro.midrive.download.file;

/**
 * Generator for file names which are saved in disk cache.
 */
public interface FileNameGenerator {

    /**
     * Returns the file name under which the content for imageUri is kept in the disk cache.
     */
    String generate(String imageUri);

}
