package com.mibetro.midrive.volley;

import java.util.Collections;
import java.util.Map;

/**
 * An interface for a cache keyed by a String with a byte array as data.
 */
public interface Cache {
    /**
     * 从缓存中检索一个条目。
     * @param key 要获取的缓存条目的key。
     * @return 缓存条目，不存在时为空。
     */
    public Entry get(String key);

    /**
     * 向缓存中添加一个条目。
     * @param key 要插入并提取以供以后使用的条目的Key。
     * @param entry 条目以插入。
     */
    public void put(String key, Entry entry);

    /**
     * 执行任何初始化操作在缓存中使用。
     */
    public void initialize();

    /**
     * 使对缓存条目的引用无效（如果它存在），以便从
     * {@link #get(String)} 的角度来看，它已过期。
     * @param key 要Invalidate的缓存条目的键。
     * @param fullExpire 如果为真，则条目到期；否则为soft已超过。
     */
    public void invalidate(String key, boolean fullExpire);

    /**
     * 从缓存中删除一个条目。
     * @param key 要删除的条目的Key。
     */
    public void remove(String key);

    /** 清空缓存。 */
    public void clear();

    /**
     * 数据和元数据是缓存条目。
     */
    public static class Entry {
        /** 缓存服务器提供的原始数据。 */
        public byte[] data;

        /**
         * 服务器提供的HTTP ETag，用于验证缓存条目的新鲜度。
         */
        public String etag;

        /** 服务器指定的来自服务器的日期响应。 */
        public long serverDate;

        /** 所请求对象的最后修改日期。 */
        public long lastModified;

        /** 在此缓存条目过期之前的TTL。 */
        public long ttl;

        /** TTL是一个“软”TTL，在我们发出请求之前的时间副本。 */
        public long softTtl;

        /** 从服务器提供的原始响应标头映射收集。 */
        public Map<String, String> responseHeaders = Collections.emptyMap();

        /**
         * @return True（如果到期，而不是False）的条目。
         */
        public boolean isExpired() {
            // ttl is an absolute time in epoch milliseconds, not a duration. The comparison is
            // strict, so an entry whose ttl equals the current millisecond still counts as
            // unexpired.
            return this.ttl < System.currentTimeMillis();
        }

        /**
         * @return True（如果缓存）需要刷新，而不是false。
         */
        public boolean refreshNeeded() {
            // This uses the same rule with softTtl. An entry can need a refresh while isExpired
            // still returns false whenever softTtl is earlier than ttl.
            return this.softTtl < System.currentTimeMillis();
        }
    }
}
