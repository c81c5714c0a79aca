/*
 * Tracks search and listing data for each activity, keyed by an integer activity code, plus one
 * current data object that the active screen works on. The lifecycle methods move data between the
 * two: onPause files the current data under its code, onCreate and onResume take stored data out
 * again and make it current, and onLeaveActivity makes the entry with the highest code current. A
 * single-slot stash lets a search be saved and later restored if its type matches. It also lazily
 * builds the favourites, history and query holders that are shared through static fields.
 */
package ru.dorvania.irealtor.tablet.singletones;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;

public class ClassfiedManager {

    /**
     * Sentinel for "no code assigned yet"; createClassfiedData swaps it for a fresh code and
     * onLeaveActivity returns it so callers can reset their code.
     */
    public static final int UNDEFINED_ACTIVITY_CODE = Integer.MIN_VALUE;

    /**
     * Static, so shared by every caller; holds data for paused activities, and entries are taken
     * out again when their activity becomes current.
     */
    private static SparseArray<ClassfiedData> classfiedStorage = new SparseArray<ClassfiedData>();
    private static ClassfiedManager mng;

    /**
     * Data of the activity in front; replaced by createClassfiedData and the lifecycle methods.
     */
    private ClassfiedData lastClassfiedData;
    private static FavouritesClassfieds favourites;
    private static UserClassfieds histiory;
    private static SavedQuery lastSearches;
    private static SavedQuery savedQueries;

    private Context context;

    private ClassfiedManager(ClassfiedDataType type, Context context) {
        this.context = context;
    }

    /**
     * Only the first call creates the instance; later calls return it unchanged, whatever type or
     * context they pass.
     */
    public static ClassfiedManager getInstance(ClassfiedDataType type, Context context) {
        if (mng == null) {
            mng = new ClassfiedManager(type, context);
        }
        return mng;
    }

    public static ClassfiedManager getInstance(Context context) {
        return getInstance(null, context);
    }

    /**
     * Created on the first call; the context passed on later calls is not used.
     */
    public static FavouritesClassfieds getFavourites(Context context) {
        if (favourites == null) {
            favourites = new FavouritesClassfieds(context, FavouritesClassfieds.FAVOURITE_SORT_KEY);
        }
        return favourites;
    }

    public static UserClassfieds getHistory(Context context) {
        if (histiory == null) {
            histiory = new UserClassfieds(context, UserClassfieds.HISTORY_SORT_KEY);
        }
        return histiory;
    }

    public static SavedQuery getLastSearches() {
        if (lastSearches == null) {
            lastSearches = new SavedQuery();
        }
        return lastSearches;
    }

    public static SavedQuery getSavedQueies() {
        if (savedQueries == null) {
            savedQueries = new SavedQuery();
        }
        return savedQueries;
    }

    public static boolean isInitialisated() {
        return mng != null;
    }

    public ClassfiedData getLastClassfiedData() {
        return lastClassfiedData;
    }

    public void removeLastClassfiedData() {

    }

    public void clearClassfiedCache() {

    }

    /**
     * Example: with UNDEFINED_ACTIVITY_CODE and stored keys 0 and 3, the code returned is 4 and
     * new data of dataType becomes current. With a given code, the stored data is reused only if
     * its type equals dataType; otherwise new data replaces it.
     */
    public int createClassfiedData(ClassfiedDataType dataType, int activityCode) {
        if (activityCode == UNDEFINED_ACTIVITY_CODE) {
            activityCode = getNextActivityCode();
            lastClassfiedData = new ClassfiedData(dataType);
        } else {
            ClassfiedData dataForSpecificActivity = classfiedStorage.get(activityCode);
            if (dataForSpecificActivity != null) {
                // Taken out of storage while current; onPause puts it back under the same code.
                classfiedStorage.remove(activityCode);
                if (dataForSpecificActivity.getType().equals(dataType)) {
                    lastClassfiedData = dataForSpecificActivity;
                } else {
                    lastClassfiedData = new ClassfiedData(dataType);
                }
            } else {
                lastClassfiedData = new ClassfiedData(dataType);
            }
        }
        return activityCode;
    }

    // SparseArray keys are kept sorted, so the last key is the largest code in use
    public int getNextActivityCode() {
        // Empty storage yields 0; keys {2, 5} yield 6.
        return classfiedStorage.size() > 0 ? classfiedStorage.keyAt(classfiedStorage.size() - 1) + 1 : 0;
    }

    /**
     * Returns 0 both when storage is empty and when 0 is the only key.
     */
    public int getLastActivityCode() {
        return classfiedStorage.size() > 0 ? classfiedStorage.keyAt(classfiedStorage.size() - 1) : 0;
    }

    public ClassfiedData getClassifiedDataForSpecificActivity(int activityCode) {
        return classfiedStorage.get(activityCode);
    }

    /**
     * Leaves fresh search-type data as current, not null, so getLastClassfiedData still returns an
     * object afterwards.
     */
    public void removeAllCachedData() {
        classfiedStorage.clear();
        lastSavedSearchData = null;
        lastClassfiedData = new ClassfiedData(ClassfiedDataType.getSearhcType());
    }

    /**
     * Stored data of the subscriptions type is left in storage and not made current.
     * clearAnnouncements empties the listing and resets paging to page 0. clearSearch drops the
     * region and search parameter -2. The code is returned unchanged.
     */
    public int onCreate(int activityCode, boolean clearSearch, boolean clearAnnouncements) {
        ClassfiedData dataForSpecificActivity = classfiedStorage.get(activityCode);
        if (dataForSpecificActivity != null && !dataForSpecificActivity.getType().isMySubscriptions()) {
            classfiedStorage.remove(activityCode);
            lastClassfiedData = dataForSpecificActivity;
            if (clearAnnouncements) {
                lastClassfiedData.clearAnnouncements();
                OutputXML outputXML = lastClassfiedData.getOutputXML();
                if (outputXML != null) {
                    outputXML.setPageNum(0);
                }
            }
            if (clearSearch) {
                lastClassfiedData.getOutputXML().setRegion(null);
                lastClassfiedData.getOutputXML().removeSearchParameter(-2);
            }

        }
        Log.d("ACTIVITIES", "ACTIVITY_CREATE " + classfiedStorage.size());
        return activityCode;
    }

    /**
     * Files the current data so a later onCreate or onResume with the same code gets it back;
     * skipped when there is no current data or the code is undefined.
     */
    public void onPause(int activityCode) {
        if (lastClassfiedData != null && activityCode != UNDEFINED_ACTIVITY_CODE) {
            classfiedStorage.put(activityCode, lastClassfiedData);
        }
        Log.d("ACTIVITIES", "ACTIVITY_PAUSE " + classfiedStorage.size());
    }

    public void onResume(int activityCode) {
        // When the code is not stored, the current data is kept as it is.
        if (classfiedStorage.indexOfKey(activityCode) >= 0) {
            ClassfiedData dataForSpecificActivity = classfiedStorage.get(activityCode);
            classfiedStorage.remove(activityCode);
            lastClassfiedData = dataForSpecificActivity;
        }
    }

    /**
     * The code passed in is not read; the entry with the highest code becomes current but stays in
     * storage, and with nothing stored the current data becomes null.
     */
    public int onLeaveActivity(int activityCode) {
        if (classfiedStorage.size() > 0) {
            ClassfiedData data = classfiedStorage.get(getLastActivityCode());
            lastClassfiedData = data;
        } else {
            lastClassfiedData = null;
        }
        Log.d("ACTIVITIES", "ACTIVITY_LEAVE " + classfiedStorage.size());
        return UNDEFINED_ACTIVITY_CODE;
    }

    /**
     * Filled by saveSearchData; cleared by restoreSearchData, deleteSearchData and
     * removeAllCachedData.
     */
    private ClassfiedData lastSavedSearchData;

    /**
     * Stores a reference to the current object, so later edits to it show in the stash. With
     * newSearch true the current data and its output XML must be non-null.
     */
    public void saveSearchData(boolean newSearch) {
        if (newSearch) {
            lastClassfiedData.getOutputXML().prepareToReload();
        }
        lastSavedSearchData = lastClassfiedData;
    }

    /**
     * Restores only on an equal type, and clears the stash either way, so a saved search can be
     * restored at most once.
     */
    public void restoreSearchData(ClassfiedDataType activityType) {
        if (lastSavedSearchData != null && lastSavedSearchData.getType().equals(activityType)) {
            lastClassfiedData = lastSavedSearchData;
        }
        deleteSearchData();
    }

    public void deleteSearchData() {
        lastSavedSearchData = null;
    }

    public ClassfiedData getLastSavedSearhData() {
        return lastSavedSearchData;
    }
}
