/*
 * Uninstantiable holder whose private constructor is its only member.
 */
package app.p2p;

public final class P2PConstants {
    private P2PConstants() {
    }
}
