/*
 * Stand-in for the org.cmc.music ID3 library, which no registry serves: reads and writes an MP3's
 * ID3v2 tag through mp3agic.
 */
package org.cmc.music.myid3;

import com.mpatric.mp3agic.EncodedText;
import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.ID3v2Frame;
import com.mpatric.mp3agic.ID3v2FrameSet;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.NotSupportedException;
import com.mpatric.mp3agic.UnsupportedTagException;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.ImageData;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class MyID3 {

    /** The file's tags, or null when it is no MP3 or holds no tag. */
    public MusicMetadataSet read(File file) throws IOException {
        Mp3File mp3 = open(file);
        if (mp3 == null || (!mp3.hasId3v2Tag() && !mp3.hasId3v1Tag())) {
            return null;
        }
        MusicMetadata meta = new MusicMetadata("mp3");
        ID3v1 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : mp3.getId3v1Tag();
        meta.setArtist(tag.getArtist());
        meta.setAlbum(tag.getAlbum());
        meta.setSongTitle(tag.getTitle());
        meta.setGenre(tag.getGenreDescription());
        meta.setYear(tag.getYear());
        byte[] picture = mp3.hasId3v2Tag() ? mp3.getId3v2Tag().getAlbumImage() : null;
        if (picture != null) {
            Vector<ImageData> pictures = new Vector<>();
            pictures.add(new ImageData(picture, mp3.getId3v2Tag().getAlbumImageMimeType(), "", 3));
            meta.setPictureList(pictures);
        }
        return new MusicMetadataSet(meta);
    }

    /** Writes the values that meta holds into the file's ID3v2 tag; the other tags stay. */
    public void update(File file, MusicMetadataSet set, MusicMetadata meta) throws IOException, ID3WriteException {
        Mp3File mp3 = open(file);
        if (mp3 == null) {
            throw new ID3WriteException("not an MP3 file: " + file, null);
        }
        ID3v2 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : new ID3v24Tag();
        if (meta.artist != null) tag.setArtist(meta.artist);
        if (meta.album != null) tag.setAlbum(meta.album);
        if (meta.songTitle != null) tag.setTitle(meta.songTitle);
        if (meta.year != null) tag.setYear(meta.year);
        if (meta.genre != null) {
            // free text, which mp3agic's setGenreDescription refuses unless it is an ID3v1 genre
            EncodedText text = new EncodedText(meta.genre);
            byte[] bytes = text.toBytes(true, false);
            byte[] data = new byte[bytes.length + 1];
            data[0] = text.getTextEncoding();
            System.arraycopy(bytes, 0, data, 1, bytes.length);
            ID3v2FrameSet genre = new ID3v2FrameSet("TCON");
            genre.addFrame(new ID3v2Frame("TCON", data));
            tag.getFrameSets().put("TCON", genre);
        }
        if (meta.pictureList != null && !meta.pictureList.isEmpty()) {
            ImageData picture = meta.pictureList.get(0);
            tag.setAlbumImage(picture.imageData, mimeType(picture), (byte) picture.pictureType, picture.description);
        }
        mp3.setId3v2Tag(tag);
        File written = new File(file.getPath() + ".id3");
        try {
            mp3.save(written.getPath());
        } catch (NotSupportedException e) {
            throw new ID3WriteException("cannot write the tag of " + file, e);
        }
        if (!written.renameTo(file)) {
            written.delete();
            throw new ID3WriteException("cannot replace " + file, null);
        }
    }

    private static Mp3File open(File file) throws IOException {
        try {
            return new Mp3File(file);
        } catch (InvalidDataException | UnsupportedTagException e) {
            return null;
        }
    }

    private static String mimeType(ImageData picture) {
        if (picture.mimeType != null && !picture.mimeType.isEmpty()) {
            return picture.mimeType;
        }
        byte[] data = picture.imageData;
        return data.length > 1 && data[0] == (byte) 0x89 && data[1] == 'P' ? "image/png" : "image/jpeg";
    }
}
