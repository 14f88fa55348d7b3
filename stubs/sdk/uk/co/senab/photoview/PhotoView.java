package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;

import com.belvalor.xiangla.widget.RemoteImageView;

/**
 * Stand-in for the app's copy of PhotoView (uk.co.senab.photoview), a picture view that also
 * loads its picture from a URL; the served PhotoView lacks those members. URL loading, the default
 * image and the loaded-listener come from the app's RemoteImageView; release() lets go of the
 * picture when a page is destroyed.
 */
public class PhotoView extends RemoteImageView {

	/**
	 * No zoom or pan handler is attached here, unlike the library's PhotoView, which pinch-zooms.
	 */
	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Drops the URL (a download still on its way is ignored) and the picture shown.
	 */
	public void release() {
		setImageUrl(null);
		setImageDrawable(null);
	}
}
