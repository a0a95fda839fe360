package com.caldanor.lastfm;

/**
 * An entry of a last.fm search; LastFMWebAPITask keeps a list of them.
 */
public class TrackData {
}
