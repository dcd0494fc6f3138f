// Stand-in for the old Facebook Android SDK (com.facebook.android), written from the project's callers.
package com.facebook.android;

public class DialogError extends Throwable {
}
