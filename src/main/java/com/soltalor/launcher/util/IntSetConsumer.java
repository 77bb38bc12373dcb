/*
 * Adapts an IntSet to the raw Consumer interface: each accepted object is cast to Integer and
 * added to the wrapped set, so a non-Integer object fails the cast.
 */
package com.soltalor.launcher.util;

import java.util.function.Consumer;

public final class IntSetConsumer implements Consumer {

    public final IntSet set;

    public IntSetConsumer(IntSet set) {
        this.set = set;
    }

    @Override
    public final void accept(Object object) {
        set.add((Integer) object);
    }

    @Override
    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
