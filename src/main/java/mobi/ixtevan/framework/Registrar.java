package mobi.ixtevan.framework;

/**
 * 
 * Registration callback used to notify about the registration of a specific callback.
 *
 */
public interface Registrar {
    
    /**
     * Notifies the registration of an {@link mobi.ixtevan.framework.ActivityCallbacks}.
     * @param callback The registered callback.
     */
    void addActivityCallbacks(ActivityCallbacks callback);
    
    /**
     * Notifies the registration of a {@link mobi.ixtevan.framework.ViewClickListener}.
     * @param callback The registered callback.
     */
    void addViewCallbacks(ViewClickListener callback);
    
    /**
     * Notifies the registration of an {@link mobi.ixtevan.framework.ApplicationCallbacks}.
     * @param callback The registered callback.
     */
    void addApplicationCallbacks(ApplicationCallbacks callback);
}
