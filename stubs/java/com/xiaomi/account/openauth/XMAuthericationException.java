/*
 * Stand-in for the Xiaomi account OAuth SDK (not served by any registry): its failure type.
 */
package com.xiaomi.account.openauth;

public class XMAuthericationException extends Exception {
    public XMAuthericationException(String message) {
        super(message);
    }
}
