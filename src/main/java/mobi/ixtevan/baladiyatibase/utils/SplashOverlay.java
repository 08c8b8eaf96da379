/*
 * Turns an animation-list resource into an array of frame ids before the base overlay reads its
 * arguments, so callers can pass a resource id instead of a frame array. The nested builder fills
 * the Bundle with the base feature's keys and sets defaults for touch interception and frame
 * timing.
 */
package mobi.ixtevan.baladiyatibase.utils;

import android.app.Application;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import java.util.ArrayList;

import mobi.ixtevan.framework.Registrar;
import mobi.ixtevan.framework.feature.loadingoverlay.LoadingOverlayFeature;

/**
 * A full-screen overlay from a layout. When animated, it shows the frames of an animation-list
 * drawable one after the other in the view given by its id.
 */
public class SplashOverlay extends LoadingOverlayFeature {

    /**
     * The namespace of the android:drawable attribute read from each item tag.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public static Bundle createArgs(int layoutRes) {
        return new OverlayArgsBuilder(layoutRes).build();
    }

    @Override
    public void attach(Bundle args, Application application, Registrar registrar) {
        // Frames are read only for an animated overlay that has an anim id and no frame array yet,
        // so an explicit anim_images is kept as given. getInt gives 0 when anim_id is absent.
        if (args.getBoolean("is_anim") && args.getIntArray("anim_images") == null && args.getInt("anim_id") != 0) {
            // Writes into the Bundle passed in, so the caller's arguments gain anim_images.
            args.putIntArray("anim_images", readFrames(application, args.getInt("anim_id")));
        }
        super.attach(args, application, registrar);
    }

    /**
     * The drawables of an animation-list's items, in order.
     */
    private static int[] readFrames(Application application, int animId) {
        ArrayList<Integer> frames = new ArrayList<Integer>();
        XmlResourceParser parser = application.getResources().getXml(animId);
        try {
            // Walks the whole document. Every start tag named item adds a frame, whatever its
            // depth.
            for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlResourceParser.START_TAG && "item".equals(parser.getName())) {
                    // The default 0 comes back when the attribute is missing or not a resource
                    // reference, and such items are skipped. Three items with the middle one
                    // lacking a drawable give two ids.
                    int frame = parser.getAttributeResourceValue(ANDROID_NS, "drawable", 0);
                    if (frame != 0) {
                        frames.add(frame);
                    }
                }
            }
        } catch (Exception e) {
            // On a parse error, the frames read so far are kept, so the array may be partial or
            // empty.
            e.printStackTrace();
        } finally {
            parser.close();
        }
        // Unboxed into an int[] because Bundle.putIntArray takes only a primitive array.
        int[] ids = new int[frames.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = frames.get(i);
        }
        return ids;
    }

    /**
     * Builds the arguments LoadingOverlayFeature reads. The overlay swallows touches and an
     * animation shows a frame every 35 ms.
     */
    public static class OverlayArgsBuilder {

        private final Bundle args = new Bundle();

        public OverlayArgsBuilder(int layoutRes) {
            args.putInt("lyt", layoutRes);
            args.putBoolean("intercept_touch", true);
            // Defaults set in the constructor. intercept_touch and anim_timespace have no setters,
            // so they always keep these values.
            args.putLong("anim_timespace", 35L);
        }

        public OverlayArgsBuilder setLayoutId(int layoutRes) {
            args.putInt("lyt", layoutRes);
            return this;
        }

        public OverlayArgsBuilder setAnimated(boolean animated) {
            args.putBoolean("is_anim", animated);
            return this;
        }

        /**
         * An animation-list drawable whose items are the frames.
         */
        public OverlayArgsBuilder setAnimId(int animId) {
            args.putInt("anim_id", animId);
            return this;
        }

        public OverlayArgsBuilder setAnimViewId(int viewId) {
            args.putInt("anim_view_id", viewId);
            return this;
        }

        public Bundle build() {
            return args;
        }
    }
}
