/*
 * Holds an optional ad source and returns its name, or null while no source is set or after it is
 * cleared with null.
 */
package com.yandex.mobile.ads.impl;

import androidx.annotation.Nullable;

public final class SourceNameHolder implements SourceProvider {

    @Nullable
    private AdSourceInfo source;

    public final void setSource(@Nullable AdSourceInfo source) {
        this.source = source;
    }

    @Override
    @Nullable
    public final String getSourceName() {
        return source != null ? source.getName() : null;
    }
}
