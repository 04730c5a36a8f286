/*
 * Stand-in for ijkplayer's data-source interface (the ijkplayer Java library is not served): the
 * members the app implements.
 */
package tv.danmaku.ijk.media.player.misc;

import java.io.IOException;

public interface IMediaDataSource {
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    long getSize() throws IOException;

    void close() throws IOException;
}
