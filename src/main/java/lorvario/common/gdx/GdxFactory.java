/*
 * Declares the asset access the game goes through: textures, texture regions, atlases, skins and
 * their styles, nine-patches, a shared SpriteBatch, and the asset files under a root. A texture
 * region can be looked up by key, by atlas name and key, or built from TextureData. Registered
 * listeners are called back with a TextureAtlas through textureAtlasLoaded. Settings carries the
 * path prefixes and resolver class an implementation works from.
 */
package lorvario.common.gdx;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.NinePatchEx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.util.List;

import lorvario.util.lang.registry.Registry;
import lorvario.util.system.GenericSettings;

public interface GdxFactory {

    /**
     * Both separators are the same '>' character: one for atlas texture keys and one for skin
     * style keys.
     */
    String ATLAS_TEXTURE_DELIMITER = ">";
    String SKIN_STYLE_DELIMITER = ">";

    TextButton createTextButton(String key);

    FileHandle getAssets(String file);

    List<FileHandle> getAssets();

    FileHandle getAssetsRoot();

    Skin getDefaultSkin();

    String getDefaultSkinName();

    NinePatchEx getNinePatch(String key);

    Skin getSkin(String key);

    SpriteBatch getSpriteBatch();

    <T> T getStyle(String key, Class<T> clazz);

    Texture getTexture(TextureData data, String key);

    Texture getTexture(String key);

    TextureAtlas getTextureAtlas(String key);

    TextureRegion getTextureRegion(TextureData data, String key);

    TextureRegion getTextureRegion(String key);

    TextureRegion getTextureRegion(String atlasName, String key);

    Registry<Listener> listeners();

    interface Listener {

        void textureAtlasLoaded(TextureAtlas atlas);
    }

    /**
     * The path prefixes default to folder names ending in a slash. atlasFileSuffix and
     * resolverClass start null, and lazyFonts starts false.
     */
    class Settings extends GenericSettings {
        public String atlasFilePrefix = "atlases/";
        public String atlasFileSuffix;
        public boolean lazyFonts;
        public Class<? extends TextureResolver> resolverClass;
        public String skinFilePrefix = "skins/";
        public String textureFilePrefix = "textures/";
    }
}
