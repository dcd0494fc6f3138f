// Stand-in for the Flurry Android SDK (com.flurry.android: analytics and AppCircle offers), written from the project's callers.
// Never created on this host (there are no offers).
package com.flurry.android;

public abstract class AdImage {

	public abstract byte[] getImageData();
}
