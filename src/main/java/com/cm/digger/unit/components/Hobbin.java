package com.cm.digger.unit.components;

/**
 * Marks a hobbin.
 */
public class Hobbin extends WorldComponent {
}
