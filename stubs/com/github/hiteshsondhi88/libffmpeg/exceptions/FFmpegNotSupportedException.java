// Stand-in for the libffmpeg library: FFmpeg can't run on this device.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
}
