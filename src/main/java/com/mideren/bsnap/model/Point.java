/*
 * Immutable pair of int coordinates, read directly through public fields.
 */
package com.mideren.bsnap.model;

public class Point {
    public final int _x, _y;

    public Point(int x, int y) {
	this._x = x;
	this._y = y;
    }
}
