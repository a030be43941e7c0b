package com.zalvadex.sound.id3;

/**
 *
 * @class UnsupportedVersionException
 *
 * Thrown when the version of the ID3 tag is newer than 2.3.0
 *
 */
public final class UnsupportedVersionException extends ID3Exception {
}
