/*
 * Merges the user's favourite announcements with the server's copy on a background thread, sends
 * the merged id list back to the server, and then stores the result locally. doInBackground
 * fetches the server list and compares its size with the local list held by the shared
 * FavouritesClassfieds object to pick a merge case. It then drops ids queued for deletion, adds
 * locally added ids the server lacks, and calls setUserFavourites and afterSync in that order. The
 * listener gets onStartLoading before the work and then either onSyncSuccess or onSyncError, each
 * with the local list as it stands at that point.
 */
package ru.dorvania.irealtor.tablet.main.serviceloader;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;
import java.util.ListIterator;

import ru.dorvania.irealtor.tablet.apimethods.ApiMethods;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.Announcements;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.DataResponse;
import ru.dorvania.irealtor.tablet.entity.IrealtorException;
import ru.dorvania.irealtor.tablet.favourites.BaseClassifiedDataBase;
import ru.dorvania.irealtor.tablet.favourites.SingleFavouriteTable;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;
import ru.dorvania.irealtor.tablet.singletones.FavouritesClassfieds;

/**
 * The task's result is the error that stopped the sync, or null when it finished or the server
 * returned no data.
 */
public class SyncProcess extends AsyncTask<Void, Void, IrealtorException> {

    /**
     * All three callbacks run on the main thread: onStartLoading from onPreExecute, and one of the
     * two results from onPostExecute.
     */
    public interface SyncProcessListener {
        public void onStartLoading();

        public void onSyncSuccess(Announcements classfieds);

        public void onSyncError(Announcements classfieds, IrealtorException ex);
    }

    /**
     * Can be replaced through setListener while the task runs; when it is null, no callbacks are
     * made.
     */
    private SyncProcessListener listener;

    private final Context context;
    private final BaseClassifiedDataBase db;
    private final FavouritesClassfieds favouriteClassfieds;

    public SyncProcess(Context context, SyncProcessListener listener) {
        // Keeping the application context means the task holds no reference to an activity that
        // may be destroyed before it finishes.
        this.context = context.getApplicationContext();
        this.db = BaseClassifiedDataBase.getInstance(context);
        this.favouriteClassfieds = ClassfiedManager.getFavourites(context);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null)
            listener.onStartLoading();
    }

    @Override
    protected IrealtorException doInBackground(Void... params) {
        // Выборка нового списка id объявлений пользователя
        ApiMethods api = new ApiMethods(context);
        // If this network call reports an exception, the sync ends before anything local is
        // changed.
        BaseResponse<Announcements> favouritesResponse = api.getUserFavorites();
        // Local favourites as currently held in memory; may be null.
        Announcements newList = favouriteClassfieds.getClassfieds();
        List<Announcement> list = null;
        // True when the merged list must replace the favourites table in the database; false when
        // only the in-memory list is updated.
        boolean updateSql = false;
        // Ошибка серверная
        if (favouritesResponse.getException() != null)
            return favouritesResponse.getException();
        // Все прошло нормально
        if (favouritesResponse.getData() != null) {
            Announcements receivedList = favouritesResponse.getData();
            // список у пользователя пуст и список с сервера пуст
            if (receivedList.getTotalItems() <= 0 && favouriteClassfieds.getCount() <= 0) {
                // Nothing is on either side, so list stays null: setUserFavourites sends a null id
                // array and afterSync clears the in-memory list.
                list = null;
            } else
            // Список с сервера пуст, а у пользователя нет
            if (receivedList.getTotalItems() == 0 && newList != null && newList.getTotalItems() > 0) {
                // The local list wins and is sent to the server; updateSql stays false, so the
                // database table is not rewritten.
                list = newList.getList();
            } else
            // Список на сервере есть, а у пользователя нет
            if (receivedList.getTotalItems() > 0 && (newList == null || newList.getTotalItems() == 0)) {
                updateSql = true;
                // Убираем из списка с сервера то, что пользователь удалил локально
                if (favouriteClassfieds.getIdsToDelete() != null
                    && favouriteClassfieds.getIdsToDelete().size() != 0) {
                    // Ids queued for deletion are removed from the server list in place before it
                    // is adopted.
                    checkClassifiedsForDelete(receivedList.getList());
                    list = receivedList.getList();
                } else {
                    list = receivedList.getList();
                }
            } else {
                // Both sides have items. Example: the server has A and B, B is queued for
                // deletion, and C was added locally and is in the local list; the result is A and
                // C.
                updateSql = true;
                // Убираем из списка с сервера то, что пользователь удалил локально
                checkClassifiedsForDelete(receivedList.getList());
                list = receivedList.getList();
                // Добавляем локально добавленные объявления, которых нет на сервере
                if (favouriteClassfieds.getIdsNew() != null && favouriteClassfieds.getIdsNew().size() > 0) {
                    for (String id : favouriteClassfieds.getIdsNew()) {
                        boolean isNewID = true;
                        // An id the server already lists is not added a second time.
                        for (Announcement classified : receivedList.getList()) {
                            if (classified.getObjectId().equals(id)) {
                                isNewID = false;
                                break;
                            }
                        }
                        if (isNewID) {
                            // Only ids whose announcement is present in the local list can be
                            // added, because the full object is copied from there.
                            for (Announcement classified : newList.getList()) {
                                if (classified.getObjectId().equals(id)) {
                                    list.add(classified);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // The merged ids are sent before anything is saved locally, so a failed upload leaves
            // the local lists and pending ids unchanged.
            BaseResponse<DataResponse> r = setUserFavourites(api, list);
            if (r != null && r.getException() != null) {
                return r.getException();
            }
            afterSync(list, updateSql);
        }
        return null;
    }

    @Override
    protected void onPostExecute(IrealtorException result) {
        super.onPostExecute(result);
        if (listener != null) {
            if (result == null) {
                listener.onSyncSuccess(favouriteClassfieds.getClassfieds());
            } else {
                listener.onSyncError(favouriteClassfieds.getClassfieds(), result);
            }
        }
    }

    public boolean isRunning() {
        // True from execute until the task finishes; false for a task that has not started or is
        // already done.
        return getStatus().equals(Status.RUNNING);
    }

    public void setListener(SyncProcessListener listener) {
        this.listener = listener;
    }

    /**
     * Converts the announcements to their object ids, keeping their order; a null list becomes a
     * null array, and that null is what the server receives.
     */
    private BaseResponse<DataResponse> setUserFavourites(ApiMethods api, List<Announcement> list) {
        String[] ids = null;
        if (list != null) {
            ids = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                ids[i] = list.get(i).getObjectId();
            }
        }
        return api.setUserFavorites(ids);
    }

    /**
     * Linear scan of the pending deletion ids; the caller checks first that this collection is
     * non-null and non-empty.
     */
    private boolean isNeedToDeleteClassified(Announcement classified) {
        for (String id : favouriteClassfieds.getIdsToDelete()) {
            if (classified.getObjectId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes entries through the iterator, so the list passed in is changed in place without a
     * ConcurrentModificationException; returns true if at least one entry was removed.
     */
    private boolean checkClassifiedsForDelete(List<Announcement> list) {
        boolean needSend = false;
        for (ListIterator<Announcement> iter = list.listIterator(); iter.hasNext(); ) {
            Announcement currentClassified = iter.next();
            if (favouriteClassfieds.getIdsToDelete() != null
                    && favouriteClassfieds.getIdsToDelete().size() > 0) {
                if (isNeedToDeleteClassified(currentClassified)) {
                    if (needSend == false) {
                        needSend = true;
                    }
                    iter.remove();
                }
            }
        }
        return needSend;
    }

    /**
     * Called only after the upload returned no exception.
     */
    private void afterSync(List<Announcement> list, boolean updateSql) {
        if (updateSql) {
            SingleFavouriteTable table = db.getFavouriteTable();
            table.removeAll();
            // Rewrites the table from scratch, then reloads the in-memory list from it in the
            // current sort order, so the two agree.
            table.addAll(list, true);
            favouriteClassfieds.set(table.get(favouriteClassfieds.getSort().getIdName()));
        } else {
            if (list != null) {
                Announcements classfieds = new Announcements(list);
                classfieds.setTotalItems(list.size());
                classfieds.setDataType(0);
                favouriteClassfieds.set(classfieds);
            } else {
                favouriteClassfieds.set(null);
            }
        }

        // The pending additions and deletions are now on the server, so both queues and the stored
        // deletion table are cleared.
        favouriteClassfieds.setIdsNew(null);
        favouriteClassfieds.setIdsToDelete(null);
        db.getFavouritesToDeleteTable().removeAll();
    }
}
