/*
 * Shows a page or a video whose URL arrives with the launching intent, and sends certain links out
 * to other apps instead of the built-in browser. onCreate reads the URL from the "bundle" extra
 * into pendingUrl and sets up the views. onStart then loads it once, into the VideoView for
 * .mp4/.3gp or into the WebView otherwise. While the user browses, webViewClient hands mailto,
 * sms, tel/telprompt and Play Store links to other apps and closes this screen, and it swaps in
 * the video player for video links. The footer buttons drive the WebView history.
 */
package com.valletro.dzh;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import com.valletro.abci.hk.R;

public class LandingActivity extends Activity implements View.OnClickListener {

	private WebView webView;
	private VideoView videoView;
	private MediaController mediaController;
	private Button backButton, forwardButton, refreshButton;
	/**
	 * URL taken from the "message" string of the intent's "bundle" extra; the first onStart uses
	 * it and then sets it to null.
	 */
	private String pendingUrl;
	/**
	 * Set to true by shouldOverrideUrlLoading after it hands off a mailto, sms or Play Store link,
	 * so onPageStarted skips routing the same URL a second time.
	 */
	private boolean urlHandled = false;
	/**
	 * True once onStart has shown pendingUrl, so a later onStart with pendingUrl null keeps the
	 * screen open instead of finishing it.
	 */
	private boolean pendingLoaded = false;
	private View videoLayout;

	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
					// Runs after every page load, so the back and forward buttons always match the
					// WebView's current history.
					backButton.setEnabled(view.canGoBack());
					forwardButton.setEnabled(view.canGoForward());
				}
				
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					// Repeats the routing of shouldOverrideUrlLoading for loads that do not pass
					// through it, such as the first loadUrl from onStart; here the screen closes
					// even when no app accepts the intent.
					if (!urlHandled) {
						// "telprompt:123" becomes "tel:123", so the tel branch below handles it.
						if (url.startsWith("telprompt:")) {
							url = url.replace("telprompt:", "tel:");
						}
						Uri uri = Uri.parse(url);
						if ((uri.getScheme() != null && uri.getScheme().equals("mailto"))
								|| (uri.getScheme() != null && uri.getScheme().equals("sms"))) {
							Intent i = new Intent(Intent.ACTION_SENDTO, uri);
							try {
								startActivity(i);
							} catch (ActivityNotFoundException e) {
							}
							// Finishes whether or not an app accepted the intent; a missing
							// handler is silently ignored.
							finish();
							return;
						} else if (uri.getScheme() != null && uri.getScheme().equals("tel")) {
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException ex) {
							}
							finish();
							return;
						} else if (uri.getHost() != null && uri.getHost().equals("play.google.com")) {
							String packageName = uri.getQueryParameter("id");
							if (packageName != null) {
								try {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
								} catch (ActivityNotFoundException ex) {
								}
								finish();
								return;
							}
						}
						
						// The video check is a case-insensitive suffix test, so "CLIP.MP4" matches
						// but ".mp4?x=1" does not.
						if (url.toLowerCase().endsWith(".mp4") || url.toLowerCase().endsWith(".3gp")) {
							videoView.setVideoURI(uri);
							videoLayout.setVisibility(View.VISIBLE);
							webView.setVisibility(View.GONE);
							videoView.start();
							// History buttons are disabled because the WebView is hidden while the
							// video plays.
							backButton.setEnabled(false);
							forwardButton.setEnabled(false);
							refreshButton.setEnabled(false);
							return;
						}						
					}
				}
				
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading the URL; returning false lets it load
			// the URL itself.
			if (url.startsWith("telprompt:")) {
				url = url.replace("telprompt:", "tel:");
			}
			Uri uri = Uri.parse(url);
			if ((uri.getScheme() != null && uri.getScheme().equals("mailto"))
					|| (uri.getScheme() != null && uri.getScheme().equals("sms"))) {
				Intent i = new Intent(Intent.ACTION_SENDTO, uri);
				try {
					startActivity(i);
					finish();
					urlHandled = true;
					return true;
				} catch (ActivityNotFoundException e) {
				}
				// When no app can take the intent, returning false lets the WebView try the URL,
				// and the screen stays open.
				return false;
			} else if (uri.getScheme() != null && uri.getScheme().equals("tel")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
					finish();
					return true;
				} catch (ActivityNotFoundException ex) {
				}
				return false;
			} else if (uri.getHost() != null && uri.getHost().equals("play.google.com")) {
				String packageName = uri.getQueryParameter("id");
				if (packageName != null) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
						finish();
						urlHandled = true;
						return true;
					} catch (ActivityNotFoundException ex) {
						ex.printStackTrace();
					}
					return false;
				}
			}
			
			if (url.toLowerCase().endsWith(".mp4") || url.toLowerCase().endsWith(".3gp")) {
				videoView.setVideoURI(uri);
				videoLayout.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				videoView.start();
				backButton.setEnabled(false);
				forwardButton.setEnabled(false);
				refreshButton.setEnabled(false);
				return true;
			}
			
			return false;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			webView.goBack();
			break;
		case R.id.button_close:
			finish();
			break;
		case R.id.button_forward:
			webView.goForward();
			break;
		case R.id.button_refresh:
			webView.reload();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent() != null) {
			Bundle bundle = getIntent().getBundleExtra("bundle");
			if (bundle != null) {
				pendingUrl = bundle.getString("message");
			}
		}

		// Locks the screen to portrait before the layout is inflated.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.landing);
		findViewById(R.id.layout_landing_container);
		refreshButton = (Button) findViewById(R.id.button_refresh);
		backButton = (Button) findViewById(R.id.button_back);
		forwardButton = (Button) findViewById(R.id.button_forward);
		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setWebChromeClient(new WebChromeClient());

		videoLayout = findViewById(R.id.layout_video);
		videoView = (VideoView) findViewById(R.id.video_view);
		mediaController = new MediaController(this, false);
		
		// The client's callbacks use the button, video and layout fields, so those are looked up
		// before it is attached.
		webView.setWebViewClient(webViewClient);

		webView.requestFocus(View.FOCUS_DOWN);

		findViewById(R.id.layout_landing_footer).setOnClickListener(this);
		findViewById(R.id.button_close).setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
		
		// The media controller is anchored to the video view, so playback controls appear over the
		// video.
		videoView.setMediaController(mediaController);
		mediaController.setAnchorView(videoView);
		mediaController.setMediaPlayer(videoView);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hides the WebView and drops the reference once the activity is destroyed.
		if (webView != null) {
			webView.setVisibility(View.GONE);
			webView = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// With no URL and nothing shown yet, there is no content, so the activity closes right
		// away.
		if (pendingUrl == null) {
			if (!pendingLoaded) {
				finish();
			}
		} else {
			if (pendingUrl.toLowerCase().endsWith(".mp4") || pendingUrl.toLowerCase().endsWith(".3gp")) {
				Uri uri = Uri.parse(pendingUrl);
				videoView.setVideoURI(uri);
				videoLayout.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				videoView.start();
				backButton.setEnabled(false);
				forwardButton.setEnabled(false);
				refreshButton.setEnabled(false);
			} else {
				webView.loadUrl(pendingUrl);
			}
			// Clearing pendingUrl makes the load one-shot: when the user comes back, onStart keeps
			// the current page instead of reloading it.
			pendingLoaded = true;
			pendingUrl = null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
