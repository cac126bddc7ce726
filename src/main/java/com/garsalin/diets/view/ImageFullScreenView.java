/*
 * Shows one image full screen, taking its address from the "EXTRAS_INFO" intent extra and loading
 * it with ImageDownloader. Tapping the image fades a footer with a close button in or out, a toast
 * warns when there is no internet connection, and the downloader's cache is cleared when the
 * activity is destroyed.
 */
package com.garsalin.diets.view;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telsafen.common.util.ImageDownloader;
import com.telsafen.common.util.NetworkConnectionHelper;

public class ImageFullScreenView extends BaseActivity {

	private LinearLayout mFooter;
	private ImageDownloader mImageDownloader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideApplicationTitle();

		setContentView(R.layout.image_full_screen);
		ImageView mImage = (ImageView)findViewById(R.id.photo_gallery_image);

		mFooter = (LinearLayout)findViewById(R.id.footer);
		
		mImageDownloader = new ImageDownloader(this, null);
		
		String image = getIntent().getStringExtra("EXTRAS_INFO");
		// Without the extra no download starts and the image view stays empty.
		if (image != null) {
			mImageDownloader.download(image, mImage);
		}
		
		
		mImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The fade is started first, then the visibility flag is switched, so each tap
				// toggles the footer.
				if ( mFooter.getVisibility() == View.VISIBLE) {
					fadeOutView(mFooter);
					mFooter.setVisibility(View.GONE);
				} else {
					fadeInView(mFooter);
					mFooter.setVisibility(View.VISIBLE);
				}
			}
		});
		Button btnClose = (Button)findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		if (!NetworkConnectionHelper.haveInternet(this)) {
			showToastMessage(getString(R.string.screenshots_connection_error), Toast.LENGTH_LONG);
		}
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();		
		// The downloader's cache is cleared only once this screen is destroyed, not while the
		// image is showing.
		if (mImageDownloader != null) {
			mImageDownloader.clearCache();
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
