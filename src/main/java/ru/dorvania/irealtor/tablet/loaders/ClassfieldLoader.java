/*
 * Loads announcement lists either for a search described by an OutputXML or for a subscription's
 * new items, and marks the ones already in favourites. deliverResult caches each load's result in
 * a field, and onStartLoading hands that cached result back instead of reloading until content is
 * flagged as changed. loadInBackground picks its path from the loader ID:
 * LOADER_ID_ALL_AFTER_DELETE fetches every search page again up to the current one, and any other
 * ID makes a single search or subscription request. Both paths pass their results through
 * getAnnouncements.
 */
package ru.dorvania.irealtor.tablet.loaders;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import ru.dorvania.irealtor.tablet.apimethods.ApiMethods;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.Announcements;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.ClassfiedSort;
import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;

/**
 * Загрузчик списка классифайдов
 */
public class ClassfieldLoader extends AsyncTaskLoader<BaseResponse<Announcements>> {
    private static final String TAG = "ClassfieldGetter";

    /** Уникальный ID загрузчика */
    public static final int LOADER_ID_ALL = 510;

    /** Уникальный ID загрузчика списка элементов */
    public static final int LOADER_ID_LIST = 511;

    /** Уникальный ID загрузчика всех элементов до последней активной страницы */
    public static final int LOADER_ID_ALL_AFTER_DELETE = 512;

    /** ключ в {@link Bundle} для последнего использованного ID */
    public static final String BUNDLE_LAST_ID = "last_used_id";

    /** ключ данных в {@link Bundle} для данных подписки */
    public static final String SUBSCRIPTION_DATA = "ru.dorvania.irealtor.tablet.loader_subscription_data";

    /** ключ данных в {@link Bundle} данных сортировки подписки */
    public static final String SUBSCRIPTION_SORT_DATA = "ru.dorvania.irealtor.tablet.loader_subscription_sort_data";

    /** ключ в {@link Bundle}, содержащий параметры поиска */
    public static final String XML_DATA = "ru.dorvania.irealtor.tablet.loader_xml_data";

    /** результат загрузки */
    private BaseResponse<Announcements> result = null;

    /** Параметры поиска объявлений */
    private final OutputXML outputXML;

    /** ID подписки */
    private final String subscriptionID;

    /** Сортировка подписки */
    private final ClassfiedSort subscriptionSort;

    public ClassfieldLoader(Context context, String subscriptionID, ClassfiedSort sortField) {
        super(context);
        this.outputXML = null;
        this.subscriptionID = subscriptionID;
        this.subscriptionSort = sortField;
    }

    public ClassfieldLoader(Context context, OutputXML xml) {
        super(context);
        this.outputXML = xml;
        this.subscriptionID = null;
        this.subscriptionSort = null;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        // A cached result is redelivered without a new request, while a missing result or a
        // pending content change forces a background load.
        if (result != null && !takeContentChanged()) {
            if (result != null) {
                deliverResult(result);
            }
        } else {
            forceLoad();
        }
    }

    @Override
    public BaseResponse<Announcements> loadInBackground() {
        ApiMethods api = new ApiMethods(getContext());

//        Получение всех загруженных классифайдов с сохранением скролла
        if (getId() == LOADER_ID_ALL_AFTER_DELETE) {
            // This path needs the OutputXML constructor, since it reads and rewrites the search's
            // page number. With a page number of 2, the loop requests pages 0, 1 and 2 and appends
            // each page's list to the first response, so every row shown so far is rebuilt and the
            // page number ends at 2 again.
            int loopCount = outputXML.getPageNum();
            BaseResponse<Announcements> responseEntity = null;

            for (int i = 0; i <= loopCount; i++) {
                outputXML.setPageNum(i);
                BaseResponse<Announcements> data = api.searchClassifieds(outputXML);
                BaseResponse<Announcements> response = getAnnouncements(data);

                if (response.getException() == null) {
                    if (responseEntity == null) {
                        responseEntity = response;
                    } else {
                        responseEntity.getData().getList().addAll(response.getData().getList());
                    }
                } else {
                    // A failed page stops the reload and its error is returned.
                    outputXML.setPageNum(loopCount);
                    // The page number was put back to its starting value just above, so a later
                    // reload covers the same range.
                    return response;
                }
            }

            // This stays null only when the page number is negative, because then the loop never
            // runs.
            return responseEntity;
        }

//        Получение списка классифайдов
        BaseResponse<Announcements> response = null;

        if (outputXML != null) {
            BaseResponse<Announcements> data = api.searchClassifieds(outputXML);
            response = getAnnouncements(data);
        } else {
            // In subscription mode the announcements are sorted by the chosen sort before
            // favourites are marked, and a null or failed response is returned without either
            // step.
            BaseResponse<Announcements> data = api.getSubscriptionNewClassifieds(subscriptionID);
            if (data != null && data.getException() == null) {
                data.getData().sort(subscriptionSort);
                response = getAnnouncements(data);
            } else {
                response = data;
            }
        }

        return response;
    }

    private BaseResponse<Announcements> getAnnouncements(BaseResponse<Announcements> declaration) {
        Announcements favourites = ClassfiedManager.getFavourites(getContext()).getClassfieds();

        // If any of these lists is null, the response is returned without marking.
        if (declaration.getData() != null
                && declaration.getData().getList() != null
                && favourites != null
                && favourites.getList() != null) {

            for (Announcement classfield : declaration.getData().getList()) {
                for (Announcement favourite : favourites.getList()) {
                    // IDs are compared without regard to case. A match flags the announcement as
                    // in favourites, copies its array position onto the favourite entry, and stops
                    // the inner scan at that first match.
                    if (classfield.getId().equalsIgnoreCase(favourite.getId())) {
                        classfield.setInFavourites(true);
                        favourite.setArrayPosition(classfield.getArrayPosition());
                        break;
                    }
                }
            }

        }

        return declaration;
    }

    @Override
    public void deliverResult(BaseResponse<Announcements> data) {
        // The result is cached even when it is not passed on, so onStartLoading can redeliver it
        // once the loader is started again.
        result = data;

        if (!isReset() && isStarted()) {
            Log.d(TAG, "Data loaded and delivered.");
            super.deliverResult(data);
        }
    }

    public OutputXML getOutputXML() {
        return this.outputXML;
    }

    /**
     * Each constructor sets only its own mode's field and leaves the other null, so given non-null
     * arguments these checks tell which constructor built the loader.
     */
    public boolean isSimpleSearch() {
        return this.outputXML != null;
    }

    public boolean isSubscriptionSearch() {
        return this.subscriptionID != null;
    }


    /**
     * Puts the search parameters under XML_DATA, while the subscription variant below uses
     * SUBSCRIPTION_DATA and SUBSCRIPTION_SORT_DATA, matching the two constructors' inputs.
     */
    public static Bundle getArgs(OutputXML xml) {
        Bundle args = new Bundle();
        args.putParcelable(XML_DATA, xml);

        return args;
    }

    public static Bundle getSubscriptionLoaderArgs(String subscriptionID, ClassfiedSort sortField) {
        Bundle args = new Bundle();
        args.putString(SUBSCRIPTION_DATA, subscriptionID);
        args.putParcelable(SUBSCRIPTION_SORT_DATA, sortField);

        return args;
    }
}
