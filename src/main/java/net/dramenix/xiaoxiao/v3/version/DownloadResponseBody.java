package net.dramenix.xiaoxiao.v3.version;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Passes a response's body through and reports to the listener, on each read, the bytes the file
 * holds so far: startsPoint (the part already on disk) plus the bytes read.
 */
public class DownloadResponseBody extends ResponseBody {
    private final ResponseBody body;
    private final long startsPoint;
    private final DownloadListener listener;
    private BufferedSource source;

    public DownloadResponseBody(Response response, long startsPoint, DownloadListener listener) {
        this.body = response.body();
        this.startsPoint = startsPoint;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (source == null) {
            source = Okio.buffer(new ForwardingSource(body.source()) {
                long read = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long count = super.read(sink, byteCount);
                    if (count != -1) {
                        read += count;
                        listener.loading(startsPoint + read);
                    }
                    return count;
                }
            });
        }
        return source;
    }
}
