package com.cm.digger.unit.components;

/**
 * Marks a unit that napalm destroys.
 */
public class NapalmAware extends WorldComponent {
}
