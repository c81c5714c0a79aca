/*
 * Shows one map announcement in a pop-up balloon above its marker and lets the user step through
 * every announcement at the same point. The full constructor binds an AnnouncementOverlayItem,
 * fills the views from its selected announcement, applies full or short mode and measures itself.
 * Each measure pass places the balloon above the item's bounds and, once it has a parent, pulls it
 * back inside the parent's edges. Previous and next clicks move the item's selection, rebind the
 * views and then notify the listener. The state field overrides visibility, so a hidden balloon
 * stays gone until the state is reset.
 */
package ru.dorvania.irealtor.tablet.map.ya;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.Image;
import ru.dorvania.irealtor.tablet.entity.PriceChange;
import ru.dorvania.irealtor.tablet.utils.Utils;

/**
 * 
 * Custom baloon view basicly for displying and interacting with announcements on the map 
 */
public class RealtyBaloon extends LinearLayout {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_HIDDEN = 1;

	private AnnouncementOverlayItem currentSelectedItem;

	private View previousRealtyButton;
	private View nextRealtyButton;

	private TextView realtyCountInPoint;

	private View contentView;
	private TextView photoCount;
	private ImageView realtyAvatar;
	private TextView realtyName;
	private TextView realtyPrice;
	private TextView realtyShortText;

	private boolean isFullMode = false;
	private OnBaloonClickListener baloonListener;
	private int state = STATE_NORMAL;

	public RealtyBaloon(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RealtyBaloon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public RealtyBaloon(Context context,
			AnnouncementOverlayItem overlayItem, boolean isBaloonFull) {
		super(context);
		setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		this.currentSelectedItem = overlayItem;
		init(context);
		// The item must already be set, because setRealtyData reads its list, index and listener.
		setRealtyData(currentSelectedItem.getSelectedItem());
		// Needs non-null layout params, which is why they are set at the top of this constructor.
		setIsBaloonFullMode(isBaloonFull);
		
		//You need to get value of size of this view and edit the positions every time when map click coming
		measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The balloon sits on top of the marker, centred on it. For example, with rect top 300,
		// centerX 200 and a measured size of 160x120, the margins become top 180 and left 120.
		generateBaloonPosition(getMeasuredWidth(), getMeasuredHeight());
		// When there is no parent yet, as in the constructor's measure call, there are no bounds
		// to clamp against, so clamping waits until the balloon is attached.
		if (getParent() != null) {
			checkBaloonEdge(((MarginLayoutParams) getLayoutParams()),
					getMeasuredWidth(), getMeasuredHeight());
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		checkBaloonEdge(((MarginLayoutParams) getLayoutParams()),
				getMeasuredWidth(), getMeasuredHeight());
	}

	private void generateBaloonPosition(int width, int height) {
		if (currentSelectedItem != null) {
			try {
				Rect classfiedRect = currentSelectedItem.getRectBounds();
				if (classfiedRect != null) {
					// The cast assumes the balloon is laid out in a RelativeLayout, matching the
					// params the item constructor sets.
					RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) getLayoutParams();
					p.topMargin = classfiedRect.top - height;
					p.leftMargin = classfiedRect.centerX() - width / 2;
					setLayoutParams(p);
				}
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}
	}

	private void checkBaloonEdge(MarginLayoutParams baloonParams, int baloonWidth,
			int baloonHeight) {
	
		View parent = (View) getParent();
		// Negative margins are first clamped to zero. Then any overflow past the parent's bottom
		// or right edge is subtracted. For example, with a parent height of 500, top 420 and
		// height 120, the difference is -40, so top becomes 380.
		if (baloonParams.topMargin < 0) {
			baloonParams.topMargin = 0;
		}
		if (baloonParams.leftMargin < 0) {
			baloonParams.leftMargin = 0;
		}
		int differenceY = parent.getHeight()
				- (baloonParams.topMargin + baloonHeight);
		// The bottom and right corrections run after the zero clamps, so they decide the final
		// margin when the balloon is larger than the parent.
		if (differenceY < 0) {
			baloonParams.topMargin += differenceY;
		}
		int differenceX = parent.getWidth()
				- (baloonParams.leftMargin + baloonWidth);
		if (differenceX < 0) {
			baloonParams.leftMargin += differenceX;
		}
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.map_baloon, this);
		previousRealtyButton = findViewById(R.id.previous);
		// The favourites control from the shared layout is always hidden in this balloon.
		findViewById(R.id.favourites).setVisibility(GONE);
		nextRealtyButton = findViewById(R.id.next);
		realtyCountInPoint = (TextView) findViewById(R.id.count);

		contentView = findViewById(R.id.contentLayout);
		ViewGroup realtyAbout = (ViewGroup) contentView
				.findViewById(R.id.about);
		photoCount = (TextView) realtyAbout.findViewById(R.id.camera);
		realtyAvatar = (ImageView) realtyAbout.findViewById(R.id.avatar);
		realtyName = (TextView) realtyAbout.findViewById(R.id.title);
		realtyPrice = (TextView) realtyAbout.findViewById(R.id.price);
		realtyShortText = (TextView) realtyAbout.findViewById(R.id.shortText);

		previousRealtyButton.setOnClickListener(onClickListener);
		nextRealtyButton.setOnClickListener(onClickListener);
		// One listener serves all three views, and onClick tells them apart by view id.
		realtyAbout.setOnClickListener(onClickListener);
	}

	private void setRealtyData(Announcement currentRealty) {
		// The listener is taken from the item on every rebind, so replacing the item also replaces
		// the listener.
		setOnBaloonClickListener(currentSelectedItem.getBaloonListener());
		List<Announcement> realtyInThisPoin = currentSelectedItem
				.getAnnouncementsInThisPoint();
		int selectedRealtyInPoint = currentSelectedItem.getSelectedIndex();

		// Shows a one-based position, so index 1 of 3 items is formatted as 2 and 3.
		realtyCountInPoint.setText(getResources()
				.getString(R.string.map_baloon_count,
						selectedRealtyInPoint + 1, realtyInThisPoin.size()));

		// check prevoius and next buttons
		int buttonsVisibility;
		// A point with a single announcement has no navigation, so both buttons are removed from
		// the layout.
		if (realtyInThisPoin.size() > 1) {
			buttonsVisibility = VISIBLE;
		} else {
			buttonsVisibility = GONE;
		}

		previousRealtyButton.setVisibility(buttonsVisibility);
		nextRealtyButton.setVisibility(buttonsVisibility);

		// Both buttons are re-enabled first, so a disabled state left over from an earlier
		// selection does not persist.
		nextRealtyButton.setEnabled(true);
		previousRealtyButton.setEnabled(true);

		// If this baloon last in the point set only diasble pref button and
		// otherwise
		if (selectedRealtyInPoint == realtyInThisPoin.size() - 1) {
			nextRealtyButton.setEnabled(false);
		} else if (selectedRealtyInPoint == 0) {
			previousRealtyButton.setEnabled(false);
		}

		Image firstListImage = currentRealty.getFirstListImage();
		// A null URL leaves the image loader's default options to decide what the avatar shows.
		ImageLoader.getInstance()
				.displayImage(
						firstListImage != null ? firstListImage.getUrl() : null,
						realtyAvatar, Utils.getDefaultOptions(0));

		realtyName.setText(currentRealty.getName());

		realtyPrice.setText(currentRealty.getPriceAsString(getResources()));

		List<PriceChange> priceChanges = currentRealty.getPriceChanges();
		// Only the first price change decides the indicator drawable beside the price; with no
		// changes the drawable is cleared.
		if (priceChanges != null && !priceChanges.isEmpty()) {
			realtyPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					priceChanges.get(0).getRowIndicator(), 0);
		} else {
			realtyPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		realtyShortText.setText(currentRealty.getShortText());
		photoCount.setText(String.valueOf(currentRealty.getImagesCount()));
	}

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks do nothing at all until a listener is set, including moving the selection.
			if (baloonListener != null) {
				switch (v.getId()) {
				case R.id.previous:
					// The selection is moved and the views rebound before the listener is called,
					// so the listener receives the new announcement and index.
					setRealtyData(currentSelectedItem.dincrementSelectedItem());

					baloonListener.onPreviousClick(
							currentSelectedItem.getSelectedItem(),
							currentSelectedItem.getSelectedIndex());
					break;
				case R.id.about:
					baloonListener.onAnnouncementClick(
							currentSelectedItem.getSelectedItem(),
							currentSelectedItem.getSelectedIndex());
					break;
				case R.id.next:
					setRealtyData(currentSelectedItem.incrementSelectedItem());

					baloonListener
							.onNextClick(currentSelectedItem.getSelectedItem(),
									currentSelectedItem.getSelectedIndex());
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Swaps the bound point and rebinds everything, including the listener, without changing mode
	 * or position.
	 */
	public void updateAnnouncementOverlayItem(AnnouncementOverlayItem item) {
		currentSelectedItem = item;
		setRealtyData(currentSelectedItem.getSelectedItem());
	}

	public AnnouncementOverlayItem getSelectedItem() {
		return currentSelectedItem;
	}

	public void setOnBaloonClickListener(OnBaloonClickListener baloonListener) {
		this.baloonListener = baloonListener;
	}

	public void setIsBaloonFullMode(boolean isFullMode) {
		this.isFullMode = isFullMode;
		// A single-announcement point is shown only in full mode, because in short mode it would
		// have no content and no buttons.
		if (currentSelectedItem != null
				&& currentSelectedItem.getAnnouncementsInThisPoint().size() == 1)
			setVisibility(isFullMode ? VISIBLE : GONE);
		findViewById(R.id.about).setVisibility(
				isFullMode ? View.VISIBLE : View.GONE);
		View contentView = findViewById(R.id.contentLayout);
		ViewGroup.LayoutParams contentParams = contentView
				.getLayoutParams();
		ViewGroup.LayoutParams baloonParams = getLayoutParams();
		
		int contentViewWidth;
		int baloonHeight;
		// Only resource ids are chosen here; they are converted to pixels below.
		if (isFullMode){
			contentViewWidth = R.dimen.baoon_width_full;
			baloonHeight = R.dimen.map_baloon_full_height;
		}else{
			contentViewWidth = R.dimen.baoon_width_default;
			baloonHeight = R.dimen.map_baloon_default_height;
		}
			
		baloonParams.height = getResources().getDimensionPixelSize(baloonHeight);
		contentView.getLayoutParams().height = baloonParams.height;
		// The buttons take the balloon height minus the bottom margin dimension, and next copies
		// previous, so both always match.
		previousRealtyButton.getLayoutParams().height = baloonParams.height - getResources().getDimensionPixelSize(R.dimen.baloon_button_margin_bottom);
		nextRealtyButton.getLayoutParams().height = previousRealtyButton.getLayoutParams().height;
		contentParams.width = getResources()
				.getDimensionPixelSize(contentViewWidth);
		contentView.setLayoutParams(contentParams);
	}

	public boolean isBaloonFullMode() {
		return isFullMode;
	}

	public void setVisibility(boolean isClassfiedCheccked) {
		// Visible only when the flag is true and either the balloon is in full mode or its point
		// holds more than one announcement. For example, true, short mode and 3 items gives
		// VISIBLE; true, short mode and 1 item gives GONE.
		boolean result = isClassfiedCheccked == false ? false
				: isFullMode || (!isFullMode && currentSelectedItem.getAnnouncementsInThisPoint()
						.size() > 1);

		setVisibility(result == true ? VISIBLE : View.GONE);
	}
	
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
	
	public void hide(){
		// Posted, so the balloon is hidden on a later pass of the view's message queue rather than
		// immediately.
		post(new Runnable() {
			
			@Override
			public void run() { 
				setVisibility(View.GONE);
				setState(STATE_HIDDEN);
			}
		});
		
	}
	
	@Override
	public void setVisibility(int visibility) {
		// Any state other than STATE_NORMAL forces GONE for every visibility request, including
		// the boolean overload, until setState(STATE_NORMAL) is called.
		if (state != STATE_NORMAL)
			super.setVisibility(View.GONE);
		else
			super.setVisibility(visibility);
	}

	public interface OnBaloonClickListener {
		void onAnnouncementClick(Announcement announcement, int position);

		void onPreviousClick(Announcement announcement, int position);

		void onNextClick(Announcement announcement, int position);
	}
}
