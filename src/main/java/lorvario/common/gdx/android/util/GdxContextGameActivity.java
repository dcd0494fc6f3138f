/*
 * Android activity that hosts the game and passes its lifecycle on to listeners. onCreate creates
 * the game through GdxMain, whose callback registers this activity as a bean in the game context,
 * and then initializes the application with the game. Each lifecycle callback calls super first
 * and then every listener in the registry's iteration order. Back presses are the exception: they
 * stop at the first listener that handles them. onDestroy ends the whole process after notifying
 * listeners.
 */
package lorvario.common.gdx.android.util;

import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;

import lorvario.common.android.AndroidHelper;
import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.GdxContextGameListener;
import lorvario.common.gdx.GdxMain;
import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.registry.RegistryImpl;
import lorvario.util.log.Log;
import lorvario.util.log.LogFactory;

public class GdxContextGameActivity extends AndroidApplication {

    /**
     * Callbacks mirrored from the activity. Adapter implements them all as no-ops, and its
     * onBackPressed returns false, meaning not handled.
     */
    public static interface Listener {

        public static class Adapter implements Listener {

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
            }

            @Override
            public void onDestroy() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
            }

            @Override
            public boolean onBackPressed() {
                return false;
            }

        }

        void onActivityResult(int requestCode, int resultCode, Intent data);

        boolean onBackPressed();

        void onDestroy();

        void onPause();

        void onResume();

        void onStart();

        void onStop();
    }

    /**
     * Id under which initGame registers the activity in the game context.
     */
    public static final String BEAN_ID = "gdxContextGameActivity";

    protected static final Log LOG = LogFactory.getLog(GdxContextGameActivity.class);

    protected GdxContextGame game;

    private Registry<Listener> listeners = new RegistryImpl<Listener>();

    public Registry<Listener> listeners() {
        return listeners;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLogLevel(1);
        AndroidHelper.onCreate(this, savedInstanceState);
        initGame();        
    }
    
    protected void initGame() {
        // Registers the activity in the game's context under BEAN_ID from within the creation
        // callback, so beans can look it up.
        game = GdxMain.createGame(this, new GdxContextGameListener.Adapter() {
            @Override
            public void gdxGameContextCreated(GdxContextGame game) {
                game.getContext().registerBean(BEAN_ID, GdxContextGameActivity.class,
                    GdxContextGameActivity.this);
            }
        });
        initialize(game.getGame(), false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (Listener l : listeners) {
            l.onStart();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Listener l : listeners) {
            l.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (Listener l : listeners) {
            l.onResume();
        }
    }

    /**
     * After the listeners run, the task is moved to the back and System.exit(0) ends the process.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        for (Listener l : listeners) {
            l.onDestroy();
        }
        moveTaskToBack(true);
        System.exit(0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (Listener l : listeners) {
            l.onStop();
        }
    }

    /**
     * The first listener returning true consumes the press, and later listeners are not asked; if
     * none does, the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        for (Listener l : listeners) {
            if (l.onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        for (Listener l : listeners) {
            l.onPause();
        }
    }    

}
