/*
 * Writes media bytes into a named file in the app's data directory that VideoUtils sets up, so
 * another reader can open that path, which getFullFifoPath returns. The constructor removes any
 * existing file at the path, creates the new one, keeps the returned descriptor and opens an
 * output stream on it. closeByWrite closes both, and after that write and flush quietly do
 * nothing.
 */
package tv.danmaku.ijk.media.viewer;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PipedFileDataSource {
    private String fullFifoPath;
    private FileOutputStream outputStream;
    private int mFd;

    public PipedFileDataSource(Context context, String fifoName) throws IOException {
        fullFifoPath = context.getApplicationInfo().dataDir + File.separator + fifoName;
        File localFile = new File(fullFifoPath);
        // Any existing file with this name is deleted first, so the VideoUtils call always starts
        // from a free path.
        if(localFile.exists()) {
            localFile.delete();
        }
        this.mFd = VideoUtils.createFifo(fullFifoPath);
        outputStream = new FileOutputStream(fullFifoPath);
    }

    public void closeByWrite() {
        try {
            outputStream.close();
            outputStream = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The descriptor from createFifo is released only when it is not -1.
        if(this.mFd != -1) {
            try {
                VideoUtils.closeFifo(this.mFd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void flush() throws IOException {
        if (outputStream != null) {
            outputStream.flush();
        }
    }

    public String getFullFifoPath() {
        return fullFifoPath;
    }

    public void write(byte[] buffer, int offset, int count) throws IOException {
        if (outputStream != null) {
            outputStream.write(buffer, offset, count);
        }
    }

}
