package ru.dorvania.irealtor.tablet.map.drawer;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.ListView;

import ru.dorvania.irealtor.R;

/**
 * Left menu layout for map.<br>
 * Uses {@link DrawerLayout} and {@link MapMenuAdapter}.<br>
 */
public class MapLeftMenu extends DrawerLayout{

    /**
     * Null until setAdapter() is called; invalidateMenu() fails before that.
     */
    private MapMenuAdapter adapter;

    private ListView list;

    public MapLeftMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MapLeftMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MapLeftMenu(Context context) {
        super(context);
        init(context);
    }

    /**
     * The menu layout is inflated into this drawer, so R.id.left_drawer must exist in map_menu or
     * every later call on list fails.
     */
    private void init(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.map_menu, this, true);
        list = (ListView) findViewById(R.id.left_drawer);
    }

    /**
     * Method to set {@link MapMenuAdapter} to list with menu data.<br>
     * Make sure to set this before calling other methods in this class.
     */
    public void setAdapter(){
        // Each call makes a new adapter and drops the old one along with its rows.
        adapter = new MapMenuAdapter(getContext());
        list.setAdapter(adapter);
    }

    /**
     * Set {@link AdapterView.OnItemClickListener} to listen clicks on menu data.
     * @param onMenuClickListener {@link AdapterView.OnItemClickListener} for click events to handle
     */
    public void setOnMenuClickListener(AdapterView.OnItemClickListener onMenuClickListener){
        list.setOnItemClickListener(onMenuClickListener);
    }

    /**
     * Returns associated {@link MapMenuAdapter}.
     * @return {@link MapMenuAdapter} attached to this view
     */
    public MapMenuAdapter getAdapter(){
        return adapter;
    }

    /**
     * Prepares menu content and calls {@link MapMenuAdapter#notifyDataSetInvalidated()}
     * to refresh view.
     */
    public void invalidateMenu(){
        adapter.prepare();
        // notifyDataSetInvalidated() here also runs prepare() again inside the adapter, so the
        // content is rebuilt twice.
        adapter.notifyDataSetInvalidated();
    }

    /**
     * Returns {@code true} if menu is currently opened and visible, {@code false} otherwise.
     * @return {@code true} if menu is currently opened and visible
     */
    public boolean isMenuOpened(){
        return isDrawerOpen(list);
    }

    /**
     * Opens menu.
     */
    public void openMenu(){
        openDrawer(list);
    }

    /**
     * Closes menu.
     */
    public void closeMenu(){
        closeDrawer(list);
    }

}
