/*
 * One-method test that accepts or rejects a single string by returning a boolean.
 */
package com.mibetro.midrive.base.service.callback;

public interface StringPredicate {

    boolean test(String t);

}
