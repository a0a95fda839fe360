/*
 * Stand-in for the org.cmc.music ID3 library, which no registry serves: tag values to read or
 * write. A value left null is not written.
 */
package org.cmc.music.metadata;

import java.util.Vector;

public class MusicMetadata implements IMusicMetadata {
    public String artist, album, songTitle, genre, year;
    public Vector<ImageData> pictureList;

    public MusicMetadata(String name) {
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setPictureList(Vector<ImageData> pictureList) {
        this.pictureList = pictureList;
    }
}
