/*
 * Shows one image whose path comes in the launching intent's "path" extra, loading it into the
 * layout's ImageView through the shared ImageLoader.
 */
package com.lanvevan.tracker.ui.common;

import android.widget.ImageView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageShowActivity extends BaseActivity {

	private ImageView mImageView=null;
	private String mImgPath = "";
	@Override
	protected void iniData() {
		super.iniData();
		// getStringExtra returns null if the extra is absent, replacing the empty default.
		mImgPath=getIntent().getStringExtra("path");
	}
	
	@Override
	protected void iniView() {
		super.iniView();
		setContentView(R.layout.activity_image_show);
		// This lookup must follow setContentView, or the view would not be found.
		mImageView=(ImageView) findViewById(R.id.iv_show1);
		ImageLoader.getInstance().displayImage(ItStringUtil.safeToString(mImgPath), mImageView);
	}
}
