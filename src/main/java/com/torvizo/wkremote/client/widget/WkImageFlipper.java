/*
 * Image carousel that cycles through a list of image paths with just two ImageViews. Before each
 * flip it loads the path for the new index into the hidden child through ImageLoader, then
 * animates to that child. setFactory must come before setImagePaths, which builds both children,
 * loads the first path, and starts auto flipping when there is more than one path. Horizontal
 * swipes flip either way, a short touch counts as a click, and an optional listener receives each
 * new index.
 */
package com.torvizo.wkremote.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvizo.wkremote.client.R;

import java.util.ArrayList;
import java.util.List;

public class WkImageFlipper extends ViewFlipper {

	private DisplayImageOptions displayOptions;

	int currentIndex;
	private List<String> imagePaths;
	private float touchStartX;
	private OnDirectionChangeListener directionListener;
	ImageViewFactory factory;
	private boolean singleImage = false;

	public WkImageFlipper(Context context) {
		super(context);
		init();
	}

	public WkImageFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Automatic flips happen every 5000 ms.
		setFlipInterval(1000 * 5);
		currentIndex = 0;
		imagePaths = new ArrayList<String>();
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageForEmptyUri(R.drawable.app_details_placeholder);
		builder.showImageOnFail(R.drawable.app_details_placeholder);
		// Empty or failed paths show the placeholder; loaded images are cached in memory and on
		// disk.
		builder.cacheOnDisk(true);
		builder.cacheInMemory(true);
		displayOptions = builder.build();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchStartX = event.getX();
			break;

		case MotionEvent.ACTION_MOVE:
			// 主动拦截事件为自己使用
			getParent().requestDisallowInterceptTouchEvent(true);
			break;

		case MotionEvent.ACTION_UP:
			// A touchStartX of 0 marks no tracked press, so a press that starts at exactly x = 0
			// is ignored on release.
			if (touchStartX != 0) {
				// Horizontal movement under 10 px counts as a tap.
				if (Math.abs(touchStartX - event.getX()) < 10.0f) {
					performClick();
				} else {
					if (!singleImage) {
						// Stopping and restarting resets the auto-flip timer after a manual flip.
						// A finger moving right-to-left shows the next image.
						stopFlipping();
						if (touchStartX > event.getX()) {
							showNext();
						} else {
							showPrevious();
						}
						startFlipping();
					}
				}
				touchStartX = 0;
			}
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		case MotionEvent.ACTION_CANCEL:
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		default:
			break;
		}
		// Always returns true so the rest of the gesture keeps arriving here.
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event asks the parent not to intercept, so a parent cannot take over the drag;
		// onTouchEvent lifts this on up and cancel.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}

	public int getCurrentSourceIndex() {
		return currentIndex;
	}

	@Override
	public void showNext() {
		setCurrentIndex(currentIndex + 1);
		ImageView nextView = getPositionView();
		// The index is advanced and wrapped first, so the hidden view receives the path of the
		// image about to appear.
		ImageLoader.getInstance().displayImage(imagePaths.get(currentIndex), nextView, displayOptions);
		if (directionListener != null) {
			directionListener.onNext(currentIndex);
		}
		setInAnimation(getContext(), R.anim.slide_in_from_right);
		setOutAnimation(getContext(), R.anim.slide_out_from_left);
		super.showNext();
	}

	@Override
	public void showPrevious() {
		setCurrentIndex(currentIndex - 1);
		ImageView nextView = getPositionView();
		ImageLoader.getInstance().displayImage(imagePaths.get(currentIndex), nextView, displayOptions);
		if (directionListener != null) {
			directionListener.onPrevious(currentIndex);
		}
		setInAnimation(getContext(), R.anim.slide_in_from_left);
		setOutAnimation(getContext(), R.anim.slide_out_from_right);
		super.showPrevious();
	}

	private void setCurrentIndex(int index) {
		currentIndex = index;
		// Wraps both ways: with 3 paths, 3 becomes 0 and -1 becomes 2.
		if (index >= imagePaths.size()) {
			currentIndex = 0;
		} else if (index < 0) {
			currentIndex = imagePaths.size() - 1;
		}
	}

	private ImageView getPositionView() {
		// Returns the child that is not displayed; with two children, flips alternate between
		// index 0 and 1.
		return (ImageView) getChildAt(getDisplayedChild() == 0 ? 1 : 0);
	}

	private ImageView addImageView() {
		// A factory must be set before setImagePaths, which calls this.
		ImageView imageView = factory.create();
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
		// Layout params from the factory are kept; otherwise the view fills the flipper, centred
		// and centre-cropped.
		if (params == null) {
			params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, Gravity.CENTER);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		addView(imageView, params);
		return imageView;
	}

	public void setFactory(ImageViewFactory factory) {
		this.factory = factory;
	}

	public interface ImageViewFactory {
		public ImageView create();
	}

	public void setImagePaths(List<String> paths) {
		imagePaths = paths;
		currentIndex = 0;
		removeAllViews();
		addImageView();
		addImageView();
		ImageView lastView = (ImageView) getChildAt(0);
		// An empty list makes get(0) throw; with a single path, singleImage is set, no flipping
		// starts, and swipes are ignored.
		ImageLoader.getInstance().displayImage(paths.get(0), lastView, displayOptions);
		if (paths.size() > 1) {
			startFlipping();
		} else {
			singleImage = true;
		}

	}

	public void setOnDirectionChangeListener(OnDirectionChangeListener listener) {
		this.directionListener = listener;
	}

	public interface OnDirectionChangeListener {
		public void onPrevious(int nextSource);

		public void onNext(int nextSource);
	}
}
