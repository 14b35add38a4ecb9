/*
 * Extends a multipart HTTP entity so that writing it reports how many bytes have gone out. writeTo
 * wraps the destination stream in a CountingOutputStream. That stream forwards each write to the
 * real stream, adds the bytes written to a running total, and passes the total to the
 * ProgressListener given to the constructor.
 */
package com.beldario.appid1585.helper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class CustomMultipartEntity extends MultipartEntity {

    private final ProgressListener listener;

    public CustomMultipartEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }

    public CustomMultipartEntity(final HttpMultipartMode mode, final ProgressListener listener) {
        super(mode);
        this.listener = listener;
    }

    public CustomMultipartEntity(final HttpMultipartMode mode,
                                 final String boundary, final Charset charset, final ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        // A new counting stream is made on each writeTo call, so the count starts from 0 every
        // time the entity is written.
        super.writeTo(new CountingOutputStream(outstream, this.listener));
    }

    public static interface ProgressListener {
        void transferred(long num);
    }

    public static class CountingOutputStream extends FilterOutputStream {

        /**
         * The listener is called on every write, with no null check.
         */
        private final CustomMultipartEntity.ProgressListener listener;
        private long transferred;

        public CountingOutputStream(final OutputStream out,
                                    final CustomMultipartEntity.ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        public void write(byte[] b, int off, int len) throws IOException {
            // Writing the whole chunk straight to out skips FilterOutputStream's default array
            // write, which goes byte by byte, so there is one callback per chunk instead of one
            // per byte.
            out.write(b, off, len);
            this.transferred += len;
            // The listener receives the cumulative count, not the chunk size. For example, writes
            // of 4096 and then 1000 bytes report 4096 and then 5096.
            this.listener.transferred(this.transferred);
        }

        public void write(int b) throws IOException {
            out.write(b);
            this.transferred++;
            this.listener.transferred(this.transferred);
        }
    }
}
