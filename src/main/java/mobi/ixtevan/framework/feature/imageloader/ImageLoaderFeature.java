/*
 * Configures the process-wide Universal Image Loader singleton when the module is attached. attach
 * builds default display options, optionally adding placeholder and error drawables from the
 * arguments. It then builds a loader configuration with memory and disk caches, a five-thread FIFO
 * download pool and a decoder whose logging follows ModularApplication.debugEnabled.
 * newDisplayOptions supplies the base display options, both here and to callers that want
 * per-request variants. The module registers no activity callbacks.
 */
package mobi.ixtevan.framework.feature.imageloader;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import mobi.ixtevan.framework.ActivityCallbackList;
import mobi.ixtevan.framework.Module;
import mobi.ixtevan.framework.ModularApplication;
import mobi.ixtevan.framework.Registrar;

public class ImageLoaderFeature implements Module
{

    /**
     * Null arguments make attach skip the placeholder and error images, leaving only the
     * newDisplayOptions defaults.
     */
    public static Bundle emptyArgs() { return null; }

    @Override
    public void attach(Bundle args, Application application, Registrar registrar) {
        DisplayImageOptions.Builder displayOptionsBuilder = newDisplayOptions();
        if (args != null) {
            // Bundle.getInt returns 0 for a missing key, so an absent "placeholder" or
            // "errorholder" passes resource id 0 to the builder.
            int placeholder = args.getInt("placeholder");
            int errorholder = args.getInt("errorholder");
            // The error image covers both a missing URI and a failed load; the placeholder shows
            // while loading.
            displayOptionsBuilder
                    .showImageForEmptyUri(errorholder)
                    .showImageOnFail(errorholder)
                    .showImageOnLoading(placeholder);
        }

        final ImageLoader imageLoader = ImageLoader.getInstance();
        File cacheDir = StorageUtils.getCacheDirectory(application);


        // 2 * 1024 * 1024 is 2,097,152 bytes (2 MiB) and 52428800 is 50 * 1024 * 1024 bytes (50
        // MiB); 480 by 800 is the maximum width and height given for both the memory and disk
        // caches.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(application)
                .memoryCacheExtraOptions(480, 800)
                .diskCacheExtraOptions(480, 800, null)
                .threadPoolSize(5)
                .threadPriority(3)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheSize(52428800)
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(application))
                .imageDecoder(new BaseImageDecoder(ModularApplication.debugEnabled))
                .defaultDisplayImageOptions(displayOptionsBuilder.build());

        // Debug logs are written only under the same application-wide flag that the decoder
        // receives above.
        if (ModularApplication.debugEnabled)
            config.writeDebugLogs();

        // The built configuration is handed to the shared ImageLoader instance on every attach.
        imageLoader.init(config.build());

    }

    /**
     * Returns a fresh builder on each call, so callers can change it without touching these
     * defaults: disk caching on, memory caching off, no view reset before loading, EXIF ignored.
     */
    public static DisplayImageOptions.Builder newDisplayOptions() {
        return new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(false);

    }

    @Override
    public void registerActivityCallbacks(ActivityCallbackList list, Activity activity, Bundle bundle)
    {

    }
}
