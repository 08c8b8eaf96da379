/*
 * Holds one global settings object. getInstance returns a default object until build installs the
 * one the builder filled. The builder writes the private fields of its own fresh instance.
 */
package mobi.ixtevan.baladiyatibase.utils;

/**
 * Per-app settings, built once by the application through ConfigBuilder. municipalityId is -1 for
 * none, and loginRequired says the app serves that one fixed municipality.
 */
public class AppConfig {

    /**
     * Filled eagerly, so getInstance never returns null, even before build. Until then
     * municipalityId is -1 and the other fields are false or null.
     */
    private static AppConfig instance = new AppConfig();

    private boolean verbose;
    private boolean loginRequired;
    private String pushApp;
    private int municipalityId = -1;
    private String municipalityName;
    private String fileProviderAuthority;
    private String trackingId;

    public static AppConfig getInstance() {
        return instance;
    }

    public String getPushApp() {
        return pushApp;
    }

    public boolean getLoginRequired() {
        return loginRequired;
    }

    public int getMunicipalityId() {
        return municipalityId;
    }

    public String getFileProviderAuthority() {
        return fileProviderAuthority;
    }

    public String getTrackingId() {
        return trackingId;
    }

    /**
     * build() installs the config as the instance returned by getInstance.
     */
    public static class ConfigBuilder {

        /**
         * The builder keeps a reference to its instance after build, so setters called later still
         * change the installed config.
         */
        private final AppConfig config = new AppConfig();

        public ConfigBuilder setVerbose(boolean verbose) {
            config.verbose = verbose;
            return this;
        }

        public ConfigBuilder setLoginRequired(boolean loginRequired) {
            config.loginRequired = loginRequired;
            return this;
        }

        public ConfigBuilder setPushApp(String pushApp) {
            config.pushApp = pushApp;
            return this;
        }

        public ConfigBuilder setMunicipalityId(int municipalityId) {
            config.municipalityId = municipalityId;
            return this;
        }

        public ConfigBuilder setMunicipalityName(String municipalityName) {
            config.municipalityName = municipalityName;
            return this;
        }

        public ConfigBuilder setFileProviderAuthority(String fileProviderAuthority) {
            config.fileProviderAuthority = fileProviderAuthority;
            return this;
        }

        public AppConfig build() {
            // Each build replaces the instance. References taken from getInstance before then keep
            // the old object.
            instance = config;
            return config;
        }
    }
}
