package com.selvimex.common;

/**
 * Marks a class that builds meta widgets (MZSectionFragment).
 */
public interface MZDyWidgetConstants {
}
