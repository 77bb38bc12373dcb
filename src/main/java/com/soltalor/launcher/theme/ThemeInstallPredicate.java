/*
 * Adapts a ThemeInstallSource into a java.util.function.Predicate, so each tested object is judged
 * by MIneColorThemeInstallView.testWithPredicate together with the stored source.
 */
package com.soltalor.launcher.theme;

import java.util.function.Predicate;

import install.ThemeInstallSource;

public final class ThemeInstallPredicate implements Predicate {
    public final ThemeInstallSource source;

    public ThemeInstallPredicate(ThemeInstallSource themeInstallSource) {
        this.source = themeInstallSource;
    }

    @Override
    public final boolean test(Object obj) {
        return MIneColorThemeInstallView.testWithPredicate(this.source, obj);
    }
}
