package com.zalvadex.sound.id3;

/**
 *
 * @class ID3ReadException
 *
 * Exception occured during reading ID3 tag
 *
 */
public final class ID3ReadException extends Exception {
}
