// Stand-in for the legacy Google AdMob SDK (com.google.ads), written from the project's callers.
// The project implements it without methods, so it declares none.
package com.google.ads;

public interface AdListener {
}
