/** Stand-in for the in-house framework's data layer: a plain pair of values. */
package com.my.dal.base;

public class Pair<A, B> {
    public final A first;
    public final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
