/*
 * A task that takes no input, returns nothing and may throw any Exception.
 */
package com.mibetro.midrive.base.functions;

/**
 * 不处理参数，不返回值的方法
 */
public interface Action {
    void run() throws Exception;
}
