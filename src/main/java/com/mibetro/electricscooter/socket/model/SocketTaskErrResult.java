package com.mibetro.electricscooter.socket.model;

/**
 * Description: 执行失败返回格式
 */
public class SocketTaskErrResult extends SocketTaskResult {
}
