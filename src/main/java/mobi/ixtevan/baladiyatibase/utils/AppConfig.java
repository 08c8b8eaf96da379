package mobi.ixtevan.baladiyatibase.utils;

/**
 * Per-app settings, built once by the application through ConfigBuilder. termsUrl holds the push
 * app id, helpUrl the FileProvider authority, cacheDays the municipality id (-1 for none) and
 * loginRequired says the app serves one fixed municipality.
 */
public class AppConfig {

    private static AppConfig instance = new AppConfig();

    private boolean verbose;
    private boolean loginRequired;
    private String termsUrl;
    private int cacheDays = -1;
    private String apiUrl;
    private String helpUrl;
    private String serverUrl;

    public static AppConfig getInstance() {
        return instance;
    }

    public String getTermsUrl() {
        return termsUrl;
    }

    public boolean getLoginRequired() {
        return loginRequired;
    }

    public int getCacheDays() {
        return cacheDays;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * build() installs the config as the instance returned by getInstance.
     */
    public static class ConfigBuilder {

        private final AppConfig config = new AppConfig();

        public ConfigBuilder setVerbose(boolean verbose) {
            config.verbose = verbose;
            return this;
        }

        public ConfigBuilder setLoginRequired(boolean loginRequired) {
            config.loginRequired = loginRequired;
            return this;
        }

        public ConfigBuilder setTermsUrl(String termsUrl) {
            config.termsUrl = termsUrl;
            return this;
        }

        public ConfigBuilder setCacheDays(int cacheDays) {
            config.cacheDays = cacheDays;
            return this;
        }

        public ConfigBuilder setApiUrl(String apiUrl) {
            config.apiUrl = apiUrl;
            return this;
        }

        public ConfigBuilder setHelpUrl(String helpUrl) {
            config.helpUrl = helpUrl;
            return this;
        }

        public AppConfig build() {
            instance = config;
            return config;
        }
    }
}
