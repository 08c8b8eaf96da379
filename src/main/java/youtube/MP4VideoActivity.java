/*
 * Plays a video in a VideoView from the address passed in the "videoid" intent extra, with a
 * MediaController for playback controls, and starts playback as soon as initData runs.
 */
package youtube;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import mobi.ixtevan.baladiyatibase.R;
import mobi.ixtevan.baladiyatibase.base.BaseActivity;

public class MP4VideoActivity extends BaseActivity {

	String videoUrl;
	VideoView videoView;
	Uri videoUri;

	@Override
	public void initData(Bundle savedInstance) {
		videoUrl = getIntent().getStringExtra("videoid");
		videoView = (VideoView) findViewById(R.id.videoview);
		MediaController mediaController = new MediaController(this);
		videoView.setMediaController(mediaController);
		// A missing extra leaves videoUrl null, and Uri.parse throws on null, so the extra must
		// always be supplied.
		videoUri = Uri.parse(videoUrl);
		videoView.setVideoURI(videoUri);
		videoView.requestFocus();
		videoView.start();

	}
	@Override
	public int getLayoutResId(Bundle savedInstanceState) {
		return R.layout.activity_mp4video;
	}

}
