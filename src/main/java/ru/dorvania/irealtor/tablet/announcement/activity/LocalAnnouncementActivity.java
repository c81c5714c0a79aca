/*
 * Browses announcements stored on the device: favourites when currentDataType is 0, history
 * otherwise. When the shown announcement has status 12, it is refreshed from the server through a
 * single-announcement loader. The fresh copy replaces the stored one in the matching list and is
 * saved through UserDataService. It is displayed if it is still the one shown, and for favourites
 * whose new status is neither 17 nor 12, a dialog is posted whose OK calls addFavourite.
 * isNeedToUpdateClassfied allows one refresh per arrival: each move sets it, showing the fresh
 * copy clears it, and instance state preserves it.
 */
package ru.dorvania.irealtor.tablet.announcement.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.MenuItem;

import java.util.ListIterator;

import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.Announcements;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.loaders.SingleClassfiedLoader;
import ru.dorvania.irealtor.tablet.main.UserDataService;
import ru.dorvania.irealtor.tablet.map.dialog.RemoveLocalClassifiedDialog;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;

public class LocalAnnouncementActivity extends MultiAnnouncementActivity {

    private final String STATE_IS_NEED_UPDATE_CLASSIFIED = "STATE_IS_NEED_UPDATE_CLASSIFIED";

    /**
     * Starts true so the announcement shown on opening is checked too.
     */
    private boolean isNeedToUpdateClassfied = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An existing loader means a refresh began before recreation. The flag is cleared so the
        // call below does not restart it, and initLoader reattaches the callbacks.
        Loader<BaseResponse<Announcement>> loader = getSupportLoaderManager().getLoader(SingleClassfiedLoader.ID);
        if (loader != null) {
            isNeedToUpdateClassfied = false;
            getSupportLoaderManager().initLoader(SingleClassfiedLoader.ID, null, announcementUpdate);
        }

        startUpdateAnnouncement();
    }

    @Override
    protected void onSaveInstanceRestore(Bundle savedInstanceState) {
        super.onSaveInstanceRestore(savedInstanceState);
        if(savedInstanceState != null) {
            // Falls back to true when the saved state lacks the key.
            isNeedToUpdateClassfied = savedInstanceState.getBoolean(STATE_IS_NEED_UPDATE_CLASSIFIED, true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_IS_NEED_UPDATE_CLASSIFIED, isNeedToUpdateClassfied);
    }

    @Override
    protected void onMoveNext(MenuItem item) {
        // At the last item nothing happens; this list is not paged from the server.
        if ((currentAnnouncementPosition + 1) < getAnnouncements().getListSize()) {
            currentAnnouncementPosition++;
            isNeedToUpdateClassfied = true;
            setNewAnnouncement();
        }
    }

    @Override
    protected void onMovePrevious(MenuItem item) {
        if ((currentAnnouncementPosition - 1) >= 0) {
            currentAnnouncementPosition--;
            isNeedToUpdateClassfied = true;
            setNewAnnouncement();
        }
    }

    @Override
    public boolean showAnnouncementStatus() {
        int statusID = currentAnnouncement.getStatusId();
        // Shown for every status id except 12.
        return statusID == 17 ? true : statusID != 12;
    }

    @Override
    protected boolean isNeedToShowDeleteButton() {
        return false;
    }

    private LoaderManager.LoaderCallbacks<BaseResponse<Announcement>> announcementUpdate = new LoaderManager.LoaderCallbacks<BaseResponse<Announcement>>() {
        @Override
        public Loader<BaseResponse<Announcement>> onCreateLoader(int id, Bundle args) {
            return new SingleClassfiedLoader(getApplicationContext(), args);
        }

        @Override
        public void onLoadFinished(Loader<BaseResponse<Announcement>> loader, BaseResponse<Announcement> result) {
            // On an error or null data the stored lists are left as they are; the loader is
            // destroyed in every case.
            if (result.getException() == null) {
                Announcement loadedAnnouncement = result.getData();
                if (loadedAnnouncement != null) {
                    // The stored copy is replaced even if the user has moved on; display and
                    // saving happen only when the ids match.
                    updateClassified(loadedAnnouncement);
                    if (currentAnnouncement.getObjectId().equals(loadedAnnouncement.getObjectId())) {
                        // Cleared before setNewAnnouncement, which calls startUpdateAnnouncement
                        // again; with the flag false, no second load starts.
                        isNeedToUpdateClassfied = false;
                        setNewAnnouncement();
                        // The second argument is 0 for favourites and 1 for any other data type.
                        startService(UserDataService.updateClassfied(getApplicationContext(), loadedAnnouncement, currentDataType != 0 ? 1 : 0));
                        if (currentDataType == 0 && (loadedAnnouncement.getStatusId() != 17 && loadedAnnouncement.getStatusId() != 12)) {
                                showRemoveClassifiedDialog();
                        }
                    }
                }
            }
            getSupportLoaderManager().destroyLoader(loader.getId());

        }

        @Override
        public void onLoaderReset(Loader<BaseResponse<Announcement>> loader) {

        }

        private void updateClassified(Announcement loadedClassified) {
            // The fresh copy takes realtor and company from the shown copy and is flagged as a
            // favourite, even when it goes into history.
            loadedClassified.setRealtor(currentAnnouncement.getRealtor());
            loadedClassified.setCompany(currentAnnouncement.getCompany());
            loadedClassified.setInFavourites(true);
            Announcements anns;
            if (currentDataType == 0) {
                anns = ClassfiedManager.getFavourites(getApplicationContext()).getClassfieds();
            } else {
                anns = ClassfiedManager.getHistory(getApplicationContext()).getClassfieds();
            }
            // ListIterator.set swaps the first entry with the same id in place; with no match the
            // list is unchanged.
            ListIterator<Announcement> iterator = anns.getList().listIterator();
            while (iterator.hasNext()) {
                Announcement classfied = iterator.next();
                if (classfied.getObjectId().equals(loadedClassified.getObjectId())) {
                    iterator.set(loadedClassified);
                    break;
                }
            }
        }
    };

    @Override
    protected void setNewAnnouncement() {
        super.setNewAnnouncement();
        startUpdateAnnouncement();
    }

    private void showRemoveClassifiedDialog() {
        // The dialog is posted to the main thread's queue instead of being shown inside
        // onLoadFinished.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                RemoveLocalClassifiedDialog dialog = new RemoveLocalClassifiedDialog();
                dialog.setListener(removeListener);
                dialog.show(getSupportFragmentManager(), "REMOVE_LOCAL_CLASSIFIED_DIALOG");
            }
        });
    }

    private RemoveLocalClassifiedDialog.RemoveLocalClassifiedListener removeListener = new RemoveLocalClassifiedDialog.RemoveLocalClassifiedListener() {
        @Override
        public void onOkClick() {
            addFavourite();
        }
    };

    private void startUpdateAnnouncement() {
        // Only status 12 triggers a refresh, and only while the flag is set; restartLoader
        // replaces any pending load for an earlier announcement.
        if(isNeedToUpdateClassfied && currentAnnouncement.getStatusId() == 12) {
            getSupportLoaderManager().restartLoader(SingleClassfiedLoader.ID, SingleClassfiedLoader.getArguments(currentAnnouncement.getObjectId(), true), announcementUpdate);
        }
    }
}
