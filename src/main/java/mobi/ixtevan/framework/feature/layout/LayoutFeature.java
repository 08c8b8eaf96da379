/*
 * Inflates one layout resource, chosen by the "layout" argument, from the application context on
 * demand. attach stores the application and resource id and registers the module for application
 * callbacks, whose methods here do nothing. createView must only be called after attach.
 */
package mobi.ixtevan.framework.feature.layout;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import mobi.ixtevan.framework.ActivityCallbackList;
import mobi.ixtevan.framework.ApplicationCallbacks;
import mobi.ixtevan.framework.Module;
import mobi.ixtevan.framework.Registrar;

public class LayoutFeature implements ApplicationCallbacks, Module
{

    private int layoutResId;
    private Application application;

    @Override
    public void registerActivityCallbacks(ActivityCallbackList list, Activity activity, Bundle bundle)
    {

    }

    @Override
    public void onCreate(Application application) {}

    @Override
    public void attach(Bundle arguments, Application application, Registrar registrar)
    {
        this.application = application;
        // Arguments must not be null; a missing "layout" key gives resource id 0.
        this.layoutResId = arguments.getInt("layout");
        registrar.addApplicationCallbacks(this);
    }

    public View createView()
    {
        LayoutInflater inflater = (LayoutInflater) application.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // With a null parent the root's XML layout parameters are not applied, and each call
        // returns a new view attached to nothing.
        return inflater.inflate(layoutResId, null);
    }

    @Override
    public void onConfigurationChanged(Application application, Configuration config) {}

    @Override
    public void onLowMemory(Application application) {}

    @Override
    public void onTrimMemory(Application application, int level) {}

}
