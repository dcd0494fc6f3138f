/*
 * Turns configuration text into libGDX objects. The target property type picks a branch, and most
 * branches look the text up as a resource name through a GdxFactory bean taken lazily from the
 * converter's context. The supported type list is handed to the base converter, and any failure
 * while building a value is rethrown as a runtime error naming the type and text.
 */
package lorvario.common.gdx.impl;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.NinePatchEx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.NinePatchImage;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Scaling;

import lorvario.common.gdx.GdxFactory;
import lorvario.common.gdx.animation.v2.PlayerGdxAdapter;
import lorvario.util.lang.StringHelper;
import lorvario.util.math.Insets2DFloat;
import lorvario.xstream.impl.AbstractConverter;

public class GdxConverter extends AbstractConverter<Object> {

    /**
     * Types passed to the base converter; getValue has one branch for each of them.
     */
    public static Class<?>[] SUPPORTED_CLASSES = new Class<?>[]{
            NinePatch.class, NinePatchEx.class,
            SpriteBatch.class, TextureAtlas.class, TextureRegion.class,
            NinePatchImage.class, Image.class, TextButton.class,
            Label.LabelStyle.class, ProgressBar.ProgressBarStyle.class,
            Insets2DFloat.class,
            PlayerGdxAdapter.class
    };

    public GdxConverter() {
        super(SUPPORTED_CLASSES);
    }

    GdxFactory gdxFactory;

    /**
     * Resolved on first use and cached, so a converter whose values never need the factory never
     * asks the context for it.
     */
    protected GdxFactory getGdxFactory() {
        if (gdxFactory == null) {
            gdxFactory = context.getBean(GdxFactory.class);
        }
        return gdxFactory;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getValue(String text, Class<T> propertyClass) {
        T result = null;
        try {
            // Null text yields null without checking the type.
            if (text != null) {
                // Branches are tried top to bottom and the first match wins, so a type matching
                // several checks gets the earliest; both nine-patch branches ask the factory by
                // name.
                if (isAssignableFrom(propertyClass, NinePatchEx.class)) {
                    result = (T) getGdxFactory().getNinePatch(text);
                } else if (isAssignableFrom(propertyClass, NinePatch.class)) {
                    result = (T) getGdxFactory().getNinePatch(text);
                } else if (isAssignableFrom(propertyClass, SpriteBatch.class)) {
                    // The text only has to be non-null; the factory's sprite batch is returned
                    // whatever it says.
                    result = (T) getGdxFactory().getSpriteBatch();
                } else if (isAssignableFrom(propertyClass, TextureAtlas.class)) {
                    result = (T) getGdxFactory().getTextureAtlas(text);
                } else if (isAssignableFrom(propertyClass, TextureRegion.class)) {
                    result = (T) getGdxFactory().getTextureRegion(text);
                } else if (isAssignableFrom(propertyClass, Image.class)) {
                    TextureRegion textureRegion = getGdxFactory().getTextureRegion(text);
                    // The region named by the text is wrapped in a stretched image that also
                    // carries the text as its name.
                    result = (T) new Image(textureRegion, Scaling.stretch, 1, text);
                } else if (isAssignableFrom(propertyClass, Insets2DFloat.class)) {
                    // Integers parsed from the text's tokens, with 4 given as the count, build the
                    // insets.
                    int[] parse = StringHelper.parseInts(StringHelper.tokens(text), 4);
                    result = (T) new Insets2DFloat(parse);
                } else if (isAssignableFrom(propertyClass, NinePatchImage.class)) {
                    NinePatchEx ninePatchEx = getGdxFactory().getNinePatch(text);
                    result = (T) new NinePatchImage(ninePatchEx);
                } else if (isAssignableFrom(propertyClass, TextButton.class)) {
                    result = (T) getGdxFactory().createTextButton(text);
                } else if (isAssignableFrom(propertyClass, Label.LabelStyle.class)) {
                    result = (T) getGdxFactory().getStyle(text, Label.LabelStyle.class);
                } else if (isAssignableFrom(propertyClass, ProgressBar.ProgressBarStyle.class)) {
                    result = (T) getGdxFactory().getStyle(text, ProgressBar.ProgressBarStyle.class);
                } else if (isAssignableFrom(propertyClass, PlayerGdxAdapter.class)) {
                    // The adapter bean is taken from the context and bound to the text before it
                    // is returned.
                    PlayerGdxAdapter bean = context.getBean(PlayerGdxAdapter.class);
                    result = (T) bean;
                    bean.bind(text);
                } else {
                    throwInvalidType(text, propertyClass);
                }
            }
        } catch (Exception e) {
            // Any exception, including one from the factory, is wrapped with the type and text for
            // context.
            rethrowAsRuntime("Failed get value of class " + propertyClass + " from text: " + text, e);
            return null;
        }
        return result;
    }
}
