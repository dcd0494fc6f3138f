package com.cm.digger.unit.components;

/**
 * Marks a unit that picks up power-ups.
 */
public class PowerUpCollector extends WorldComponent {
}
