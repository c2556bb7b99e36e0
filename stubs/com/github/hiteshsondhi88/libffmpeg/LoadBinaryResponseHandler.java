// Stand-in for the libffmpeg library: what FFmpeg.loadBinary reports.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {

    public void onSuccess() {
    }

    public void onFailure() {
    }
}
