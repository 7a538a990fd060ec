/*
 * One-method listener through which implementers receive download updates with a completion flag.
 */
package cn.soltetro.pad.lib;

/**
 * 下载变更事件回调接口
 *
 */
public interface DownFileChangeInterface {
    public void update(boolean isFinish);
}
