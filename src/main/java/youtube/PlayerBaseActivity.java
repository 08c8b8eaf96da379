/*
 * Handles YouTube player startup errors for the player screens. A subclass exposes its player view
 * through getPlayerProvider. A recoverable error shows the library's error dialog under request
 * code 1. When that dialog returns, the player is initialized again on the same provider, with
 * this activity as listener. Other errors are shown as a long toast of the result text.
 */
package youtube;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

public abstract class PlayerBaseActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
		if (result.isUserRecoverableError()) {
			// The request code 1 here must match the code checked in onActivityResult, or the
			// retry never runs.
			result.getErrorDialog(this, 1).show();
		} else {
			Toast.makeText(this, result.toString(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Retry initialization after the recovery dialog returns
		if (requestCode == 1) {
			getPlayerProvider().initialize("YOUR_YOUTUBE_API_KEY", this);
		}
	}

	protected abstract YouTubePlayer.Provider getPlayerProvider();

}
