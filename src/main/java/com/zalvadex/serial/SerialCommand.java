package com.zalvadex.serial;

/**
 * Serial command whose reply is expected
 */
public enum SerialCommand {

    UNLOCK,
    YESNO,
    TIME,
    VERSION,
    ON_TIME,
    OFF_TIME,
    AD;
}
