package lorvario.common.gdx;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;

/**
 * TextureData of an image file, enlarged to power-of-two sides (the image at the top-left), so
 * images of any size (e.g. downloaded icons) can be made textures on every GL version.
 */
public class FileTextureDataPOT implements TextureData {

	final FileHandle file;
	Pixmap pixmap;
	int width;
	int height;
	Pixmap.Format format;

	public FileTextureDataPOT(FileHandle file) {
		this.file = file;
	}

	@Override
	public TextureDataType getType() {
		return TextureDataType.Pixmap;
	}

	@Override
	public boolean isPrepared() {
		return pixmap != null;
	}

	@Override
	public void prepare() {
		if (pixmap != null) {
			throw new GdxRuntimeException("Already prepared");
		}
		Pixmap loaded = new Pixmap(file);
		int w = loaded.getWidth();
		int h = loaded.getHeight();
		width = MathUtils.nextPowerOfTwo(w);
		height = MathUtils.nextPowerOfTwo(h);
		format = loaded.getFormat();
		if (w != width || h != height) {
			pixmap = new Pixmap(width, height, format);
			pixmap.drawPixmap(loaded, 0, 0, 0, 0, w, h);
			loaded.dispose();
		} else {
			pixmap = loaded;
		}
	}

	@Override
	public Pixmap consumePixmap() {
		if (pixmap == null) {
			throw new GdxRuntimeException("Call prepare() before calling consumePixmap()");
		}
		Pixmap result = pixmap;
		pixmap = null;
		return result;
	}

	@Override
	public boolean disposePixmap() {
		return true;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public Pixmap.Format getFormat() {
		return format;
	}

	@Override
	public boolean useMipMaps() {
		return false;
	}

	/**
	 * The file can be read again, so the texture can be reloaded.
	 */
	@Override
	public boolean isManaged() {
		return true;
	}

	@Override
	public String toString() {
		return "FileTextureDataPOT [file=" + file + "]";
	}
}
