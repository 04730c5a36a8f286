/*
 * Maps one input to one result, and apply may throw any checked Exception.
 */
package com.mibetro.midrive.base.functions;

/**
 * 处理一个参数并返回值
 */
public interface Function<T, R> {

    R apply(T t) throws Exception;

}
