package com.cm.digger;

import com.cm.digger.start.Launcher;

/**
 * The launcher's default script as part of mvn test: DiggerActivity starts, the splash gives way to the main screen and its
 * buttons are on screen.
 */
public class DiggerActivityStartTest extends Launcher {
}
