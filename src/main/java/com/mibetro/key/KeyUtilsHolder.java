/*
 * Holds no members, and the private constructor prevents creating instances.
 */
package com.mibetro.key;

public final class KeyUtilsHolder {
    private KeyUtilsHolder(){}
}
