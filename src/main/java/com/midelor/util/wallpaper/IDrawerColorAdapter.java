/*
 * Contract for registering and unregistering Kotlin callbacks that each receive an Integer value.
 */
package com.midelor.util.wallpaper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface IDrawerColorAdapter {
    void addObserver(Function1<Integer, Unit> observer);

    void removeObserver(Function1<Integer, Unit> observer);
}
