/*
 * A callback that takes two values, returns nothing and may throw any Exception.
 */
package com.mibetro.midrive.base.functions;

/**
 * 处理两个参数，不返回值的方法
 */
public interface BiConsumer<T1,T2> {

    void accept(T1 t1, T2 t2) throws Exception;

}
