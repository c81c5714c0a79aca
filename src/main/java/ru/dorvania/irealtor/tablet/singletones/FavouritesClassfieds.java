/*
 * Extends the user announcement list with the bookkeeping for syncing favourites: a set of ids to
 * delete, a set of new ids not yet synced, a loaded flag, and a SyncProcess that runs in the
 * background. sync either starts a new process or hands the running one a new listener. removeAll
 * cancels any sync, resets all of this in-memory state and empties the favourites and
 * favourites-to-delete tables in the database.
 */
package ru.dorvania.irealtor.tablet.singletones;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import ru.dorvania.irealtor.tablet.favourites.BaseClassifiedDataBase;
import ru.dorvania.irealtor.tablet.main.serviceloader.SyncProcess;

public class FavouritesClassfieds extends UserClassfieds {

    /**
     * Null until set or first added to, so the getters can return null.
     */
    private Set<String> idsToDelete;
    private Set<String> idsNew;
    private boolean isDataWasLoaded = false;
    private SyncProcess syncProcess;

    public FavouritesClassfieds(Context context, String sortSharedPrefsKey) {
        super(context, sortSharedPrefsKey);
    }

    public Set<String> getIdsToDelete() {
        return idsToDelete;
    }

    public void setIdsToDelete(Set<String> idsToDelete) {
        this.idsToDelete = idsToDelete;
    }

    /**
     * Creates the set on first use; duplicate ids collapse into one entry.
     */
    public void addIdsToDelete(String[] idsToDelete) {
        if (this.idsToDelete == null) {
            this.idsToDelete = new HashSet<String>();
        }
        for (String id : idsToDelete) {
            this.idsToDelete.add(id);
        }
    }


    public Set<String> getIdsNew() {
        return idsNew;
    }

    public void setIdsNew(Set<String> idsNew) {
        this.idsNew = idsNew;
    }

    public void addIdsNew(String[] idsNew) {
        if (this.idsNew == null) {
            this.idsNew = new HashSet<String>();
        }
        for (String id : idsNew) {
            this.idsNew.add(id);
        }
    }

    public boolean isDataWasLoaded() {
        return isDataWasLoaded;
    }

    public void setDataWasLoaded(boolean isDataWasLoaded) {
        this.isDataWasLoaded = isDataWasLoaded;
    }

    /**
     * True when the id is not among the new ids, including when that set was never created.
     * Example: with idsNew {"7"}, "7" gives false and "8" gives true.
     */
    public boolean isClassifiedSync(String id) {
        return (this.idsNew == null || !this.idsNew.contains(id));
    }

    /**
     * While a process is running only its listener is replaced, so one sync runs at a time and the
     * latest listener receives its callbacks.
     */
    public void sync(SyncProcess.SyncProcessListener listener) {
        if (!isSynProcessRunning()) {
            syncProcess = new SyncProcess(context, listener);
            syncProcess.execute();
        } else {
            syncProcess.setListener(listener);
        }
    }

    public boolean isSynProcessRunning() {
        return syncProcess != null && syncProcess.isRunning();
    }

    /**
     * Cancels the sync before resetting memory, then empties both tables through the database
     * instance built from the application context.
     */
    public void removeAll() {
        if (syncProcess != null) {
            syncProcess.cancel(true);
            syncProcess = null;
        }
        this.idsNew = null;
        this.idsToDelete = null;
        this.isDataWasLoaded = false;
        this.classfieds = null;
        BaseClassifiedDataBase dataBase = BaseClassifiedDataBase.getInstance(context.getApplicationContext());
        dataBase.getFavouriteTable().removeAll();
        dataBase.getFavouritesToDeleteTable().removeAll();
    }
}
