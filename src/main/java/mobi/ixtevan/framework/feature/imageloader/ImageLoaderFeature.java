package mobi.ixtevan.framework.feature.imageloader;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.a.a.b.a.g;
import com.a.a.b.c_2;
import com.a.a.b.d_2;
import com.a.a.b.e_2;
import com.a.a.c.e;

import java.io.File;

import mobi.ixtevan.framework.ActivityCallbackList;
import mobi.ixtevan.framework.Module;
import mobi.ixtevan.framework.ModularApplication;
import mobi.ixtevan.framework.Registrar;

public class ImageLoaderFeature implements Module
{

    /**
     * Null args make attach keep only the defaults from newDisplayOptions.
     */
    public static Bundle emptyArgs() { return null; }

    @Override
    public void attach(Bundle args, Application application, Registrar registrar) {
        c_2.a_2 displayOptionsBuilder = newDisplayOptions();
        if (args != null) {
            // A missing key reads as 0 here.
            int placeholder = args.getInt("placeholder");
            // The same errorholder id goes to two builder calls.
            int errorholder = args.getInt("errorholder");
            displayOptionsBuilder
                    .b(errorholder)
                    .c(errorholder)
                    .a(placeholder);
        }

        final d_2 imageLoader = d_2.a();
        File cacheDir = e.a(application);


        // 52428800 equals 50 * 1024 * 1024, written in the same units as the 2 * 1024 * 1024
        // limits above.
        e_2.a_2 config = new e_2.a_2(application)
                .a(480, 800)
                .a(480, 800, null)
                .a(5)
                .b(3)
                .a(g.FIFO)
                .a()
                .a(new com.a.a.a.b.a.b_2(2 * 1024 * 1024))
                .c(2 * 1024 * 1024)
                .d(13)
                .a(new com.a.a.a.a.a.b_2(cacheDir))
                .e(52428800)
                .f(100)
                .a(new com.a.a.a.a.b.b_2())
                .a(new com.a.a.b.d.a_2(application))
                .a(new com.a.a.b.b.a_2(ModularApplication.debugEnabled))
                .a(displayOptionsBuilder.a());

        // This extra builder call is made only when ModularApplication.debugEnabled is set.
        if (ModularApplication.debugEnabled)
            config.b();

        // The built configuration is handed to the shared instance from d_2.a() on every attach.
        imageLoader.a(config.c());

    }

    public static c_2.a_2 newDisplayOptions() {
        return new c_2.a_2()
                .a(false)
                .b(false)
                .c(true)
                .d(false);

    }

    @Override
    public void registerActivityCallbacks(ActivityCallbackList list, Activity activity, Bundle bundle)
    {

    }
}
