package com.renberio.symasdcard;

/**
 * A photo on the board's SD card.
 */
public class SdPhotoInfo extends MyBeanPhoto {
}
