package com.renberio.symasdcard;

/**
 * A video on the board's SD card.
 */
public class SdVideoInfo extends MyBeanPhoto {
}
