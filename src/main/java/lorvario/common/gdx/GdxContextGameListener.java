/*
 * Declares the callbacks that a GdxContextGame reports its lifecycle through: context creation and
 * initialization; the begin, end and failure of init; the begin and end of destroy; pause; resume;
 * and render failure. Each callback receives the game, and the two failure callbacks also receive
 * the Throwable. GdxMain registers a listener on the game before calling init.
 */
package lorvario.common.gdx;

public interface GdxContextGameListener {

    void gdxGameContextCreated(GdxContextGame gdxGame);

    void gdxGameContextInitialized(GdxContextGame gdxGame);

    void gdxGameDestroyBegin(GdxContextGame gdxGame);

    void gdxGameDestroyEnd(GdxContextGame gdxGame);

    void gdxGameInitBegin(GdxContextGame gdxGame);

    void gdxGameInitEnd(GdxContextGame gdxGame);

    void gdxGameInitFailed(GdxContextGame gdxGame, Throwable t);

    void gdxGamePaused(GdxContextGame gdxGame);

    void gdxGameRenderFailed(GdxContextGame gdxGame, Throwable t);

    void gdxGameResumed(GdxContextGame gdxGame);

    /**
     * Implements every callback as a no-op, so a listener can extend it and override only the
     * events it needs.
     */
    class Adapter implements GdxContextGameListener {

        @Override
        public void gdxGameInitBegin(GdxContextGame gdxGame) {

        }

        @Override
        public void gdxGameContextCreated(GdxContextGame gdxGame) {
        }

        @Override
        public void gdxGameContextInitialized(GdxContextGame gdxGame) {
        }

        @Override
        public void gdxGameInitEnd(GdxContextGame gdxGame) {

        }

        @Override
        public void gdxGameDestroyBegin(GdxContextGame gdxGame) {
        }

        @Override
        public void gdxGameDestroyEnd(GdxContextGame gdxGame) {

        }

        @Override
        public void gdxGamePaused(GdxContextGame gdxGame) {
        }

        @Override
        public void gdxGameResumed(GdxContextGame gdxGame) {
        }

        @Override
        public void gdxGameRenderFailed(GdxContextGame gdxGame, Throwable t) {

        }

        @Override
        public void gdxGameInitFailed(GdxContextGame gdxGame, Throwable t) {

        }
    }
}
