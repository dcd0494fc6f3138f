/*
 * Reads the framed stream written by XorCryptOutputStream, where each block is a two-byte
 * big-endian length followed by that many encoded bytes. readBlock decodes a block with XorCrypt
 * into dataBuffer, and read and skip hand out its bytes through dataCounter, loading the next
 * block once it is used up.
 */
package com.cm.billing.security;

import java.io.IOException;
import java.io.InputStream;

import lorvario.util.lang.LangHelper;

public class XorCryptInputStream extends InputStream {
	protected final InputStream is;
	private int dataSize;
	private int keySize;
	private String key;
	private int readSize;
	private int dataCounter;
	private byte[] dataBuffer;
	private byte[] cryptedBuffer;
	
	public XorCryptInputStream(InputStream is, String key){
		this.is = is;
		this.key = key;
		this.keySize = key.getBytes().length;
		this.dataSize = keySize*10;
	
		// Holds the largest block the writer emits: ten key lengths of data plus the appended key.
		this.cryptedBuffer = new byte[dataSize+keySize];
	}
	
	private boolean readBlock() throws IOException {
		readSize = readBlockSize();
		if(readSize < 0)
			return false;
		
		int readed = is.read(cryptedBuffer, 0, readSize);
		if(readed < 0)
			return false;
		// One read call must return the whole block; a shorter read raises a runtime error through
		// LangHelper.
		if(readSize  > readed) {
			this.readSize = readed;
		   LangHelper.throwRuntime("XorCryptInputStream: read size is smaller");
		}
		
		dataBuffer = XorCrypt.decode(key, cryptedBuffer, readSize, dataBuffer);
		dataCounter = 0;
		return true;
	}
	
	public int read(byte[] b, int off, int len) throws IOException {
		return readInto(b, off, len);
	}

	private final int readBlockSize() throws IOException {
		int b1 =  is.read();
		int b2 =  is.read();
		// High byte first, so bytes 0x01 and 0x2C give 300.
		return (b1 == -1 || b2 == -1) ? -1 : ((b1 << 8) + b2);
	}
	
	private int readInto(byte b[], int off, int len) throws IOException {
		// On the first call readSize and dataCounter are both 0, so the still-null dataBuffer is
		// never touched before readBlock runs.
		if ((dataCounter >= readSize || dataCounter >= dataBuffer.length) && !readBlock())
			return -1;
		
		int r = Math.min(len, dataBuffer.length - dataCounter);
		if(b != null) {
			System.arraycopy(dataBuffer, dataCounter, b, off, r);	
		}
		dataCounter += r;
		
		int dr = 0;
		if(r < len) {
			// Recurses into later blocks until len is met; at stream end the -1 is not added, so
			// the partial count is returned.
			dr = readInto(b, off+r, len-r);
		}
		if(dr > 0) {
			r+=dr;
		}

		return r;
	}
	
    public int read() throws IOException {
        return ((dataCounter >= readSize || dataCounter >= dataBuffer.length) && !readBlock()) ? -1 : dataBuffer[dataCounter++] & 0xff;
    }
	
	public long skip(long n) throws IOException {
		// A null target makes readInto advance through the data without copying it.
		return readInto(null, 0, (int)n);
	}
	
	public void close() throws IOException {
		is.close();
	}
}
