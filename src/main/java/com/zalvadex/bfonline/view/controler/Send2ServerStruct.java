/*
 * javolution Struct with an unsigned 32-bit length, an unsigned 16-bit type and a boolean flag, in
 * declaration order; the constructor argument is not kept.
 */
package com.zalvadex.bfonline.view.controler;

import javolution.io.Struct;

public final class Send2ServerStruct extends Struct {

	Unsigned32 length = new Unsigned32();
	
	Unsigned16 type = new Unsigned16();
	
	Bool flag = new Bool();
	
	public Send2ServerStruct(Send2ServerBuffer send2ServerBuffer) {
	}	
}
