package com.yandex.mobile.ads.instream;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Yandex mobile ads SDK (an ad service, not served here): what an in-stream ad request
 * asks for: the ad page, its extra parameters and the content category.
 */
public final class InstreamAdRequestConfiguration {

    @NonNull
    private final String pageId;
    @NonNull
    private final Map<String, String> parameters;
    @Nullable
    private final String categoryId;

    private InstreamAdRequestConfiguration(@NonNull final Builder builder) {
        pageId = builder.pageId;
        parameters = builder.parameters;
        categoryId = builder.categoryId;
    }

    @NonNull
    public String getPageId() {
        return pageId;
    }

    @NonNull
    public Map<String, String> getParameters() {
        return parameters;
    }

    @Nullable
    public String getCategoryId() {
        return categoryId;
    }

    public static final class Builder {

        @NonNull
        private final String pageId;
        @NonNull
        private Map<String, String> parameters = new HashMap<>();
        @Nullable
        private String categoryId;

        public Builder(@NonNull final String pageId) {
            this.pageId = pageId;
        }

        @NonNull
        public Builder setParameters(@NonNull final Map<String, String> parameters) {
            this.parameters = new HashMap<>(parameters);
            return this;
        }

        @NonNull
        public Builder setCategoryId(@NonNull final String categoryId) {
            this.categoryId = categoryId;
            return this;
        }

        @NonNull
        public InstreamAdRequestConfiguration build() {
            return new InstreamAdRequestConfiguration(this);
        }
    }
}
