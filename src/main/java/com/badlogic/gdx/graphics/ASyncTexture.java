/*
 * Defers a texture's GL upload until bind(), taking the pixmap from ASyncFileTextureData, which
 * must be prepared before its pixmap can be consumed. Each bind checks three things in turn:
 * whether the pixmap is already uploaded, whether the data is prepared, and whether prepare() has
 * been requested. It uploads on the first call where data is available, and until then binds
 * texture 0. Wrap and filter changes only raise a flag, and the next bind after upload applies
 * them. asyncData is assigned only in load, so setFile and the other asyncData calls need load to
 * have run first.
 */
package com.badlogic.gdx.graphics;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.glutils.ASyncFileTextureData;
import com.badlogic.gdx.graphics.glutils.MipMapGenerator;
import com.badlogic.gdx.math.MathUtils;

import java.util.ArrayList;
import java.util.List;

import lorvario.common.gdx.GdxHelper;

/**
 * Texture backed by {@link ASyncFileTextureData} whose upload to GL is deferred.<br>
 * <br>
 * The first load does not upload anything; the pixmap is uploaded on a later
 * {@link #bind()} call once the texture data is prepared. Wrap and filter settings
 * are applied on the next {@link #bind()} after they change.
 */
public class ASyncTexture extends Texture implements Runnable
{
	protected ASyncFileTextureData asyncData;
	
	/**
	 * Counts load calls. 1 marks the first load, which only stores the data; later loads clamp the
	 * count to 2 so the byte cannot wrap, and dispose resets it to 0 so the next load is again
	 * treated as the first.
	 */
	private byte loadRequest;

	/**
	 * True once a pixmap has been uploaded to glHandle; bind takes its fast path only then.
	 */
	private boolean isPreloaded;

	/**
	 * Set by setWrap, setFilter and each upload, and cleared when bind applies the parameters.
	 */
	private boolean setupProperties;

	/**
	 * Set by prepare(); tells bind to prepare and upload the data itself if it still reports
	 * unprepared.
	 */
	private boolean prepareRequestDone;
	
	public ASyncTexture(FileHandle f)
	{
		this();
		setFile(f);
	}
	
	public ASyncTexture()
	{
		super(new ASyncFileTextureData());
	}
	
	public ASyncTexture(FileHandle f, Pixmap.Format format)
	{
		this(format);
		setFile(f);
	}
		
	public ASyncTexture(Pixmap.Format format)
	{
		super(new ASyncFileTextureData(format));
	}
	
	
	public void setFile(FileHandle f)
	{
		asyncData.setFile(f);
	}
	
	public void setFormat(Pixmap.Format format)
	{
		asyncData.setFormat(format);
	}
	
	@Override
	public void load(TextureData data)
	{
		// check to reload after texture load once
		loadRequest++;
		this.data = data;
		this.asyncData = (ASyncFileTextureData) data;
		// On a reload, the previous upload is invalidated. When a file is set, the data is
		// prepared if needed and uploaded at once instead of waiting for bind.
		if (this.loadRequest != 1)
		{
			this.loadRequest = 2;
			this.isPreloaded = false;
			if (asyncData.getFileHandle() != null)
			{
				if (! asyncData.isPrepared)
					asyncData.prepare();
				uploadAsyncData();
			}
		}
	}

	/**
	 * @see #prepare()
	 */
	@Override
	public void bind()
	{
		GLCommon gl = Gdx.gl;
		if (isPreloaded)
		{
			gl.glBindTexture(GL10.GL_TEXTURE_2D, glHandle);
			if (setupProperties)
			{
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, uWrap.getGLEnum());
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, vWrap.getGLEnum());
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, minFilter.getGLEnum());
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, magFilter.getGLEnum());
				setupProperties = false;
			}
		}
		else
		{
			// uploadPixmap binds glHandle itself, so this path needs no separate bind call.
			if (asyncData.isPrepared)
			{
				uploadAsyncData();
			}
			else
			{
				// Nothing is uploaded yet, so texture 0 is bound in place of the unfilled handle.
				gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
				if (prepareRequestDone) 
				{
					if (! asyncData.isPrepared)
						asyncData.prepare();
					uploadAsyncData();
					prepareRequestDone = false;
				}
			}
		}
	}
	
	@Override
	public void setWrap(TextureWrap u, TextureWrap v)
	{
		this.uWrap = u;
		this.vWrap = v;
		// No GL call happens here; the wrap modes take effect at the first bind after the texture
		// is uploaded.
		setupProperties = true;
	}


	@Override
	public void setFilter(TextureFilter minFilter, TextureFilter magFilter)
	{
		this.minFilter = minFilter;
		this.magFilter = magFilter;
		setupProperties = true;
	}
	
	/**
	 * Copy data to GL, must be called on GL thread.
	 */
	private void uploadAsyncData()
	{
	    assert !isPreloaded;
	    assert GdxHelper.isGdxThread();
	    
		Pixmap pixmap = asyncData.consumePixmap();
		// force uploading to GL
		uploadPixmap(pixmap);
		// The data object decides whether the consumed pixmap is freed after upload.
		if (asyncData.disposePixmap())
			pixmap.dispose();
		// Freshly uploaded storage still needs wrap and filter set, so the next bind applies them.
		setupProperties = true;
		isPreloaded = true;
	}
		
	
	@Override
	public void bind(int unit)
	{
		// GL_TEXTURE0 + unit selects the unit before the usual bind; for example, unit 2 gives
		// GL_TEXTURE2.
		Gdx.gl.glActiveTexture(GL10.GL_TEXTURE0 + unit);
		bind();
	}
	

    private void uploadPixmap(Pixmap pixmap)
    {
        assert MathUtils.isPowerOfTwo(data.getWidth()) && MathUtils.isPowerOfTwo(data.getHeight()) : "Texture width and height must be powers of two: " + data.getWidth() + "x" + data.getHeight();

        GLCommon gl = Gdx.gl;

        gl.glBindTexture(GL10.GL_TEXTURE_2D, glHandle);

        boolean disposePixmap = false;
        // A pixmap in a different format is copied into a new pixmap of the texture's format, for
        // example RGBA8888 into RGB565. Blending is switched off so pixels are written as-is, and
        // the global blending mode is restored afterwards.
        if (data.getFormat() != pixmap.getFormat())
        {
            Pixmap tmp = new Pixmap(pixmap.getWidth(), pixmap.getHeight(), data.getFormat());
            Pixmap.Blending blending = Pixmap.getBlending();
            Pixmap.setBlending(Pixmap.Blending.None);
            tmp.drawPixmap(pixmap, 0, 0, 0, 0, pixmap.getWidth(), pixmap.getHeight());
            Pixmap.setBlending(blending);
            pixmap = tmp;
            disposePixmap = true;
        }

        // Alignment 1 treats rows as tightly packed, so odd row sizes such as 3-byte RGB rows are
        // read correctly.
        gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 1);
        // The mipmap generator receives disposePixmap, the flag marking a converted copy; on the
        // other path that copy is freed after the level-0 upload.
        if (data.useMipMaps())
            MipMapGenerator.generateMipMap(pixmap, pixmap.getWidth(), pixmap.getHeight(), disposePixmap);
        else
        {
            gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, pixmap.getGLInternalFormat(), pixmap.getWidth(), pixmap.getHeight(), 0, pixmap.getGLFormat(),
                    pixmap.getGLType(), pixmap.getPixels());
            if (disposePixmap) pixmap.dispose();
        }
    }
    
    /**
     * @see ASyncFileTextureData#readTextureDimension()
     */
    public void readTextureDimension()
    {
        asyncData.readTextureDimension();
    }

	@Override
	public void dispose()
	{
		loadRequest = 0;
		super.dispose();
	}
	
	@Override
	public void run()
	{
		// Performs a single bind(), which uploads any pending data; the upload asserts that it
		// runs on the GL thread.
		bind();
	}
	
    public static void addManagedTexture (Application app, Texture texture) 
    {
    	// Lists are created lazily per application. The texture is appended without a duplicate
    	// check, so adding it twice lists it twice.
    	List<Texture> managedResources = Texture.managedTextures.get(app);
    	if (managedResources == null) {
    		managedResources = new ArrayList<Texture>();
    		Texture.managedTextures.put(app, managedResources);
    	}
		managedResources.add(texture);
    }

    /**
     * @see ASyncFileTextureData#prepare()
     */
	public void prepare()
	{
	    // The flag is set after the call, so a later bind that still finds the data unprepared
	    // prepares and uploads it on its own.
	    asyncData.prepare();
	    prepareRequestDone = true;
	}
	
	
}
