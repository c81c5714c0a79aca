/*
 * Builds the list rows for announcements and leaves the item source to subclasses, which supply
 * getCount, getItem and the data accessors. getView inflates a row or reuses a recycled one,
 * caches its child views in a RowHolder kept as the view's tag, then fills in the favourite
 * checkbox, texts, price with its change icon, photo, selection colours and indicator. The
 * selected position lives in checkedAnnouncement; setCheckedAnnouncement toggles it and triggers a
 * redraw. Favourite clicks go to the caller's listener, which reads the row position from the
 * checkbox tag.
 */
package ru.dorvania.irealtor.tablet.map.list;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.Announcements;
import ru.dorvania.irealtor.tablet.entity.Image;
import ru.dorvania.irealtor.tablet.entity.PriceChange;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;
import ru.dorvania.irealtor.tablet.utils.Utils;

/**
 * Abstract adapter for lists of classfields.
 */
public abstract class ClassfieldListAdapter extends BaseAdapter {

    /** To show that nothing is checked for now. */
    public final static int NOTHING_CHECKED = -1;

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups; one instance is
     * created per inflated row and stored as that row's tag.
     */
    private final static class RowHolder {

        ViewGroup content;

        CheckBox favourites;

        ImageView photo;

        ProgressBar photoLoadingBar;

        TextView photoCount;

        ImageView indicator;

        TextView price;

        TextView shortText;

        TextView title;

    }

    /** Caller's context. */
    protected final Context context;

    /**
     * Taken from the context's system service; it inflates rows, and its context also supplies the
     * resources used to format the price text.
     */
    private final LayoutInflater inflater;

    /** Classifield manager. */
    protected final ClassfiedManager classfieldmanager;

    /**
     * One listener is shared by every row's favourites checkbox; it can tell rows apart only
     * through the position stored in the checkbox tag.
     */
    private final OnClickListener onFavouriteClickListener;

    /**
     * Position of the selected row, or NOTHING_CHECKED; getView compares each row position with it
     * to choose the row colours.
     */
    private int checkedAnnouncement = NOTHING_CHECKED;

    /**
     * @param context - caller's context.
     * @param onFavouriteClickListener - listener for favourite star clicks.
     * @param checkedAnnouncement - checked announcement on last work session
     */
    public ClassfieldListAdapter(final Context context, final OnClickListener onFavouriteClickListener,
            final int checkedAnnouncement) {

        this.context = context;
        this.classfieldmanager = ClassfiedManager.getInstance(context.getApplicationContext());
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.onFavouriteClickListener = onFavouriteClickListener;
        this.checkedAnnouncement = checkedAnnouncement;
    }

    /**
     * @param context - caller's context.
     * @param onFavouriteClickListener - listener for favourite star clicks.
     */
    public ClassfieldListAdapter(final Context context, final OnClickListener onFavouriteClickListener) {

        // Starts with no row selected.
        this(context, onFavouriteClickListener, NOTHING_CHECKED);
    }

    /**
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View v, final ViewGroup parent) {

        final RowHolder holder;
        // A null view means there is no recycled row to reuse, so a new one is inflated and its
        // holder is built once.
        if (v == null) {
            v = this.inflater.inflate(R.layout.classfield_map_row, parent, false);

            holder = new RowHolder();

            holder.photo = (ImageView) v.findViewById(R.id.avatar);
            holder.photoCount = (TextView) v.findViewById(R.id.camera);
            holder.photoLoadingBar = (ProgressBar) v.findViewById(R.id.photoLoading);
            holder.content = (ViewGroup) v.findViewById(R.id.rowContent);
            holder.title = (TextView) v.findViewById(R.id.title);
            holder.price = (TextView) v.findViewById(R.id.price);
            holder.shortText = (TextView) v.findViewById(R.id.shortText);
            holder.favourites = (CheckBox) v.findViewById(R.id.favourites);
            // The checkbox icon is set only here, at inflation, because a recycled row keeps it
            // from its first bind.
            holder.favourites.setButtonDrawable(this.favouriteIconRes());
            holder.indicator = (ImageView) v.findViewById(R.id.indicator);

            // Storing the holder lets later calls that pass this view back take the else branch.
            v.setTag(holder);
        } else {
            holder = (RowHolder) v.getTag();
            // Clears the previous item's image so a reused row does not show it while the new
            // photo loads.
            holder.photo.setImageDrawable(null); // removing old drawable
        }

        // Any position at or beyond getCount() throws a RuntimeException rather than binding a
        // row.
        if (position >= this.getCount()) {
            throw new RuntimeException(this.getClass().getName() + " WTF!?");
        }
        final Announcement currentClassified = (Announcement) this.getItem(position);// TODO not safe!!
        if (currentClassified == null) {
            Log.wtf(this.getClass().getName(), "Announcement is null. Position in list view " + position);
        }

        holder.favourites.setChecked(currentClassified.isInFavourites());
        // Reset on every bind because a recycled checkbox may now stand for a different position;
        // the shared click listener reads this tag.
        holder.favourites.setTag(position);
        holder.favourites.setOnClickListener(this.onFavouriteClickListener);

        holder.title.setText(currentClassified.getName());
        holder.shortText.setText(currentClassified.getShortText());

        this.setPrice(currentClassified, holder);

        this.setPhoto(currentClassified, holder);

        // With checkedAnnouncement 3, only row 3 gets the selected colours; with NOTHING_CHECKED
        // (-1) no position matches, so every row is drawn unselected.
        this.changeRowState(holder, position == this.checkedAnnouncement);

        // Runs last, so an overriding subclass sees a row whose other fields are already filled.
        this.setIndicator(holder.indicator, currentClassified, position);

        return v;
    }

    /**
     * To set an indicator to the list row, btw to list item.
     *
     * @param indicatorImage - indicator. You can set visibility to {@link View#GONE} if you don't want to show any.
     * @param currentClassified - classified represented by the list row.
     * @param position - position in the list for the classified.
     */
    protected void setIndicator(final ImageView indicatorImage, final Announcement currentClassified,
            final int position) {

        // The default hides the indicator; subclasses override this to show one.
        indicatorImage.setVisibility(View.GONE); // we haven't an indicator
    }

    /**
     * To set the photo to the row
     *
     * @param currentClassified
     * @param holder
     */
    private void setPhoto(final Announcement currentClassified, final RowHolder holder) {
        String imageUrl = null;

        // The image loader is used only when the announcement reports at least one image. If there
        // is no first list image, the URL stays null and is still passed to displayImage.
        if (currentClassified.getImagesCount() > 0) {
            final Image thumbnail = currentClassified.getFirstListImage();
            if (thumbnail != null) {
                imageUrl = thumbnail.getUrl().toString();
            }

            ImageLoader.getInstance().displayImage(
                    imageUrl,
                    holder.photo,
                    Utils.getDefaultOptions(0),
                    Utils.getLoaderListener(holder.photo, holder.photoCount, holder.photoLoadingBar));

            // The camera label shows the image count, for example "4" for four images.
            holder.photoCount.setVisibility(View.VISIBLE);
            holder.photoCount.setText(String.valueOf(currentClassified.getImagesCount()));

        } else {
            // With no images, the old drawable is cleared and the placeholder is set as the
            // background, and the count label is hidden.
            holder.photo.setImageDrawable(null); // removing old drawable

            holder.photo.setBackgroundResource(R.drawable.classified_no_photo_small);
            holder.photoCount.setVisibility(View.GONE);
        }
    }

    /**
     * To set price with respect to last price change
     *
     * @param currentClassified
     * @param holder
     */
    private void setPrice(final Announcement currentClassified, final RowHolder holder) {

        holder.price.setText(currentClassified.getPriceAsString(this.inflater.getContext().getResources()));

        // Zero passed as a compound drawable id means no drawable, so the price shows no icon when
        // there are no price changes.
        int priceIndicatorRes = 0;
        if (currentClassified.getPriceChanges() != null && !currentClassified.getPriceChanges().isEmpty()) {
            // Only the first entry of the price change list decides the icon.
            final PriceChange priceIndicatorChange = currentClassified.getPriceChanges().get(0);
            priceIndicatorRes = priceIndicatorChange.getRowIndicator();
        }

        // The icon goes to the right of the price text; the other three sides are cleared.
        holder.price.setCompoundDrawablesWithIntrinsicBounds(0, 0, priceIndicatorRes, 0);
    }

    /**
     * To change row state. (selected/not selected)
     *
     * @param holder
     * @param isRowSelected
     */
    private void changeRowState(final RowHolder holder, final boolean isRowSelected) {
        // Both branches set the background and both text colours, so a recycled row never keeps
        // its colours from an earlier bind.
        if (isRowSelected) {
            holder.content.setBackgroundResource(R.color.fragment_classified_list_item_selected);
            final int selectedTextColor = holder.title.getContext().getResources()
                    .getColor(R.color.actionBar_title_def_color);

            holder.title.setTextColor(selectedTextColor);
            holder.shortText.setTextColor(selectedTextColor);
        } else {
            holder.content.setBackgroundResource(R.color.fragment_classified_list_item_not_selected);

            final Resources resources = holder.title.getResources();
            holder.title.setTextColor(resources.getColor(R.color.fragment_classified_list_title_unselected));
            holder.shortText.setTextColor(resources.getColor(R.color.fragment_classified_list_shorttext_unselected));
        }
    }

    /**
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(final int position) {
        // Ids are plain positions, so they identify rows only for the current data order.
        return position;
    }

    /**
     * @return the checkedAnnouncement
     */
    public int getCheckedAnnouncement() {
        return this.checkedAnnouncement;
    }

    /**
     * @param checkedAnnouncement the checkedAnnouncement to set
     */
    public void setCheckedAnnouncement(final int checkedAnnouncement) {
        // Acts as a toggle: if 2 is checked, setting 2 again gives NOTHING_CHECKED, while setting
        // 5 moves the selection to 5.
        if (this.checkedAnnouncement != checkedAnnouncement) {
            this.checkedAnnouncement = checkedAnnouncement;
        } else {
            this.checkedAnnouncement = NOTHING_CHECKED;
        }

        // Rebinds the visible rows so the old and new selected rows are redrawn with the right
        // colours.
        this.notifyDataSetChanged();
    }

    /**
     * @return true if no data is set
     */
    public abstract boolean isNoDataSetted();

    /**
     * @return whole list data.
     */
    public abstract Announcements getFullData();

    /**
     * The drawable applied to each row's favourites checkbox when the row is inflated; subclasses
     * may return another one.
     */
    protected int favouriteIconRes() {
        return R.drawable.star_green_selector;
    }
}
