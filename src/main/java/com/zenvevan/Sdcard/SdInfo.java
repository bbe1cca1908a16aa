/*
 * Holds one snapshot of SD card status: whether a card is inserted, its total capacity, its video
 * and picture counts, and the percentage of space used.
 */
package com.zenvevan.Sdcard;

public class SdInfo {
	public int online = 0;					//是否插入SD卡
	public long SdCarCapacity = 0;			//SD卡总容量，在SD可用时有效
	public int RecordCount = 0;				//SD卡内视频文件的个数，在SD可用时有效
	public int PictureCount = 0;			//SD卡内图片文件的个数，在SD可用时有效
	public int PerSent = 0;					//SD卡空间使用百分比，在SD可用时有效
}
