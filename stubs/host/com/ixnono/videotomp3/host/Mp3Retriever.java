/*
 * Stand-in for the device's MediaMetadataRetriever: Robolectric's reads no file, this one reads an
 * MP3's tags and picture as a device does. Tests install it as a shadow.
 */
package com.ixnono.videotomp3.host;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaMetadataRetriever.class)
public class Mp3Retriever {
    private ID3v2 tag;

    @Implementation
    protected void setDataSource(String path) {
        try {
            tag = new Mp3File(path).getId3v2Tag();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Implementation
    protected void setDataSource(Context context, Uri uri) {
        // The uri's path is read as a file path here, so content uris do not resolve as on a
        // device.
        setDataSource(uri.getPath());
    }

    @Implementation
    protected String extractMetadata(int key) {
        switch (key) {
            case MediaMetadataRetriever.METADATA_KEY_TITLE: return tag.getTitle();
            case MediaMetadataRetriever.METADATA_KEY_ALBUM: return tag.getAlbum();
            case MediaMetadataRetriever.METADATA_KEY_ARTIST: return tag.getArtist();
            case MediaMetadataRetriever.METADATA_KEY_GENRE: return tag.getGenreDescription();
            case MediaMetadataRetriever.METADATA_KEY_YEAR: return tag.getYear();
            // Duration and every other key give null here, whereas a device reads the duration
            // from the file.
            default: return null;
        }
    }

    @Implementation
    protected byte[] getEmbeddedPicture() {
        return tag == null ? null : tag.getAlbumImage();
    }
}
