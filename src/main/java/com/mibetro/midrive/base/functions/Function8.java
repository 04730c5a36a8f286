/*
 * Maps eight inputs to one result, and apply may throw any checked Exception.
 */
package com.mibetro.midrive.base.functions;

/**
 * 处理8个参数并返回一个值
 */
public interface Function8<T1, T2, T3, T4, T5, T6, T7, T8, R> {

    R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8) throws Exception;
}
