package app.download;

/**
 * 下载目标读写处理接口
 */
public interface DownloadTarget {
    /**
     * 无序读取 from position to position + length
     *
     * @param bytes    buffer
     * @param position 起始位置
     * @param length   io个数
     * @return 实际读取长度
     */
    int readAt(byte[] bytes, long position, int length) throws DownloadException;

    /**
     * 删除目标
     */
    void delete() throws DownloadException;

    /**
     * 写入目标
     */
    void write(byte[] bytes, int length) throws DownloadException;

    /**
     * 返回可写入进度
     */
    int available() throws DownloadException;

    /**
     * 关闭
     */
    void close() throws DownloadException;

    /**
     * 确认下载完成
     */
    void complete() throws DownloadException;

    /**
     * 是否陈旧数据
     */
    boolean isStale();
}
