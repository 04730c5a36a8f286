/*
 * Connects a producer thread that calls write to ijkplayer, which pulls the bytes through readAt,
 * using an in-memory Java pipe. The data is strictly sequential: readAt ignores the requested
 * position and getSize reports -1, meaning the total size is unknown. closeByWrite closes only the
 * writing end, so the reader can drain what is buffered and then see end of stream, while close
 * shuts down both ends.
 */
package tv.danmaku.ijk.media.viewer;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class PipedStreamDataSource implements IMediaDataSource {
    private PipedOutputStream outputStream;
    private PipedInputStream inputStream;

    public PipedStreamDataSource() throws IOException {
        // The default pipe buffer is 1024 * 1024 = 1,048,576 bytes; writers block once it is full
        // until the player reads.
        this(1024 * 1024);
    }

    public PipedStreamDataSource(int bufferSize) throws IOException {
        outputStream = new PipedOutputStream();
        inputStream = new PipedInputStream(bufferSize);
        outputStream.connect(inputStream);
    }

    @Override
    public void close() throws IOException {
        if (outputStream != null) {
            outputStream.close();
            outputStream = null;
        }

        if (inputStream != null) {
            inputStream.close();
            inputStream = null;
        }
    }

    @Override
    public long getSize() throws IOException {
        return -1;
    }

    public void closeByWrite() {
        try {
            outputStream.close();
            outputStream = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void flush() throws IOException {
        if (outputStream != null) {
            outputStream.flush();
        }
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        if (inputStream != null) {
            // This blocks until data is available, and returns -1 once the writer has closed and
            // the buffer is empty.
            return inputStream.read(buffer, offset, size);
        }
        return -1;
    }

    public void write(byte[] buffer, int offset, int count) throws IOException {
        // The field is read once, so the null check and the write act on the same stream even if
        // closeByWrite clears the field in between.
        PipedOutputStream out = outputStream;
        if (out != null) {
            out.write(buffer, offset, count);
        }
    }
}
