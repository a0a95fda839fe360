/*
 * Stand-in for the org.cmc.music ID3 library, which no registry serves: the tag values of a file.
 */
package org.cmc.music.metadata;

public interface IMusicMetadata {
}
