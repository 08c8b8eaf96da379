package mobi.ixtevan.framework;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Internal per-activity list of {@link ActivityCallbacks}, filled by the
 * {@link mobi.ixtevan.framework.Module}s when an activity is created.
 *
 */
public final class ActivityCallbackList {
    
    private List<ActivityCallbacks> callbacks;

    /**
     * The constructor is protected, so only framework classes create lists. CallbackDispatcher
     * builds one for each created activity.
     */
    protected ActivityCallbackList() {
        this.callbacks = new ArrayList<ActivityCallbacks>();
    }

    /**
     * Adds the given callback to the internal list.
     * 
     * @param callback The callback to add.
     */
    public final void addCallback(ActivityCallbacks callback) {
        callbacks.add(callback);
    }

    /**
     * Returns the internal callback list.
     * 
     * @return The internal list.
     */
    protected final List<ActivityCallbacks> getCallbacks() {
        // This is the live list, not a copy. Changing it changes what later dispatches call.
        return callbacks;
    }
}
