/*
 * Holds one page of announcements together with paging counters, a data-type code and a
 * selected-items count, and passes them between Android components as a Parcel. The parcel holds
 * the typed list followed by a single int array of four values in a fixed order, and the private
 * Parcel constructor reads them back in that same order, so the two sides must change together.
 * sort reorders the list with a comparator built from a ClassfiedSort and then renumbers each
 * announcement's array position. getEmptyTextRes picks the empty-list message for a data-type
 * code, and for type 3 it reads the last classified filter data.
 */
package ru.dorvania.irealtor.tablet.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.classified.BaseClassifiedComparator;
import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;

/**
 * Entity содержит набор объявлений
 *
 */
public class Announcements implements EntityListMethods<Announcement>, Parcelable {

    /**
     * Stays null after the no-argument constructor; getListSize treats that as an empty list.
     */
    private List<Announcement> list;
    private int pageCount;
    private int totalItems;

    /** Тип данных, который необходимо загружать на AnnouncementsFragment.
     * Например, избранное, или список историй (недавно просмотренные), или список моих объявлений
     */
    private int dataType = 1;
    private int selectedItems;

    public Announcements() {}

    private Announcements(Parcel in) {
        // readTypedList fills a list that already exists, so a fresh ArrayList has to be created
        // first.
        this.list = new ArrayList<Announcement>();
        in.readTypedList(list, Announcement.CREATOR);

        // Index 0 is pageCount, 1 is totalItems, 2 is dataType and 3 is selectedItems, matching
        // the array built in writeToParcel.
        int[] intData = in.createIntArray();

        this.pageCount = intData[0];
        this.totalItems = intData[1];
        this.dataType = intData[2];
        this.selectedItems = intData[3];
    }

    public Announcements(List<Announcement> list) {
        this.list = list;
    }

    @Override
    public List<Announcement> getList() {
        return list;
    }

    @Override
    public void setList(List<Announcement> list) {
        this.list = list;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getDataType() {
        return dataType;
    }

    public int getSelectedItems() {
        return selectedItems;
    }

    public void setSelectedItems(int selectedItems) {
        this.selectedItems = selectedItems;
    }

    /**
     * @return the number of objects in the list
     */
    @Override
    public int getListSize() {
        // Because a null list counts as zero, sort and other callers can rely on this count
        // without checking the list themselves.
        return list != null ? list.size() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(list);

        // The order here must match the indices read in the Parcel constructor.
        int[] intData = {pageCount, totalItems, dataType, selectedItems};
        dest.writeIntArray(intData);
    }

    /**
     *
     * @param context
     * @param type announcements data type
     * @return the empty text resource id for current type
     */
    public static int getEmptyTextRes(Context context, int type) {
        // This default is returned for any code with no branch below, for example 1.
        int resID = R.string.fragment_classfield_listEmpty;

        // 3 - my announcements
        if (type == 3) {
            // For type 3, no region with any status gives the general message and a specific
            // status gives the status-filter message. A region set with any status matches no
            // branch and keeps the default.
            OutputXML data = ClassfiedManager.getInstance(context).getLastClassfiedData().getOutputXML();
            if (data.getRegion() == null && data.getStatusId() == OutputXML.ANY_STATUS) {
                resID = R.string.fragment_my_classfieds_listEmpty;
            }
            else if (data.getStatusId() != OutputXML.ANY_STATUS) {
                resID = R.string.fragment_my_classfieds_listEmpty_filter_by_status;
            }
            else if (data.getRegion() == null && data.getStatusId() == OutputXML.ANY_STATUS) {
                resID = R.string.fragment_my_classfieds_listEmpty;
            }
        }
        // 0 - favourites
        else if (type == 0) {
            resID = R.string.fragment_favourites_listEmpty;
        }
        // 2 - history
        else if (type == 2) {
            resID = R.string.fragment_history_listEmpty;
        }
        // 4 - subscriptions
        else if (type == 4) {
            resID = R.string.map_subscription_list_empty;
        }

        return resID;
    }

    /**
     * Rebuilds an instance through the private Parcel constructor.
     */
    public static final Parcelable.Creator<Announcements> CREATOR = new Parcelable.Creator<Announcements>() {

        @Override
        public Announcements createFromParcel(Parcel in) {
            return new Announcements(in);
        }

        @Override
        public Announcements[] newArray(int size) {
            return new Announcements[size];
        }
    };

    /**
     * Sort by the passed object announcement to a list
     * @param sort object sort
     */
    public void sort(ClassfiedSort sort) {
        // Skips both a null list and an empty one.
        if (getListSize() > 0) {
            Collections.sort(list, BaseClassifiedComparator.getClassifiedComparator(sort));

            // Update new position for all objects
            for (int i = 0; i < list.size(); i++) {
                Announcement classified = list.get(i);
                classified.setArrayPosition(i);
            }
        }
    }
}
