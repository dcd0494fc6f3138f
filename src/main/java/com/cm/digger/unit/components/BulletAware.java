package com.cm.digger.unit.components;

/**
 * Marks a unit that bullets can hit.
 */
public class BulletAware extends WorldComponent {
}
