/*
 * Same playback flow as the MP4 screen: the "videoid" extra is parsed as a URI and played at once
 * in a VideoView with a MediaController. It reuses the activity_mp4video layout.
 */
package youtube;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import mobi.ixtevan.baladiyatibase.R;
import mobi.ixtevan.baladiyatibase.base.BaseActivity;

public class VODVideoActivity extends BaseActivity {
	String videoUrl;
	VideoView videoView;
	Uri videoUri;

	@Override
	public void initData(Bundle savedInstance) {
		videoUrl = getIntent().getStringExtra("videoid");
		videoView = (VideoView) findViewById(R.id.videoview);
		MediaController mediaController = new MediaController(this);
		videoView.setMediaController(mediaController);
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
