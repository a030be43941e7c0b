/*
 * Javolution Struct for one binary record: unsigned 32-bit time, float freq, unsigned 16-bit gsr
 * and unsigned 8-bit gsr_mode.
 */
package com.zalvadex.bfonline.view.controler;

import javolution.io.Struct;

public class BfLineStruct extends Struct{
    public Unsigned32 time=new Unsigned32();
    public Float32 freq=new Float32();
    public Unsigned16 gsr=new Unsigned16();
    public Unsigned8 gsr_mode=new Unsigned8();
}
