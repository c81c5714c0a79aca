/*
 * Shows one Announcement on the main detail screen. update fills fixed header views (price, latest
 * price change, date, status, address, rooms, floor, area, description) and adds generated
 * sections (price-change rows, a contacts block, a property table, a site link) into the content
 * container. Floor and area are not read directly: setPropertyTable collects them into floorValue,
 * floorsValue and squareBuilder while it walks the property groups, setFloors and setSquare render
 * them, and erase clears them. recreateView removes the generated sections, so it has to run
 * between two updates or they pile up. Phone and site links open the dialer or browser and report
 * the action through StatisticMethods.
 */
package ru.dorvania.irealtor.tablet.announcement;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.mobileapptracker.MobileAppTracker;

import java.util.List;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.announcement.view.RealtorPanel;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.BaseUser;
import ru.dorvania.irealtor.tablet.entity.EntityWithContacts;
import ru.dorvania.irealtor.tablet.entity.Phone;
import ru.dorvania.irealtor.tablet.entity.PriceChange;
import ru.dorvania.irealtor.tablet.entity.Property;
import ru.dorvania.irealtor.tablet.entity.PropertyGroup;
import ru.dorvania.irealtor.tablet.statistic.StatisticMethods;
import ru.dorvania.irealtor.tablet.utils.DeviceUtils;
import ru.dorvania.irealtor.tablet.utils.Utils;

/**
 * Keeps the views found once in the constructor, so one instance can be reused for successive
 * announcements through update and recreateView.
 */
public class MainFragmentView 
{
	private final Context 		context;
	private final TextView price;
	private final TextView topPriceChangeValue;
	private final TextView topPriceChangeDate;
	private final TextView date;
	private final TextView status;
	private final TextView name;
	private final TextView square;
	private final TextView floor;
	private final TextView room;
	private final TextView description;
	private final TextView descriptionTitle;
	private final TableLayout priceCgangesTable;
	private final RealtorPanel contactButton;
	/**
	 * This is the R.id.content container inside the passed layout, not the layout itself; every
	 * generated section is added to and removed from it.
	 */
	private final ViewGroup 	root;
	private final ScrollView 	scrollView;
	
	/**
	 * Decides whether the status label is shown at all and whether the announcements are the
	 * user's own, which changes how changeStatus picks a status.
	 */
	private final AnnounceProvider provider;
	/**
	 * Set at the start of update; changeStatus and the phone and site click handlers read it, so
	 * tracking reports the announcement shown when the link is tapped.
	 */
	private Announcement currentClassified;
	/**
	 * floorValue, floorsValue and squareBuilder are filled by getFloors and getSquare during
	 * setPropertyTable, read by setFloors and setSquare, then reset by erase.
	 */
	private String floorValue;
	private String floorsValue;
	private SpannableStringBuilder squareBuilder;
		
	public MainFragmentView(ViewGroup root, AnnounceProvider provider) 
	{
		context = root.getContext();
		this.provider = provider;
		// The other views are looked up in the passed layout, but the container for generated
		// sections is its R.id.content child.
		this.root = (ViewGroup) root.findViewById(R.id.content);
		
		scrollView = (ScrollView) root.findViewById(R.id.realtyContentScrollView);
		price = (TextView) root.findViewById(R.id.price);
		topPriceChangeValue = (TextView) root.findViewById(R.id.topPriceChange);
		topPriceChangeDate = (TextView) root.findViewById(R.id.topPriceChangeDate);
		date = (TextView) root.findViewById(R.id.date);
		status = (TextView) root.findViewById(R.id.status);
		// Initial visibility only; changeStatus later overrides it with its own flag.
		status.setVisibility(provider.showAnnouncementStatus() ? View.VISIBLE : View.INVISIBLE);
		name = (TextView) root.findViewById(R.id.name);
		setPropertyIcon(name, R.drawable.activity_announcement_address_icon);
		square = (TextView) root.findViewById(R.id.square);
		setPropertyIcon(square, R.drawable.activity_announcement_square_icon);
		floor = (TextView) root.findViewById(R.id.floor);
		setPropertyIcon(floor, R.drawable.activity_announcement_floor_icon);
		room = (TextView) root.findViewById(R.id.room);
		setPropertyIcon(room, R.drawable.activity_announcement_rooms_icon);
		description = (TextView) root.findViewById(R.id.description);
		descriptionTitle = (TextView) root.findViewById(R.id.descriptionTitle);
		priceCgangesTable = (TableLayout) root.findViewById(R.id.priceChangesTable);
		
		contactButton = (RealtorPanel) root.findViewById(R.id.contactsButton);
		// Placeholder state until setRealtorPanel or setRealtorButtonUser hands the panel a user.
		contactButton.setLoadingState(0);
	}

	/**
	 * Puts the icon at the left at its intrinsic size; a 0 resource leaves the other sides without
	 * a drawable.
	 */
	private void setPropertyIcon(TextView propertyText, int iconResID)
	{
		propertyText.setCompoundDrawablesWithIntrinsicBounds(iconResID, 0, 0, 0);
	}
	
	/**
	 * Reads the status from currentClassified, so it needs a prior update; the flag passed in
	 * decides the final visibility of the label.
	 */
	public void changeStatus(int statusID, boolean isStatusVisible) 
	{
		// other users' announcements show only "sold", "published" or "not actual"
		if(provider.isMyAnnouncements())
			status.setText(getStatus(currentClassified.getStatusId()));
		else
		{
			// Worked case for someone else's announcement: 17 stays 17, 12 stays 12, and any other
			// ID, for example 14, becomes -1, which getStatus colours as not actual.
			if(currentClassified.getStatusId()==17)
				status.setText(getStatus(17));
			else 
				status.setText(getStatus(currentClassified.getStatusId()!=12 ?  
					-1 : currentClassified.getStatusId()));
		}
		status.setVisibility(isStatusVisible ? View.VISIBLE : View.INVISIBLE);
	}
	
	/**
	 * Order matters: currentClassified is set before changeStatus needs it, setPropertyTable runs
	 * before setFloors and setSquare because it fills their fields, and erase runs last so the
	 * next update starts with empty accumulators.
	 */
	public void update(Announcement announcement, boolean isStatusVisible) 
	{
		currentClassified = announcement;
		setClassifiedPrice(announcement);
		setTopPriceChange(announcement);
		setDate(announcement);
		changeStatus(announcement.getStatusId(), isStatusVisible);
		setProperties(announcement);
		// Without a price the rows fall back to the default currency string.
		setPriceChanges(
				announcement.getPriceChanges(), 
				announcement.getPrice() != null ? 
						announcement.getPrice().getCurrency("руб.") : "руб.");
		setDescription(announcement);
		setPropertyTable(announcement.getPropertyGroup());
		setSellerContacts(announcement);
		setSiteURL(announcement.getObjectId(), announcement.getSiteURL());
		setRealtorPanel(announcement);
		setFloors();
		setSquare();
		erase();
	}
	
	/**
	 * With removeSeparatot true the title loses its background, top margin and top padding;
	 * otherwise it gets the separator drawable and the title margin dimension as both top padding
	 * and top margin. Left, right and bottom padding are kept, and the params are changed in
	 * place, so the title must sit in a LinearLayout.
	 */
	private void setTitleBelowPSB(View title, boolean removeSeparatot) 
	{
		LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) title.getLayoutParams();
		int titleBcg = 0, topPadding = 0;
		if(removeSeparatot)
		{
			params.topMargin = 0;
			topPadding = 0;
		}
		else 
		{
			titleBcg = R.drawable.activity_announcement_group_separator;
			topPadding = context.getResources().getDimensionPixelSize(R.dimen.activity_announcement_title_margin_top);
			params.topMargin = context.getResources().getDimensionPixelSize(R.dimen.activity_announcement_title_margin_top);
		}
		
		// A resource ID of 0 clears the background.
		title.setBackgroundResource(titleBcg);
		title.setPadding(
				title.getPaddingLeft(), 
				topPadding, 
				title.getPaddingRight(), 
				title.getPaddingBottom());
		
	}
	
	/**
	 * Uses the full text when it is non-empty, otherwise the short text, and hides the body when
	 * the result is empty; the title always gets the separator.
	 */
	private void setDescription(Announcement announcement) 
	{
		TextView descriptionTitle = this.descriptionTitle;
		boolean removeSeparator = false;
		if(priceCgangesTable.getVisibility()==View.VISIBLE) removeSeparator = true;
		setTitleBelowPSB(descriptionTitle, false);
		description.setText(
				announcement.getText()!=null && announcement.getText().length()>0 ? 
					announcement.getText() : announcement.getShortText());
		if(description.getText().length()==0) 
			description.setVisibility(View.GONE);
		else 
			description.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Bolds everything except the trailing currency. Example: "1 500 000 руб." has 14 characters
	 * and the currency 4, so the bold span is 0 to 10, the number plus its space; this relies on
	 * the formatted price ending with the currency.
	 */
	private void setClassifiedPrice(Announcement classified)
	{
		String classifiedPrice = classified.getPriceAsString(context.getResources());
		if(classified.getPrice()!=null)
		{
			SpannableString priceSpan = new SpannableString(classifiedPrice);
			String currency = 
					classified.getPrice().getCurrency()!=null ? 
							classified.getPrice().getCurrency() : "руб.";
			priceSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, 
					priceSpan.length()-currency.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			price.setText(priceSpan);
		}
		else 
		{
			price.setText(classifiedPrice);
		}
	}
	
	/**
	 * Both views share one visibility: hidden when the list is null or empty, otherwise filled
	 * from a single change.
	 */
	private void setTopPriceChange(Announcement classified)
	{
		int visibility = View.VISIBLE;
		if(classified.getPriceChanges()==null || classified.getPriceChanges().isEmpty())
				visibility = View.GONE;
		else 
		{
			// Index 0 is the change shown as the latest, so the list's own order decides what
			// appears here.
			PriceChange lastPriceChange = classified.getPriceChanges().get(0);
			String currency = classified.getPrice()!=null ? 
					classified.getPrice().getCurrency("руб.") : "руб.";
			lastPriceChange.setDataToTextViews(topPriceChangeValue, topPriceChangeDate, context, currency);
		}
		topPriceChangeValue.setVisibility(visibility);
		topPriceChangeDate.setVisibility(visibility);
	}
	
	/**
	 * Colour comes from the switch, with unknown IDs using the published colour; the label comes
	 * from Announcement.getStatusAsString and is placed into the classified_status string.
	 */
	private SpannableString  getStatus(int statusID)
	{		
		int statusColor = 0;
		switch (statusID) 
		{
		case -1:
			statusColor = R.color.classified_status_not_actual;
			break;
		case 12:
			statusColor = R.color.classified_status_published;
			break;
		case 14:
			statusColor = R.color.classified_status_hidden;
			break;
		case 15:
			statusColor = R.color.classified_status_rejected;
			break;
		case 17:
			statusColor = R.color.classified_status_sold;
			break;
		default:
			statusColor = R.color.classified_status_published;
			break;
		}
		return getFormattedText(
				Announcement.getStatusAsString(context.getResources(), 
						statusID), 
			R.string.classified_status, statusColor);
		
	}
	
	/**
	 * Visibility depends on getSaveDate, while the text shown comes from getStartDate(context,
	 * true).
	 */
	private void setDate(Announcement announcement) {
		
		int visibility = View.VISIBLE;
		if(announcement.getSaveDate()==null)
			visibility = View.GONE;
		else 
		{
			date.setText(
				getFormattedText(
					announcement.getStartDate(context, true), 
					R.string.announcement_fragmentMainDate, 
					android.R.color.black));
		}
		date.setVisibility(visibility);
	}
	
	/**
	 * Formats the resource with the text as its argument, then bolds and colours the last
	 * textToFormate.length() characters, so the argument must end the format string. Example: a
	 * format "Status: %s" with "Sold" gives 12 characters and a span from 8 to 12. textColor is a
	 * colour resource ID, not a colour value.
	 */
	private SpannableString getFormattedText(String textToFormate, int resID, int textColor)
	{
		SpannableString spannableString = new SpannableString(
				context.getResources().getString(resID, textToFormate)
			);
		if(textToFormate!=null)
		{
			int statusColor = context.getResources().getColor(textColor);
			int statusStart = spannableString.length()-textToFormate.length();
			int statusEnd = spannableString.length();
			
			spannableString.setSpan(
				new StyleSpan(Typeface.BOLD), 
				statusStart, 
				statusEnd, 
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			
			spannableString.setSpan(
				new ForegroundColorSpan(statusColor),
				statusStart, 
				statusEnd, 
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
		
	}
	
	/**
	 * Call before showing another announcement: it removes the first match of each generated
	 * section ID from the container, empties the price-change rows and scrolls back to the top.
	 */
	public void recreateView() 
	{
		
		int[] expand = new int[]{
				R.id.announcementExpandContacts, 
				R.id.classified_property_table, 
				R.id.siteTitle, 
				R.id.siteURL, 
				R.id.classified_property_contacts};
		for(int x: expand)
		{
			root.removeView(root.findViewById(x));
		}
		priceCgangesTable.removeAllViews();
		scrollView.scrollTo(0, 0);
	}
	
	/**
	 * Without this reset, floors and area from one announcement would carry into the next, and
	 * squareBuilder would keep appending.
	 */
	private void erase()
	{
    	floorValue = null;
    	floorsValue = null;
    	squareBuilder = null;
	}

	public void setOnShowContactsButtonListener(View.OnClickListener onClickListener) 
	{
		contactButton.setOnClickListener(onClickListener);
	}
	
	/**
	 * Exposes the panel so callers can update it directly, beyond the click listener.
	 */
	public RealtorPanel getContactButton() 
	{
		return contactButton;
	}

	/**
	 * For a user that arrives after update; a null user puts the panel into loading state 2
	 * instead.
	 */
	public void setRealtorButtonUser(BaseUser user) 
	{
		if(user!=null)
		{
			ViewGroup contactsLayout = 
					(ViewGroup) root.findViewById(R.id.classified_property_contacts);
			// The null check stops a second contacts block when setSellerContacts already made
			// one; only user types 1 and 0 are cast to EntityWithContacts to read phones.
			if(contactsLayout==null && 
						(user.getType()==1 || user.getType()==0))
			{
				EntityWithContacts contactsEntity = (EntityWithContacts) user;
				if(contactsEntity.getPhones()!=null)
				{
					addContactsTitle();
					setContactsPhone(contactsEntity.getPhones());
				}
			}
			contactButton.setClassfiedRealtor(user);
		}
		else 
		{
			contactButton.setLoadingState(2);
		}
	}
	
	/**
	 * Null or empty hides both the table and its title. Otherwise each change becomes an inflated
	 * row with a direction icon, a date and a two-colour text.
	 */
	private void setPriceChanges(List<PriceChange> priceChanges, String priceCurrency)
	{
		if(priceChanges==null || priceChanges.isEmpty())
		{
			priceCgangesTable.setVisibility(View.GONE);
			root.findViewById(R.id.priceChangesTitle).setVisibility(View.GONE);
			return;
		}
		priceCgangesTable.setVisibility(View.VISIBLE);
		View priceChangesTitle = root.findViewById(R.id.priceChangesTitle);
		priceChangesTitle.setVisibility(View.VISIBLE);
		setTitleBelowPSB(priceChangesTitle, false);
		
		for(PriceChange change : priceChanges)
		{
			// Inflated without a parent, so the row gets its layout params from
			// TableLayout.addView.
			TableRow priceRow = 
				(TableRow) LayoutInflater.from(context).inflate(R.layout.price_changes_row, null);
			TextView date = (TextView) priceRow.findViewById(R.id.date);
			date.setText(Utils.serverDate2StringDate(change.getDate(), context, true));
			
			int priceIconResID = 
					change.isPriceGoingDown() ? 
							R.drawable.activity_announcement_price_down : 
							R.drawable.activity_announcement_price_up;
			
			int priceChangeValueColor = context.getResources().getColor(
					change.getValueColor());
			TextView value = (TextView) priceRow.findViewById(R.id.value);
			value.setCompoundDrawablesWithIntrinsicBounds(
					priceIconResID, 0, 0, 0);
			
			// Example: a value "50 000 руб." (11 characters) gets the change colour over 0 to 11,
			// and the resulting price is coloured black over its length at the end; this relies on
			// the price_change string starting with the value and ending with the result.
			String changeValue = 
				new StringBuilder(String.valueOf(Utils.serverCurrency2BeautifulCurrency(change.getValueWithoutSymbol()))).append(' ').append(priceCurrency).toString();
			String changeResult = 
				new StringBuilder(String.valueOf(Utils.serverCurrency2BeautifulCurrency(change.getResultPrice()))).append(' ').append(priceCurrency).toString();
				
			SpannableString changeSpanString = 
				new SpannableString(context.getResources().getString(R.string.price_change, changeValue, changeResult));
			changeSpanString.setSpan(
					new ForegroundColorSpan(priceChangeValueColor),
					0, changeValue.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			changeSpanString.setSpan(
					new ForegroundColorSpan(Color.BLACK),
					changeSpanString.length()-changeResult.length(), changeSpanString.length(), 
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			
			value.setText(changeSpanString);
			priceCgangesTable.addView(priceRow);
			
		}
	}
	
	/**
	 * Picks one source of phones in order: the person's plain phone strings, shown as they are;
	 * otherwise a fully loaded realtor; otherwise a fully loaded company. A source that is present
	 * but not loaded is skipped.
	 */
	private void setSellerContacts(Announcement classfied)
	{
		if(classfied.getPerson()!=null && classfied.getPerson().getPhones()!=null)
		{
			addContactsTitle();
			for(String phone : classfied.getPerson().getPhones())
			{
				// Finds the block that addContactsTitle just added; each phone gets its own new
				// TextView appended to it.
				ViewGroup contactsLayout = 
						(ViewGroup) root.findViewById(R.id.classified_property_contacts);
				TextView phoneText = getDefaultTExtView(contactsLayout);
				SpannableString phoneSpan = new SpannableString(phone);
				phoneSpan.setSpan(
					getPhoneClickableSpan(phone), 
					0, phoneSpan.length(), 
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				
				phoneText.setText(phoneSpan);
				phoneText.setMovementMethod(LinkMovementMethod.getInstance());
				
			}
		}
		else if( 
				classfied.getRealtor()!=null && 
				classfied.getRealtor().isFullDataLoaded() && 
				classfied.getRealtor().getPhones()!=null )
		{
			addContactsTitle();
			setContactsPhone(classfied.getRealtor().getPhones());
		}
		else if( 
				classfied.getCompany()!=null && 
				classfied.getCompany().isFullDataLoaded() && 
				classfied.getCompany().getPhones()!=null )
		{
			addContactsTitle();
			setContactsPhone(
					classfied.getCompany().getPhones());
		}
	}
	
	/**
	 * Inflates a fresh contacts block with a fixed ID and puts it just before the site title child
	 * when there is one, otherwise at the end, so contacts added later by setRealtorButtonUser
	 * still sit above the site link.
	 */
	private void addContactsTitle()
	{
		View contactsLayout = 
				LayoutInflater.from(context).inflate(R.layout.classfieds_info_contacts, null);
		contactsLayout.setId(R.id.classified_property_contacts);
		boolean added = false;
		for(int x = 0; x<root.getChildCount(); x++)
		{
			if(root.getChildAt(x).getId()==R.id.siteTitle)
			{
				root.addView(contactsLayout, x);
				added = true;
				break;
			}
		}
		if(!added) root.addView(contactsLayout);
	}
	
	/**
	 * Needs addContactsTitle first, since it looks up the block by ID; the formatted number is
	 * both the visible text and the number dialled.
	 */
	private void setContactsPhone(List<Phone> phones)
	{
		ViewGroup contactsLayout = 
				(ViewGroup) root.findViewById(R.id.classified_property_contacts);
		for(Phone phone : phones)
		{
			TextView phoneText = getDefaultTExtView(contactsLayout);
			String phoneNumber = phone.getBeautifulPhone();
			SpannableString phoneSpan = new SpannableString(phoneNumber);
			phoneSpan.setSpan(
				getPhoneClickableSpan(phoneNumber), 
				0, phoneSpan.length(), 
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			phoneText.setText(phoneSpan);
			phoneText.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
	
	private TextView getDefaultTExtView(ViewGroup attachToView)
	{
		// root only supplies layout parameters (attachToRoot is false); the view is then added to
		// the given group.
		TextView phoneTextView = (TextView) LayoutInflater.from(context).inflate(
				R.layout.classfied_info_phone_text_view, root, false);
		attachToView.addView(phoneTextView);
		return phoneTextView;
	}
	
	/**
	 * Checks realtor, then company, then person. A realtor that is present but not fully loaded
	 * stops the search, and the panel stays visible without a user until setRealtorButtonUser
	 * supplies one; only when all three are null is it hidden.
	 */
	private void setRealtorPanel(Announcement classfied) 
	{
		
		contactButton.setVisibility(View.VISIBLE);
		BaseUser userToAdd = null;
		if(classfied.getRealtor()!=null)
		{
			if(classfied.getRealtor().isFullDataLoaded())
			{
				userToAdd = classfied.getRealtor();
			}
		}
		else if(classfied.getCompany()!=null)
		{
			
			if(classfied.getCompany().isFullDataLoaded())
			{
				userToAdd = classfied.getCompany();
			}
		}
		else if(classfied.getPerson()!=null)
		{
			userToAdd = classfied.getPerson();
		}
		else 
		{
			contactButton.setVisibility(View.GONE);
		}
		if(userToAdd!=null)
				contactButton.setClassfiedRealtor(userToAdd);
	}

	
	/**
	 * Nothing is added when url is null. The link shows a short label built from the fakeURL
	 * string and the object ID, while a tap opens the real url.
	 */
	private void setSiteURL(String objectID, final String url)
	{
		if(url!=null)
		{
			String fakeSmallURL = context.getResources().getString(R.string.fakeURL, objectID);
			SpannableString spanString = new SpannableString(fakeSmallURL);
			// The start offset works out to 0, so the whole label is clickable.
			spanString.setSpan(
					new ClickableSpan() 
					{
						
						@Override
						public void onClick(View widget) 
						{
							Intent openBrowser = new Intent(
									Intent.ACTION_VIEW, 
									Uri.parse(url));
							context.startActivity(openBrowser);
							MobileAppTracker mat = StatisticMethods.getMobileAppTracker(context);
							// Tracking runs after the browser activity is started and uses the
							// announcement shown at tap time.
							StatisticMethods.trackGoToClassifiedOnWeb(
									context, mat, currentClassified);
						}
					}, 
					spanString.length()-fakeSmallURL.length(), spanString.length(), 
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			
			// View.inflate with root attaches the layout and returns root, so the following lookup
			// finds the first siteURL in the container.
			TextView siteURLTextView = (TextView)View.inflate(context, R.layout.classified_site, root)
					.findViewById(R.id.siteURL);
			
			siteURLTextView.setText(spanString);
			siteURLTextView.setMovementMethod(LinkMovementMethod.getInstance());
			
		}
	}
	
	/**
	 * Only address and rooms are set here; floor and area depend on the property table and are
	 * rendered at the end of update.
	 */
	private void setProperties(Announcement announcement)
	{
		setName(announcement);
		setRoom(announcement.getShortText());
	}
	
	/**
	 * Bold black over the range; callers pass the part that is a value rather than a label.
	 */
	private void setSpanToProperties(Spannable spanText, int spanStart, int spanEnd)
	{
		spanText.setSpan(
				new StyleSpan(Typeface.BOLD), 
				spanStart, spanEnd, 
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		
		spanText.setSpan(
				new ForegroundColorSpan(Color.BLACK), 
				spanStart, 
				spanEnd, 
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
	}
	/**
	 * A null name hides the view. When the name holds a metro station, the part up to and
	 * including the first comma is bold; otherwise the plain name is shown.
	 */
	private void setName(Announcement ann)
	{
		if(ann.getName()==null)
		{
			name.setVisibility(View.GONE);
			return;
		}
		else if(ann.isNameContainsMetro())
		{
			// the part before the first comma is the metro station
			String[] nameParts = ann.getName().split(",");
			String metro = nameParts[0];
			if(metro!=null)
			{
				int metroLength = 
						nameParts.length> 1 ? metro.length()+1 : metro.length();
				SpannableString spannableName = 
					new SpannableString(ann.getName());
				setSpanToProperties(spannableName, 0, metroLength);
				name.setText(spannableName);
				return;
			}
		}
		
		name.setText(ann.getName());

		
	}
	
	/**
	 * Example: "2-room flat, 54 m2" shows only "2-room flat" with its first character bold. When
	 * the first part does not start with a digit, the whole short text is shown plainly, and a
	 * null short text leaves the view unchanged.
	 */
	private void setRoom(String shortText) 
	{
		int visibility = View.VISIBLE;
		if(shortText!=null)
		{
			String[] parts = shortText.split(",");
			
			if(parts != null)
			{
				if(parts.length>0 && parts[0].length()>0)
				{
					String roomsCountString = parts[0];
					try
					{
						// the first part starts with the rooms count digit
						Integer.parseInt(roomsCountString.substring(0, 1));
						SpannableString roomSpannable = new SpannableString(roomsCountString);
						setSpanToProperties(roomSpannable, 0, 1);
						room.setText(roomSpannable);
						// This early return skips the setVisibility call below.
						return;
					}
					catch(NumberFormatException e)
					{
						
					}
				}
			}
			room.setVisibility(visibility);
			room.setText(shortText);
		}
	}
	
	/**
	 * Null groups add no table and leave the floor and area fields unset, so setFloors and
	 * setSquare hide those lines. The table gets an ID so that recreateView can remove it.
	 */
	private void setPropertyTable(List<PropertyGroup> groups)
	{
		if(groups==null) return;
		
		TableLayout propertriesTable = new TableLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = context.getResources().getDimensionPixelSize(R.dimen.activity_announcement_title_margin_top);
		params.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.activity_announcement_main_content_margin);
		// Left margin matches right, so the table is inset evenly.
		params.leftMargin = params.rightMargin;
		propertriesTable.setLayoutParams(params);
		propertriesTable.setId(R.id.classified_property_table);
		
		
		for(PropertyGroup group : groups)
		{
			if(group.getProperties()!=null && !group.getProperties().isEmpty())
			{
				TextView propertyTitle = (TextView) View.inflate(
						context, R.layout.classified_properties_table_title, null);
				propertyTitle.setText(group.getName());
				propertriesTable.addView(propertyTitle);
				int emptyPropertyCount = 0;
				for(Property property : group.getProperties())
				{
					// Properties with a null or empty value get no row and never reach getFloors
					// or getSquare.
					if(property.getValue()==null || property.getValue().isEmpty())
					{
						emptyPropertyCount++;
						continue;
					}
					
					TableRow propertyRow = (TableRow) View.inflate(
							context, R.layout.property_list_table_row, null);
					TextView propertyName = (TextView) propertyRow.findViewById(R.id.propertyName);
					TextView propertyValue = (TextView) propertyRow.findViewById(R.id.propertyValue);
					
					StringBuilder propertyNameBuilder = new StringBuilder(property.getDisplayName());
					propertyNameBuilder.append(':');
					propertyName.setText(propertyNameBuilder.toString());
					propertyValue.setText(property.getFullValue(context.getResources()));
					propertriesTable.addView(propertyRow);
					// Each shown property is passed to both collectors, which ignore IDs they
					// don't handle.
					getFloors(property);
					getSquare(property);
					// When there is more than one group, the last property of the "main" group
					// gets a bottom margin equal to the table's top margin, which separates it
					// from the next group.
					if(group.getIdName().equals("main") && groups.size()>1 && 
							property.equals(group.getLastProperty()))
					{
						TableLayout.LayoutParams lastMainRowParams = (TableLayout.LayoutParams) propertyRow.getLayoutParams();
						lastMainRowParams.bottomMargin = params.topMargin;
						propertyRow.setLayoutParams(lastMainRowParams);
					}
				}
				// If every property in the group was empty, the title is removed so the group
				// leaves nothing behind.
				if(emptyPropertyCount==group.getProperties().size())
					propertriesTable.removeView(propertyTitle);
			}
		}
		
		root.addView(propertriesTable);
	}
	
	/**
	 * Matches the IDs case-insensitively; a later property with the same ID overwrites the earlier
	 * value.
	 */
	private void getFloors(Property property)
	{
		String id = property.getIdName();
		if(id != null)
		{
			if(id.equalsIgnoreCase("floor"))
				floorValue = property.getValue();
			else if(id.equalsIgnoreCase("floors"))
				floorsValue = property.getValue();
		}
	}
	
	/**
	 * Three cases: with both values, the floor is bold at the start and the total at the end, for
	 * example "3 of 9"; with only the total, the plural string is used; with only the floor, the
	 * single-floor string is used. In each case the bold range assumes the value is at the start,
	 * or for the total at the end.
	 */
	private void setFloors()
	{
		if(floorsValue==null && floorValue==null)
		{
			floor.setVisibility(View.GONE);
		}
		else 
		{
			floor.setVisibility(View.VISIBLE);
			if(floorsValue!=null && floorValue!=null)
			{
				SpannableString floorSpan = new SpannableString(
						context.getResources().getString(R.string.announcement_fragmentMainFloorInFloors, floorValue, floorsValue));
				setSpanToProperties(floorSpan, 0, floorValue.length());
				setSpanToProperties(floorSpan, 
									floorSpan.length()-floorsValue.length(), 
									floorSpan.length());
				floor.setText(floorSpan);
			}
			else if(floorsValue!=null && floorValue==null)
			{
				// The total must be a plain integer string, because it picks the plural form;
				// otherwise Integer.parseInt throws NumberFormatException.
				int floorsInt = Integer.parseInt(floorsValue);
				SpannableString floorSpan = new SpannableString(
						context.getResources().getQuantityString(R.plurals.announcement_fragmentMainFloorsPlurals, floorsInt, floorsInt));
				setSpanToProperties(floorSpan, 0, floorsValue.length());
				floor.setText(floorSpan);
			}
			else if(floorsValue==null && floorValue!=null)
			{
				SpannableString floorSpan = new SpannableString(
						context.getResources().getString(R.string.announcement_fragmentMainFloor, floorValue));
				setSpanToProperties(floorSpan, 0, floorValue.length());
				floor.setText(floorSpan);
			}
		}
		
	}
	/**
	 * Only squareFull, squareLive and squareKitchen are used, each with its own format string and
	 * a bold value at the start. Pieces are joined with " / " in property order, for example "54 …
	 * / 30 …" for full then live.
	 */
	private void getSquare(Property property)
	{
		int resID = 0;
		String squareValue = property.getValue();
		if(property.getIdName().equalsIgnoreCase("squareFull"))
			resID = R.string.announcement_fragmentMainSquareFull;
		else if(property.getIdName().equalsIgnoreCase("squareLive"))
			resID = R.string.announcement_fragmentMainSquareLive;
		else if(property.getIdName().equalsIgnoreCase("squareKitchen"))
			resID = R.string.announcement_fragmentMainSquareKitchen;
		else
			return;
		
		SpannableString squareSpan = new SpannableString(
				context.getResources().getString(resID, squareValue));
		setSpanToProperties(squareSpan, 0, squareValue.length());
		
		if(squareBuilder == null)
			squareBuilder = new SpannableStringBuilder(squareSpan);
		else
		{
			squareBuilder.append(" / ").append(squareSpan);
		}
	}
	/**
	 * Hidden when no area property was collected during setPropertyTable.
	 */
	private void setSquare()
	{
		if(squareBuilder == null || squareBuilder.length()==0)
			square.setVisibility(View.GONE);
		else
		{
			square.setVisibility(View.VISIBLE);
			square.setText(squareBuilder);
		}
	}
	
	/**
	 * On tap, tracks the call only when DeviceUtils reports mobile availability, then opens the
	 * dialer with a tel: URI, which does not place the call itself. A device without a dialer
	 * throws ActivityNotFoundException, which is caught and logged.
	 */
	private ClickableSpan getPhoneClickableSpan(final String phone)
	{
		return 
				new ClickableSpan() 
				{

					@Override
					public void onClick(View widget) 
					{
						if(DeviceUtils.isMobileAvailable(context))
						{
							MobileAppTracker mat = StatisticMethods.getMobileAppTracker(context);
							StatisticMethods.trackCallToOnwer(context, mat, currentClassified);
						}
						// Also runs the TextView's own click handling before the dialer intent is
						// built.
						widget.performClick();
						Intent phoneIntent = 
								new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
						try
						{
							context.startActivity(phoneIntent);
						}
						catch(ActivityNotFoundException ex)
						{
							ex.printStackTrace();
						}
					}
				};
	}

}
