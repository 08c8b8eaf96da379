/*
 * Keeps one static session holder. The private constructor leaves create as the only way to build
 * it, and each call to create replaces the previous instance.
 */
package mobi.ixtevan.session;

public class SessionHolder {
    private final int sessionTimeout = 122;
    private String token;
    private boolean enabled = false;
    private static SessionHolder instance;

    private SessionHolder(String token, boolean enabled) {
        this.token = token;
        this.enabled = enabled;
    }

    public static void create(String token, boolean enabled) {
        instance = new SessionHolder(token, enabled);
    }
}
