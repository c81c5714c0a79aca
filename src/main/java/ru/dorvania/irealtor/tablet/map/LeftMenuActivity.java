/*
 * Base activity that wires a navigation drawer to the action bar's home button for its subclasses.
 * initLeftMenu must run after a layout containing R.id.drawer_layout is set and before
 * onPostCreate, because onPostCreate uses the toggle and fills the drawer.
 */
package ru.dorvania.irealtor.tablet.map;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.view.MenuItem;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.map.drawer.MapLeftMenu;
import ru.dorvania.irealtor.tablet.statistic.StatisticActivity;

public class LeftMenuActivity extends StatisticActivity {
	
	protected MapLeftMenu leftMenu;
	protected ActionBarDrawerToggle leftMenuToggle;
	
	protected void initLeftMenu() {
		leftMenu = (MapLeftMenu) findViewById(R.id.drawer_layout);

		leftMenuToggle = new ActionBarDrawerToggle(this,  leftMenu, R.drawable.ic_drawer, R.string.app_name, R.string.app_name);

		// The toggle listens to drawer movement and keeps the home indicator in step with the
		// drawer.
		leftMenu.setDrawerListener(leftMenuToggle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		leftMenuToggle.syncState();
		leftMenu.setAdapter();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Pass any configuration change to the drawer toggle
	    leftMenuToggle.onConfigurationChanged(newConfig);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The toggle consumes a home button tap to open or close the drawer; every other item
    	// falls through to the superclass.
    	if (leftMenuToggle.isDrawerIndicatorEnabled() && leftMenuToggle.onOptionsItemSelected(item))
    		return true;
        return super.onOptionsItemSelected(item);
    }
	
}
