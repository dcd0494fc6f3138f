/*
 * Wraps a Player in a scene2d widget: every Player method forwards to an inner PlayerImpl, act
 * advances it each frame, and draw hands off to a pluggable Renderer. The adapter listens to its
 * own player, so whenever the current clip changes it fetches that clip's texture regions from
 * ClipTextureFactory. The regions are indexed by layer to match the renderer's lookups. Clip sets
 * are bound by id through bind, which must come before play or loop by name, and dispose hands the
 * instance to the injected pool.
 */
package lorvario.common.gdx.animation.v2;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

import java.util.List;

import lorvario.animation.v2.Clip;
import lorvario.animation.v2.Player;
import lorvario.animation.v2.impl.ClipFactory;
import lorvario.animation.v2.impl.PlayerImpl;
import lorvario.common.gdx.GdxHelper;
import lorvario.context.impl.annotations.Autowired;
import lorvario.context.impl.annotations.Bean;
import lorvario.util.lang.Callable;
import lorvario.util.lang.Holder;
import lorvario.util.lang.pool.Pool;
import lorvario.util.lang.registry.Registry;
import lorvario.util.reflect.ReflectHelper;

@Bean(singleton = false)
public class PlayerGdxAdapter extends Widget implements Player.Listener, Player {

    public static interface Renderer {
        void render(PlayerGdxAdapter player, SpriteBatch batch, float parentAlpha);

    }

    public Player player = new PlayerImpl();

    @Autowired
    public ClipFactory clipFactory;

    @Autowired
    public ClipTextureFactory clipTextureFactory;

    @Autowired
    public Pool<PlayerGdxAdapter> pool;

    /**
     * The renderer class is named by the system property PlayerGdxAdapter.RendererType and
     * defaults to PlayerAffineTransformRenderer; each instance creates its own.
     */
    public Renderer renderer = ReflectHelper
            .newInstance(Renderer.class, System.getProperty("PlayerGdxAdapter.RendererType",
                    PlayerAffineTransformRenderer.class.getName()));

    Clip clip;
    private Clip.Set clipSet;
    TextureRegion[] textureRegions;
    /**
     * Set by playAndDispose and cleared by reset; while set, playerStateChanged returns the
     * adapter to the pool once the player reports finished.
     */
    private boolean disposeOnFinish;

    public PlayerGdxAdapter() {
        player.listeners().add(this);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Advances the wrapped player by the frame delta, which may fire playerStateChanged.
        player.update(delta);
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        renderer.render(this, batch, parentAlpha);
    }

    @Override
    public void playerStateChanged(Player player) {
        if (clip != player.getClip()) {
            clip = player.getClip();
            // Regions are fetched again only when the clip reference changes, and set to null when
            // the player has no clip.
            textureRegions = clip == null ? null : clipTextureFactory.call(clip);
            assert textureRegions == null && clip == null || textureRegions.length == clip.layers.length;
        }
        if (disposeOnFinish && player.isFinished())
            dispose();
    }

    @Override
    public Registry<Listener> listeners() {
        return player.listeners();
    }

    @Override
    public lorvario.animation.v2.Player.State getState() {
        return player.getState();
    }

    @Override
    public Clip getClip() {
        return player.getClip();
    }

    @Override
    public void play(Clip clip) {
        player.play(clip);
    }

    @Override
    public void loop(Clip clip) {
        player.loop(clip);
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void update(float dt) {
        player.update(dt);
    }

    @Override
    public void seek(float t) {
        player.seek(t);
    }

    @Override
    public float pos() {
        return player.pos();
    }

    @Override
    public List<LayerCursor> getLayerCursors() {
        return player.getLayerCursors();
    }

    @Override
    public boolean stateIs(lorvario.animation.v2.Player.State state) {
        return player.stateIs(state);
    }

    @Override
    public boolean isLoop() {
        return player.isLoop();
    }

    @Override
    public boolean isStopped() {
        return player.isStopped();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public boolean isFinished() {
        return player.isFinished();
    }

    @Override
    public Holder<Float> speed() {
        return player.speed();
    }

    public void dispose() {
        pool.put(this);
    }

    @Override
    public void reset() {
        // Detaches the actor from its parent and clears player, actor and binding state, so a
        // pooled instance starts fresh.
        remove();
        player.reset();
        GdxHelper.resetActor(this);
        clipSet = null;
        clip = null;
        textureRegions = null;
        disposeOnFinish = false;

        // The adapter registers with its player again after player.reset, as the constructor does,
        // so clip changes still reach playerStateChanged.
        player.listeners().add(this);
    }

    public void playAndDispose(Clip clip) {
        disposeOnFinish = true;
        player.play(clip);
    }

    public void play(String clipName) {
        Clip clip = clipSet.get(clipName);
        player.play(clip);
    }

    public void loop(String clipName) {
        Clip clip = clipSet.get(clipName);
        player.loop(clip);
    }

    public PlayerGdxAdapter bind(String clipSetId) {
        this.clipSet = clipFactory.call(clipSetId);
        return this;
    }

    public Object getId() {
        return clipSet == null ? null : clipSet.getId();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ", player=" + player;
    }

    public Clip.Set getClipSet() {
        return clipSet;
    }

    @Override
    public Holder<Callable.CRP<Boolean, Clip.Layer>> layerFilter() {
        return player.layerFilter();
    }

    @Override
    public Holder<lorvario.animation.v2.Player.State> state() {
        return player.state();
    }

    public TextureRegion getTextureRegion(int index) {
        // The index is a layer index of the current clip; textureRegions is null while no clip is
        // set.
        return textureRegions[index];
    }

    public void setScale(float scale) {
        // Sets both axes to one factor, which the renderer reads as scaleX and scaleY.
        scaleX = scaleY = scale;
    }

}
