/*
 * setupCandidate wraps a MediaCodecInfo with an integer rank computed from its lowercased name, so
 * candidates can be compared by mRank. A null codec or a codec without a name gives null instead
 * of a candidate.
 */
package tv.danmaku.cc.media.player;

import android.media.MediaCodecInfo;

import java.util.Locale;

/**
 * A MediaCodec decoder with its rank: hardware decoders rank above software ones, which the
 * player's own decoder replaces.
 */
public class IjkMediaCodecInfo {
    public static final int RANK_SOFTWARE = 200;
    public static final int RANK_LAST_CHANCE = 600;
    public static final int RANK_ACCEPTABLE = 700;

    public MediaCodecInfo mCodecInfo;
    public int mRank = 0;

    public static IjkMediaCodecInfo setupCandidate(MediaCodecInfo codecInfo, String mimeType) {
        if (codecInfo == null || codecInfo.getName() == null) {
            return null;
        }

        // Locale.US keeps the lowercasing independent of the device locale, so prefix tests match
        // the same on every phone.
        String name = codecInfo.getName().toLowerCase(Locale.US);
        IjkMediaCodecInfo candidate = new IjkMediaCodecInfo();
        candidate.mCodecInfo = codecInfo;
        // Software matches are tested first; e.g. "OMX.google.h264.decoder" lowercases to
        // "omx.google." and gets 200, even though it also starts with "omx.".
        if (name.startsWith("omx.google.") || name.startsWith("c2.android.") || name.contains(".sw.")) {
            candidate.mRank = RANK_SOFTWARE;
        } else if (name.startsWith("omx.") || name.startsWith("c2.")) {
            candidate.mRank = RANK_ACCEPTABLE;
        } else {
            candidate.mRank = RANK_LAST_CHANCE;
        }
        return candidate;
    }
}
