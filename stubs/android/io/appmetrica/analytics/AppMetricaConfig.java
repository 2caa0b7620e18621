/*
 * Stand-in for AppMetrica (io.appmetrica.analytics:analytics), which no registry here serves.
 */
package io.appmetrica.analytics;

/**
 * Carries only the API key, while AppMetrica's builder sets more.
 */
public class AppMetricaConfig {
    public final String apiKey;

    private AppMetricaConfig(String apiKey) {
        this.apiKey = apiKey;
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder(apiKey);
    }

    public static class Builder {
        private final String apiKey;

        Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public AppMetricaConfig build() {
            return new AppMetricaConfig(apiKey);
        }
    }
}
