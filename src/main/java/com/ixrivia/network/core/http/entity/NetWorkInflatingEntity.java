package com.ixrivia.network.core.http.entity;

import com.ixrivia.network.core.utill.HttpUtill;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * 此类用来解压缩http请求中的数据压缩
 * (Content-Encoding:gzip),解压缩方法被定义成HTTP 1.1协议标准打头体压缩。
 * 此类的目标就是缩小传输路程中的通讯量，并且本类还提供简单的方法，尽可能是 (可能是单层的) 更简单的方法:
 * 可变性的目的是隐含body体的压缩编码中的。
 * 
 * 简单调用方法实例:
 * <pre>
 *      
 *      public void execute(HttpResponse httpResponse){
 *          HttpEntity httpEntity = httpResponse.getEntity();
 *          httpResponse.setEntity(new NetWorkInflatingEntity(httpEntity));
 *      }
 * 
 * </pre>
 */
public class NetWorkInflatingEntity extends HttpEntityWrapper {
	/** 打开的通信流 */
	private InputStream mWrappedStream;
	/** 回拨通信流 */
	private PushbackInputStream mPushbackStream;
	/** GZIP压缩流解压缩 */
	private GZIPInputStream mGzippedStream;

	public NetWorkInflatingEntity(final HttpEntity wrapped) {
		super(wrapped);
	}

	/**
	 * 获取通信流
	 * @return InputStream
	 * @throws IOException IO异常
	 */
	public InputStream getContent() throws IOException {
		mWrappedStream = wrappedEntity.getContent();
		// A pushback size of 2 lets the gzip check read the two magic bytes and return them.
		// Callers then still read from the first byte.
		mPushbackStream = new PushbackInputStream(mWrappedStream, 2);
		if (isInputStreamGZIPCompressed(mPushbackStream)) {
			// The fields are reassigned on every call, so consumeContent closes only the most
			// recent streams.
			mGzippedStream = new GZIPInputStream(mPushbackStream);
			return mGzippedStream;
		} else {
			return mPushbackStream;
		}
	}
	
	/**
	 * 获得文件流长度
	 * @return getContentLength
	 */
	public long getContentLength() {
		// Always -1 (unknown). A decompressed body's length differs from the wrapped entity's
		// length.
		return -1;
	}
	
	/**
	 * 消耗数据资源
	 * @throws IOException IO异常
	 */
	public void consumeContent() throws IOException {
		HttpUtill.silentCloseInputStream(mWrappedStream);
		HttpUtill.silentCloseInputStream(mPushbackStream);
		HttpUtill.silentCloseInputStream(mGzippedStream);
		super.consumeContent();
	}

	/**
	 * 验证InputStream是不是gzip 
	 * @param pushbackStream 回拨通信流
	 * @return GZIP 压缩返回true，否则为false
	 * @throws IOException IO异常
	 */
	public boolean isInputStreamGZIPCompressed(final PushbackInputStream pushbackStream) throws IOException {
		if (pushbackStream == null)
			return false;
		// The read may return -1, 0, 1 or 2 bytes. Only the bytes actually read are pushed back.
		byte[] signature = new byte[2];
		int readStatus = pushbackStream.read(signature); // read the header byte signature
		if (readStatus > 0)
			pushbackStream.unread(signature, 0, readStatus); // push back only the bytes actually read
		// The bytes are combined little-endian. For example, 0x1f then 0x8b gives 0x8b1f, which is
		// GZIP_MAGIC.
		int streamHeader = signature[0] & 0xFF | (signature[1] << 8) & 0xFF00;
		// A stream shorter than two bytes is never treated as gzip.
		if (readStatus == 2 && GZIPInputStream.GZIP_MAGIC == streamHeader) {
			return true;
		}
		return false;
	}
}
