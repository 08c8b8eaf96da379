package mobi.ixtevan.framework;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 
 * Interface to be used within modules, allowing them to register for
 * main callback types.
 *
 */
public interface Module {

    /**
     * Called when the module is created, allowing it to register its callbacks through the given {@link Registrar}.
     */
    void attach(Bundle arguments, Application application, Registrar registrar);
    
    /**
     * Registers the module for {@link Activity} lifecycle callbacks.
     * @param callbacks The {@link mobi.ixtevan.framework.ActivityCallbackList} to be used.
     */
    void registerActivityCallbacks(ActivityCallbackList callbacks, Activity activity, Bundle savedInstanceState);
}
