/*
 * Holds every module and every callback the modules register, and passes Android application,
 * activity and click events on to them. ModularApplication creates the single instance and calls
 * initModules, which creates each registered module and lets it add global callbacks through the
 * Registrar methods. When an activity is created, each module may add callbacks to a new list for
 * that activity. That list is kept in a map keyed by the activity until the activity is destroyed.
 * Each activity dispatch notifies the global callbacks first and then the activity's own list,
 * each in the order they were added.
 */
package mobi.ixtevan.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * Internal class responsible for holding/managing/storing all module/ui callbacks.
 *
 */
public final class CallbackDispatcher implements Registrar {
    
    /**
     * Per-activity callback lists, filled in dispatchActivityCreated and removed in
     * dispatchActivityDestroyed. The other activity dispatches look up their list here without a
     * null check, so they assume created has already run for that activity.
     */
    private HashMap<Activity, ActivityCallbackList> activityLists;
    
    private List<ActivityCallbacks> activityCallbacks;
    private List<ViewClickListener> viewCallbacks;
    private List<ApplicationCallbacks> applicationCallbacks;
    private List<Module> modules;
    /**
     * Modules keyed by the id given at registration, read by getModule. A later module registered
     * with the same id replaces the earlier one here, while both stay in modules and both get
     * events.
     */
    private SparseArray<Module> modulesById;

    private CallbackDispatcher(ModularApplication app) {
        this.activityLists = new HashMap<Activity, ActivityCallbackList>();

        this.activityCallbacks = new ArrayList<ActivityCallbacks>();
        this.viewCallbacks = new ArrayList<ViewClickListener>();
        this.applicationCallbacks = new ArrayList<ApplicationCallbacks>();
        this.modules = new ArrayList<Module>();

        this.modulesById = new SparseArray<Module>();
    }

    @Override
    public void addActivityCallbacks(ActivityCallbacks callback) {
        activityCallbacks.add(callback);
    }

    @Override
    public void addApplicationCallbacks(ApplicationCallbacks callback) {
        applicationCallbacks.add(callback);
    }

    @Override
    public void addViewCallbacks(ViewClickListener callback) {
        viewCallbacks.add(callback);
    }

    /**
     * List.remove(Object) drops only the first equal entry, so a callback added twice stays
     * registered once.
     */
    public void removeActivityCallbacks(ActivityCallbacks callback) {
        if (activityCallbacks.contains(callback)) {
            activityCallbacks.remove(callback);
        }
    }

    /**
     * Returns null for an id that no module was registered under.
     */
    public Module getModule(int id) {
        return modulesById.get(id);
    }
    
    /**
     * Every registered click listener receives each view, whatever activity the view belongs to.
     */
    public void dispatchView(View view) {
        for (int i = 0; i < viewCallbacks.size(); i++) {
            viewCallbacks.get(i).onClick(view);
        }
    }

    /**
     * Each module class is created through its no-argument constructor in registry order, then
     * attached so it can add callbacks to this dispatcher. Application onCreate is sent only after
     * all modules are attached, so callbacks added during any attach receive it. Any failure, such
     * as a module class without an accessible no-argument constructor, is rethrown wrapped in a
     * RuntimeException.
     */
    protected final void initModules(Application application, ModularApplication.ModuleRegistry registry) {
        try {

            ArrayList<ModularApplication.ModuleEntry> entries = registry.entries;
            HashMap<ModularApplication.ModuleEntry, Integer> entryIds = registry.entryIds;

            for (int i = 0; i < entries.size(); i++) {
                ModularApplication.ModuleEntry entry = entries.get(i);
                Module module = entry.moduleClass.newInstance();
                Bundle arguments = entry.arguments;

                modules.add(module);
                // entryIds is keyed by the entry object itself, so this finds the id that was
                // passed with this registration.
                modulesById.put(entryIds.get(entry), module);

                module.attach(arguments, application, this);
            }

            for (int i = 0; i < applicationCallbacks.size(); i++) {
                applicationCallbacks.get(i).onCreate(application);
            }

        } catch (Exception x) {
            throw new RuntimeException(x);
        }
    }

    protected final void dispatchConfigurationChanged(Application application, Configuration newConfig) {
        for (int i = 0; i < applicationCallbacks.size(); i++) {
            applicationCallbacks.get(i).onConfigurationChanged(application, newConfig);
        }
    }

    protected final void dispatchLowMemory(Application application) {
        for (int i = 0; i < applicationCallbacks.size(); i++) {
            applicationCallbacks.get(i).onLowMemory(application);
        }
    }

    protected final void dispatchTrimMemory(Application application, int level) {
        for (int i = 0; i < applicationCallbacks.size(); i++) {
            applicationCallbacks.get(i).onTrimMemory(application, level);
        }
    }

    /**
     * Modules fill the new list before the global callbacks are notified and before the list is
     * stored. As a result, the callbacks they add here still receive onActivityCreated in the last
     * loop, after the global ones.
     */
    protected final void dispatchActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityCallbackList list = new ActivityCallbackList();
        
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).registerActivityCallbacks(list, activity, savedInstanceState);
        }

        for (int i = 0; i < activityCallbacks.size(); i++) {
            activityCallbacks.get(i).onActivityCreated(activity, savedInstanceState);
        }
        
        this.activityLists.put(activity, list);
        
        for (int i = 0; i < list.getCallbacks().size(); i++) {
            list.getCallbacks().get(i).onActivityCreated(activity, savedInstanceState);
        }
    }

    protected final void dispatchActivityResumed(Activity activity) {
        ActivityCallbackList list = activityLists.get(activity);

        for (int i = 0; i < activityCallbacks.size(); i++) {
            activityCallbacks.get(i).onActivityResumed(activity);
        }

        for (int i = 0; i < list.getCallbacks().size(); i++) {
            list.getCallbacks().get(i).onActivityResumed(activity);
        }
    }

    protected final void dispatchActivityPaused(Activity activity) {
        ActivityCallbackList list = activityLists.get(activity);

        for (int i = 0; i < activityCallbacks.size(); i++) {
            activityCallbacks.get(i).onActivityPaused(activity);
        }

        for (int i = 0; i < list.getCallbacks().size(); i++) {
            list.getCallbacks().get(i).onActivityPaused(activity);
        }
    }

    protected final void dispatchActivityStopped(Activity activity) {
        ActivityCallbackList list = activityLists.get(activity);

        for (int i = 0; i < activityCallbacks.size(); i++) {
            activityCallbacks.get(i).onActivityStopped(activity);
        }

        for (int i = 0; i < list.getCallbacks().size(); i++) {
            list.getCallbacks().get(i).onActivityStopped(activity);
        }
    }

    protected final void dispatchActivityStarted(Activity activity) {
        ActivityCallbackList list = activityLists.get(activity);

        for (int i = 0; i < activityCallbacks.size(); i++) {
            activityCallbacks.get(i).onActivityStarted(activity);
        }

        for (int i = 0; i < list.getCallbacks().size(); i++) {
            list.getCallbacks().get(i).onActivityStarted(activity);
        }
    }

    protected final void dispatchActivityDestroyed(Activity activity) {
        // Removing the entry drops the map's reference to the activity. After this, a dispatch for
        // the same activity finds no list.
        ActivityCallbackList list = activityLists.remove(activity);

        for (int i = 0; i < activityCallbacks.size(); i++) {
            activityCallbacks.get(i).onActivityDestroyed(activity);
        }

        for (int i = 0; i < list.getCallbacks().size(); i++) {
            list.getCallbacks().get(i).onActivityDestroyed(activity);
        }
    }

    protected final void dispatchRequestPermissionsResult(Activity activity,
                                                          int requestCode, String[] permissions, int[] grantResults) {
        // The activity only selects which per-activity list to notify; the callbacks themselves
        // receive only the request data.
        ActivityCallbackList list = activityLists.get(activity);

        for (int i = 0; i < activityCallbacks.size(); i++) {
            activityCallbacks.get(i).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        for (int i = 0; i < list.getCallbacks().size(); i++) {
            list.getCallbacks().get(i).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected final void dispatchActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ActivityCallbackList list = activityLists.get(activity);

        for (int i = 0; i < activityCallbacks.size(); i++) {
            activityCallbacks.get(i).onActivityResult(activity, requestCode, resultCode, data);
        }

        for (int i = 0; i < list.getCallbacks().size(); i++) {
            list.getCallbacks().get(i).onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    private static CallbackDispatcher instance;

    public static CallbackDispatcher getInstance() {
        return instance;
    }
    
    /**
     * Only the first call creates the instance, and later calls return it unchanged. getInstance
     * returns null until this has run.
     */
    public static CallbackDispatcher createInstance(ModularApplication app) {
        if (instance == null) {
            instance = new CallbackDispatcher(app);
        }
        
        return instance;
    }
}
