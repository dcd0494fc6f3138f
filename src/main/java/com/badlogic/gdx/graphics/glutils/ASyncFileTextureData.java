package com.badlogic.gdx.graphics.glutils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.IOException;
import java.io.InputStream;

import lorvario.util.io.IOHelper;

/** <p>{@link TextureData} which loads a <code>Pixmap</code> from a file.</p>
 * 
 * <p>The texture size can be read from the PNG or JPEG header with {@link #readTextureDimension()} before the
 * pixmap itself is loaded by {@link #prepare()}.</p> */
public class  ASyncFileTextureData implements TextureData {

	/** This property indicates, if this loader should provide a copy of non POT <code>Pixmap</code> if there is no OpenGL ES 2.0
	 * context. If set to <code>true</code> and OpenGL ES 1.x is used, a pixmap with each side enlarged to the next power of two
	 * will be provided. By default, this property is set to <code>false</code>. */
	public static boolean copyToPOT;

	FileHandle file;
	Pixmap pixmap;
	Pixmap.Format format;
	boolean useMipMaps;	

	/**
	 * The sizes are stored as shorts, so values above 32767 become negative and fail the
	 * getWidth/getHeight asserts.
	 */
	short height = 0;
	short width = 0;
	
	/** Flag indicating if the <code>pixmap</code> is loaded and not yet consumed. */
	public boolean isPrepared;	
	
	public  ASyncFileTextureData() {
		super();
	}

	public  ASyncFileTextureData(Pixmap.Format format) {
		super();
		this.format = format;
	}

	/** <p>Loads the <code>Pixmap</code> from the file if not loaded yet, converting it to power-of-two size if needed,
	 * and stores its dimensions and, if none is set, its format.</p> */
	@Override
	public void prepare () {
		assert file != null;
		// After consumePixmap, pixmap is null, so calling prepare again reloads from the file.
		assert isPrepared == false: "Already prepared";		
		if (pixmap == null) {
			pixmap = new Pixmap(file);
			// This may dispose the loaded pixmap and replace it with an enlarged copy.
			pixmap = toPowerOfTwo(pixmap);			
			width = (short) pixmap.getWidth();
			height = (short) pixmap.getHeight();
			// A format that was set beforehand is kept as it is; the pixmap is not converted to it
			// here.
			if (format == null) {
				format = pixmap.getFormat();
			}			
		}
		isPrepared = true;
	}

	public void readTextureDimension () {
		assert file != null;
		final FileHandle file = this.file;
		// The check is a case-sensitive ".png" suffix. Every other name is parsed as JPEG.
		if (file.name().endsWith(".png")) {
			final InputStream in = file.read();
			final byte[] buffer = new byte[24];
			try {
				// A single read may return fewer than 24 bytes, and an IOException is ignored.
				// Bytes that were not read stay zero, which gives a size of 0.
				in.read(buffer);
			} catch (IOException e) { 
			} finally {
				IOHelper.safeClose(in);
			}		
			// The PNG signature (8 bytes) and the IHDR length and type (8 bytes) come first, so
			// width is at bytes 16-19 and height at 20-23, both big-endian.
			width = (short) toInt(buffer[16], buffer[17], buffer[18], buffer[19]);
			height = (short) toInt(buffer[20], buffer[21], buffer[22], buffer[23]);
		} else {
			// JPEG: scan the segment markers for the SOF0 frame header
			final InputStream input = file.read();
			try {
				int soiHigh = input.read();
				int soiLow = input.read();
				assert soiHigh == 0xff && soiLow == 0xd8: "SOI (Start Of Image) marker 0xff 0xd8 missing";
				boolean done = false;
				while (!done) {					
					// The loop stops at any byte that does not start a marker, leaving the size
					// unchanged.
					if (input.read() != 0xFF) {
						break;
					}
					int marker = input.read();
					int lenHigh = input.read();
					int lenLow = input.read();
					// The big-endian segment length counts its own two bytes, hence skip(len - 2).
					int len = lenHigh << 8 | lenLow;
					// SOF0 starts with one sample-precision byte, which is skipped, followed by
					// height and then width, each 16-bit big-endian.
					if (marker == 0xc0) {
						input.skip(1);
						int heightHigh = input.read();
						int heightLow = input.read();
						int widthHigh = input.read();
						int widthLow = input.read();
						height = (short) (heightHigh << 8 | heightLow);
						width = (short) (widthHigh << 8 | widthLow);
						done = true;
					} else {
						input.skip(len - 2);
					}
				}
			} catch (IOException e) {
				return;
			} finally {							
				IOHelper.safeClose(input);
			}
		}		
	}
	
	
	/** @return whether the TextureData is prepared or not. */
	@Override
	public boolean isPrepared () {
		return isPrepared;
	}

	/** @return the {@link TextureDataType} of this class, always {@link TextureDataType#Pixmap}. */
	public TextureDataType getType () {
		return TextureDataType.Pixmap;
	}
		
	public void setFile (FileHandle file) {
		assert this.file == null;
		this.file = file;
	}
	
	/** Note that the desired format must be set before {@link #prepare()} eg. invokes the real reading from the file. */
	public void setFormat (Pixmap.Format format) {
		assert isPrepared == false;		
		this.format = format;
	}	

	/** @return whether mipmaps should be generated for this data. */	
	@Override
	public boolean useMipMaps () {
		return useMipMaps;
	}

	/** Provides the pixmap loaded by {@link #prepare()} and releases the reference to it. */
	@Override
	public Pixmap consumePixmap () {
		assert isPrepared: "Call prepare() before calling getPixmap()";
		// Consuming resets the prepared state, so the pixmap is handed out once per prepare.
		isPrepared = false;
		Pixmap pixmap = this.pixmap;
		this.pixmap = null;
		return pixmap;
	}

	/** @return always <code>true</code>, the consumed pixmap should be disposed. */
	@Override
	public boolean disposePixmap () {
		return true;
	}

	/** Not supported, this data is provided via {@link #consumePixmap()}.
	 * @see TextureData#consumeCompressedData() */
	public void consumeCompressedData () {
		throw new GdxRuntimeException("This TextureData implementation does not upload data itself");
	}

	public FileHandle getFileHandle () {
		return file;
	}

	public Pixmap.Format getFormat () {
		return format;
	}
	
	/** Returns the width read by {@link #prepare()} or {@link #readTextureDimension()}. */
	@Override
	public int getWidth () {
		assert width > 0;
		return width;
	}
	
	/** Returns the height read by {@link #prepare()} or {@link #readTextureDimension()}. */
	@Override
	public int getHeight () {
		assert height > 0;
		return height;
	}

	/** Returns true since the data can be reloaded from the file. */
	@Override
	public boolean isManaged () {
		return true;
	}
	
	private static int toInt (byte b0, byte b1, byte b2, byte b3) {
		// Bytes are combined big-endian. For example 0, 0, 1, 0 gives 256.
		return (b0 << 24) | (b1 << 16) | (b2 << 8) | ((int)b3 & 0xff);
	}
	
	/** @return Ensures that for non OpenGL ES 2.0 devices the returned pixmap is power-of-two. */
	private Pixmap toPowerOfTwo (Pixmap pixmap) {
		// A copy is made only when there is no GL20 context and copyToPOT is set. For example,
		// 100x60 becomes 128x64 with the original drawn at the top-left.
		if (Gdx.gl20 == null && copyToPOT) {
			int width = pixmap.getWidth();
			int height = pixmap.getHeight();
			int potWidth = MathUtils.nextPowerOfTwo(width);
			int potHeight = MathUtils.nextPowerOfTwo(height);
			if (width != potWidth || height != potHeight) {
				Pixmap tmp = new Pixmap(potWidth, potHeight, pixmap.getFormat());
				tmp.drawPixmap(pixmap, 0, 0, 0, 0, width, height);
				// The original is disposed, and only the copy is returned.
				pixmap.dispose();
				return tmp;
			}
		}
		return pixmap;
	}


}
