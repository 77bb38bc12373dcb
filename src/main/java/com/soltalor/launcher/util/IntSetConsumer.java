package com.soltalor.launcher.util;

import j$.util.function.Consumer$_CC;

import java.util.function.Consumer;

public final class IntSetConsumer implements Consumer {

    public final IntSet set;

    public IntSetConsumer(IntSet set) {
        this.set = set;
    }

    /**
     * Casts to Integer, so any other object type throws ClassCastException.
     */
    @Override
    public final void accept(Object object) {
        set.add((Integer) object);
    }

    @Override
    public Consumer andThen(Consumer consumer) {
        return Consumer$_CC.$default$andThen(this, consumer);
    }
}
