/*
 * ImageView that, each time its image is set, looks up the disk-cached bitmap under the logo key
 * through the application's FinalBitmap. It sets a blurred copy from CommUtils.fastblur as the
 * background of a separate back view. setBack and setLogo are expected to be called before images
 * arrive. initBack puts back the header_back drawable.
 */
package cn.soltetro.pad.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.soltetro.pad.R;
import cn.soltetro.utils.CommUtils;

public class DJPhotoImageView extends ImageView {

	private ImageView back;
	private String logo = "";

	public DJPhotoImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DJPhotoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DJPhotoImageView(Context context) {
		super(context);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		setbackImage();

	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		setbackImage();

	}

	public void setBack(ImageView back) {
		this.back = back;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	private void setbackImage() {
		Bitmap bitmap = SolteTroApplication.getFinalBitmap().getBitmapFromDiskCache(logo);
		// With no cached bitmap or no back view, the background is left unchanged.
		if (bitmap != null && back != null) {
			BitmapDrawable bd = new BitmapDrawable(CommUtils.fastblur(bitmap, 10));
			back.setBackgroundDrawable(bd);
		}

	}

	/**
	 * back must have been set first, because it is not null-checked here.
	 */
	public void initBack() {
		back.setBackgroundResource(R.drawable.header_back);
	}
}
