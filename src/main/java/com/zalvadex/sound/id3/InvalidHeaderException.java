package com.zalvadex.sound.id3;

/**
 *
 * @class InvalidHeaderException
 *
 * Thrown when the data does not start with a valid ID3v2 header
 *
 */
public final class InvalidHeaderException extends ID3Exception {
}
