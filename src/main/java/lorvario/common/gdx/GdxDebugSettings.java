/*
 * Holds debug switches as public boolean fields, each false unless set, plus a debug server port
 * that defaults to 9876 and a time scale that defaults to 1. GdxHub receives an instance through
 * its @Preferences field.
 */
package lorvario.common.gdx;

import lorvario.util.lang.AbstractEntity;

public class GdxDebugSettings extends AbstractEntity {


    public boolean destroyHiddenScreens;
    public boolean drawDebug;
    public boolean hideDebugButton;
    public boolean showFps;
    public boolean showInfo;
    public boolean showInputProcessors;
    public boolean showMemory;
    public boolean showScreenStack;
    public boolean startDebugServer;
    public boolean timeLogEnabled;
    public boolean transitionScreenDisabled;
    public boolean unlimitedFps;

    public int debugServerPort = 9876;

    public float timeScale = 1;
}
