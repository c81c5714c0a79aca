/*
 * Lets the user pick an address for a typed place name and returns it to the caller as an activity
 * result. At first the list shows addresses stored in SearchDataBase, with the adapter's extra
 * first row. Submitting a query shows the progress bar and restarts loader 0, a GeoCodeLoader, as
 * a non-region search. onLoadFinished then returns a single match at once, lists several matches,
 * returns RESULT_NO_DATA with the query on a zero-results status, or shows an error dialog.
 * Finally it destroys the loader and shows the list again.
 */
package ru.dorvania.irealtor.tablet.map.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.map.dialog.ErrorDialog;
import ru.dorvania.irealtor.tablet.map.search.db.SearchDataBase;
import ru.dorvania.irealtor.tablet.map.search.geocodeentity.Address;
import ru.dorvania.irealtor.tablet.map.search.geocodeentity.GeocodeResponse;
import ru.dorvania.irealtor.tablet.statistic.StatisticActivity;
import ru.dorvania.irealtor.tablet.statistic.StatisticMethods;

public class MapSearchActivity extends StatisticActivity implements AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<GeocodeResponse>
{
    /**
     * Key of the query-text extra sent back with RESULT_NO_DATA.
     */
    public static final String RESULT_QUERY = "ru.dorvania.irealtor.tablet.result_query";
    public static final int REQUEST_CODE = 0;
    /**
     * Returns when inner search process don't give any result. you can handle it.
     */
    public static final int RESULT_NO_DATA = -100;
    /**
     * Key of the chosen Address extra sent back with RESULT_OK.
     */
    public static final String RESULT_ADDRESS = "ru.dorvania.irealtor.tablet.result_address";
    private static final String BUNDLE_RESPONSE_STATE = "response_state";
    private ListView listView;
    private GeoCodeLoader loader;
    private SearchAdapter adapter;
    private SearchDataBase db;
    private ProgressBar progressBar;
    private SearchView searchView;
    /**
     * Addresses behind the list: the stored ones at first, then the last successful geocode
     * result; parcelled on save so the rows can be rebuilt.
     */
    private GeocodeResponse response;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_search);

        listView = (ListView) findViewById(R.id.searchResult);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        db = new SearchDataBase(getApplicationContext());
        adapter = new SearchAdapter(getBaseContext());
        // The adapter saves only its saved-results flag, so its rows are refilled from the
        // parcelled response.
        if(savedInstanceState != null)
        {
            adapter.restoreInstance(savedInstanceState);
            response = savedInstanceState.getParcelable(BUNDLE_RESPONSE_STATE);
            //noinspection unchecked
            adapter.addAll(response.getAdresses());
        }
        else
        {
            // On a fresh start the stored addresses are shown with the flag set, so the adapter
            // adds its extra first row.
            response = new GeocodeResponse(db.getAddresses());
            adapter.updateData(response.getAdresses(), true);
        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        initCustomActionBar();

        //Do this at the end
        if(getSupportLoaderManager().getLoader(0) != null)
        {//Some search in progress.
            // initLoader with an existing id reattaches to the running loader with this activity
            // as callbacks, and the null args go unused. It comes last because a cached result may
            // arrive at once, and onLoadFinished needs the views, adapter and searchView already
            // set.
            loader = (GeoCodeLoader) getSupportLoaderManager().initLoader(0, null, this);
            setState(true);
        }
    }

    /**
     * true hides the list behind the progress bar while a search runs; false shows the list again.
     */
    private void setState(boolean isLoadingState)
    {
        if(isLoadingState)
        {
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
        else
        {
            listView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        final boolean handled;
        switch(item.getItemId())
        {
            // Up acts like Back, so destroyResources also runs.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable(BUNDLE_RESPONSE_STATE, response);
        adapter.saveInstance(outState);
    }

    /**
     * Puts a custom view in the action bar: tapping the title navigates up, and submitting the
     * search view starts a geocode.
     */
    private void initCustomActionBar()
    {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(android.R.color.transparent);
        actionBar.setDisplayShowTitleEnabled(true);

        actionBar.setCustomView(R.layout.actionbar_search_centr);

        searchView = (SearchView) actionBar.getCustomView().findViewById(R.id.mySearchView);
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        title.setText(R.string.activity_map_search_title);
        title.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onSupportNavigateUp();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // An empty submission starts no search and returns false.
                if(query.length() > 0)
                {
                    setState(true);
                    // restartLoader drops any running loader 0 and starts a new one, so a new
                    // query replaces the old search; the reference is kept for destroyResources.
                    loader = (GeoCodeLoader) getSupportLoaderManager().restartLoader(0, getLoaderArgs(query), MapSearchActivity.this);
                    return true;
                }
                else
                    return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                return false;
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        finish();
        return true;
    }

    private Bundle getLoaderArgs(String locationName)
    {
        // Queries typed here are always geocoded with isRegion false.
        return GeoCodeLoader.getArgs(locationName, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // While saved results are shown, position 0 gives a FakeAddress. Only real addresses
        // picked from fresh results are stored, since saved ones are already in the database.
        Address selectedAddress = adapter.getItem(position);
        if(!selectedAddress.isFakeAddress() && !adapter.isShownSavedResults())
            db.addAddress(selectedAddress);

        // Releases the loader and closes the database before the activity finishes.
        destroyResources();
        returnSelectedAddress(selectedAddress);
        StatisticMethods.trackPlaceSearch(mobileAppTracker, selectedAddress.getAddressLine());
    }

    /**
     * A null address means nothing matched: the caller gets RESULT_NO_DATA and the current query
     * text.
     */
    private void returnSelectedAddress(Address selectedAddress)
    {
        final int resultCode;
        Intent resultIntent = new Intent();
        if(selectedAddress != null)
        {
            resultIntent.putExtra(RESULT_ADDRESS, selectedAddress);
            resultCode = RESULT_OK;
        }
        else
        {
            resultIntent.putExtra(RESULT_QUERY, searchView.getQuery().toString());
            resultCode = RESULT_NO_DATA;
        }

        setResult(resultCode, resultIntent);
        finish();
    }

    @Override
    public Loader<GeocodeResponse> onCreateLoader(int id, Bundle args)
    {
        return new GeoCodeLoader(getApplicationContext(), args);
    }

    @Override
    public void onLoadFinished(Loader<GeocodeResponse> loader, GeocodeResponse result)
    {
        // A null result or one carrying an exception goes to the error branch.
        if(result != null && result.getException() == null)
        {
            this.response = result;
            if(result.isResponseOK())
            {
                // Exactly one match is stored and returned without asking. Any other count
                // replaces the list with the flag cleared, which removes the extra first row.
                if(result.getAdresses().size() == 1)
                {
                    //got one address, just return for sure.
                    Address singleAddress = result.getAdresses().get(0);
                    db.addAddress(singleAddress);
                    returnSelectedAddress(singleAddress);
                }
                else
                    adapter.updateData(response.getAdresses(), false);
            }
            else if(result.getStatus().equalsIgnoreCase(GeocodeResponse.Statuses.ZERO_RESULTS.name()))
                returnSelectedAddress(null);
        }
        else
        {
            // Posting defers the dialog to a later message on the main thread, after this callback
            // has returned.
            searchView.getHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    showErrorDialog();
                }
            });
        }
        // Destroying the handled loader keeps its cached result from being delivered again. It
        // also means onCreate only finds a loader 0 while a search is still running.
        getSupportLoaderManager().destroyLoader(loader.getId());
        setState(false);
    }

    private void showErrorDialog()
    {
        ErrorDialog simpleErrorDialog = ErrorDialog.getInstance(getResources().getString(R.string.activity_search_error_title),
                getResources().getString(R.string.map_errorMessage_noAnswer));
        simpleErrorDialog.show(getSupportFragmentManager(), "ERROR_DIALOG_TAG");
    }

    @Override
    public void onLoaderReset(Loader<GeocodeResponse> loader)
    {

    }

    /**
     * super finishes the activity, then the loader and database are released.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        destroyResources();
    }

    private void destroyResources()
    {
        // The null check and reset keep a second call from destroying the loader again; the
        // database is closed on every call.
        if(loader != null)
        {
            getSupportLoaderManager().destroyLoader(loader.getId());
            loader = null;
        }
        db.close();
    }

    /**
     * Uses REQUEST_CODE so the fragment's onActivityResult receives the chosen address or
     * RESULT_NO_DATA.
     */
    public static void startActivityForResult(Fragment fragment)
    {
        Intent searchIntent = new Intent(fragment.getActivity().getApplicationContext(), MapSearchActivity.class);
        fragment.startActivityForResult(searchIntent, REQUEST_CODE);
    }
}
