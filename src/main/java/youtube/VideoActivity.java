/*
 * Hosts a YouTube player for the video named in the "videoid" extra. onCreate inflates the layout
 * and starts player initialization. onInitializationSuccess then keeps the player, forces
 * fullscreen in minimal style and loads the id that extractVideoId takes from the URL. It finishes
 * the activity when no id is found. isFullscreen tracks the player's reports, and the click
 * handler toggles it.
 */
package youtube;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.ixtevan.baladiyatibase.R;

public class VideoActivity extends PlayerBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, YouTubePlayer.OnFullscreenListener {

	private YouTubePlayerView playerView;
	/**
	 * Null until onInitializationSuccess runs, so onClick and onCheckedChanged rely on
	 * initialization having succeeded.
	 */
	private YouTubePlayer youTubePlayer;
	private boolean isFullscreen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent() == null) {
			finish();
		} else {
			setContentView(R.layout.activity_video);

			playerView = (YouTubePlayerView) findViewById(R.id.player);
			playerView.initialize("YOUR_YOUTUBE_API_KEY", this);
			updatePlayerLayout();
		}
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
		this.youTubePlayer = youTubePlayer;
		this.youTubePlayer.addFullscreenControlFlag(4);
		this.youTubePlayer.setFullscreen(true);
		this.youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
		this.youTubePlayer.setOnFullscreenListener(this);
		// Only a fresh player loads the video; a restored one is left as it is.
		if (!wasRestored) {
			String videoId = extractVideoId(getIntent().getStringExtra("videoid"));
			// extractVideoId returns an empty string, never null, on failure, so the length check
			// is what finishes the activity for an unusable URL.
			if (null == videoId || videoId.length() == 0) {
				finish();
			} else {
				youTubePlayer.loadVideo(videoId);
			}
		}
	}

	@Override
	protected YouTubePlayer.Provider getPlayerProvider() {
		return playerView;
	}

	/**
	 * Returns the 11-character video id from a YouTube URL, or an empty string if none is found.
	 */
	public static String extractVideoId(String ytUrl) {
		if (null != ytUrl && ytUrl.trim().length() > 0 && ytUrl.startsWith("http")) {
			String pattern = "^.*((youtu.be\\/)|(v\\/)|(\\/u\\/w\\/)|(embed\\/)|(watch\\?))\\??v?=?([^#\\&\\?]*).*";
			Pattern compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
			Matcher matcher = compiledPattern.matcher(ytUrl);

			if (matcher.matches()) {
				String videoId = matcher.group(7);
				if (null != videoId && videoId.length() == 11)
					return videoId;
			}
		}
		return "";
	}

	@Override
	public void onClick(View v) {
		youTubePlayer.setFullscreen(!isFullscreen);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int controlFlags = youTubePlayer.getFullscreenControlFlags();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Clears the same bit that onInitializationSuccess added and keeps every other control
		// flag.
		youTubePlayer.setFullscreenControlFlags(controlFlags & ~4);
	}

	private void updatePlayerLayout() {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
		layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
	}

	@Override
	public void onFullscreen(boolean isFullscreen) {
		this.isFullscreen = isFullscreen;
		updatePlayerLayout();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updatePlayerLayout();
	}

}
