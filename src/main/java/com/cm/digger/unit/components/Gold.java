package com.cm.digger.unit.components;

/**
 * Marks a gold pile.
 */
public class Gold extends WorldComponent {
}
