package com.zalvadex.sound.id3;

/**
 *
 * @class ID3Exception
 *
 * Basic exception from reading ID3 tag
 *
 */
public class ID3Exception extends Exception {

}
