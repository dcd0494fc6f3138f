/*
 * Collects written bytes and emits one encoded, length-prefixed block whenever the buffer fills
 * and on every flush, in the format XorCryptInputStream reads back.
 */
package com.cm.billing.security;

import java.io.IOException;
import java.io.OutputStream;

import lorvario.util.lang.LangHelper;

/**
 * Simple output stream encoder.
 * 1. Collect up to 10 times the key size bytes.
 * 2. Xor encode collected data
 * 3. write xored data with 2bytes for size. High byte of size first.
 */
public class XorCryptOutputStream extends OutputStream {
	private final OutputStream out;
	private final String key;
	private final int keySize;
	private final int bufferSize;
	private int bufferCounter;
	private byte[] buffer;
	private byte[] encoded;

	/**
	 * Simple xor encryptor, encodes blocks of 10 times the key data size.
	 */
	public XorCryptOutputStream(OutputStream o, String key) {
		this.out = o;
		this.key = key;
		this.keySize = key.getBytes().length;
		// A 20-byte key gives 200-byte buffers and 220-byte encoded blocks.
		this.bufferSize = keySize * 10;
		this.buffer = new byte[bufferSize];
		
		//ensure buffer size + key < 32767 
		if((bufferSize + keySize) >= Short.MAX_VALUE)
			LangHelper.throwRuntime("Key is too long.");
	}

	public void write(int b) throws IOException {
		buffer[bufferCounter++] = (byte) b;
		if (bufferCounter >= bufferSize) {
			writeBlock();
		}
	}

	private void writeBlock() throws IOException {
		// encoded is reused across full blocks; a shorter block at flush gets a new array because
		// its length differs.
		encoded = XorCrypt.encode(key, buffer, bufferCounter, encoded);
		writeShort(encoded.length);
		out.write(encoded);
		bufferCounter = 0;
	}

	public final void writeShort(int v) throws IOException {
		out.write((v >>> 8) & 0xFF);
		out.write(v & 0xFF);
	}

	public void flush() throws IOException {
		// A block is written even when nothing is buffered; it then carries only the encoded key.
		writeBlock();
		out.flush();
	}

	public void close() throws IOException {
		flush();
		out.close();
		// Dropping the buffers means writes after close fail.
		this.buffer = null;
		this.encoded = null;
	}
}
