/*
 * Stand-in for the org.cmc.music ID3 library, which no registry serves: the tag writer's failure.
 */
package org.cmc.music.common;

public class ID3WriteException extends Exception {
    public ID3WriteException(String message, Throwable cause) {
        super(message, cause);
    }
}
