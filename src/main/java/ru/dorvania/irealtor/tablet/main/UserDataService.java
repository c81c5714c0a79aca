/*
 * Runs user-data work requested through intents: each action string that reaches onStartCommand
 * picks one AsyncTask. The tasks load or change favourites, history and saved or recent queries in
 * the local database, fetch the user profile, or report the device location. Callers build the
 * intents with the static factory methods. Results travel back as local broadcasts, often under
 * the same action name that started the work, and getAllIntentsFilter gathers those names for
 * receivers. Across commands the service keeps the last favourite changer, so that a newer
 * favourite change can cancel one still running.
 */
package ru.dorvania.irealtor.tablet.main;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.dorvania.irealtor.tablet.apimethods.ApiMethods;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.ClassfiedSort;
import ru.dorvania.irealtor.tablet.entity.DataResponse;
import ru.dorvania.irealtor.tablet.entity.Region;
import ru.dorvania.irealtor.tablet.entity.Regions;
import ru.dorvania.irealtor.tablet.entity.UserData;
import ru.dorvania.irealtor.tablet.favourites.BaseClassifiedDataBase;
import ru.dorvania.irealtor.tablet.favourites.QueryClassfiedTable;
import ru.dorvania.irealtor.tablet.favourites.SingleClassfiedTable;
import ru.dorvania.irealtor.tablet.main.serviceloader.LocalClassfiedChanger;
import ru.dorvania.irealtor.tablet.main.serviceloader.SavedClassfiedLoader;
import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;
import ru.dorvania.irealtor.tablet.utils.Utils;

public class UserDataService extends Service{
    /**
     * Several of these strings are both a command to the service and the name of the local
     * broadcast sent when the work ends; for example, SavedQueryLoader broadcasts
     * ACTION_SAVED_QUERIES back with the loaded titles.
     */
    public static final String ACTION_FAVOURITE = "ru.irealtor.tablet.action_favourite"; // загрузить избранное
    public static final String ACTION_HISTORY = "ru.irealtor.tablet.action_history"; // загрузить историю
    public static final String ACTION_LAST_QUERIES = "ru.irealtor.tablet.action_last_queries"; // загрузить последние запросы
    public static final String ACTION_SAVED_QUERIES = "ru.irealtor.tablet.action_saved_queries"; // загрузить сохраненные запросы
	public static final String ACTION_UPDATE_USER_DATA = "ru.irealtor.tablet.action_update_user_data"; // загрузить данные пользователя
	public static final String ACTION_UPDATE_CLASSFIED = "ru.irealtor.tablet.action_update_classfied"; // обновить классифайд в локальной бд
	public static final String ACTION_UPDATE_DEVICE_STATUS = "ru.irealtor.tablet.update_device_status"; //обновить статус устройства
    /**
     * Sent by onStartCommand before a load begins, carrying the original intent's extras such as
     * the sort column.
     */
    public static final String ACTION_FAVOURITE_START = "ru.irealtor.tablet.action_favourite_start"; // уведомление о начале загрузки избранного
    public static final String ACTION_HISTORY_START = "ru.irealtor.tablet.action_history_start"; // уведомление о начале загрузки истории
    public static final String ACTION_LAST_QUERIES_START = "ru.irealtor.tablet.action_last_queries_start"; // уведомление о начале загрузки последних запросов 
    public static final String ACTION_SAVED_QUERIES_START = "ru.irealtor.tablet.action_saved_queries_start"; // уведомление о начале загрузки сохраненных запросов 
    public static final String ACTION_SAVED_QUERIES_ADDED = "ru.irealtor.tablet.action_saved_queries_added"; // уведомление о добавлении сохраненного запроса
    public static final String ACTION_LAST_QUERIES_ADDED = "ru.irealtor.tablet.action_last_queries_added"; // уведомление о добавлении последнего запроса


	/**
	 * Handled by LocalClassfiedChanger and LocalQueryChanger; only the query add and remove
	 * actions are broadcast again when their task finishes.
	 */
	public static final String ACTION_ADD_CLASSFIED_TO_FAVOURITE = "ru.irealtor.tablet.action_add_classfied_to_favourite"; // добавить классифайд в избранное, локально
    public static final String ACTION_REMOVE_CLASSFIED_TO_FAVOURITE = "ru.irealtor.tablet.action_remove_classfied_to_favourite"; // удалить классифайд из избранного, локально
	public static final String ACTION_ADD_CLASSFIED_TO_HISTORY = "ru.irealtor.tablet.action_add_classfied_to_history"; // добавить классифайд в историю, локально
    public static final String ACTION_REMOVE_CLASSFIED_FROM_HISTORY = "ru.irealtor.tablet.action_remove_classfied_from_history"; // удалить классифайд из истории, локально
	public static final String ACTION_ADD_QUERY_FAVOURITE = "ru.irealtor.tablet.action_add_query_favourite"; // добавить запросы в избранное, локально
	public static final String ACTION_ADD_QUERY_LAST = "ru.irealtor.tablet.action_add_query_last"; // добавить запрос в список последних, локально
	public static final String ACTION_REMOVE_QUERY_FAVOURITE = "ru.irealtor.tablet.action_remove_query_favourite"; // удалить запрос из избранного, локально
	public static final String ACTION_REMOVE_QUERY_LAST = "ru.irealtor.tablet.action_remove_query_last"; // удалить запрос из списка последних, локально    

	
	/**
	 * Classified types choose the table: LocalClassfiedUpdater uses the favourite table for
	 * LOCAL_CLASSFIED_TYPE_FAVOURITE and the history table for any other value.
	 */
	public static final int LOCAL_CLASSFIED_TYPE_FAVOURITE = 0;
	public static final int LOCAL_CLASSFIED_TYPE_HISTORY = 1;
	
	/**
	 * Query types: the intent factories map anything other than LOCAL_QUERY_TYPE_FAVOURITE to the
	 * "last" actions, while LocalQueryChanger maps anything other than LOCAL_QUERY_TYPE_LAST to
	 * the favourite table.
	 */
	public static final int LOCAL_QUERY_TYPE_FAVOURITE = 101;
	public static final int LOCAL_QUERY_TYPE_LAST = 100;
	
    /**
     * Extra keys shared by the factory methods, onStartCommand and the result broadcasts;
     * INTENT_EXTRA_QUERIES_ID and INTENT_EXTRA_QUERIES_NAME appear only in SavedQueryLoader's
     * results.
     */
    public static final String INTENT_EXTRA_SORT_COLUMN = "SORT_COLUMN";
    public static final String INTENT_EXTRA_CLASSFIEDS = "CLASSFIEDS";
    public static final String INTENT_EXTRA_LOCAL_CLASSFIED_TYPE = "LOCAL_CLASSFIED_TYPE";
    public static final String INTENT_EXTRA_XML = "OUTPUT_XML";
	public static final String INTENT_EXTRA_XML_ROW_ID = "OUTPUT_XML_ROW_ID";
    public static final String INTENT_EXTRA_QUERIES_ID = "QUERIES_ID";
	public static final String INTENT_EXTRA_QUERIES_NAME = "QUERIES_NAME";


	/**
	 * Last task started for a favourite add or remove, kept so that the next favourite command can
	 * cancel it while it is running.
	 */
	private LocalClassfiedChanger favouriteChanger;
    
    private LocalBroadcastManager localBroadcastManager;

    public void onCreate() {
        super.onCreate();
        // The application context is used so that the broadcast manager does not hold on to this
        // service instance.
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: work comes in through startService intents, so binding returns no
        // interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// The action selects the branch; an action that matches no branch leaves task null, so
    	// nothing runs.
    	String action = intent.getAction();
    	AsyncTask<Void, Void, ?> task = null;
    	if(action.equals(ACTION_FAVOURITE)) {
    		// The incoming intent is reused with its action swapped, so receivers of the start
    		// notice get the same extras that were sent in.
    		intent.setAction(ACTION_FAVOURITE_START);
    		localBroadcastManager.sendBroadcast(intent);
    		task = SavedClassfiedLoader.getInstance(getApplicationContext(), ACTION_FAVOURITE, (ClassfiedSort)intent.getParcelableExtra(INTENT_EXTRA_SORT_COLUMN));
    	}
    	else if(action.equals(ACTION_HISTORY)) {
    		intent.setAction(ACTION_HISTORY_START);
    		localBroadcastManager.sendBroadcast(intent);
    		task = SavedClassfiedLoader.getInstance(getApplicationContext(), ACTION_HISTORY, (ClassfiedSort)intent.getParcelableExtra(INTENT_EXTRA_SORT_COLUMN));
    	}
    	else if(action.equals(ACTION_SAVED_QUERIES)) {
    		intent.setAction(ACTION_SAVED_QUERIES_START);
    		localBroadcastManager.sendBroadcast(intent);
    		task = new SavedQueryLoader(getApplicationContext(), ACTION_SAVED_QUERIES);
    	}
    	else if(action.equals(ACTION_LAST_QUERIES)) {
    		intent.setAction(ACTION_LAST_QUERIES_START);
    		localBroadcastManager.sendBroadcast(intent);
    		task = new SavedQueryLoader(getApplicationContext(), ACTION_LAST_QUERIES);
    	}
    	else if(action.equals(ACTION_UPDATE_USER_DATA)) {
    		// This branch executes its own loader and starts device status reporting, leaving task
    		// null so that the shared execute below does not run twice.
    		new UserDataLoader(getApplicationContext()).execute();
			DeviceStatusUpdater.startTask(getApplicationContext());
    	}
    	else if(action.equals(ACTION_ADD_CLASSFIED_TO_FAVOURITE)) {
    		// Only a RUNNING changer is cancelled; one that already finished is left alone, and
    		// the new task replaces the reference either way.
    		if(favouriteChanger != null && favouriteChanger.getStatus() == AsyncTask.Status.RUNNING) favouriteChanger.cancel(true);
    		task = favouriteChanger = LocalClassfiedChanger.getInstance(getApplicationContext(), (Announcement)intent.getParcelableExtra(INTENT_EXTRA_CLASSFIEDS), LOCAL_CLASSFIED_TYPE_FAVOURITE, true);
    	}
        else if(action.equals(ACTION_REMOVE_CLASSFIED_TO_FAVOURITE)) {
            if(favouriteChanger != null && favouriteChanger.getStatus() == AsyncTask.Status.RUNNING) favouriteChanger.cancel(true);
            task = favouriteChanger = LocalClassfiedChanger.getInstance(getApplicationContext(), (Announcement)intent.getParcelableExtra(INTENT_EXTRA_CLASSFIEDS), LOCAL_CLASSFIED_TYPE_FAVOURITE, false);
        }
    	else if(action.equals(ACTION_ADD_CLASSFIED_TO_HISTORY)) {
    		// History changes are not tracked in favouriteChanger, so several of them can be in
    		// flight at once.
    		task = LocalClassfiedChanger.getInstance(getApplicationContext(), (Announcement)intent.getParcelableExtra(INTENT_EXTRA_CLASSFIEDS), LOCAL_CLASSFIED_TYPE_HISTORY, true);
    	}
        else if(action.equals(ACTION_REMOVE_CLASSFIED_FROM_HISTORY)) {
            task = LocalClassfiedChanger.getInstance(getApplicationContext(), (Announcement)intent.getParcelableExtra(INTENT_EXTRA_CLASSFIEDS), LOCAL_CLASSFIED_TYPE_HISTORY, false);
        }
    	else if(action.equals(ACTION_UPDATE_CLASSFIED)) {
    		// If the type extra is missing, the update falls back to the favourite table.
    		task = new LocalClassfiedUpdater(getApplicationContext(), (Announcement)intent.getParcelableExtra(INTENT_EXTRA_CLASSFIEDS), intent.getIntExtra(INTENT_EXTRA_LOCAL_CLASSFIED_TYPE, LOCAL_CLASSFIED_TYPE_FAVOURITE));
    	}
		else if(action.equals(ACTION_ADD_QUERY_FAVOURITE) || action.equals(ACTION_ADD_QUERY_LAST)) {
    		// A single branch serves both query lists; the action decides which list type is
    		// passed to the changer.
    		task = new LocalQueryChanger(getApplicationContext(), (OutputXML)intent.getParcelableExtra(INTENT_EXTRA_XML), (action.equals(ACTION_ADD_QUERY_FAVOURITE) ? LOCAL_QUERY_TYPE_FAVOURITE : LOCAL_QUERY_TYPE_LAST));
    	}
		else if(action.equals(ACTION_REMOVE_QUERY_FAVOURITE) || action.equals(ACTION_REMOVE_QUERY_LAST)) {
			// The row ids come back as the long array the factory stored; a null array makes the
			// changer clear the whole table.
			task = new LocalQueryChanger(getApplicationContext(), (action.equals(ACTION_REMOVE_QUERY_FAVOURITE) ? LOCAL_QUERY_TYPE_FAVOURITE : LOCAL_QUERY_TYPE_LAST), intent.getLongArrayExtra(INTENT_EXTRA_XML_ROW_ID));
		}
		else if(action.equals(ACTION_UPDATE_DEVICE_STATUS)) {
			DeviceStatusUpdater.startTask(getApplicationContext());
		}
		// Tasks run through AsyncTask.execute, which has to be called on the main thread where
		// onStartCommand runs.
		if (task != null) task.execute();
        // Not sticky: if the process is killed, the system does not restart the service to replay
        // these one-shot commands.
        return START_NOT_STICKY;
    }
    
    /**
     * The factories below build explicit intents for this service; each sets one action and the
     * extras that its onStartCommand branch reads.
     */
    public static Intent loadHistory(Context context, ClassfiedSort sortColumn){
    	Intent intent = new Intent(context, UserDataService.class);
    	intent.setAction(ACTION_HISTORY);
    	intent.putExtra(INTENT_EXTRA_SORT_COLUMN, sortColumn);
    	return intent;
    }
    
    public static Intent loadFavourites(Context context, ClassfiedSort sortColumn){
    	Intent intent = new Intent(context, UserDataService.class);
    	intent.setAction(ACTION_FAVOURITE);
    	intent.putExtra(INTENT_EXTRA_SORT_COLUMN, sortColumn);
    	return intent;
    }
    
    public static Intent loadSavedQueries(Context context){
    	Intent intent = new Intent(context, UserDataService.class);
    	intent.setAction(ACTION_SAVED_QUERIES);
    	return intent;
    }
    
    public static Intent loadLastQueries(Context context){
    	Intent intent = new Intent(context, UserDataService.class);
    	intent.setAction(ACTION_LAST_QUERIES);
    	return intent;
    }
    
    public static Intent updateUserData(Context context){
    	Intent intent = new Intent(context, UserDataService.class);
    	intent.setAction(ACTION_UPDATE_USER_DATA);
    	return intent;
    }

    /**
     * One factory covers both directions: the add flag picks the add or remove action, and the
     * announcement travels as a parcelable extra.
     */
    public static Intent favouriteClassfied(Context context, Announcement classfied, boolean add) {
    	Intent intent = new Intent(context, UserDataService.class);
    	intent.setAction(add ? ACTION_ADD_CLASSFIED_TO_FAVOURITE : ACTION_REMOVE_CLASSFIED_TO_FAVOURITE);
    	intent.putExtra(INTENT_EXTRA_CLASSFIEDS, classfied);
    	return intent;
    }

    public static Intent historyClassfied(Context context, Announcement classfied, boolean add) {
    	Intent intent = new Intent(context, UserDataService.class);
        intent.setAction(add ? ACTION_ADD_CLASSFIED_TO_HISTORY : ACTION_REMOVE_CLASSFIED_FROM_HISTORY);
    	intent.putExtra(INTENT_EXTRA_CLASSFIEDS, classfied);
        return intent;
	}

	/**
	 * The type should be one of the LOCAL_CLASSFIED_TYPE constants; LocalClassfiedUpdater treats
	 * any value other than favourite as history.
	 */
	public static Intent updateClassfied(Context context, Announcement classfied, int type){
    	Intent intent = new Intent(context, UserDataService.class);
    	intent.setAction(ACTION_UPDATE_CLASSFIED);
    	intent.putExtra(INTENT_EXTRA_CLASSFIEDS, classfied);
    	intent.putExtra(INTENT_EXTRA_LOCAL_CLASSFIED_TYPE, type);
    	return intent;
    }

	/**
	 * Any type except LOCAL_QUERY_TYPE_FAVOURITE produces ACTION_ADD_QUERY_LAST.
	 */
	public static Intent addQueryToSQL(Context context, OutputXML xml, int type) {
		Intent intent = new Intent(context, UserDataService.class);
		intent.setAction(type == LOCAL_QUERY_TYPE_FAVOURITE ? ACTION_ADD_QUERY_FAVOURITE : ACTION_ADD_QUERY_LAST);
		intent.putExtra(INTENT_EXTRA_XML, xml);
		return intent;
	}

    /**
     * Calling with no ids stores an empty array, which reaches deleteXML with nothing in it; only
     * an explicit null array makes LocalQueryChanger call deleteAll.
     */
    public static Intent removeQueryFromSQL(Context context, int type, long... rowIDs) {
        Intent intent = new Intent(context, UserDataService.class);
        intent.setAction(type == LOCAL_QUERY_TYPE_FAVOURITE ? ACTION_REMOVE_QUERY_FAVOURITE : ACTION_REMOVE_QUERY_LAST);
        intent.putExtra(INTENT_EXTRA_XML_ROW_ID, rowIDs);
        return intent;
    }

	public static Intent updateDeviceStatus(Context context) {
    	Intent intent = new Intent(context, UserDataService.class);
    	intent.setAction(ACTION_UPDATE_DEVICE_STATUS);
    	return intent;
    }
    
    /**
     * Collects the action names used as result and start broadcasts so a LocalBroadcastManager
     * receiver can register for all of them at once.
     */
    public static IntentFilter getAllIntentsFilter(){
    	IntentFilter filter = new IntentFilter();
    	filter.addAction(ACTION_FAVOURITE);
    	filter.addAction(ACTION_HISTORY);
    	filter.addAction(ACTION_LAST_QUERIES);
    	filter.addAction(ACTION_SAVED_QUERIES);
    	filter.addAction(ACTION_FAVOURITE_START);
    	filter.addAction(ACTION_HISTORY_START);
    	filter.addAction(ACTION_LAST_QUERIES_START);
    	filter.addAction(ACTION_SAVED_QUERIES_START);
    	filter.addAction(ACTION_SAVED_QUERIES_ADDED);
    	filter.addAction(ACTION_LAST_QUERIES_ADDED);
    	filter.addAction(ACTION_UPDATE_USER_DATA);
    	filter.addAction(ACTION_ADD_CLASSFIED_TO_FAVOURITE);
        filter.addAction(ACTION_REMOVE_CLASSFIED_TO_FAVOURITE);
    	filter.addAction(ACTION_ADD_QUERY_FAVOURITE);
    	filter.addAction(ACTION_ADD_QUERY_LAST);
		filter.addAction(ACTION_REMOVE_QUERY_FAVOURITE);
		filter.addAction(ACTION_REMOVE_QUERY_LAST);
    	return filter;
    }


	/**
	 * Fetches the user profile through ApiMethods off the main thread, then stores it in the
	 * UserData singleton and announces it.
	 */
	private static class UserDataLoader extends AsyncTask<Void, Void, UserData>{
		private final ApiMethods api;
		private final Context context;

		public UserDataLoader(Context context) {
			this.context = context;
			this.api = new ApiMethods(context);
		}

		@Override
		protected UserData doInBackground(Void... params) {
			BaseResponse<UserData> response = api.getUserData();
			// A missing response or one that carries an exception both give null, which
			// onPostExecute treats as "not loaded".
			return response != null && response.getException() == null ? response.getData() : null;
		}

		@Override
		protected void onPostExecute(UserData result) {
			super.onPostExecute(result);
			if(result != null) {
				Log.i(getClass().getSimpleName(), "User data loaded!");
				// The singleton is updated before the broadcast goes out, so receivers that read
				// UserData already see the new values.
				UserData.getInstance(context).update(result, context);
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_UPDATE_USER_DATA));
			}
			else Log.i(getClass().getSimpleName(), "User data not loaded!");
		}
	}

	/**
	 * Reads the titles of saved or recent queries from the local database, caches them in
	 * ClassfiedManager, and broadcasts ids and names under the same action that requested the
	 * load.
	 */
	private static class SavedQueryLoader extends AsyncTask<Void, Void, Map<Long, String>>{
        private final Context context;
        private final QueryClassfiedTable db;
        private final BaseClassifiedDataBase dbHelper;
        private final String action;
        
        public SavedQueryLoader(Context context, String action) {
            this.context = context;
            this.action = action;
            dbHelper = BaseClassifiedDataBase.getInstance(context);
            // Only ACTION_LAST_QUERIES and ACTION_SAVED_QUERIES pick a table; onStartCommand
            // constructs this class with no other action.
            if(action.equals(ACTION_LAST_QUERIES)) {
                db = dbHelper.getQueryLastSearchesTable();
            } else if(action.equals(ACTION_SAVED_QUERIES)) {
                db = dbHelper.getQueryFavouriteTable();
            }
            else db = null;
        }

        @Override
        protected Map<Long, String> doInBackground(Void... params) {
            // The map is keyed by row id, with the query title as its value.
            return db.getTitles();
        }

        @Override
        protected void onPostExecute(Map<Long, String> results) {
            super.onPostExecute(results);
            
            // The cache is set before the broadcast, and it also receives a null or empty result.
            if(action.equals(ACTION_LAST_QUERIES)) {
				ClassfiedManager.getLastSearches().set(results);
            } else if(action.equals(ACTION_SAVED_QUERIES)) {
				ClassfiedManager.getSavedQueies().set(results);
            }

            Intent intent = new Intent(action);
            // With null or empty results the broadcast carries no extras, so receivers have to
            // allow for both arrays being absent.
            if(results != null && results.size() > 0) {

                // Builds two arrays from the same map, keys through keySet and titles through
                // values; for a map of {5:"A", 9:"B"} the loop yields ids [5, 9] and titles in
                // that map's values order.
                long[] ids = new long[results.size()];
                Iterator<Long> it = results.keySet().iterator();
                int i = 0;
                while(it.hasNext()) {
                    ids[i] = it.next();
                    i++;
                }

                intent.putExtra(INTENT_EXTRA_QUERIES_ID, ids);
                intent.putExtra(INTENT_EXTRA_QUERIES_NAME, results.values().toArray(new String[]{}));
            }

			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

	
    /**
     * Adds one query XML to, or removes rows from, either the favourite or the last-searches
     * table, then broadcasts the add or remove action for that list.
     */
    private static class LocalQueryChanger extends AsyncTask<Void, Void, Void> {
        private final Context context;
        private final QueryClassfiedTable queryTable;

        private final OutputXML xml;
        private final int type; // тип запроса
		private final long[] rowIDs;
		
		/**
		 * Set to ACTION_ADD or ACTION_REMOVE by the public constructor used: the OutputXML
		 * constructor adds and the row-id constructor removes.
		 */
		private final int action;

		private static final int ACTION_ADD = 0;
		private static final int ACTION_REMOVE = 1;


        public LocalQueryChanger(Context context, OutputXML xml, int type) {
			// Passing null as the varargs argument sets rowIDs to a null array, which the add path
			// never reads.
			this(context, xml, type, ACTION_ADD, null);
        }

		public LocalQueryChanger(Context context, int type, long... rowIDs) {
			this(context, null, type, ACTION_REMOVE, rowIDs);
		}
		
        /**
         * The table is chosen once here: LOCAL_QUERY_TYPE_LAST picks last searches and every other
         * type picks favourites.
         */
        private LocalQueryChanger(Context context, OutputXML xml, int type, int action, long... rowIDs) {
            this.context = context;
            this.xml = xml;
            this.type = type;
            BaseClassifiedDataBase dbHelper = BaseClassifiedDataBase.getInstance(context);
            // The table is looked up in the constructor, on the calling thread, while the database
            // work itself runs in doInBackground.
            if(type == LOCAL_QUERY_TYPE_LAST) {
                queryTable = dbHelper.getQueryLastSearchesTable();
            } else queryTable = dbHelper.getQueryFavouriteTable();
			this.rowIDs = rowIDs;
			this.action = action;
        }
        
        @Override
        protected Void doInBackground(Void... params) {
			if(action == ACTION_ADD) {
				queryTable.add(xml);
			} else if(action == ACTION_REMOVE) {
				// A null array means "remove everything"; any non-null array, including an empty
				// one, is handed to deleteXML.
				if(rowIDs != null) {
					queryTable.deleteXML(rowIDs);
				} else queryTable.deleteAll();
			}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
			// The broadcast action repeats the command's action, so the same filter entries serve
			// as completion notices.
			if(action == ACTION_ADD) {
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(type == LOCAL_QUERY_TYPE_FAVOURITE ? ACTION_ADD_QUERY_FAVOURITE : ACTION_ADD_QUERY_LAST));
			}
			if(action == ACTION_REMOVE) {
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(type == LOCAL_QUERY_TYPE_FAVOURITE ? ACTION_REMOVE_QUERY_FAVOURITE : ACTION_REMOVE_QUERY_LAST));
			}
        }
    }
	
    /**
     * Writes a changed announcement back into the favourite or history table and then broadcasts
     * ACTION_UPDATE_CLASSFIED.
     */
    private static class LocalClassfiedUpdater extends AsyncTask<Void, Void, Void> {
        private final Context context;
        private final SingleClassfiedTable sqlTable;

        private final int type;
        private final Announcement announcement;

        public LocalClassfiedUpdater(Context context, Announcement announcement, int type) {
            this.context = context;
			this.announcement = announcement;
			this.type = type;

            BaseClassifiedDataBase dbHelper = BaseClassifiedDataBase.getInstance(context);
            if(type == LOCAL_CLASSFIED_TYPE_FAVOURITE) {
                sqlTable = dbHelper.getFavouriteTable();
            } else sqlTable = dbHelper.getHistoryTable();
        }
        
        @Override
        protected Void doInBackground(Void... params) {
            sqlTable.update(announcement);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
			// ACTION_UPDATE_CLASSFIED is sent whichever table was updated, and the broadcast has
			// no extras.
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_UPDATE_CLASSFIED));
        }
    }

	/**
	 * Waits for a device location and then reports it to the server with the stored device id; the
	 * constructor begins the location attempts, so creating the object is enough to start it.
	 */
	static class DeviceStatusUpdater extends AsyncTask<Void, Void, BaseResponse<DataResponse>>{
		final String deviceID;
		final Context context;
		/**
		 * Counts the location attempts made by locationRunnable, which stops once three have been
		 * made.
		 */
		int tryCount = 0;
		Location location;
		Handler handler;

		/**
		 * Instance field initializers run before this constructor body, so locationRunnable and
		 * listener already exist when run() is called below.
		 */
		private DeviceStatusUpdater(Context context){
			this.context = context;
			SharedPreferences cmsPrefs = RealtorConstants.getSettingsPreferences(context);
			// With no stored id the runnable's condition fails, so no location is requested and
			// nothing is sent.
			deviceID = cmsPrefs.getString("fakeDeviceUuid", null);

			locationRunnable.run(); // стартуем
		}

		/**
		 * The returned updater is not needed by callers in this file; the work has already been
		 * set in motion by the constructor.
		 */
		public static DeviceStatusUpdater startTask(Context context){
			DeviceStatusUpdater updater = new DeviceStatusUpdater(context);
			return updater;
		}

		/**
		 * Each run makes one location attempt: it first drops any updates registered for listener,
		 * then either executes at once with a known location or retries after 10 seconds, for at
		 * most three attempts at roughly 0, 10 and 20 seconds.
		 */
		Runnable locationRunnable = new Runnable() {
			@Override
			public void run() {
				LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				if(locationManager != null) {
					// останавливаем старые попытки получить местоположение
					locationManager.removeUpdates(listener);
				}
				// The user must be logged in and a device id must exist; if this check fails, the
				// updates were already removed above and no retry is posted.
				if(tryCount < 3 && deviceID != null && UserData.isLogged()){
					// The listener is passed along, so a fix that arrives later can start the task
					// through onLocationChanged; the last argument is false only on the first
					// attempt.
					location = Utils.getLastKnownLocation(context, listener, tryCount > 0);
					if(location != null) {
						execute();
					} else {
						// The Handler is bound to the looper of the thread running this, which is
						// the main thread when the updater comes from onStartCommand.
						handler = new Handler();
						handler.postDelayed(locationRunnable, 10000);
					}
					// Incremented after the attempt, so the third run (tryCount 2) is the last one
					// allowed to post a retry.
					tryCount++;
				}
			}
		};

		/**
		 * Runs only after location has been set, because both the runnable and the listener assign
		 * it before calling execute.
		 */
		@Override
		protected BaseResponse<DataResponse> doInBackground(Void... params) {
			ApiMethods api = new ApiMethods(context);
			BaseResponse<DataResponse> result = null;
			int i = 0;
			// повторяем запрос, пока не получим ответ, но не более 5 повторов
			do {
				result = api.updateDeviceStatus(deviceID, 4, location.getLatitude(), location.getLongitude());
				// The call is made with i from 0 to 5 and the loop breaks after the call at i 5,
				// so at most six requests are made; the last result is returned even if it still
				// failed.
				if(i >= 5) break;
				else i++;
			} while(result.getException() != null || result.getData() == null);
			return result;
		}

		LocationListener listener = new LocationListener(){
			@Override
			public void onLocationChanged(Location location) {
				// An AsyncTask can run only once, so a fix that arrives after execute() was already
				// called is ignored.
				if(getStatus() != AsyncTask.Status.PENDING) return;
				DeviceStatusUpdater.this.location = location;
				// Cancels the pending retry so that the runnable does not make another attempt
				// after the task has started.
				if(handler != null) handler.removeCallbacks(locationRunnable);
				// Only the first fix reaches this call; later ones return above.
				execute();
			}

			@Override
			public void onProviderDisabled(String provider) {

			}

			@Override
			public void onProviderEnabled(String provider) {

			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {

			}
		};

		// адрес по последнему известному местоположению
		private Address getLastKnownAddress(){
			// Reverse-geocodes the stored location and returns the first match, or null when the
			// lookup fails with IOException or finds nothing.
			Geocoder geoCoder = new Geocoder(context);
			try {
				List<Address> addresses = geoCoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if(addresses != null && !addresses.isEmpty()){
					return addresses.get(0);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Returns the first region whose name occurs inside the address's admin area; for example,
		 * an admin area "North Oblast" matches a region named "North", and a null admin area gives
		 * null.
		 */
		private Region getLastKnownRegion(Address address, Regions regions){
			String adminAreaName = address.getAdminArea();
			if(adminAreaName != null) {
				for (Region region : regions.getRegions()) {
					if(adminAreaName.contains(region.getName())) return region;
				}
			}
			return null;
		}
	}
}
