/*
 * Pages through loaded announcements and fetches the next page from the server when the user steps
 * past the last loaded item. It records each shown announcement in history when the actions allow.
 * Paging uses loader 0: onMoveNext either steps or starts a load, and startLoadingNextPortion
 * advances the page in the shared query and restarts the loader. onLoadFinished then merges the
 * page, advances if the user was waiting at the old end, destroys the loader and refreshes the
 * menu. A local broadcast receiver, registered in onCreate and onResume and unregistered in
 * onPause, reloads history with its current sort whenever an item is added to it.
 */
package ru.dorvania.irealtor.tablet.announcement.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Announcements;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.loaders.ClassfieldLoader;
import ru.dorvania.irealtor.tablet.main.UserDataService;
import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;

public class FoundedAnnounceActivity extends MultiAnnouncementActivity implements LoaderManager.LoaderCallbacks<BaseResponse<Announcements>> {

    private Receiver receiver;

    /**
     * True when the last page load returned null or an error, so the retry reuses the same page
     * number.
     */
    private boolean pageLoadFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new Receiver(getApplicationContext());
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, new IntentFilter("ru.irealtor.tablet.action_add_classfied_to_history"));

        // Records the announcement shown first; later ones are recorded through
        // setNewAnnouncement.
        addClassfiedToHistory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, new IntentFilter("ru.irealtor.tablet.action_add_classfied_to_history"));
    }

    @Override
    protected void setNewAnnouncement() {
        super.setNewAnnouncement();
        addClassfiedToHistory();
    }

    private void addClassfiedToHistory() {
        if (actions.addNewToHistory()) {
            startService(UserDataService.historyClassfied(getApplicationContext(), currentAnnouncement, true));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // An existing loader 0 means a page load is still running. The next item shows a spinner,
        // and initLoader reattaches this activity to that load instead of starting a new one.
        android.support.v4.content.Loader<BaseResponse<Announcements>> loader = getSupportLoaderManager().getLoader(0);
        if (loader != null) {
            setNextMenuLoadingState(menu.findItem(R.id.next));
            getSupportLoaderManager().initLoader(0, null, this);
        }
        // For data type 3 the favourite and complain items are hidden; the same type also enables
        // the delete button.
        if (currentDataType == 3) {
            favourite.setVisible(false);
            menu.findItem(R.id.complain).setVisible(false);
        }
        return true;
    }

    @Override
    protected void invalidateOptionsMenuHack() {
        super.invalidateOptionsMenuHack();

        // A spinner left on the next item with no loader 0 alive means the load has ended, so the
        // spinner is removed.
        if (next.getActionView() != null) {
            android.support.v4.content.Loader<BaseResponse<Announcements>> loader = getSupportLoaderManager().getLoader(0);

            if (loader == null) {
                next.setActionView(null);
            }
        }
    }

    private boolean isNeedToDownloadNewPart() {
        Announcements anns = getClassfieldManager().getLastClassfiedData().getAnnouncements();
        // Loads only when moving past the last loaded index and the server has more. With 20 of 45
        // loaded at position 19, 20 > 19 and 20 < 45, so it loads. At position 18, 19 > 19 is
        // false, so it just steps. Once all 45 are loaded it never loads.
        return (currentAnnouncementPosition + 1) > (anns.getListSize() - 1) && anns.getListSize() < anns.getTotalItems();
    }

    private void startLoadingNextPortion() {
        // The page number is raised in the shared query before it goes to the loader; after a
        // failed load the same page is asked for again.
        if (!pageLoadFailed) {
            getClassfieldManager().getLastClassfiedData().getOutputXML().increasePageNum();
        }
        Bundle args = new Bundle();
        // The query reaches the loader as a Parcelable under this key and is read back in
        // onCreateLoader.
        args.putParcelable("ru.dorvania.irealtor.tablet.loader_xml_data", getClassfieldManager().getLastClassfiedData().getOutputXML());
        // restartLoader drops any earlier loader 0, so a new load starts with these arguments.
        getSupportLoaderManager().restartLoader(0, args, this);
    }

    private void setNextMenuLoadingState(MenuItem item) {
        item.setActionView(R.layout.actionbar_progress);
        item.setEnabled(false);
    }

    @Override
    public android.support.v4.content.Loader<BaseResponse<Announcements>> onCreateLoader(int id, Bundle args) {
        return new ClassfieldLoader(getApplicationContext(), (OutputXML) args.getParcelable("ru.dorvania.irealtor.tablet.loader_xml_data"));
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<BaseResponse<Announcements>> loader, BaseResponse<Announcements> result) {
        pageLoadFailed = result == null || result.getException() != null;
        if (result != null && result.getException() == null) {
            getClassfieldManager().getLastClassfiedData().update(result.getData());
            int newPartCount = result.getData().getListSize();
            // The index before the page arrived is the new size minus the new items minus one.
            // With 20 items at position 19 and 20 new, 40 - 20 - 1 = 19, so it advances to 20. If
            // the user moved back while loading, the position stays.
            if (currentAnnouncementPosition == (getAnnouncements().getListSize() - newPartCount - 1)) {
                currentAnnouncementPosition++;
                setNewAnnouncement();
            }
        }
        // Once destroyed, getLoader(0) returns null; onCreateOptionsMenu and
        // invalidateOptionsMenuHack rely on that to tell that no load is running.
        getSupportLoaderManager().destroyLoader(loader.getId());
        invalidateMenu();
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<BaseResponse<Announcements>> loader) {

    }

    @Override
    protected void onMoveNext(MenuItem item) {
        if (isNeedToDownloadNewPart()) {
            setNextMenuLoadingState(item);
            startLoadingNextPortion();
        } else {
            currentAnnouncementPosition++;
            setNewAnnouncement();
        }
    }

    @Override
    protected void onMovePrevious(MenuItem item) {
        int previousPos = currentAnnouncementPosition - 1;
        // At position 0 nothing happens.
        if (previousPos >= 0) {
            currentAnnouncementPosition--;
            setNewAnnouncement();
        }
    }

    @Override
    public boolean showAnnouncementStatus() {
        // Always shown for a my-classifieds search; otherwise shown for every status id except 12.
        return getClassfieldManager().getLastClassfiedData().getType().isMyClassfiedsSearch() ? true : currentAnnouncement.getStatusId() != 12;
    }

    @Override
    protected boolean isNeedToShowDeleteButton() {
        return currentDataType == 3;
    }

    private static class Receiver extends BroadcastReceiver {

        private final Context context;

        public Receiver(Context context) {
            this.context = context;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads history with the sort it currently has, using the context handed to
            // onReceive.
            String action = intent.getAction();
            if (action != null && action.equals("ru.irealtor.tablet.action_add_classfied_to_history")) {
                context.startService(UserDataService.loadHistory(context, ClassfiedManager.getHistory(context).getSort()));
            }
        }
    }
}
