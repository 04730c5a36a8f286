/*
 * A callback that takes one value, returns nothing and may throw any Exception.
 */
package com.mibetro.midrive.base.functions;

/**
 * 处理一个参数，不返回值的方法
 */
public interface Consumer<T> {

    void accept(T t) throws Exception;

}
