package com.badlogic.gdx.graphics;

import com.badlogic.gdx.files.FileHandle;

/**
 * Reads the texture dimension automatically on {@link #setFile(FileHandle)} call
 * and prepares the texture data on {@link #bind()} when it is not prepared yet.
 */
public class AutoLoadASyncTexture extends ASyncTexture
{

    public AutoLoadASyncTexture()
    {
        super();
    }

    public AutoLoadASyncTexture(FileHandle f)
    {
        super(f);
    }

    public AutoLoadASyncTexture(Pixmap.Format format)
    {
        super(format);
    }

    public AutoLoadASyncTexture(FileHandle f, Pixmap.Format format)
    {
        super(f, format);
    }

    /**
     * Reads the dimensions right away, including when called from the constructor that takes a
     * file.
     */
    @Override
    public void setFile(FileHandle f)
    {
        super.setFile(f);
        readTextureDimension();
    }

    /**
     * Preparing first means the base bind() always uploads on the first call instead of binding 0.
     */
    @Override
    public void bind()
    {
        if (! asyncData.isPrepared)
            asyncData.prepare();
        super.bind();
    }

    
    
}
