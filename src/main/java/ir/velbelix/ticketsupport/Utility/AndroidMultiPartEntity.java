/*
 * A multipart HTTP entity that reports upload progress. Each writeTo call wraps the target stream
 * in a CountingOutputStream, and the parent entity then writes its parts through it. Every write
 * tells the ProgressListener the running total of bytes passed on so far. The listener is called
 * without a null check, so every constructor needs a non-null one.
 */
package ir.velbelix.ticketsupport.Utility;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class AndroidMultiPartEntity extends MultipartEntity {

    private final ProgressListener progressListener;

    public AndroidMultiPartEntity(final ProgressListener listener) {
        super();
        this.progressListener = listener;
    }

    public AndroidMultiPartEntity(final HttpMultipartMode mode,final ProgressListener listener) {
        super(mode);
        this.progressListener = listener;
    }

    public AndroidMultiPartEntity(HttpMultipartMode mode, final String boundary, final Charset charset,final ProgressListener listener) {
        super(mode, boundary, charset);
        this.progressListener = listener;
    }

    @Override
    public void writeTo(final OutputStream outStream) throws IOException {
        // A new counting stream is made per call, so writing the entity twice restarts the count
        // at 0 rather than adding to it.
        super.writeTo(new CountingOutputStream(outStream,this.progressListener));
    }

    /**
     * Forwards every write to the wrapped stream first, then adds its length to bytesWritten and
     * reports the new total. A failed write throws before the count changes.
     */
    public static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener progressListener;

        private long bytesWritten;

        public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
            super(out);
            this.progressListener = listener;
            this.bytesWritten = 0;
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            this.bytesWritten++;
            // Reports after each single byte, so byte-by-byte output calls the listener once per
            // byte.
            this.progressListener.transferred(this.bytesWritten);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Writes the whole block to the wrapped stream directly instead of byte by byte
            this.out.write(b, off, len);
            this.bytesWritten += len;
            // One call per block, so a 4096-byte block moves the total from, say, 8192 to 12288 in
            // one report.
            this.progressListener.transferred(this.bytesWritten);
        }
    }

    public interface ProgressListener {
        /**
         * Gets the running byte total since this writeTo began, not the size of the last chunk.
         */
        void transferred(long num);
    }
}
