/*
 * A value object for one video that moves between screens both as a Parcelable and as a
 * Serializable. The Parcel constructor reads the fields in the order writeToParcel writes them:
 * path, title, duration. CREATOR rebuilds instances from a Parcel.
 */
package com.app.videoeditor.videoallinone.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One video of the device: its path, title and duration in milliseconds. Screens pass it as the
 * "video" extra, and the combine screen passes a list of them as a Serializable extra.
 */
public class VideoInfo implements Parcelable, Serializable {

    /**
     * Serializable writes these fields as they are, so renaming or retyping one changes the
     * serialized form that screens pass.
     */
    public String videopath;
    public String videotitle;
    /**
     * Milliseconds; an int reaches about 24.8 days at most.
     */
    public int duration;

    public VideoInfo(String videopath, String videotitle, int duration) {
        this.videopath = videopath;
        this.videotitle = videotitle;
        this.duration = duration;
    }

    /**
     * Must read in exactly the order writeToParcel writes, or the fields take each other's values.
     */
    protected VideoInfo(Parcel in) {
        videopath = in.readString();
        videotitle = in.readString();
        duration = in.readInt();
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

    public String getVideopath() {
        return videopath;
    }

    public String getVideotitle() {
        return videotitle;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, hence 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videopath);
        dest.writeString(videotitle);
        dest.writeInt(duration);
    }
}
