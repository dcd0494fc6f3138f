// Stand-in for libGDX 0.9.6's AndroidApplicationConfiguration: how AndroidApplication sets itself up.
package com.badlogic.gdx.backends.android;

public class AndroidApplicationConfiguration {
}
