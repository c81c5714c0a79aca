/*
 * Keeps one user's profile and counters, fills it from XML parse callbacks, moves it between
 * components as a Parcel, and mirrors it into Android AccountManager accounts of a single type.
 * Each stored field becomes a string in the account's user data, phones become Gson JSON, and the
 * password is kept as the account password. A static field caches the user: addIrealtorAccount
 * sets it, and getInstance rebuilds it from the account flagged as current active when it is
 * empty. update writes a later server copy to both the account and the cache. removeAccount clears
 * cookies, stored message state, the subscription index and favourites, then broadcasts locally.
 */
package ru.dorvania.irealtor.tablet.entity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.apimethods.ApiConstants;
import ru.dorvania.irealtor.tablet.main.RealtorConstants;
import ru.dorvania.irealtor.tablet.main.UserDataService;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;
import ru.dorvania.irealtor.tablet.statistic.StatisticMethods;

public class UserData extends BaseUser {

	/**
	 * Process-wide cache of the signed-in user; isLogged reads only this field, and getInstance
	 * refills it from AccountManager when it is null or has no email.
	 */
	private static UserData user;

	/**
	 * Every lookup, add and removal in this class filters accounts by this type string.
	 */
	public static final String ACCOUNT_MANAGER_TYPE = "ru.dorvania.irealtor.tablet.main.account";
	/**
	 * Local broadcast action sent by removeAccount, with the removed Account under the data extra
	 * below.
	 */
	public static final String INTENT_REMOVE_IREALTOR_ACCOUNT_ACTION = "ru.dorvania.irealtor.tablet.remove_irealtor_account";
	public static final String INTENT_REMOVE_IREALTOR_ACCOUNT_DATA = "ru.dorvania.irealtor.tablet.remove_irealtor_account_data";

	/**
	 * Keys for AccountManager user data; every value under them is stored as a string and parsed
	 * back by the String overloads of the setters.
	 */
	private static final String ACCOUNT_ID = "IREALTOR_ACCOUNT_ID";
	private static final String ACCOUNT_USERNAME = "IREALTOR_ACCOUNT_USERNAME";
	private static final String ACCOUNT_NUMBER_CLASSIFIEDS = "IREALTOR_ACCOUNT_NUMBER_CLASSIFIEDS";
	private static final String ACCOUNT_NUMBER_CLASSIFIEDS_ALL = "IREALTOR_ACCOUNT_NUMBER_CLASSIFIEDS_ALL";
	private static final String ACCOUNT_PHONE = "IREALTOR_ACCOUNT_PHONE";
	private static final String ACCOUNT_NEW_MESSAGE_COUNT = "IREALTOR_ACCOUNT_NEW_MESSAGE_COUNT";
	private static final String ACCOUNT_RENT_OBJECT_COUNT = "IREALTOR_ACCOUNT_RENT_OBJECT_COUNT";
	private static final String ACCOUNT_SALE_OBJECT_COUNT = "IREALTOR_ACCOUNT_SALE_OBJECT_COUNT";
	private static final String ACCOUNT_SOLD_OBJECT_COUNT = "IREALTOR_ACCOUNT_SOLD_OBJECT_COUNT";
	private static final String ACCOUNT_SUBSCRIPTION_COUNT = "IREALTOR_ACCOUNT_SUBSCRIPTION_COUNT";
	private static final String ACCOUNT_AGENT_ID = "IREALTOR_ACCOUNT_AGENT_ID";
	/**
	 * Written as "true" or "false" and read back with Boolean.parseBoolean, so a missing key reads
	 * as false; update does not rewrite this key, so the flag keeps the value set when the account
	 * was added.
	 */
	private static final String ACCOUNT_CURRENT_ACTIVE_ACCOUNT = "IREALTOR_CURRENT_ACTIVE_ACCOUNT";
	private static final String ACCOUNT_IS_PRO = "IREALTOR_ACCOUNT_IS_PRO";

	private String email;

	private int numberOfClassifieds;
	private int numberOfClassifiedsAll;
	private List<Phone> phones;
	private int newMessagesCount;

	private int rentObjectCount;
	private int saleObjectsCount;
	private int soldObjectCount;
	private int subscriptionsCount;
	/**
	 * Starts at 1, and update treats 1 as never advanced; accounts loaded by getAllIrealtorAccount
	 * take this value from RealtorConstants rather than from the account data.
	 */
	private int nextSubscriptionIndex = 1;

	/**
	 * Integer.MIN_VALUE means no agent; isRealtor and getAccountInfo test for it, and it
	 * round-trips through the account as the string "-2147483648".
	 */
	private int agentID = Integer.MIN_VALUE;
	private boolean isPro = false;

	private String password;
	private boolean currentActive = false;

	/**
	 * Set when a result code element reads "Error", so a later result data element makes
	 * parseEndElement throw; it is not parcelled or stored.
	 */
	private boolean isAutoRegisterFailed = false;
	
	/**
	 * Used by getAllIrealtorAccount, which fills each field from account data after construction.
	 */
	public UserData(){
		
	}
	
	/**
	 * Field order must match writeToParcel exactly: base fields, email, the two classified counts,
	 * phones, the five counters, nextSubscriptionIndex, password, isPro as 1 or 0, then agentID.
	 * currentActive and the auto-register flag are not parcelled.
	 */
	protected UserData(Parcel in) {
		super(in);
		email = in.readString();
		numberOfClassifieds = in.readInt();
		numberOfClassifiedsAll = in.readInt();
		// readTypedList fills an existing list, so an empty one is created first.
		phones = new ArrayList<Phone>();
		in.readTypedList(phones, Phone.CREATOR);
		newMessagesCount = in.readInt();
		rentObjectCount = in.readInt();
		saleObjectsCount = in.readInt();
		soldObjectCount = in.readInt();
		subscriptionsCount = in.readInt();
		nextSubscriptionIndex = in.readInt();
		password = in.readString();
		int isProValue = in.readInt();
		isPro = isProValue == 1;
		agentID = in.readInt();
	}
	
	public static final Parcelable.Creator<UserData> CREATOR = new Parcelable.Creator<UserData>() {
        public UserData createFromParcel(Parcel in) {
        	// One string is read and dropped before the constructor runs, so a parcel given to
        	// this creator must start with a string and then follow the layout that writeToParcel
        	// produces.
        	in.readString();
            return new UserData(in);
        }

        public UserData[] newArray(int size) {
            return new UserData[size];
        }
    };

	/**
	 * Returns the cache when it has an email; otherwise it reads all accounts, takes the first one
	 * flagged current active, and returns null when there are no accounts, none is flagged, or the
	 * flagged one has no email.
	 */
	public static UserData getInstance(Context context) {
		if (user == null || user.getEmail() == null) {
			user = getCurrentActiveUser(context);
			if (user == null || user.getEmail() == null)
				return null;
		}
		return user;
	}

	/**
	 * Counts accounts of this type; 0 when the manager returns null.
	 */
	public static int getAllIrealtorAccountCount(Context context) {
		AccountManager mng = AccountManager.get(context);
		Account[] ac = mng.getAccountsByType(ACCOUNT_MANAGER_TYPE);
		return ac != null ? ac.length : 0;
	}

	/**
	 * Builds a fresh UserData for each account of this type, using the account name as the email
	 * and the account password as the password. Numeric keys that are absent leave the field
	 * default, because the String setters skip null. Returns null, not an empty list, when there
	 * are no accounts.
	 */
	public static List<UserData> getAllIrealtorAccount(Context context) {
		AccountManager mng = AccountManager.get(context);
		Account[] ac = mng.getAccountsByType(ACCOUNT_MANAGER_TYPE);
		if (ac != null && ac.length > 0) {
			Gson gson = new Gson();
			List<UserData> alluserData = new ArrayList<UserData>();
			for (Account account : ac) {
				UserData ud = new UserData();

				ud.setEmail(account.name);

				String password = mng.getPassword(account);
				ud.setPassword(password);

				String id = mng.getUserData(account, ACCOUNT_ID);
				if (id != null)
					ud.setId(Integer.parseInt(id));
				ud.setName(mng.getUserData(account, ACCOUNT_USERNAME));
				ud.setNumberOfClassifieds(mng.getUserData(account, ACCOUNT_NUMBER_CLASSIFIEDS));
				ud.setNumberOfClassifiedsAll(mng.getUserData(account, ACCOUNT_NUMBER_CLASSIFIEDS_ALL));
				// The TypeToken keeps the generic element type, so Gson builds Phone objects
				// instead of generic maps.
				Type listType = new TypeToken<ArrayList<Phone>>() {
				}.getType();
				ud.setPhones((List<Phone>) gson.fromJson(mng.getUserData(account, ACCOUNT_PHONE), listType));
				ud.setNewMessagesCount(mng.getUserData(account, ACCOUNT_NEW_MESSAGE_COUNT));
				ud.setRentObjectCount(mng.getUserData(account, ACCOUNT_RENT_OBJECT_COUNT));
				ud.setSaleObjectsCount(mng.getUserData(account, ACCOUNT_SALE_OBJECT_COUNT));
				ud.setSoldObjectCount(mng.getUserData(account, ACCOUNT_SOLD_OBJECT_COUNT));
				ud.setSubscriptionsCount(mng.getUserData(account, ACCOUNT_SUBSCRIPTION_COUNT));
				ud.setAgentID(mng.getUserData(account, ACCOUNT_AGENT_ID));
				ud.setPro(Boolean.parseBoolean(mng.getUserData(account, ACCOUNT_IS_PRO)));
				ud.setCurrentActive(Boolean.parseBoolean(mng.getUserData(account, ACCOUNT_CURRENT_ACTIVE_ACCOUNT)));
				ud.nextSubscriptionIndex = RealtorConstants.getUserNextSubscription(context);
				alluserData.add(ud);
			}
			return alluserData;
		}
		return null;
	}

	/**
	 * Linear search over freshly loaded accounts; null when nothing is stored or no id matches.
	 */
	public static UserData getUserByID(Context context, int id) {
		List<UserData> list = getAllIrealtorAccount(context);
		if (list != null)
			for (UserData userData : list) {
				if (userData.getId() == id)
					return userData;
			}
		return null;
	}

	/**
	 * First loaded account whose stored active flag parses as true; null if none.
	 */
	private static UserData getCurrentActiveUser(Context context) {
		List<UserData> list = getAllIrealtorAccount(context);
		if (list != null)
			for (UserData userData : list) {
				if (userData.isCurrentActive())
					return userData;
			}
		return null;
	}

	/**
	 * The flag is set before the bundle is built, so the stored active key matches the
	 * currentActive argument. The cache, subscription index and device status service are updated
	 * even when addAccountExplicitly returns false. For example, a user with 3 subscriptions gets
	 * a next index of 4.
	 */
	public static boolean addIrealtorAccount(UserData newUser, CharSequence password, boolean currentActive, Context context) {
		AccountManager mng = AccountManager.get(context);
		newUser.setCurrentActive(currentActive);
		// Requests removal of every existing account of this type before adding, so the new
		// account is meant to be the only one stored.
		removeAllIrealtorAccounts(context);
		boolean isWasAdded = mng.addAccountExplicitly(new Account(newUser.getEmail(), ACCOUNT_MANAGER_TYPE), password.toString(), newUser.getAccoundManagerUserData());
		user = newUser;
		user.setNextSubscriptionIndex(context, user.getSubscriptionsCount() + 1);
		context.startService(UserDataService.updateDeviceStatus(context));
		return isWasAdded;
	}

	/**
	 * Does not remove the account from AccountManager itself. It drops the cache when the email
	 * matches the account name, then clears cookies and stored message state, resets the
	 * subscription index to 1, empties favourites, and notifies local receivers.
	 */
	public static void removeAccount(Account ac, Context context) {
		if (user != null)
			if (user.getEmail().equals(ac.name))
				user = null;
		removeCookie(context);
		RealtorConstants.removeFirstIncomingMessagesTime(context);
		RealtorConstants.removeReadInProcessMessageIds(context);
		RealtorConstants.setUserNextSubscription(context, 1);
		ClassfiedManager.getFavourites(context).removeAll();
		LocalBroadcastManager.getInstance(context).sendBroadcast(getRemoveAccountIntent(ac));
	}

	public static void removeCookie(Context context) {
		CookieSyncManager.createInstance(context);
		CookieManager ck = CookieManager.getInstance();
		// Overwrites the API cookie with a past expiry date, so removeExpiredCookie then purges
		// it.
		ck.setCookie(ApiConstants.API_URL, "cookieName=;expires=Mon, 17 Oct 2001 10:47:11 UTC;");
		ck.removeExpiredCookie();
	}

	public static Intent getRemoveAccountIntent(Account ac) {
		Intent intent = new Intent(INTENT_REMOVE_IREALTOR_ACCOUNT_ACTION);
		// Account is Parcelable, so it can ride as an intent extra for receivers to read back.
		intent.putExtra(INTENT_REMOVE_IREALTOR_ACCOUNT_DATA, ac);
		return intent;
	}

	public static void removeAllIrealtorAccounts(Context context) {
		AccountManager mng = AccountManager.get(context);
		Account[] ac = mng.getAccountsByType(ACCOUNT_MANAGER_TYPE);
		if (ac != null && ac.length > 0)
			for (Account account : ac)
				mng.removeAccount(account, null, null);
	}

	/**
	 * Looks only at the static cache, so after a process restart this returns false until
	 * getInstance has reloaded the user.
	 */
	public static boolean isLogged() {
		return user != null && user.getEmail() != null;
	}

	/**
	 * Requests removal of the first account whose name equals the cached email, then records the
	 * logout event whether or not a user was cached.
	 */
	public static void logOut(Context context) {
		if (user != null) {
			AccountManager mng = AccountManager.get(context);
			Account[] ac = mng.getAccountsByType(ACCOUNT_MANAGER_TYPE);
			if (ac != null) {
				for (Account account : ac) {
					if (account.name.equals(user.getEmail())) {
						mng.removeAccount(account, null, null);
						break;
					}
				}
			}

		}
		
		StatisticMethods.trackLogout(StatisticMethods.getMobileAppTracker(context));
	}
	
	/**
	 * A null id leaves the current id; non-numeric text throws NumberFormatException.
	 */
	protected void setId(String id) {
		if (id != null)
			this.id = Integer.parseInt(id);
	}

	public int getNumberOfClassifieds() {
		return numberOfClassifieds;
	}

	public void setNumberOfClassifieds(int numberOfClassifieds) {
		this.numberOfClassifieds = numberOfClassifieds;
	}

	protected void setNumberOfClassifieds(String numberOfClassifieds) {
		this.numberOfClassifieds = getIdAsInteger(numberOfClassifieds);
	}

	public int getNumberOfClassifiedsAll() {
		return numberOfClassifiedsAll;
	}

	public void setNumberOfClassifiedsAll(int numberOfClassifiedsAll) {
		this.numberOfClassifiedsAll = numberOfClassifiedsAll;
	}

	protected void setNumberOfClassifiedsAll(String numberOfClassifiedsAll) {
		this.numberOfClassifiedsAll = getIdAsInteger(numberOfClassifiedsAll);
	}

	/**
	 * Returns the first phone; a non-null list must hold at least one entry, or get(0) throws.
	 */
	public Phone getPhone() {
		return phones == null ? null : phones.get(0);
	}

	public String getBeautifulPhone() {
		return getPhone() != null ? getPhone().getBeautifulPhone() : null;
	}

	/**
	 * With no list, creates one that holds the phone; otherwise the first entry is removed and the
	 * new phone appended, so [A] becomes [C].
	 */
	public void setPhone(Phone phone) {
		if (phones == null) {
			phones = new ArrayList<Phone>();
			phones.add(phone);
		} else {
			phones.remove(0);
			phones.add(phone);
		}
	}

	public void setPhones(List<Phone> phones) {
		this.phones = phones;
	}

	public List<Phone> getPhones() {
		return phones;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getNewMessagesCount() {
		return newMessagesCount;
	}

	public void setNewMessagesCount(int newMessagesCount) {
		this.newMessagesCount = newMessagesCount;
	}

	/**
	 * Null text keeps the current count; non-numeric text throws NumberFormatException. The other
	 * String counter setters below follow the same rule.
	 */
	protected void setNewMessagesCount(String newMessagesCount) {
		if (newMessagesCount != null)
			this.newMessagesCount = Integer.parseInt(newMessagesCount);
	}

	public int getRentObjectCount() {
		return rentObjectCount;
	}

	public void setRentObjectCount(int rentObjectCount) {
		this.rentObjectCount = rentObjectCount;
	}

	protected void setRentObjectCount(String rentObjectCount) {
		if (rentObjectCount != null)
			this.rentObjectCount = Integer.parseInt(rentObjectCount);
	}

	public int getSaleObjectsCount() {
		return saleObjectsCount;
	}

	public void setSaleObjectsCount(int saleObjectsCount) {
		this.saleObjectsCount = saleObjectsCount;
	}

	protected void setSaleObjectsCount(String saleObjectsCount) {
		if (saleObjectsCount != null)
			this.saleObjectsCount = Integer.parseInt(saleObjectsCount);
	}

	public int getSoldObjectCount() {
		return soldObjectCount;
	}

	public void setSoldObjectCount(int soldObjectCount) {
		this.soldObjectCount = soldObjectCount;
	}

	protected void setSoldObjectCount(String soldObjectCount) {
		if (soldObjectCount != null)
			this.soldObjectCount = Integer.parseInt(soldObjectCount);
	}

	public int getSubscriptionsCount() {
		return subscriptionsCount;
	}

	public void setSubscriptionsCount(int subscriptionsCount) {
		this.subscriptionsCount = subscriptionsCount;
	}

	protected void setSubscriptionsCount(String subscriptionsCount) {
		if (subscriptionsCount != null)
			this.subscriptionsCount = Integer.parseInt(subscriptionsCount);
	}

	public int getNextSubscriptionIndex() {
		return nextSubscriptionIndex;
	}

	/**
	 * Also persists the value through RealtorConstants, which getAllIrealtorAccount reads back, so
	 * the index survives reloads and applies to every loaded account.
	 */
	public void setNextSubscriptionIndex(Context context, int nextSubscriptionIndex) {
		this.nextSubscriptionIndex = nextSubscriptionIndex;
		RealtorConstants.setUserNextSubscription(context, nextSubscriptionIndex);
	}

	/**
	 * Advances and persists in one step, for example from 4 to 5.
	 */
	public void increaseNextSubscriptionIndex(Context context) {
		setNextSubscriptionIndex(context, nextSubscriptionIndex + 1);
	}

	public int getAgentID() {
		return agentID;
	}

	public void setAgentID(int agentID) {
		this.agentID = agentID;
	}

	protected void setAgentID(String agentID) {
		if (agentID != null)
			this.agentID = Integer.parseInt(agentID);
	}

	public boolean isCurrentActive() {
		return currentActive;
	}

	public void setCurrentActive(boolean currentActive) {
		this.currentActive = currentActive;
	}

	public boolean isPro() {
		return isPro;
	}

	public void setPro(boolean isPro) {
		this.isPro = isPro;
	}

	/**
	 * True once any agent id has been set or parsed, since only the sentinel means no agent.
	 */
	public boolean isRealtor() {
		return agentID != Integer.MIN_VALUE;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Holds at most four rows; name, email and phone are added only when present, and the agent
	 * row is always added as yes or no.
	 */
	public List<NameValuePair> getAccountInfo(Resources res) {
		List<NameValuePair> info = new ArrayList<NameValuePair>(4);
		if (name != null)
			info.add(new BasicNameValuePair(res.getString(R.string.name), name));
		if (email != null)
			info.add(new BasicNameValuePair(res.getString(R.string.fragment_classfied_publish_account_info_email), email));
		if (getPhone() != null)
			info.add(new BasicNameValuePair(res.getString(R.string.fragment_classfied_publish_account_info_phone), getPhone().getBeautifulPhone()));
		info.add(new BasicNameValuePair(res.getString(R.string.fragment_classfied_publish_account_info_spec), res.getString((agentID == Integer.MIN_VALUE) ? R.string.no : R.string.yes)));
		return info;
	}

	/**
	 * Every value is turned into a string for AccountManager; the password is left out because it
	 * is stored as the account password, and a null phone list becomes the JSON text "null".
	 */
	public Bundle getAccoundManagerUserData() {
		Bundle accdata = new Bundle();

		accdata.putString(ACCOUNT_ID, String.valueOf(id));
		accdata.putString(ACCOUNT_USERNAME, name);
		accdata.putString(ACCOUNT_NUMBER_CLASSIFIEDS, String.valueOf(numberOfClassifieds));
		accdata.putString(ACCOUNT_NUMBER_CLASSIFIEDS_ALL, String.valueOf(numberOfClassifiedsAll));
		Gson gson = new Gson();
		accdata.putString(ACCOUNT_PHONE, gson.toJson(phones));
		accdata.putString(ACCOUNT_NEW_MESSAGE_COUNT, String.valueOf(newMessagesCount));
		accdata.putString(ACCOUNT_RENT_OBJECT_COUNT, String.valueOf(rentObjectCount));
		accdata.putString(ACCOUNT_SALE_OBJECT_COUNT, String.valueOf(saleObjectsCount));
		accdata.putString(ACCOUNT_SOLD_OBJECT_COUNT, String.valueOf(soldObjectCount));
		accdata.putString(ACCOUNT_SUBSCRIPTION_COUNT, String.valueOf(subscriptionsCount));
		accdata.putString(ACCOUNT_CURRENT_ACTIVE_ACCOUNT, String.valueOf(currentActive));
		accdata.putString(ACCOUNT_CURRENT_ACTIVE_ACCOUNT, String.valueOf(currentActive));
		accdata.putString(ACCOUNT_AGENT_ID, String.valueOf(agentID));
		accdata.putString(ACCOUNT_IS_PRO, Boolean.toString(isPro));

		return accdata;
	}

	/**
	 * Writes the new data into the account only when the first stored account's name equals data's
	 * email, and it never rewrites the active flag. It then copies the fields into the static
	 * cached user rather than into this object.
	 */
	public void update(UserData data, Context context) {
		AccountManager mng = AccountManager.get(context);
		Account[] ac = mng.getAccountsByType(ACCOUNT_MANAGER_TYPE);
		if (ac != null)
			if (ac.length > 0)
				if (ac[0].name.equals(data.getEmail())) {
					Account account = ac[0];
					Bundle newData = data.getAccoundManagerUserData();
					mng.setUserData(account, ACCOUNT_ID, newData.getString(ACCOUNT_ID));
					mng.setUserData(account, ACCOUNT_USERNAME, newData.getString(ACCOUNT_USERNAME));
					mng.setUserData(account, ACCOUNT_NUMBER_CLASSIFIEDS, newData.getString(ACCOUNT_NUMBER_CLASSIFIEDS));
					mng.setUserData(account, ACCOUNT_NUMBER_CLASSIFIEDS_ALL, newData.getString(ACCOUNT_NUMBER_CLASSIFIEDS_ALL));
					mng.setUserData(account, ACCOUNT_PHONE, newData.getString(ACCOUNT_PHONE));
					mng.setUserData(account, ACCOUNT_NEW_MESSAGE_COUNT, newData.getString(ACCOUNT_NEW_MESSAGE_COUNT));
					mng.setUserData(account, ACCOUNT_RENT_OBJECT_COUNT, newData.getString(ACCOUNT_RENT_OBJECT_COUNT));
					mng.setUserData(account, ACCOUNT_SALE_OBJECT_COUNT, newData.getString(ACCOUNT_SALE_OBJECT_COUNT));
					mng.setUserData(account, ACCOUNT_SOLD_OBJECT_COUNT, newData.getString(ACCOUNT_SOLD_OBJECT_COUNT));
					mng.setUserData(account, ACCOUNT_SUBSCRIPTION_COUNT, newData.getString(ACCOUNT_SUBSCRIPTION_COUNT));
					mng.setUserData(account, ACCOUNT_AGENT_ID, newData.getString(ACCOUNT_AGENT_ID));
					mng.setUserData(account, ACCOUNT_IS_PRO, newData.getString(ACCOUNT_IS_PRO));
				}

		// The static user must already be set here, or this line throws NullPointerException.
		user.setId(data.getId());
		user.setName(data.getName());
		user.setNumberOfClassifieds(data.getNumberOfClassifieds());
		user.setNumberOfClassifiedsAll(data.getNumberOfClassifiedsAll());
		user.setPhones(data.getPhones());
		user.setNewMessagesCount(data.getNewMessagesCount());
		user.setRentObjectCount(data.getRentObjectCount());
		user.setSaleObjectsCount(data.getSaleObjectsCount());
		user.setSoldObjectCount(data.getSoldObjectCount());
		user.setSubscriptionsCount(data.getSubscriptionsCount());
		user.setAgentID(data.getAgentID());
		user.setPro(data.isPro);

		// Only moves the index forward when it was never advanced; with 5 subscriptions on the
		// server the next index becomes 6. A count of 0 leaves it at 1.
		if (user.getNextSubscriptionIndex() == 1 && data.getSubscriptionsCount() > 0)
			user.setNextSubscriptionIndex(context, data.getSubscriptionsCount() + 1);
	}

	@Override
	public String toString() {
		return getEmail();
	}

	@Override
	public boolean equals(Object o) {
		// UserData objects are equal when their ids match; for any other object the base class
		// decides.
		return (o instanceof UserData) ? getId() == ((UserData) o).getId() : super.equals(o);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(email);
		dest.writeInt(numberOfClassifieds);
		dest.writeInt(numberOfClassifiedsAll);
		dest.writeTypedList(phones);
		dest.writeInt(newMessagesCount);
		dest.writeInt(rentObjectCount);
		dest.writeInt(saleObjectsCount);
		dest.writeInt(soldObjectCount);
		dest.writeInt(subscriptionsCount);
		dest.writeInt(nextSubscriptionIndex);
		dest.writeString(password);
		dest.writeInt(isPro ? 1 : 0);
		dest.writeInt(agentID);
	}

	@Override
	public int getType() {
		return 2;
	}

	/**
	 * A "user" element sets the id from its "id" attribute, each "userPhone" appends a Phone built
	 * from its attributes, and any "proAgent" element marks the user as pro. Separately, an
	 * element at /response/user that carries "userId" sets id, email, password and name. A user
	 * element at that path with both attributes therefore ends with the userId value.
	 */
	@Override
	public void parseStartElement(String uri, String localName, String qName,
                                  Attributes attributes, String text, String elementPath) {
		if (qName.equalsIgnoreCase("user"))
			setId(attributes.getValue("id"));
		else if (qName.equalsIgnoreCase("userPhone")) {
			if (phones == null)
				phones = new ArrayList<Phone>();
			phones.add(new Phone(attributes));
		} else if (qName.equalsIgnoreCase("proAgent"))
			isPro = true;
		
		if (elementPath.equals("/response/user"))
			if (attributes.getValue("userId") != null) {
				setId(attributes.getValue("userId"));
				setEmail(attributes.getValue("email"));
				setPassword(attributes.getValue("password"));
				setName(attributes.getValue("firstName"));
			}
	}

	/**
	 * Counters are parsed from the element's text when it closes. The result code must close
	 * before the result data for the error check to work: with code "Error", the data element's
	 * text is thrown as a RuntimeException, which stops parsing.
	 */
	@Override
	public void parseEndElement(String uri, String localName, String qName,
                                String text, String elementPath) {
		if (qName.equalsIgnoreCase("userName"))
			setName(text);
		else if (qName.equalsIgnoreCase("agentId"))
			setAgentID(text);
		else if (qName.equalsIgnoreCase("numberOfClassifieds")) {
			if (text != null)
				numberOfClassifieds = Integer.parseInt(text);
		} else if (qName.equalsIgnoreCase("numberOfClassifiedsAll")) {
			if (text != null)
				numberOfClassifiedsAll = Integer.parseInt(text);
		} else if (qName.equalsIgnoreCase("newMessagesCount"))
			setNewMessagesCount(text);
		else if (qName.equalsIgnoreCase("rentObjectCount"))
			setRentObjectCount(text);
		else if (qName.equalsIgnoreCase("saleObjectsCount"))
			setSaleObjectsCount(text);
		else if (qName.equalsIgnoreCase("soldObjectCount"))
			setSoldObjectCount(text);
		else if (qName.equalsIgnoreCase("subscriptionsCount"))
			setSubscriptionsCount(text);
		else if (elementPath.equals("/response/result/code")) {
			// text must be non-null here, since equals is called on it.
			if(text.equals("Error"))
				isAutoRegisterFailed = true;
		} else if (elementPath.equals("/response/result/data") && isAutoRegisterFailed) {
			throw new RuntimeException(text);
		}
	}

}
