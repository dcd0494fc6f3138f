// Stand-in for the Flurry Android SDK (com.flurry.android: analytics and AppCircle offers), written from the project's callers.
// Never created on this host (there are no offers).
package com.flurry.android;

public abstract class Offer {

	public abstract long getId();

	public abstract String getName();

	public abstract String getDescription();

	public abstract int getPrice();

	public abstract AdImage getImage();
}
