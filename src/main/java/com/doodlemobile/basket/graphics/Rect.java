package com.doodlemobile.basket.graphics;

/**
 * A rectangle; only declared by views and actors, never filled.
 */
public class Rect {
}
