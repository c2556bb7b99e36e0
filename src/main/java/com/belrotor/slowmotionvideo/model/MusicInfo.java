/*
 * Holds one audio track read from MediaStore: its path, title, album, album id and duration. The
 * fields are set once in the constructor, and only getters follow, with no setters.
 * BaseActivity.getAudioFiles builds one of these per cursor row.
 */
package com.belrotor.slowmotionvideo.model;

/**
 * One audio track of the device's MediaStore.
 */
public class MusicInfo {

    private String audiopath, audioname, album;
    private long albumid, duration;

    public MusicInfo(String audiopath, String audioname, String album, long albumid, long duration) {
        this.audiopath = audiopath;
        this.audioname = audioname;
        this.album = album;
        this.albumid = albumid;
        this.duration = duration;
    }

    public String getAudiopath() {
        return audiopath;
    }

    public String getAudioname() {
        return audioname;
    }

    public String getAlbum() {
        return album;
    }

    public long getAlbumid() {
        return albumid;
    }

    /**
     * Length of the track in milliseconds.
     */
    public long getDuration() {
        return duration;
    }
}
