/*
 * A plain holder of audio format values, all int fields, with no behaviour.
 */
package cn.soltetro.utils;

/** WAVEFORMATEX: wma 流的音频格式 */
public class waveFormatEx {
	public int cbSize;
	public int encoudOptPara;
	public int nAvgBytesPerSec;
	public int nBlockAlign;
	public int nChannels;
	public int nSamplesPerSec;
	public int wBitsPerSample;
	public int wFormatTag;
}
