// Stand-in for the YouTube Android Player API (com.google.android.youtube.player, a jar no registry serves).
// The activity a YouTubePlayerView lives in; the stand-in needs nothing more than an Activity.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
