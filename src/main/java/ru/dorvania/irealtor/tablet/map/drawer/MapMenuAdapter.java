/*
 * Builds the map drawer menu as a flat list of section headers and entries, filtered by whether
 * the user is logged in, and binds it to two row layouts. prepare() rebuilds menuContent from
 * scratch, and both notify methods are overridden to call it, so any refresh re-reads the login
 * state. getView gives header rows text only and default rows an optional count badge, which
 * getCountData takes from favourites, history, saved or last searches, or UserData counters.
 * getItemId returns the ID_ constants so click handlers can tell entries apart.
 */
package ru.dorvania.irealtor.tablet.map.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Announcements;
import ru.dorvania.irealtor.tablet.entity.UserData;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;
import ru.dorvania.irealtor.tablet.singletones.SavedQuery;

/**
 * Adapter for map left menu.
 * Menu content is prepared on construction.
 * If you need to refresh it, just call {@link #notifyDataSetInvalidated()}.
 */
public class MapMenuAdapter extends BaseAdapter{

    /**
     * Shared by every section header, so headers cannot be told apart by ID; headers are also not
     * enabled.
     */
    public static final long ID_TITLE = -1;
    public static final long ID_SEARCH = 0;
    public static final long ID_ADD_CLASSIFIED = 1;
    public static final long ID_FAVOURITES = 2;
    public static final long ID_HISTORY = 3;
    public static final long ID_SAVED_SEARCHES = 4;
    public static final long ID_LAST_SEARCHES = 5;
    public static final long ID_JOURNAL_ALL = 6;
    public static final long ID_JOURNAL_ARTICLE = 7;
    public static final long ID_JOURNAL_INTERVIEW = 8;
    public static final long ID_JOURNAL_NEWS = 9;
    public static final long ID_JOURNAL_BLOGS = 10;
    public static final long ID_ADVICE_ALL = 11;
    public static final long ID_CABINET_LOGIN = 12;
    public static final long ID_CABINET_LOGOUT = 13;
    public static final long ID_CABINET_MY_CLASSIFIEDS = 14;
    public static final long ID_CABINET_MY_MESSAGES = 15;
    public static final long ID_CABINET_MY_INFORMATION = 16;
    public static final long ID_INFORMATION_ABOUT_APP = 17;
    public static final long ID_INFORMATION_RULES = 18;
    public static final long ID_INFORMATION_FEEDBACK = 19;
    public static final long ID_CABINET_SUBSCRIPTIONS = 20;

    /**
     * These values must match the 0 and 1 checks in getView and the count of 2 in
     * getViewTypeCount.
     */
    private final int ITEM_TYPE_TITLE = 0;
    private final int ITEM_TYPE_DEFAULT = 1;

    private final List<MapMenuItem> menuContent;

    private final Context context;

    private final ClassfiedManager mng;

    public MapMenuAdapter(Context context) {
        this.context = context;
        mng = ClassfiedManager.getInstance(context);
        menuContent = new ArrayList<MapMenuItem>(25);
        prepare();
    }

    /**
     * Prepares menu content.
     ***/
    public void prepare(){
        // Clearing first keeps repeated calls from duplicating entries.
        if(menuContent.size() > 0){
            menuContent.clear();
        }
        // Entries are added in display order, each header followed by the entries of its section.
        menuContent.add(new MapMenuItem(context, R.string.map_menu_classified_title, true, MapMenuItem.VISIBLE_ALWAYS, ID_TITLE, false));
        menuContent.add(new MapMenuItem(context, R.string.map_menu_classified_onmap, false, MapMenuItem.VISIBLE_ALWAYS, ID_SEARCH, false));
        menuContent.add(new MapMenuItem(context, R.string.map_menu_classified_add, false, MapMenuItem.VISIBLE_ALWAYS, ID_ADD_CLASSIFIED, false));
        menuContent.add(new MapMenuItem(context, R.string.map_menu_classified_favourites, false, MapMenuItem.VISIBLE_ALWAYS, ID_FAVOURITES, true));
        menuContent.add(new MapMenuItem(context, R.string.map_menu_classified_history, false, MapMenuItem.VISIBLE_ALWAYS, ID_HISTORY, true));
        menuContent.add(new MapMenuItem(context, R.string.map_menu_classified_savedsearched, false, MapMenuItem.VISIBLE_ALWAYS, ID_SAVED_SEARCHES, true));
        menuContent.add(new MapMenuItem(context, R.string.map_menu_classified_lastsearches, false, MapMenuItem.VISIBLE_ALWAYS, ID_LAST_SEARCHES, true));

        menuContent.add(new MapMenuItem(context, R.string.map_menu_journal_title, true, MapMenuItem.VISIBLE_ALWAYS, ID_TITLE, false));
        menuContent.add(new MapMenuItem(context, R.string.map_menu_journal_all, false, MapMenuItem.VISIBLE_ALWAYS, ID_JOURNAL_ALL, false));
        menuContent.add(new MapMenuItem(context, R.string.map_menu_journal_article, false, MapMenuItem.VISIBLE_ALWAYS, ID_JOURNAL_ARTICLE, false));
        menuContent.add(new MapMenuItem(context, R.string.map_menu_journal_interview, false, MapMenuItem.VISIBLE_ALWAYS, ID_JOURNAL_INTERVIEW, false));
        menuContent.add(new MapMenuItem(context, R.string.map_menu_journal_news, false, MapMenuItem.VISIBLE_ALWAYS, ID_JOURNAL_NEWS, false));
        menuContent.add(new MapMenuItem(context, R.string.map_menu_journal_blogs, false, MapMenuItem.VISIBLE_ALWAYS, ID_JOURNAL_BLOGS, false));

        menuContent.add(new MapMenuItem(context, R.string.map_menu_advice_title, true, MapMenuItem.VISIBLE_ALWAYS, ID_TITLE, false));
        menuContent.add(new MapMenuItem(context, R.string.map_menu_advice_all, false, MapMenuItem.VISIBLE_ALWAYS, ID_ADVICE_ALL, false));

        menuContent.add(new MapMenuItem(context, R.string.map_menu_cabinet_title, true, MapMenuItem.VISIBLE_ALWAYS, ID_TITLE, false));
        // The login row shows only to logged-out users and the five cabinet rows below it only to
        // logged-in users; the filter at the end removes the other group.
        menuContent.add(new MapMenuItem(context, R.string.map_menu_cabinet_login, false, MapMenuItem.VISIBLE_UNREGISTERED, ID_CABINET_LOGIN, false));
        menuContent.add(new MapMenuItem(context, R.string.map_menu_cabinet_classifieds, false, MapMenuItem.VISIBLE_REGISTERED, ID_CABINET_MY_CLASSIFIEDS, true));
        menuContent.add(new MapMenuItem(context, R.string.map_menu_cabinet_messages, false, MapMenuItem.VISIBLE_REGISTERED, ID_CABINET_MY_MESSAGES, true));
        menuContent.add(new MapMenuItem(context, R.string.map_menu_cabinet_subscription, false, MapMenuItem.VISIBLE_REGISTERED, ID_CABINET_SUBSCRIPTIONS, true));
        menuContent.add(new MapMenuItem(context, R.string.map_menu_cabinet_information, false, MapMenuItem.VISIBLE_REGISTERED, ID_CABINET_MY_INFORMATION, false));
        menuContent.add(new MapMenuItem(context, R.string.map_menu_cabinet_logout, false, MapMenuItem.VISIBLE_REGISTERED, ID_CABINET_LOGOUT, false));

        menuContent.add(new MapMenuItem(context, R.string.map_menu_information_title, true, MapMenuItem.VISIBLE_ALWAYS, ID_TITLE, false));
        menuContent.add(new MapMenuItem(context, R.string.dialog_feedback_title, false, MapMenuItem.VISIBLE_ALWAYS, ID_INFORMATION_FEEDBACK, false));
        menuContent.add(new MapMenuItem(context, R.string.map_menu_information_about, false, MapMenuItem.VISIBLE_ALWAYS, ID_INFORMATION_ABOUT_APP, false));
        menuContent.add(new MapMenuItem(context, R.string.map_menu_information_rules, false, MapMenuItem.VISIBLE_ALWAYS, ID_INFORMATION_RULES, false));

        // Login state is read once per rebuild, so the menu reflects a login or logout only after
        // the next prepare.
        boolean isUserLogged = UserData.isLogged();
        // Removing through the iterator avoids a ConcurrentModificationException while deleting
        // during the loop.
        Iterator<MapMenuItem> menuItemIterator = menuContent.iterator();
        while(menuItemIterator.hasNext()){
            MapMenuItem item = menuItemIterator.next();
            // Logged in keeps VISIBLE_REGISTERED and VISIBLE_ALWAYS items; logged out keeps
            // VISIBLE_UNREGISTERED and VISIBLE_ALWAYS. Of the 26 items added, a logged-out user
            // sees 21 (the five cabinet rows go) and a logged-in user sees 25 (the login row
            // goes).
            if(isUserLogged && item.getItemVisibility() != MapMenuItem.VISIBLE_REGISTERED
                    && item.getItemVisibility() != MapMenuItem.VISIBLE_ALWAYS){
                menuItemIterator.remove();
            } else if(!isUserLogged && item.getItemVisibility() != MapMenuItem.VISIBLE_UNREGISTERED
                    && item.getItemVisibility() != MapMenuItem.VISIBLE_ALWAYS){
                menuItemIterator.remove();
            }
        }
    }

    @Override
    public int getCount() {
        return menuContent.size();
    }

    @Override
    public MapMenuItem getItem(int position) {
        return menuContent.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the item's ID constant rather than its position, so a click listener receives,
        // for example, 2 for the favourites row wherever filtering puts it.
        return getItem(position).getItemID();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        MapMenuItem menuItem = getItem(position);
        int rowType = getItemViewType(position);
        MenuRowHandler rowHandler;
        // A new row is built only when none is recycled; since there are two view types, ListView
        // recycles a view only into a row of the same type.
        if(view == null){
            rowHandler = new MenuRowHandler();
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflating with a null parent drops the XML layout params, which is why the height is
            // taken from a dimension resource and set explicitly below.
            view = inflater.inflate(rowType == 0
                    ? R.layout.map_menu_title_item
                    : R.layout.map_menu_item, null);
            int rowHeight = context.getResources().getDimensionPixelSize(rowType == 0
                    ? R.dimen.map_drawer_title_row_height
                    : R.dimen.map_drawer_row_height);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
            view.setLayoutParams(params);
            rowHandler.menuItem = (TextView) view.findViewById(R.id.title);
            // count is used only for default rows, so the title layout need not contain it.
            rowHandler.count = (TextView) view.findViewById(R.id.count);
            view.setTag(rowHandler);
        } else {
            rowHandler = (MenuRowHandler) view.getTag();
        }
        rowHandler.menuItem.setText(menuItem.getItemTitle());
        if(rowType == 1){
            CharSequence countValue;
            // Reset to GONE on every bind so a recycled row does not keep an earlier badge.
            int countVisibility = View.GONE;
            // The badge shows only when the item is flagged to have a count and getCountData
            // returns a value; the assignment inside the condition stores that value for the next
            // line.
            if(menuItem.isHasCount() && (countValue = getCountData(getItemId(position))) != null){
                countVisibility = View.VISIBLE;
                rowHandler.count.setText(countValue);
            }
            rowHandler.count.setVisibility(countVisibility);
        }
        return view;
    }

    /**
     * Returns the count as a decimal string when it is positive, or null when it is zero or less,
     * when the source is missing, or for IDs with no count source. For example, 3 favourites gives
     * "3", while 0 gives null and the badge stays hidden.
     */
    private CharSequence getCountData(long rowID){
		CharSequence countValue = null;
        UserData userData = UserData.getInstance(context);
		if(rowID == ID_FAVOURITES){
            Announcements classfieds = ClassfiedManager.getFavourites(context).getClassfieds();
			if(classfieds != null && classfieds.getTotalItems() > 0){
				countValue = String.valueOf(classfieds.getTotalItems());
			}
		} else if(rowID == ID_HISTORY){
			Announcements classfieds = ClassfiedManager.getHistory(context).getClassfieds();
			if(classfieds != null && classfieds.getTotalItems() > 0){
				countValue = String.valueOf(classfieds.getTotalItems());
			}
		} else if(rowID == ID_SAVED_SEARCHES){
			// Saved and last searches are counted with SavedQuery.getCount() rather than an
			// Announcements total.
			SavedQuery query = ClassfiedManager.getSavedQueies();
			if(query.getCount() > 0){
				countValue = String.valueOf(query.getCount());
			}
		} else if(rowID == ID_LAST_SEARCHES){
			SavedQuery query = ClassfiedManager.getLastSearches();
			if(query.getCount() > 0){
				countValue = String.valueOf(query.getCount());
			}
		} else if(rowID == ID_CABINET_MY_CLASSIFIEDS){
            // The cabinet counters come from UserData; these rows exist only for logged-in users.
            if(userData != null && userData.getNumberOfClassifiedsAll() > 0){
                countValue = String.valueOf(userData.getNumberOfClassifiedsAll());
            }
        } else if(rowID == ID_CABINET_MY_MESSAGES){
            if(userData != null && userData.getNewMessagesCount() > 0){
                countValue = String.valueOf(userData.getNewMessagesCount());
            }
        } else if(rowID == ID_CABINET_SUBSCRIPTIONS){
            if(userData != null && userData.getSubscriptionsCount() > 0){
                countValue = String.valueOf(userData.getSubscriptionsCount());
            }
        }
        return countValue;
    }

    @Override
    public int getViewTypeCount() {
        // One type for section headers and one for regular entries.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isTitle() ? ITEM_TYPE_TITLE : ITEM_TYPE_DEFAULT;
    }

    @Override
    public boolean isEnabled(int position) {
        // Section headers are not clickable; every other row is.
        return !getItem(position).isTitle();
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilds the list before notifying observers, so the ListView reads the new items and
        // login filtering when it redraws.
        menuContent.clear();
        prepare();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        // Same rebuild as notifyDataSetChanged, so either call is enough to refresh the menu after
        // login state or counts change.
        menuContent.clear();
        prepare();
        super.notifyDataSetInvalidated();
    }

    /**
     * Row holder kept in the view's tag so a recycled row skips findViewById.
     */
    private static class MenuRowHandler{
        TextView menuItem;
        TextView count;
    }

}
