// Makes the video files the runs play: an MP4 whose header (ftyp, moov with mvhd and a video
// track's tkhd) gives the duration and picture size, and an mdat of blank bytes. The player's
// stand-in reads it as a player would and decodes none of it.
package stubs.cc;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SampleVideo {

    /** Writes the file and returns its path. */
    public static String write(String path, int durationMs, int width, int height) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
            out.writeInt(20);
            out.writeBytes("ftypisom");
            out.writeInt(0x200);
            out.writeBytes("isom");

            out.writeInt(8 + 108 + 100);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.writeInt(0);                     // version 0, flags
            out.writeLong(0);                    // creation and modification time
            out.writeInt(1000);                  // timescale: ms
            out.writeInt(durationMs);
            out.writeInt(0x10000);               // rate 1.0
            out.writeShort(0x100);               // volume 1.0
            out.write(new byte[10 + 36 + 24]);   // reserved, matrix, pre-defined
            out.writeInt(2);                     // next track id

            out.writeInt(100);
            out.writeBytes("trak");
            out.writeInt(92);
            out.writeBytes("tkhd");
            out.writeInt(3);                     // version 0, enabled and in movie
            out.writeLong(0);                    // creation and modification time
            out.writeInt(1);                     // track id
            out.writeInt(0);
            out.writeInt(durationMs);
            out.write(new byte[8 + 8 + 36]);     // reserved, layer, group, volume, matrix
            out.writeInt(width << 16);
            out.writeInt(height << 16);

            int frames = Math.max(1, durationMs / 40);
            out.writeInt(8 + frames * 64);
            out.writeBytes("mdat");
            out.write(new byte[frames * 64]);
        }
        return path;
    }
}
