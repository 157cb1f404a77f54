/*
 * Holds one audio entry: file values go to FileItem, while artist, album, album art and title stay
 * here. The string getters turn a null field into an empty string, so callers can display or
 * compare them without null checks.
 */
package com.galvolix.sendo.model;

import android.net.Uri;

public class MusicItem extends FileItem
{
    private String artist;
    private long artistId;
    private String album;
    /**
     * Holds a Uri, read and written through getAlbumArtUri and setAlbumArtUri.
     */
    private Uri albumArtPath;
    private long albumId;
    private String title;
    private int sectionIndex;

    public MusicItem()
    {
        super();
    }

    /**
     * The title field is filled from displayName, and the mime type goes to FileItem as its second
     * argument together with path, modification time and size.
     */
    public MusicItem(String path, int mediaType, boolean isDownloadMedia,
                     String mimeType, String title, long lastModifiedTime, String extension, long fileSize, String artist,
                     long artistId, String album, long albumId, Uri artPath, String displayName)
    {
        super(path, mimeType, lastModifiedTime, fileSize);
        this.artist = artist;
        this.artistId = artistId;
        this.album = album;
        this.albumId = albumId;
        this.albumArtPath = artPath;
        this.title = displayName;
    }

    /**
     * Returns "" rather than null, so an artist that was never set, or was set to null, reads as
     * "".
     */
    public String getArtist()
    {
        return artist == null ? "" : artist;
    }

    public void setArtist(String artist)
    {
        this.artist = artist;
    }

    public long getArtistId()
    {
        return artistId;
    }

    public void setArtistId(long artistId)
    {
        this.artistId = artistId;
    }

    public String getAlbum()
    {
        return album == null ? "" : album;
    }

    public void setAlbum(String album)
    {
        this.album = album;
    }

    public long getAlbumId()
    {
        return albumId;
    }

    public void setAlbumId(long albumId)
    {
        this.albumId = albumId;
    }

    public Uri getAlbumArtUri()
    {
        return albumArtPath;
    }

    public void setAlbumArtUri(Uri albumArtPath)
    {
        this.albumArtPath = albumArtPath;
    }

    public String getTitle()
    {
        return title == null ? "" : title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setSectionIndex(int sectionIndex)
    {
        this.sectionIndex = sectionIndex;
    }

}
