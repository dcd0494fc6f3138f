/*
 * Singleton bean that gathers the audio, click, input, pool, screen and asset managers, the
 * scheduled executor, the game and its debug settings into public fields. Code that holds the hub
 * can reach any of them through one object. Every field except gdxDebugSettings is marked
 * @Autowired; that one is marked @Preferences.
 */
package lorvario.common.gdx;

import java.util.concurrent.ScheduledExecutorService;

import lorvario.common.gdx.annotations.Preferences;
import lorvario.common.gdx.audio.GdxAudioManager;
import lorvario.context.impl.annotations.Autowired;
import lorvario.context.impl.annotations.Bean;
import lorvario.util.lang.pool.PoolManager;

@Bean(singleton = true)
public class GdxHub {


    @Autowired
    public GdxAudioManager audioManager;

    @Autowired
    public ClickManager clickManager;

    @Autowired
    public ScheduledExecutorService executor;

    @Autowired
    public GdxContextGame game;

    @Preferences
    public GdxDebugSettings gdxDebugSettings;

    @Autowired
    public GdxFactory gdxFactory;

    @Autowired
    public InputManager inputManager;

    @Autowired
    public PoolManager poolManager;

    @Autowired
    public ScreenManager screenManager;


}
