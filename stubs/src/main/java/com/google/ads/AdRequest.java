// Stand-in for the legacy Google AdMob SDK (com.google.ads), written from the project's callers.
package com.google.ads;

public class AdRequest {
}
