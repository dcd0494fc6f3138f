/*
 * Finds the atlas regions for a clip's layers, resolving every clip of the clip's set at once on
 * first use. The cache is keyed by set id and holds one row per clip of the set, with one region
 * per layer. A clip's row is picked by its index in the set.
 */
package lorvario.common.gdx.animation.v2;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.HashMap;
import java.util.Map;

import lorvario.animation.v2.Clip;
import lorvario.common.gdx.GdxFactory;
import lorvario.context.impl.annotations.Autowired;
import lorvario.context.impl.annotations.Bean;
import lorvario.util.lang.Callable;
import lorvario.util.lang.LangHelper;

@Bean(singleton = true)
public class ClipTextureFactory implements Callable.CRP<TextureRegion[], Clip> {

    @Autowired
    public GdxFactory gdxFactory;

    Map<String, TextureRegion[][]> cache = new HashMap();

    @Override
    public TextureRegion[] call(Clip clip) {
        Clip.Set set = clip.set;
        TextureRegion[][] regions = cache.get(set.getId());
        if (regions == null) {
            cache.put(set.getId(), regions = new TextureRegion[set.size()][]);
            TextureAtlas textureAtlas = gdxFactory.getTextureAtlas(set.resource);
            for (int i = 0; i < set.size(); i++) {
                Clip frame = set.get(i);
                regions[i] = new TextureRegion[frame.layers.length];
                for (int l = 0; l < frame.layers.length; l++) {
                    Clip.Layer layer = frame.layers[l];
                    // The name comes from LangHelper.nvl over the layer's bitmap and id; a name
                    // missing from the set's atlas throws NullPointerException that quotes the
                    // name.
                    String regionName = LangHelper.nvl(layer.bitmap, layer.id);
                    regions[i][l] = textureAtlas.findRegion(regionName);
                    if (regions[i][l] == null) {
                        throw new NullPointerException("Region '" + regionName + "' not found in atlas "
                                + textureAtlas);
                    }
                }
            }
        }
        return regions[set.indexOf(clip)];
    }

}
