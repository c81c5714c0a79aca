/*
 * Supplies the rows of a classifieds table, reading the announcements again on each call from the
 * shared ClassfiedManager by an integer table type: types 1, 3 and 4 use the last loaded search
 * data, 0 the favourites and 2 the history. getView inflates or reuses a row, fills the common
 * columns (photo, name, short text, favourite check box, price change and status indicator) and
 * leaves the orientation-specific columns to subclasses. It calls getRowHandler,
 * onConvertViewInflate and onConvertViewAfterInflate in that order. getAdapter picks the landscape
 * or portrait subclass from the current configuration. Check box clicks go to a registered
 * listener, and type 3 turns the box into a delete action.
 */
package ru.dorvania.irealtor.tablet.map.tablelist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.Announcements;
import ru.dorvania.irealtor.tablet.entity.Image;
import ru.dorvania.irealtor.tablet.entity.PriceChange;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;
import ru.dorvania.irealtor.tablet.utils.Utils;

/**
 * Base adapter for classifieds table
 * 
 */
public abstract class TableAdapter extends BaseAdapter {

	/**
	 * Receives row check box clicks; onFavouriteClick decides which of the two methods is called.
	 */
	public static interface OnTableFavouriteClickListener {
		void onTableFavouriteClick(Announcement clickedItem,
				int position, boolean isChecked);
		void onDeleteMyClassfied(Announcement item);
	}

    /**
     * May stay null, in which case a click only toggles the check box itself.
     */
    protected OnTableFavouriteClickListener onTableFavouriteClickListener;

    protected final Context context;
    /**
     * Chooses the data source, the check box action and the indicator rule; the code handles the
     * values 0 to 4, and any other value yields no data.
     */
    protected final int tableType;
	protected final ClassfiedManager mng;
    /**
     * One instance is shared by every row's check box, so the row is found from the Integer tag
     * that getView refreshes on each bind. For type 3 the click means delete and the checked state
     * is not passed on.
     */
    protected View.OnClickListener onFavouriteClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CheckBox favouriteStar = (CheckBox) view;
            int checkPosition = (Integer) view.getTag();
            if (onTableFavouriteClickListener != null) {
                if(tableType != 3) {
                    onTableFavouriteClickListener.onTableFavouriteClick(getItem(checkPosition), checkPosition,
                            favouriteStar.isChecked());
                }


                else {onTableFavouriteClickListener.onDeleteMyClassfied(getItem(checkPosition));
                }
            }
        }
    };

    /**
     * Only the manager reference is kept; the announcements are not cached but fetched by getData
     * on every access.
     */
    public TableAdapter(Context context, int tableType) {
		super();
		this.context = context;
        this.tableType = tableType;
		mng = ClassfiedManager.getInstance(context);
	}

	@Override
	public int getCount() {
		Announcements anns = getData();
		// With no data yet the list is empty rather than failing.
		return anns != null ? anns.getListSize() : 0;
	}

	@Override
	public Announcement getItem(int position) {
		Announcements anns = getData();
		// Returns null when no data is available.
		return anns != null ? anns.getList().get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Resolving the source on each call means new data placed in the manager shows up after
	 * notifyDataSetChanged without a new adapter. A NullPointerException anywhere in the lookup
	 * chain is caught and gives null, as does a table type outside 0 to 4.
	 */
	public Announcements getData() {
		Announcements announcements = null;
		try {
            if (tableType == 1) {
				announcements = mng.getLastClassfiedData().getAnnouncements();
            } else if (tableType == 3) {
                announcements = mng.getLastClassfiedData().getAnnouncements();
            } else if (tableType == 4) {
                announcements = mng.getLastClassfiedData().getAnnouncements();
            } else if (tableType == 0) {
                announcements = ClassfiedManager.getFavourites(context).getClassfieds();
            } else if (tableType == 2) {
				announcements = ClassfiedManager.getHistory(context)
						.getClassfieds();
			}
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}
		return announcements;
	}
	
	public boolean isFoundedTableType(){
		// True only for type 0.
		return tableType == 0;
	}

	/**
	 * The server-side total, which can exceed getCount while more pages remain;
	 * TableContent.onScroll compares the two to decide whether to request the next page. Returns 0
	 * without data.
	 */
	public int getTotalClassifiedsCount() {
		return getData() != null ? getData().getTotalItems() : 0;
	}


    /**
     * Must be set before rows are clicked; TableContent sets it right after creating the adapter.
     */
    public void setOnTableFavouriteClickListener(OnTableFavouriteClickListener onTableFavouriteClickListener) {
        this.onTableFavouriteClickListener = onTableFavouriteClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHandler handler;

        // A new row has its views looked up once and kept in a handler stored as the view tag, so
        // reused rows skip findViewById.
        if (convertView == null) {
            handler = getRowHandler();
            // The row is inflated without a parent, so explicit AbsListView.LayoutParams give it
            // the fixed height from resources.
            convertView = View.inflate(context, R.layout.row_classifieds_table, null);
            int rowHeight = context.getResources().getDimensionPixelSize(R.dimen.classifieds_table_row_height);
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));

            handler.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            handler.camera = (TextView) convertView.findViewById(R.id.camera);
            handler.name = (TextView) convertView.findViewById(R.id.name);
            handler.type = (TextView) convertView.findViewById(R.id.type);
            handler.favourite = (CheckBox) convertView.findViewById(R.id.favourite);
            // The trash icon matches the delete action that onFavouriteClick performs for type 3.
            if(tableType == 3)
            {
                handler.favourite.setButtonDrawable(R.drawable.trash_list_icon);

            }

            handler.favourite.setOnClickListener(onFavouriteClick);
            handler.loadingBar = (ProgressBar) convertView.findViewById(R.id.photoLoading);
            handler.priceChange = (TextView) convertView.findViewById(R.id.priceChange);
            handler.priceChangeDate = (TextView) convertView.findViewById(R.id.priceChangeDate);
            handler.indicator = (ImageView) convertView.findViewById(R.id.indicator);
            // The subclass fills its extra handler fields before the handler is stored as the tag.
            onConvertViewInflate(handler, convertView);
            convertView.setTag(handler);
        } else {
            handler = (RowHandler) convertView.getTag();
        }
        // The tag is refreshed on every bind, reused rows included, so a click reports the current
        // position and not the one the row was created for.
        handler.favourite.setTag(Integer.valueOf(position));
        Announcement currentClassified = getItem(position);
		loadClassifiedPhoto(handler.avatar, handler.camera, handler.loadingBar, position);
		handler.name.setText(currentClassified.getName());
		handler.type.setText(currentClassified.getShortText());
		// Every field is set on every bind, so a reused row keeps nothing from the announcement it
		// showed before.
		handler.favourite.setChecked(currentClassified.isInFavourites());
		setPriceChange(handler.priceChange, handler.priceChangeDate, position);
        setIndicator(handler, currentClassified);
        // Runs last, so a subclass can override what the steps above set; the portrait adapter
        // resets the price change visibility here.
        onConvertViewAfterInflate(handler, currentClassified);
        return convertView;
    }

    /**
     * Must return the handler subclass that the other two hooks cast to.
     */
    @SuppressWarnings("UnusedParameters")
    protected abstract RowHandler getRowHandler();
    @SuppressWarnings("UnusedParameters")
    protected abstract void onConvertViewInflate(RowHandler currentClassified, View convertView);
    @SuppressWarnings("UnusedParameters")
    protected abstract void onConvertViewAfterInflate(RowHandler handler, Announcement currentAnnouncement);

    /**
     * Holds the common row views; subclasses extend it with their own columns.
     */
    public static class RowHandler {
        ImageView avatar;
        TextView camera;
        TextView name;
        TextView type;
        CheckBox favourite;
        ProgressBar loadingBar;
        TextView priceChange;
        TextView priceChangeDate;
        ImageView indicator;
    }

	/**
	 * Type 3 always shows the icon for the announcement's status. Types 0 and 2 show an icon only
	 * when isCLassifiedActural is false: status 17 gets its own icon and any other status the icon
	 * for -1. Other types hide it. Each branch sets visibility, so reused rows carry no stale
	 * indicator.
	 */
	protected void setIndicator(RowHandler handler, Announcement currentAnnouncement) {
        if(tableType == 3) {
            handler.indicator.setVisibility(View.VISIBLE);
            handler.indicator.setImageResource(Announcement.getStatusIndicatorResId(currentAnnouncement.getStatusId()));
        }
        else if(tableType == 0 || tableType == 2)
        {
			if(!Announcement.isCLassifiedActural(currentAnnouncement)){
				if(currentAnnouncement.getStatusId() == 17){
					handler.indicator.setImageResource(Announcement.getStatusIndicatorResId(17));
				}
				else{
					handler.indicator.setImageResource(Announcement.getStatusIndicatorResId(-1));
				}
				
				handler.indicator.setVisibility(View.VISIBLE);
			}
			else{
				handler.indicator.setVisibility(View.GONE);
			}
		}

        else
        {
            handler.indicator.setVisibility(View.GONE);
        }
    }

    /**
     * With a positive image count and a first image, the count goes to the camera view and
     * Universal Image Loader loads the image asynchronously, with the listener from Utils given
     * the image view, camera view and progress bar.
     */
    protected void loadClassifiedPhoto(ImageView photoPlace, TextView cameraView, ProgressBar progressBar, int position) {
        Announcement classified = getItem(position);
        Image firstImage = classified.getFirstListImage();
        if (classified.getImagesCount() > 0 && firstImage != null) {
            cameraView.setText(String.valueOf(classified.getImagesCount()));
            ImageLoader.getInstance().displayImage(firstImage.getUrl(),
                        photoPlace, Utils.getDefaultOptions(0),
                             Utils.getLoaderListener(photoPlace, cameraView, progressBar));
        } else {
            // Without photos the camera count is hidden and the image is cleared, so a reused row
            // does not keep the previous photo over the placeholder background.
            cameraView.setVisibility(View.GONE);
            photoPlace.setImageDrawable(null);
            photoPlace.setBackgroundResource(R.drawable.classified_no_photo_small);
        }
    }
	
	/**
	 * Only the first entry of the price change list is shown. Both views are hidden when the list
	 * is null or empty, and the currency comes from the announcement's price.
	 */
	protected void setPriceChange(TextView priceChange, TextView priceChangeDate, int position){
		Announcement currentAnnouncement = getItem(position);
		int visibility = View.GONE;
		
		List<PriceChange> priceChanges = currentAnnouncement.getPriceChanges();
		if(priceChanges != null && !priceChanges.isEmpty()){
			visibility = View.VISIBLE;
			priceChanges.get(0).setDataToTextViews(priceChange, priceChangeDate, context, currentAnnouncement.getPrice().getCurrency("руб."));
		}
		
		priceChange.setVisibility(visibility);
		priceChangeDate.setVisibility(visibility);
	}

	/**
	 * The lint warning is suppressed because smallestScreenWidthDp requires API 13 and is read
	 * only behind the version check.
	 */
	@SuppressLint("NewApi")
	protected boolean isXlargeDispay() {
		boolean isXlarge = false;
		Configuration conf = context.getResources().getConfiguration();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			// Check isXlarge dipsplay by real device size
			isXlarge = conf.smallestScreenWidthDp >= 720;
		} else {
			// Just get layout size for older API versions
			isXlarge = (conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
		}
		return isXlarge;
	}
	

    /**
     * Returns the landscape or portrait adapter for the current orientation, and null for any
     * other orientation value.
     */
    public static TableAdapter getAdapter(Context context, int tableType) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                new TableAdapterLandscape(context, tableType)
                : context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ?
                new TableAdapterPortrait(context, tableType)
                : null;
    }
}
