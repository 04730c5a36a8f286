/*
 * Stand-in for the Umeng push SDK's tag result type.
 */
package com.umeng.message.common.inter;

public interface ITagManager {
    class Result {
        public String status;
        public int remain;
    }
}
