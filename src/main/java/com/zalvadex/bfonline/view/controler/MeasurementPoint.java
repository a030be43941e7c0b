/*
 * Plain mutable holder for one point: an index, three coordinates, a ratio and a count, with no
 * behaviour of its own.
 */
package com.zalvadex.bfonline.view.controler;

final public class MeasurementPoint {
	public int index;

	public double x;

	public double y;

	public double z;
	
	public double ratio;

	public int count;
}
