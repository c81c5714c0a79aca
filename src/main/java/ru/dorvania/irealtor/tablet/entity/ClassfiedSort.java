package ru.dorvania.irealtor.tablet.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import ru.dorvania.irealtor.R;

/**
 * Sorting objects
 *
 */
public class ClassfiedSort implements Parcelable {

    /** Sorting identifier */
    private final String idName;
    /** Sorting name */
    private final String name;

    public ClassfiedSort(String idName, String name) {
        this.idName = idName;
        this.name = name;
    }

    protected ClassfiedSort(Parcel in) {
        this.idName = in.readString();
        this.name = in.readString();
    }

    public String getIdName() {
        return idName;
    }

    public String getName() {
        return name;
    }

    /**
     * Hashes both fields to match equals, so two sorts are equal only if id and display name both
     * match.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((idName == null) ? 0 : idName.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ClassfiedSort other = (ClassfiedSort) obj;
        if (idName == null) {
            if (other.idName != null)
                return false;
        } else if (!idName.equals(other.idName))
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // The display name is returned so the object can be shown directly in list adapters.
        return getName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(idName);
        dest.writeString(name);
    }

    public static final Parcelable.Creator<ClassfiedSort> CREATOR = new Parcelable.Creator<ClassfiedSort>() {

        @Override
        public ClassfiedSort createFromParcel(Parcel in) {
            return new ClassfiedSort(in);
        }

        @Override
        public ClassfiedSort[] newArray(int size) {
            return new ClassfiedSort[size];
        }
    };

    /**
     *
     * @param context
     * @return объект сортировки
     */
    public static ClassfiedSort getSortBest(Context context) {
        return new ClassfiedSort("sortBest", context.getResources().getString(R.string.map_sort_SortBest));
    }

    /**
     *
     * @param context
     * @return объект сортировки
     */
    public static ClassfiedSort getSortDistance(Context context) {
        return new ClassfiedSort("sortDistanceAsc", context.getResources().getString(R.string.map_sort_sortDistanceAsc));
    }

    /**
     *
     * @param context
     * @return объект сортировки
     */
    public static ClassfiedSort getSortNew(Context context) {
        return new ClassfiedSort("sortNew", context.getResources().getString(R.string.map_sort_sortNew));
    }

    /**
     * Возвращает объект сортировки цены
     * @param context
     * @param asc <p>true - if need to get ascending sort, false - if desc</p>
     * @param isSearch <p>Type: <br />
     *      false - not for search <br />
     *      true - for search</p>
     * @return объект сортировки
     */
    public static ClassfiedSort getSortPrice(Context context, boolean asc, boolean isSearch) {
        String idName;
        int name;
        if (asc) {
            // Search requests use camel-case ids, others use "column ASC/DESC" text; e.g. asc with
            // isSearch false gives "price ASC".
            idName = isSearch ? "sortPriceAsc" : "price ASC";
            name = R.string.map_sort_sortPriceAsc;
        }
        else {
            idName = isSearch ? "sortPriceDesc" : "price DESC";
            name = R.string.map_sort_sortPriceDesc;
        }
        return new ClassfiedSort(idName, context.getResources().getString(name));
    }

    /**
     * Возвращает объект сортировки площади
     * @param context
     * @param asc <p>true - if need to get ascending sort, false - if desc</p>
     * @param isSearch <p>Type: <br />
     *      false - not for search <br />
     *      true - for search</p>
     * @return объект сортировки
     */
    public static ClassfiedSort getSortSquare(Context context, boolean asc, boolean isSearch) {
        String idName;
        int name;
        if (asc) {
            idName = isSearch ? "sortSquareAsc" : "square ASC";
            name = R.string.map_sort_sortSquareAsc;
        }
        else {
            idName = isSearch ? "sortSquareDesc" : "square DESC";
            name = R.string.map_sort_sortSquareDesc;
        }
        return new ClassfiedSort(idName, context.getResources().getString(name));
    }

    /**
     * Return the sort object by publication date
     * @param context
     * @param asc <p>true - if need to get ascending sort, false - if desc</p>
     * @param isSearch <p>Type: <br />
     *      false - not for search <br />
     *      true - for search</p>
     * @return объект сортировки
     */
    public static ClassfiedSort getSortPublishDate(Context context, boolean asc, boolean isSearch) {
        String idName;
        int name;
        if (asc) {
            idName = isSearch ? "sortPublishedDateAsc" : "publish_date ASC";
            name = R.string.map_sort_sortPublishedDateAsc;
        }
        else {
            idName = isSearch ? "sortPublishedDateDesc" : "publish_date DESC";
            name = R.string.map_sort_sortPublishedDateDesc;
        }
        return new ClassfiedSort(idName, context.getResources().getString(name));
    }

    /**
     * @param context
     * @return default sort
     */
    public static ClassfiedSort getDefaultFavouriteSort(Context context) {
        // Favourites default to ascending publish date with the non-search id "publish_date ASC".
        return getSortPublishDate(context, true, false);
    }

    /**
     * Возвращает массив сортировок
     * @param context
     * @param type
     * @return массив сортировок
     */
    public static List<ClassfiedSort> getMapSortingList(Context context, int type) {

        // Capacity 9 is the longest list: type 1 gets best, distance and new plus six price,
        // square and date sorts.
        List<ClassfiedSort> sort = new ArrayList<ClassfiedSort>(9);

        // Types 1, 3 and 4 use the search sort identifiers
        boolean isSearch = type == 1 || type == 3 || type == 4;

        // Type 3 drops "best" (8 items), type 4 keeps only the six price, square and date sorts,
        // and other types get those six with non-search ids.
        if (isSearch) {
            if (type != 4) {

                if (type != 3) {
                    sort.add(getSortBest(context));
                }

                sort.add(getSortDistance(context));
                sort.add(getSortNew(context));

            }
        }

        sort.add(getSortPrice(context, true, isSearch));
        sort.add(getSortPrice(context, false, isSearch));

        sort.add(getSortSquare(context, true, isSearch));
        sort.add(getSortSquare(context, false, isSearch));

        sort.add(getSortPublishDate(context, true, isSearch));
        sort.add(getSortPublishDate(context, false, isSearch));

        return sort;
    }



}
