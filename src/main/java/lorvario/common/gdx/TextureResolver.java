/*
 * Resolves asset file handles and may swap a requested pixmap format for another.
 */
package lorvario.common.gdx;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.graphics.Pixmap;

public interface TextureResolver extends FileHandleResolver {
    Pixmap.Format resolveFormat(Pixmap.Format format);
}
