/*
 * Wraps an HTTP entity so that callers read its body already gunzipped. The decompressing stream
 * is created on the first getContent call and reused after that. consumeContent closes it and then
 * lets the wrapped entity release its own content.
 */
package io.card.payment;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

final class GzipDecompressingEntity extends HttpEntityWrapper {
	private GZIPInputStream gzipStream;

	public GzipDecompressingEntity(HttpEntity entity) {
		super(entity);
	}

	@Override
	public final void consumeContent() throws IOException {
		if (gzipStream != null)
			gzipStream.close();
		gzipStream = null;
		super.consumeContent();
	}

	@Override
	public final InputStream getContent() throws IOException {
		if (gzipStream == null)
			gzipStream = new GZIPInputStream(this.wrappedEntity.getContent());
		return gzipStream;
	}

	@Override
	public final long getContentLength() {
		// The decompressed size cannot be known in advance, and -1 is the HttpEntity value for an
		// unknown length.
		return -1;
	}
}
