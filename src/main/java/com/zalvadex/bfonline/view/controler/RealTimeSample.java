/*
 * Fixed-layout javolution Struct for one recorded sample: unsigned 32-bit timestamp, 32-bit float
 * value, unsigned 16-bit channel and unsigned 8-bit status, laid out in declaration order.
 */
package com.zalvadex.bfonline.view.controler;

import javolution.io.Struct;

final class RealTimeSample extends Struct {

	Unsigned32 timestamp = new Unsigned32();
	Float32 value = new Float32();
	Unsigned16 channel = new Unsigned16();
	Unsigned8 status = new Unsigned8();

	RealTimeSample(RealTimeControl realTimeControl) {
	}

}
