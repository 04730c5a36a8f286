/*
 * Maps three inputs to one result, and apply may throw any checked Exception.
 */
package com.mibetro.midrive.base.functions;

/**
 * 处理三个参数并返回一个值
 */
public interface Function3<T1, T2, T3, R> {

    R apply(T1 t1, T2 t2, T3 t3) throws Exception;
}
