/*
 * Maps two inputs to one result, and apply may throw any checked Exception.
 */
package com.mibetro.midrive.base.functions;

/**
 * 处理两个参数，并返回值
 */
public interface BiFunction<T1, T2, R> {

    R apply(T1 t1, T2 t2) throws Exception;

}
