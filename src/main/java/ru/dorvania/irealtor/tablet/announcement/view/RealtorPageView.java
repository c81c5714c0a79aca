/*
 * Fills a vertical contact card for a company, a realtor or a private person and shows one of
 * three parts: the info block, a progress bar or an error text. setUser picks a setter from the
 * entity's type code. Each setter fills the fixed header views, then appends built rows to
 * realtorContent: section titles, sale and rent buttons that open classified lists, a send-message
 * row, phone rows and a site row. setRealtorInfoState then picks which part is visible. Rows pile
 * up on every setter call, so clear() should run before the card shows another user; otherwise
 * rows are duplicated.
 */
package ru.dorvania.irealtor.tablet.announcement.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.BaseUser;
import ru.dorvania.irealtor.tablet.entity.Company;
import ru.dorvania.irealtor.tablet.entity.Person;
import ru.dorvania.irealtor.tablet.entity.Phone;
import ru.dorvania.irealtor.tablet.entity.Realtor;
import ru.dorvania.irealtor.tablet.entity.RealtyDealType;
import ru.dorvania.irealtor.tablet.entity.UserData;
import ru.dorvania.irealtor.tablet.main.MainActivity;
import ru.dorvania.irealtor.tablet.utils.Utils;

public class RealtorPageView extends LinearLayout {
	
	/**
	 * These values go to setRealtorInfoState and are saved with the view state; only LOADING,
	 * ERROR and LOADED change visibility there.
	 */
	public static final int STATE_NONE = -1;
	public static final int STATE_LOADED = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_ERROR = 2;
	public static final int STATE_LOADED_NOT_SHOW_PHOTO = 3;
	
	private ImageView avatar;
	private TextView name;
	private TextView regions;
	private TextView experience;
	private TextView raiting;
	private TextView company;
	private TextView specialisation;
	private TextView bottomText;
	private ViewGroup realtorContent;
	private TextView errorTextView;
	private View realtorInfoLayout;
	
	private ProgressBar loadingBar;
	/**
	 * Starts as LOADING and is written to and read back from the saved Bundle under the key
	 * "infoState".
	 */
	private int currentState = STATE_LOADING;
	
	private CheckedTextView topPanel;
	
	/**
	 * When true, setRealtor gives the last content row the classified_list_selector background,
	 * the one the sale and rent rows use for a group's final row.
	 */
	private boolean isNeedRemoveLastRow = false;
	
	/**
	 * Optional; while it is null, taps on the send-message row do nothing.
	 */
	private OnRealtorInfoClick onInfoClickListener = null;
	/**
	 * Set by setCompany and setRealtor, reset by clear(), and passed to the listener when
	 * send-message is tapped.
	 */
	private BaseUser user;
	

	public interface OnRealtorInfoClick {
		public void onSendMessageClick(BaseUser realtor);
	}
	
	public void setOnRealtorInfoClick(OnRealtorInfoClick onClickListener) {
		onInfoClickListener = onClickListener;
	}
	
	@Override
	protected Parcelable onSaveInstanceState() {
		// The parent state is wrapped in a Bundle so the info state travels with it;
		// onRestoreInstanceState must unwrap the "state" key before handing it to super.
		Bundle bundle = new Bundle();
		bundle.putParcelable("state", super.onSaveInstanceState());
		bundle.putInt("infoState", currentState);
		return bundle;
	}
	
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			super.onRestoreInstanceState(bundle.getParcelable("state"));
			// This only restores the field; visibility is not reapplied here. It falls back to
			// LOADING when the key is missing.
			currentState = bundle.getInt("infoState", STATE_LOADING);
		} else {
			// A state that is not a Bundle goes to the parent unchanged.
			super.onRestoreInstanceState(state);
		}
	}

	public RealtorPageView(Context context) {
		super(context);
		init(context);
	}

	public RealtorPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public RealtorPageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		// Because attachToRoot is true, the returned view is this layout, so lookups through view
		// and through this find the same children.
		View view = LayoutInflater.from(context).inflate(R.layout.realtor_part, this, true);
		topPanel = (CheckedTextView)findViewById(R.id.contactsButton);
		topPanel.setChecked(true);
		realtorInfoLayout = view.findViewById(R.id.realtorInfoPart);
		realtorContent = (ViewGroup) view.findViewById(R.id.content);
		avatar = (ImageView) view.findViewById(R.id.avatar);
		name = (TextView) view.findViewById(R.id.name);
		raiting = (TextView) view.findViewById(R.id.raiting);
		company = (TextView) view.findViewById(R.id.company);
		specialisation = (TextView) view.findViewById(R.id.specialisation);
		regions = (TextView) view.findViewById(R.id.regions);
		experience = (TextView) view.findViewById(R.id.experience);
		bottomText = (TextView) view.findViewById(R.id.bottomText);
		loadingBar = (ProgressBar) view.findViewById(R.id.realtorLoading);
		errorTextView = (TextView) view.findViewById(R.id.realtorErrot); 
	}
	
	public void clear() {
		user = null;
		
		// Only the first element is compared, so realtorInfoPart is the one child kept.
		final int[] dontClear = {R.id.realtorInfoPart};
		for (int x = 0; x < realtorContent.getChildCount(); x++) {
			final View child = realtorContent.getChildAt(x);
			if (child.getId() != dontClear[0]) {
				// Removal is posted instead of done inside the loop. Removing by index while
				// iterating would shift later children down and skip some; posting lets the loop
				// visit every child first.
				realtorContent.post(new Runnable() {
					@Override
					public void run() {
						realtorContent.removeView(child);
					}
				});
			}
		}
	}
	
	public void setUser(BaseUser realtorOrCompany) {
		// Code 0 is cast to Company, 1 to Realtor and 3 to Person. Any other code leaves the view
		// unchanged, and a null argument throws from getType().
		switch (realtorOrCompany.getType()) {
			case 0:
				setCompany((Company)realtorOrCompany);
				break;
			case 1:
				setRealtor((Realtor)realtorOrCompany);
				break;
			case 3:
				setPerson((Person)realtorOrCompany);
				break;
		}
	}
	
	/**
	 * A null company shows the error state, a company without full data shows loading; a company
	 * with full data switches to STATE_LOADED.
	 */
	public void setCompany(Company company) {
		this.user = company;
		if (company != null && company.isFullDataLoaded()) {
			topPanel.setText(R.string.contacts_company);
			
			// The avatar loads asynchronously through the image loader, with company_icon as the
			// default image.
			ImageLoader.getInstance().displayImage(company.getAvatarURL(), this.avatar, 
					Utils.getDefaultOptions(R.drawable.company_icon));
			
			if (company.getName() != null) {
				this.name.setText(company.getName());
			} else {
				this.name.setVisibility(View.GONE);
			}
			
			setRealtorString(this.raiting, R.string.realtor_rating, String.valueOf(company.getRating()));
			
			this.regions.setVisibility(View.GONE);
			
			// String.valueOf turns a null address into "null", which setRealtorString treats as
			// missing and hides.
			setRealtorString(this.company, R.string.company_address, String.valueOf(company.getFullAddress()));
			
			this.specialisation.setVisibility(View.GONE);
			
			if (company.getDescription() != null) {
				this.bottomText.setText(Html.fromHtml(company.getDescription()));
				this.bottomText.setVisibility(View.VISIBLE);
			} else {
				this.bottomText.setVisibility(View.GONE);
			}
			
			// INVISIBLE keeps the experience line's space in the layout, unlike the fields hidden
			// with GONE.
			this.experience.setVisibility(View.INVISIBLE);
			
			// The company section title is always added, but sale and rent rows appear only for
			// positive counts; isRealtor false makes clicks open company classifieds.
			setClassfieldInfo(R.string.realtor_companyClassfield, company.getSale(), company.getRent(), company, false);
		
			// A null userID means no send-message row is added for companies.
			setContactData(null, company.getPhones(), company.getSiteURL());
			
			setRealtorInfoState(STATE_LOADED);
		} else if (company == null) {
			setRealtorInfoState(STATE_ERROR);
		} else {
			setRealtorInfoState(STATE_LOADING);
		}
	}

	public void setRealtor(Realtor realtor) {
		this.user = realtor;
		// The three outcomes match setCompany: full data gives LOADED, null gives ERROR, and
		// partial data gives LOADING.
		if (realtor != null && realtor.isFullDataLoaded()) {
			bottomText.setVisibility(View.GONE);
			topPanel.setText(R.string.contacts_realtor);
			
			ImageLoader.getInstance().displayImage(realtor.getAvatarURL(), this.avatar,
					Utils.getDefaultOptions(R.drawable.realty_no_avatar));
	
			if (realtor.getName() != null) {
				name.setVisibility(View.VISIBLE);
				this.name.setText(realtor.getName());
			} else {
				this.name.setVisibility(View.GONE);
			}
	
			if (realtor.getCompany() != null) {
				setRealtorString(company, R.string.realtor_company, realtor.getCompany().getName());
			} else {
				company.setVisibility(View.GONE);
			}
	
			setRealtorString(this.raiting, R.string.realtor_rating, String.valueOf(realtor.getRating()));
			setRealtorString(this.specialisation, R.string.realtor_spec, realtor.getSpecialization());
			setRealtorString(this.regions, R.string.realtor_regions, realtor.getRegions());
			setRealtorString(this.experience, R.string.realtor_experience, realtor.getExperience());
			
			// Classified sections are appended before the contact rows, so the last-row restyling
			// below lands on the last contact row.
			setClassfieldPart(realtor);
			
			setContactData(realtor.getUserID(), realtor.getPhones(), realtor.getSite());
	
			if (isNeedRemoveLastRow) {
				View lastChild = realtorContent.getChildAt(realtorContent.getChildCount() - 1);
				// getChildAt returns null for an out-of-range index, which covers an empty
				// container.
				if (lastChild != null) {
					lastChild.setBackgroundResource(R.drawable.classified_list_selector);
				}
			}
			
			setRealtorInfoState(STATE_LOADED);
		} else if (realtor == null) {
			setRealtorInfoState(STATE_ERROR);
		} else {
			setRealtorInfoState(STATE_LOADING);
		}
	}
	
	public void setPerson(Person person) {
		// A person without a name hides the info block itself, because setRealtorInfoState does
		// not handle STATE_LOADED_NOT_SHOW_PHOTO and leaves the progress and error views as they
		// were.
		if (person.getName() == null) {
			realtorInfoLayout.setVisibility(View.GONE);
			setRealtorInfoState(STATE_LOADED_NOT_SHOW_PHOTO);
		} else {
			realtorInfoLayout.setVisibility(View.VISIBLE);

			avatar.setImageResource(R.drawable.mortal_no_avatar);
			name.setText(person.getName());
			
			// The agency text is shown in the rating view, using the realtor_agency prefix.
			setRealtorString(raiting, R.string.realtor_agency, String.valueOf(person.getAgency()));
			
			this.company.setVisibility(View.GONE);
			this.experience.setVisibility(View.GONE);
			this.specialisation.setVisibility(View.GONE);
			this.regions.setVisibility(View.GONE);
			
			setRealtorInfoState(STATE_LOADED);
		}
		
		// Phone rows are appended whether or not the person has a name.
		setContactData(person);
	}
	
	public void setTopButtonVisibility(int visibility) {
		topPanel.setVisibility(visibility);
	}
	
	/**
	 * Values outside the three cases are only recorded.
	 */
	public void setRealtorInfoState(int state) {
		currentState = state;
		switch (state) {
			case STATE_LOADING:
				setPartsVisibility(View.GONE, View.VISIBLE, View.GONE);
				break;
			case STATE_ERROR:
				setPartsVisibility(View.GONE, View.GONE, View.VISIBLE);
				break;
			case STATE_LOADED:
				setPartsVisibility(View.VISIBLE, View.GONE, View.GONE);
				break;
		}
	}
	
	public void setNeedRemoveLastRow(boolean isNeedRemoveLastRow) {
		this.isNeedRemoveLastRow = isNeedRemoveLastRow;
	}
	
	public BaseUser getUser() {
		return user;
	}
	
	/**
	 * The arguments are in the order info block, progress bar, error text.
	 */
	private void setPartsVisibility(int realtorInfoVisibility, int progressVisibility, int errorVisibility) {
		realtorInfoLayout.setVisibility(realtorInfoVisibility);
		loadingBar.setVisibility(progressVisibility);
		errorTextView.setVisibility(errorVisibility);
	}

	private void setClassfieldPart(Realtor realtor) {
		if (realtor.getObjects() != null) {
			// The map is read by the literal keys "realtorObjects" and "companyObjects"; a missing
			// entry or a full count of zero skips that section.
			Realtor.UserObjects realtorObjects = realtor.getObjects().get("realtorObjects");
			Realtor.UserObjects companyObjects = realtor.getObjects().get("companyObjects");
			
			if (realtorObjects != null && realtorObjects.getFullCount() > 0) {
				setClassfieldInfo(R.string.realtor_classfield, realtorObjects.getSale(), realtorObjects.getRent(), realtor, true);
			}
			
			if (companyObjects != null && companyObjects.getFullCount() > 0) {
				// The company section uses the realtor's company as the click target, so company
				// listings open from a realtor card.
				setClassfieldInfo(R.string.realtor_companyClassfield, companyObjects.getSale(), companyObjects.getRent(),
						realtor.getCompany(), false);
			}
		}
	}
	
	/**
	 * Adds a title and then up to two rows. The sale row gets the divider background only when a
	 * rent row follows; otherwise it gets the last-row background. For example, sale 3 and rent 0
	 * gives a title plus one sale row with classified_list_selector.
	 */
	private void setClassfieldInfo(int titleID, int saleCount, int rentCount, 
			final BaseUser realtorOrCompany, final boolean isRealtor) {
		realtorContent.addView(getTitleTextView(titleID));
		
		if (saleCount > 0) {
			setClassfieldSaleRent(R.string.realtor_sale, saleCount, RealtyDealType.getRealtyTypeByID(1,
					getContext()), realtorOrCompany, isRealtor, rentCount > 0 ? R.drawable.button_bottom_divider_selector 
							: R.drawable.classified_list_selector);
		}
		if (rentCount > 0) {
			setClassfieldSaleRent(R.string.realtor_rent, rentCount, RealtyDealType.getRealtyTypeByID(2, 
					getContext()), realtorOrCompany, isRealtor, R.drawable.classified_list_selector);
		}
	}

	private void setClassfieldSaleRent(int saleRentStringID, int count, final RealtyDealType realtyDealType, 
			final BaseUser realtorOrCompany, final boolean isRealtor, int background) {
		// count is both the quantity that picks the plural form and the format argument, so 5
		// picks the form for 5 and prints 5.
		String pluralString = getContext().getResources().getQuantityString(R.plurals.realtor_classfieldsPlurals, 
				count, count);
		
		SpannableString spannable = new SpannableString(getResources().getString(saleRentStringID, pluralString));
		Typeface robotoRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
		spannable.setSpan(robotoRegular, 0, spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		// The black span covers everything before the plural text. This relies on the plural text
		// ending the formatted string: with length 20 and a plural of 8 characters, indexes 0 to
		// 12 are black.
		spannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannable.length() - pluralString.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		
		TextView saleView = (TextView)View.inflate(getContext(), R.layout.announcement_property, null);
		prepareSaleButton(saleView, 0, background, spannable);
		saleView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isRealtor decides the cast and which MainActivity opener runs; the deal type was
				// fixed when the row was built, 1 for sale and 2 for rent.
				if (isRealtor)
					MainActivity.openRealtorClassifieds(getContext(), realtyDealType, (Realtor)realtorOrCompany);
				else
					MainActivity.openCompanyClassifieds(getContext(), realtyDealType, (Company)realtorOrCompany);
			}
		});
		realtorContent.addView(saleView);
	}
	
	/**
	 * Every built row gets the same styling: full width, a fixed height from dimens, equal left
	 * and right margins, and an optional left icon, where 0 means none.
	 */
	private void prepareSaleButton(TextView button, int iconResID, int backgroud, Spannable text) {
		button.setBackgroundResource(backgroud);
		LinearLayout.LayoutParams saleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				getResources().getDimensionPixelSize(R.dimen.activity_announcement_contact_sale_count_height));
		saleLayoutParams.rightMargin = getResources().
				getDimensionPixelSize(R.dimen.activity_announcement_main_content_margin);
		saleLayoutParams.leftMargin = saleLayoutParams.rightMargin;
		button.setLayoutParams(saleLayoutParams);
		button.setCompoundDrawablesWithIntrinsicBounds(iconResID, 0, 0, 0);
		// getDimension already returns pixels, so the size is applied in PX to avoid scaling it a
		// second time.
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().
				getDimension(R.dimen.activity_announcement_contact_text_size));
		button.setText(text);
	}
	
	private TextView getTitleTextView(int titleResID) {
		TextView titleTextView = (TextView)LayoutInflater.from(getContext()).
				inflate(R.layout.realtor_classfields_title, null);
		// Resetting the id keeps built rows from matching realtorInfoPart, so clear() removes
		// them.
		titleTextView.setId(0);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT
				, LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = getResources().
				getDimensionPixelSize(R.dimen.activity_announcement_main_frame_stroke_width);
		layoutParams.rightMargin = layoutParams.leftMargin;
		titleTextView.setLayoutParams(layoutParams);
		titleTextView.setText(titleResID);
		return titleTextView;
	}
	
	/**
	 * Appends a contact title, then an optional send-message row, one row per phone and an
	 * optional site row, in that order.
	 */
	private void setContactData(String userID, List<Phone> phones, String siteURL) {
		realtorContent.addView(getTitleTextView(R.string.realtor_contactData));
		
		final UserData loggedUser = UserData.getInstance(getContext().getApplicationContext());
		boolean isLoggedUser = false;
		// The logged user's numeric id is compared as a string with userID.
		if (userID != null && loggedUser != null)
			isLoggedUser = userID.equals(String.valueOf(loggedUser.getId()));
		// no "send message" button for users without id or for the logged user himself
		if (userID != null && !isLoggedUser) {
			Spannable sendMessageSpan = getContactsSpannable(R.string.realtor_sendMessage, null, Color.BLACK);
			TextView sendMessage = getInfoTextView();
			prepareSaleButton(sendMessage, R.drawable.realty_send_message_icon, 
					R.drawable.button_bottom_divider_selector, sendMessageSpan);
			sendMessage.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (onInfoClickListener != null) {
						onInfoClickListener.onSendMessageClick(user);
					}
				}
			});
			realtorContent.addView(sendMessage);
		}
		
		if (phones != null) {
			for (Phone phone : phones) {
				final TextView phoneTextView = getInfoTextView();
	
				final String phoneNumber = phone.getBeautifulPhone();
				Spannable phoneSpan = getContactsSpannable(R.string.realtor_phone, phoneNumber, Color.BLACK);
				
				// The clickable span covers only the number at the end of the text. A tap first
				// fires the row's own click, then starts ACTION_DIAL, which opens the dialer with
				// the number filled in.
				phoneSpan.setSpan(new ClickableSpan() {
					
					@Override
					public void onClick(View widget) {
						phoneTextView.performClick();
						
						Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
						phoneTextView.getContext().startActivity(callIntent);
					}
				}, phoneSpan.length() - phoneNumber.length(), phoneSpan.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				
				// Without LinkMovementMethod the ClickableSpan would receive no touches.
				phoneTextView.setMovementMethod(LinkMovementMethod.getInstance());
				prepareSaleButton(phoneTextView, 0, 
						R.drawable.button_bottom_divider_selector, phoneSpan);
				realtorContent.addView(phoneTextView);
			}
		}
		
		if (siteURL != null && siteURL.length() > 0) {
			TextView site = getInfoTextView();
			// The mask is set before prepareSaleButton calls setText, so the URL is linkified when
			// the text is applied.
			site.setAutoLinkMask(Linkify.WEB_URLS);
			Spannable siteSpan = getContactsSpannable(R.string.realtor_site, siteURL, Color.BLACK);
			prepareSaleButton(site, 0, R.drawable.button_bottom_divider_selector, siteSpan);
			realtorContent.addView(site);
		}
	}
	
	private TextView getInfoTextView() {
		TextView textView = (TextView)View.inflate(getContext(), R.layout.announcement_property, null);
		textView.setId(0);
		return textView;
	}
	
	public CheckedTextView getTopPanel() {
		return topPanel;
	}
	
	/**
	 * The title appears only when the person has a name. A nameless person's phone rows stand
	 * alone because the info block is hidden. These phones are plain strings, linked by Linkify
	 * rather than by a ClickableSpan.
	 */
	private void setContactData(Person person) {
		if (person.getPhones() != null && !person.getPhones().isEmpty()) {
			if (person.getName() != null)
				realtorContent.addView(getTitleTextView(R.string.realtor_contactData));
			
			for (String phone : person.getPhones()) {
				TextView phoneTextView = getInfoTextView();
				phoneTextView.setAutoLinkMask(Linkify.PHONE_NUMBERS);
				Spannable phoneSpan = getContactsSpannable(R.string.realtor_phone, phone, Color.BLACK);
				prepareSaleButton(phoneTextView, 0, R.drawable.button_bottom_divider_selector, phoneSpan);
				realtorContent.addView(phoneTextView);
			}
		}
	}

	private Spannable getContactsSpannable(int prefixID, String value, int color) {
		SpannableString spannable = new SpannableString(getResources().getString(prefixID, value));
		Typeface robotoRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
		spannable.setSpan(robotoRegular, 0, spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		// With a null value the whole text is colored. Otherwise only the prefix before the
		// trailing value is colored: length 15 with value length 7 colors 0 to 8.
		int index = value != null ? spannable.length() - value.length() : spannable.length();
		spannable.setSpan(new ForegroundColorSpan(color), 0, index, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		
		return spannable;
	}
	
	private void setRealtorString(TextView textView, int prefixStringID, String value) {
		// Null, empty and the literal "null" (what String.valueOf gives for null) all hide the
		// view.
		if (value != null && value.length() > 0 && !value.equals("null")) {
			SpannableString spannableText = new SpannableString(getResources().getString(prefixStringID, value));
			
			Typeface robotoRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
			spannableText.setSpan(robotoRegular, 0, spannableText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			// The value keeps its default color and the prefix turns black: formatted length 12
			// with value "4.5" colors 0 to 9.
			spannableText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannableText.length() - value.length(), 
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			
			textView.setText(spannableText);
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
	}
}
