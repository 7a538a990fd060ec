/*
 * Declares a single callback, update, that is told whether storage is available.
 */
package cn.soltetro.pad.lib;

/** SD 卡插拔的通知 */
public interface SDCardStateInterface {
	void update(boolean isAvailable);
}
