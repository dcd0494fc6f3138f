// Stand-in for libGDX 0.9.6's Application: the running application the game asks for its type, preferences and main-loop services.
package com.badlogic.gdx;

public interface Application {
	enum ApplicationType {
		Android, Desktop
	}

	ApplicationType getType();

	Preferences getPreferences(String name);

	/** Runs the runnable on the main-loop thread before the next frame. */
	void postRunnable(Runnable runnable);

	void exit();
}
