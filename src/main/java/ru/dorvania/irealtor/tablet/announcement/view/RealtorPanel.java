/*
 * Shows one user as a header panel with a name, an optional caption line and an avatar loaded
 * through Universal Image Loader. Each public setter picks the caption (company name, company
 * address, a date or none), may record a data type tag, then funnels into setUserWithAvatar. That
 * switches the panel to the loaded layout, fills the name, schedules the divider row's visibility
 * and starts the avatar download, whose listener swaps a progress bar for the image.
 * setLoadingState chooses between the information, loading and error parts, and the text helpers
 * can hide the whole panel when a string is empty.
 */
package ru.dorvania.irealtor.tablet.announcement.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.BaseUser;
import ru.dorvania.irealtor.tablet.entity.Company;
import ru.dorvania.irealtor.tablet.entity.Person;
import ru.dorvania.irealtor.tablet.entity.Realtor;
import ru.dorvania.irealtor.tablet.utils.Utils;

public class RealtorPanel extends RelativeLayout {
	/**
	 * Type of information in caption - company name
	 */
	public static final int DATA_COMPANY = 0;
	/**
	 * Type of information in caption - company name
	 */
	public static final int DATA_REALTOR = 1;

	/**
	 * Type of information in caption - company name
	 */
	public static final int DATA_MAGAZINE_AUTHOR = 2;
	/**
	 * Type of information in caption - date
	 */
	public static final int DATA_ADVICE_AUTHOR = 4;

	public static final int STATE_LOADING = 0;
	public static final int STATE_LOADED = 1;
	public static final int STATE_EMPTY = 2;

	/**
	 * Starts as STATE_LOADING, but init never calls setLoadingState, so the inflated layout keeps
	 * its own visibilities until a setter or an explicit state change runs.
	 */
	private int currentLoadingState = STATE_LOADING;

	/**
	 * Read through getCurrentDataType; the Company and Person setters leave it untouched, so after
	 * them it still holds whatever the previous setter stored.
	 */
	private int currentDataType = DATA_REALTOR;

	private ImageView avatar;
	private TextView name;
	private TextView data;
	private View row;
	private View avatarLayout;
	private ProgressBar avatarLoadingBar;
	/**
	 * Null until the first setter runs; afterwards it is the user last passed to
	 * setUserWithAvatar, returned by getUser.
	 */
	private BaseUser user;

	public RealtorPanel(Context context) {
		super(context);
		init(context);
	}

	public RealtorPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RealtorPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context contetx) {
		LayoutInflater inflater = (LayoutInflater) contetx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.magazine_author_panel, this);
		// Full width and a fixed height taken from a dimension resource, applied to the panel
		// itself.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contetx.getResources()
				.getDimensionPixelSize(R.dimen.magazine_author_panel_height));
		setLayoutParams(params);

		avatarLayout = findViewById(R.id.avatarLayout);
		avatar = (ImageView) avatarLayout.findViewById(R.id.avatar);
		avatarLoadingBar = (ProgressBar) avatarLayout.findViewById(R.id.avatarLoading);
		name = (TextView) findViewById(R.id.name);
		data = (TextView) findViewById(R.id.data);
		row = findViewById(R.id.row);
	}

	public void setMagazineAuthor(final Realtor realtor) {
		currentDataType = DATA_MAGAZINE_AUTHOR;
		setData(realtor.getCompany() != null ? realtor.getCompany().getName() : null);
		setUserWithAvatar(realtor, realtor.getAvatarURL(), View.VISIBLE, R.drawable.realty_no_avatar);
	}

	public void setClassfiedRealtor(final Realtor realtor) {
		currentDataType = DATA_REALTOR;
		setLoadingState(STATE_LOADED);
		setData(realtor.getCompany() != null ? realtor.getCompany().getName() : null);
		setUserWithAvatar(realtor, realtor.getAvatarURL(), View.VISIBLE, R.drawable.realty_no_avatar);
	}

	/**
	 * Relies on the type code matching the runtime class, since each branch casts to that class
	 * before calling the typed overload.
	 */
	public void setClassfiedRealtor(final BaseUser userToShow) {
		int userType = userToShow.getType();
		// user types: 0 - company, 1 - realtor, 3 - person
		switch (userType) {
		case 0:
			setClassfiedRealtor((Company) userToShow);
			break;
		case 3:
			setClassfiedRealtor((Person) userToShow);
			break;
		case 1:
			setClassfiedRealtor((Realtor) userToShow);
			break;
		// Any other code, for example 2, leaves the panel exactly as it was.
		default:
			break;
		}
	}

	public void setClassfiedRealtor(final Company company) {
		setLoadingState(STATE_LOADED);
		setData(company.getFullAddress());
		setUserWithAvatar(company, company.getAvatarURL(), View.VISIBLE, R.drawable.company_icon);
	}

	public void setClassfiedRealtor(final Person person) {
		setLoadingState(STATE_LOADED);
		// A person gets no caption and no avatar address; setUserWithoutAvatar supplies the
		// mortal_no_avatar fallback instead.
		setData(null);
		setUserWithoutAvatar(person);
	}

	public void setAdviceRealtor(final Realtor author, final String date) {
		currentDataType = DATA_ADVICE_AUTHOR;
		setData(date);
		setUserWithAvatar(author, author.getAvatarURL(), View.VISIBLE, R.drawable.realty_no_avatar);
	}

	public void setAdviceMortalUser(final Person author, final String date) {
		currentDataType = DATA_ADVICE_AUTHOR;
		setData(date);
		// GONE here hides the divider row, unlike every other setter, which keeps it visible.
		setUserWithAvatar(author, author.getAvatarURL(), View.GONE, R.drawable.mortal_no_avatar);
	}

	private void changeRowVisibility(final int rowVisibility) {
		// Posted rather than set directly, so it runs after setLoadingState(STATE_LOADED) has
		// already made the row visible in the same call and therefore has the final say.
		row.post(new Runnable() {
			@Override
			public void run() {
				row.setVisibility(rowVisibility);
			}
		});
	}

	/**
	 * Order matters: the loaded state resets visibilities first, then the name decides whether the
	 * whole panel stays shown, then the row and avatar are updated.
	 */
	private void setUserWithAvatar(BaseUser user, String avatarURL, int rowVisibility, int noAvatarDrawable) {
		setLoadingState(STATE_LOADED);
		this.user = user;
		setInfo(user.getName(), name);
		changeRowVisibility(rowVisibility);
		ImageLoader.getInstance().displayImage(avatarURL, avatar, Utils.getDefaultOptions(noAvatarDrawable),
				avatarListener);
	}

	private void setUserWithoutAvatar(BaseUser user) {
		setUserWithAvatar(user, null, VISIBLE, R.drawable.mortal_no_avatar);
	}

	/**
	 * Null only hides the caption; an empty string goes to setInfo and hides the whole panel,
	 * though the later name update in setUserWithAvatar can make it visible again.
	 */
	private void setData(String dataString) {
		if (dataString != null) {
			setInfo(dataString, data);
		} else {
			data.setVisibility(GONE);
		}
	}

	/**
	 * Changes the visibility of the whole panel, not just the text view, so the last call (the
	 * name) decides whether the panel shows.
	 */
	private void setInfo(String info, TextView textViewToPaste) {
		if (info != null && info.length() > 0) {
			setVisibility(VISIBLE);
			textViewToPaste.setText(info);
			textViewToPaste.setVisibility(VISIBLE);
		} else {
			setVisibility(GONE);
			textViewToPaste.setVisibility(GONE);
		}
	}

	private ImageLoadingListener avatarListener = new ImageLoadingListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			// Clears the old avatar and shows a grey background while the bar spins, so a previous
			// user's image is not left on screen.
			avatar.setImageDrawable(null);
			avatar.setBackgroundColor(0xFFD9DCE1);
			avatar.setVisibility(GONE);
			avatarLoadingBar.setVisibility(VISIBLE);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			// Only the bar is hidden; the avatar stays GONE as onLoadingStarted left it.
			avatarLoadingBar.setVisibility(GONE);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			avatar.setVisibility(VISIBLE);
			avatarLoadingBar.setVisibility(GONE);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	/**
	 * Values other than the three constants are stored but change nothing on screen.
	 */
	public void setLoadingState(int loadingState) {
		currentLoadingState = loadingState;
		switch (currentLoadingState) {
		case STATE_LOADED:
			setEnabled(true);
			setBackgroundResource(R.drawable.realtor_panel_bcg);
			changePartsVisibility(VISIBLE, GONE, GONE);
			break;
		case STATE_LOADING:
			setEnabled(false);
			setBackgroundResource(android.R.color.transparent);
			changePartsVisibility(GONE, VISIBLE, GONE);
			break;
		case STATE_EMPTY:
			setEnabled(false);
			setBackgroundResource(android.R.color.transparent);
			changePartsVisibility(GONE, GONE, VISIBLE);
			break;
		}
	}

	/**
	 * Each argument is a visibility value for one group: avatar, information and row share the
	 * first, then the loading bar and error view.
	 */
	private void changePartsVisibility(int informationVisibility, int loadingVisibility, int errorVisibility) {
		avatarLayout.setVisibility(informationVisibility);
		findViewById(R.id.information).setVisibility(informationVisibility);
		findViewById(R.id.row).setVisibility(informationVisibility);
		findViewById(R.id.loadingInfoBar).setVisibility(loadingVisibility);
		findViewById(R.id.error).setVisibility(errorVisibility);
	}

	public int getCurrentDataType() {
		return currentDataType;
	}

	public BaseUser getUser() {
		return user;
	}
}
