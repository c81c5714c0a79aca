/*
 * Holds one user collection of announcements in memory, plus a sort order stored as JSON in the
 * default SharedPreferences under a key given by the caller, either the favourites or the history
 * key. The constructor loads the saved sort or falls back to the default favourite sort. add and
 * remove keep totalItems in step with the list, and remove turns an emptied list back into null,
 * so null stands for an empty collection.
 */
package ru.dorvania.irealtor.tablet.singletones;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.Announcements;
import ru.dorvania.irealtor.tablet.entity.ClassfiedSort;

public class UserClassfieds {
    public static final String FAVOURITE_SORT_KEY = "FAVOURITE_SORT";
    public static final String HISTORY_SORT_KEY = "HISTORY_SORT";

    /**
     * Null when empty; remove resets it to null when the last item goes, and the favourites
     * subclass clears it too.
     */
    protected Announcements classfieds = null;
    protected final Context context;

    private final String sortSharedPrefsKey;
    private ClassfiedSort sort = null;

    public UserClassfieds(Context context, String sortSharedPrefsKey) {
        this.context = context;
        this.sortSharedPrefsKey = sortSharedPrefsKey;
        ClassfiedSort classfiedSort = loadSort();
        if (classfiedSort != null) {
            this.sort = classfiedSort;
        } else {
            // The default favourite sort is used for the history key as well.
            this.sort = ClassfiedSort.getDefaultFavouriteSort(context);
        }
    }

    /**
     * The first add builds a one-page list with a total of 1; later adds append and add one to the
     * total, for example 3 becomes 4.
     */
    public void add(Announcement fav) {
        if (classfieds != null && classfieds.getList() != null) {
            classfieds.getList().add(fav);
            classfieds.setTotalItems(classfieds.getTotalItems() + 1);
        } else {
            List<Announcement> favList = new ArrayList<Announcement>();
            favList.add(fav);
            classfieds = new Announcements(favList);
            classfieds.setPageCount(1);
            classfieds.setTotalItems(1);
        }
    }

    /**
     * Compares by id through equals, so the argument's id must be non-null; every matching entry
     * is dropped, then the total goes down by one.
     */
    public void remove(Announcement fav) {
        if (classfieds != null) {
            ListIterator<Announcement> announcementListIterator = classfieds.getList().listIterator();
            while (announcementListIterator.hasNext()) {
                Announcement announcement = announcementListIterator.next();
                if (announcement.getId().equals(fav.getId())) {
                    announcementListIterator.remove();
                }
            }
            classfieds.setTotalItems(classfieds.getTotalItems() - 1);
            if (classfieds.getList().size() == 0) {
                classfieds = null;
            }
        }
    }

    /**
     * Removes by id, so earlier entries with the same id are removed as well.
     */
    public void removeLastAnnouncement() {
        if (classfieds != null) {
            Announcement lastAnnouncemnet = classfieds.getList().get(classfieds.getList().size() - 1);
            if (lastAnnouncemnet != null) {
                this.remove(lastAnnouncemnet);
            }
        }
    }

    /**
     * Returns null only when there is no list; a position outside the list throws
     * IndexOutOfBoundsException.
     */
    public Announcement get(int position) {
        return classfieds != null && classfieds.getList() != null ? classfieds.getList().get(position) : null;
    }

    private ClassfiedSort loadSort() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String strSort = sharedPref.getString(this.sortSharedPrefsKey, null);
        if (strSort != null) {
            return new Gson().fromJson(strSort, ClassfiedSort.class);
        }
        return null;
    }

    /**
     * The new sort takes effect in memory first; commit then writes it to preferences
     * synchronously.
     */
    public void setFavSort(ClassfiedSort sort) {
        this.sort = sort;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String strSort = new Gson().toJson(sort);
        sharedPref.edit().putString(this.sortSharedPrefsKey, strSort).commit();
    }

    public void set(Announcements classfieds) {
        this.classfieds = classfieds;
    }

    public Announcements getClassfieds() {
        return classfieds;
    }

    public ClassfiedSort getSort() {
        return sort;
    }

    /**
     * Counts the list's actual size, not totalItems.
     */
    public int getCount(){
        return classfieds != null ? classfieds.getListSize() : 0;
    }


}
