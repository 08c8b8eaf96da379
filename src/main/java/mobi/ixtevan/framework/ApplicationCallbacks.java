package mobi.ixtevan.framework;

import android.app.Application;
import android.content.res.Configuration;

/**
 * 
 * An interface being used for being notified about any {@link Application} lifecycle event.
 *
 */
public interface ApplicationCallbacks {
    
    /**
     * Indicates the Application has been created.
     */
    void onCreate(Application application);

    /**
     * Indicates the memory is in critical state.
     */
    void onLowMemory(Application application);

    /**
     * Indicates the configuration has been changed.
     */
    void onConfigurationChanged(Application application, Configuration configuration);

    /**
     * Indicates the memory should be trimmed to the given level.
     */
    void onTrimMemory(Application application, int level);
    
}
