/*
 * Fills one list row with an announcement's title, its price and price-change icon, short text,
 * image count and first list image. The layout is chosen once at construction from the first
 * ClassifiedRowView styleable attribute. setClassified then writes every shown field on each call,
 * so a recycled row takes on the new announcement's values.
 */
package ru.dorvania.irealtor.tablet.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.Image;
import ru.dorvania.irealtor.tablet.utils.Utils;

public class ClassifiedRowView extends RelativeLayout {

    private CheckBox favouriteView;
    private TextView titleView;
    private TextView priceView;
    private TextView shortTextView;

    private ImageView avatarView;
    private ProgressBar avatarLoadingView;

    private TextView photoCount;

    public ClassifiedRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public ClassifiedRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ClassifiedRowView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * typeIndex 0, the default also used when no attributes are given, selects
     * classified_data_row; any other value selects classified_data_row_message.
     */
    private void init(Context context, AttributeSet attrs) {

        LayoutInflater inflater = LayoutInflater.from(context);
        int typeIndex = 0;
        if(attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ClassifiedRowView, 0, 0);
            // The TypedArray is recycled in finally, so it goes back even if getInt throws.
            try {
                typeIndex = typedArray.getInt(0, 0);
            } finally {
                typedArray.recycle();
            }
        }
        inflater.inflate(typeIndex == 0 ? R.layout.classified_data_row : R.layout.classified_data_row_message, this, true);
        favouriteView = (CheckBox) findViewById(R.id.favourites);
        titleView = (TextView) findViewById(R.id.title);
        priceView = (TextView) findViewById(R.id.price);
        shortTextView = (TextView) findViewById(R.id.shortText);
        avatarView = (ImageView) findViewById(R.id.avatar);
        avatarLoadingView = (ProgressBar) findViewById(R.id.photoLoading);
        photoCount = (TextView) findViewById(R.id.camera);
    }

    public void setClassified(Announcement classified) {
        titleView.setText(classified.getName());

        priceView.setText(classified.getPriceAsString(getResources()));
        priceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, classified.getPriceChangeIcon(), 0);

        shortTextView.setText(classified.getShortText());

        int imageCount = classified.getImagesCount();
        // A count of zero hides the badge instead of showing "0".
        if(imageCount == 0) {
            photoCount.setVisibility(GONE);
        } else {
            photoCount.setVisibility(VISIBLE);
            photoCount.setText(String.valueOf(imageCount));
        }

        // A row without a first list image still goes through displayImage, with a null URL,
        // rather than skipping the call.
        Image image = classified.getFirstListImage();
        String imageUrl = image == null ? null : image.getUrl();
        ImageLoader.getInstance().displayImage(imageUrl, avatarView, Utils.getDefaultOptions(0),
                Utils.getLoaderListener(avatarView, photoCount, avatarLoadingView));
    }

    /**
     * The null check makes this a no-op for a layout without a favourites view.
     */
    public void setFavouriteVisibility(boolean visible) {
        if(favouriteView != null) {
            favouriteView.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
