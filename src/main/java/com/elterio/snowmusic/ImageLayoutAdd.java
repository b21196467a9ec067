package com.elterio.snowmusic;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A settings row with a logo image, a title and a star image. An image that is not set shows
 * nothing and takes no room.
 */
@SuppressWarnings("deprecation")
public class ImageLayoutAdd extends Preference {

	/**
	 * Assigning titleText or logoImage directly does not redraw a row already shown; only the
	 * setters call notifyChanged.
	 */
	public String titleText;
	public Bitmap logoImage;
	private Bitmap starImage;

	public ImageLayoutAdd(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.image_layout_add);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		((TextView) view.findViewById(R.id.title_text)).setText(titleText);
		showImage(view.findViewById(R.id.logo_image), logoImage);
		showImage(view.findViewById(R.id.star_image), starImage);
	}

	/**
	 * Called for null too, so a reused row view drops a bitmap from an earlier bind.
	 */
	private void showImage(ImageView view, Bitmap image) {
		view.setImageBitmap(image);
		view.setVisibility(image == null ? View.GONE : View.VISIBLE);
	}

	// The setters redraw the row, as they are called after the list shows.
	public void setLogoImage(Bitmap image) {
		logoImage = image;
		notifyChanged();
	}

	public void setStarImage(Bitmap image) {
		starImage = image;
		notifyChanged();
	}
}
