/*
 * Shows a grid of photo slots, three per row, for an ad being published or edited, and keeps it in
 * step with a PublishPhotoCallback that owns the photo paths. Tapping a slot stores its index in
 * openedImageIndex and opens a menu. Gallery and camera picks go through that slot's AddPhotoView,
 * and the host must pass the results back to onGalleryResult or onCameraResult, which report the
 * new path to the callback and then place the bitmap. In publish mode the grid has a fixed number
 * of slots and each photo stays where it was put. In edit mode the grid holds the existing photos
 * plus, while there is room, one empty first slot, so adding a photo grows the grid and shifts
 * photos right, and deleting shifts them back.
 */
package ru.dorvania.irealtor.tablet.main.fragments.publish;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.UserData;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.BaseSearchFragment;
import ru.dorvania.irealtor.tablet.utils.DeviceUtils;
import ru.dorvania.irealtor.tablet.views.AddPhotoView;

public class PublishAddPhotoFragment extends BaseSearchFragment {

    private static final String ARGS_IS_EDIT_MODE = "IS_EDIT_MODE";
    private static final String ARGS_MAX_PHOTO_COUNT = "MAX_PHOTO_COUNT";

    /**
     * Slot limits per kind of account; getInstance picks one and stores it in the arguments under
     * ARGS_MAX_PHOTO_COUNT.
     */
    private static final int MAX_PHOTO_COUNT = 5;
    private static final int MAX_REALTOR_PHOTO_COUNT = 10;
    private static final int MAX_PRO_PHOTO_COUNT = 20;

    public static final String TAG = "PUBLISH_ADD_PHOTO_FRAGMENT";
    public final static int SELECT_IMAGE = 1;
    public final static int LAUNCH_CAMERA = 2;

    private final String STATE_OPENED_IMAGE_VIEW_INDEX = "OPENED_IMAGE_VIEW";

    /**
     * Index in addPhotoButtons of the slot last tapped; the gallery, camera and delete actions and
     * their results all act on this slot, and it survives recreation through the saved state.
     */
    private int openedImageIndex = 0;
    /**
     * Slots in grid order, row by row, matching the order of the buttons under rootLayout.
     */
    private List<ru.dorvania.irealtor.tablet.views.AddPhotoView> addPhotoButtons;
    private ViewGroup rootLayout;
    private PublishPhotoCallback callback;

    private boolean isEditMode = false;
    private int maxPhotoCount = MAX_PHOTO_COUNT;

    /**
     * setPhotoOnEditMode compares rows against the literal 3, so that check and this value must
     * change together.
     */
    private final int PHOTOS_PER_ROW = 3;

    /**
     * Implemented by the owner of the photo list: paths are looked up by index, onPhotoChange
     * reports a new path (isMainPhoto true) after a pick or a deletion (false), and getPhotosCount
     * sizes the grid in edit mode.
     */
    public interface PublishPhotoCallback {
        String getPhotoPathByIndex(int i);
        void onPhotoChange(int position, String path, boolean isMainPhoto);
        int getPhotosCount();
    }

    /**
     * Only edit mode with a known user gets a larger limit; pro is checked before realtor, so a
     * user who is both gets 20, and every other case, publish mode included, gets 5.
     */
    public static PublishAddPhotoFragment getInstance(UserData userData, boolean isEditMode, boolean showAsDialog) {

        PublishAddPhotoFragment fragment = new PublishAddPhotoFragment();

        Bundle args = new Bundle();
        args.putBoolean(ARGS_IS_EDIT_MODE, isEditMode);
        if(isEditMode && userData != null) {
            if(userData.isPro()) {
                args.putInt(ARGS_MAX_PHOTO_COUNT, MAX_PRO_PHOTO_COUNT);
            } else {
                if(userData.isRealtor()) {
                    args.putInt(ARGS_MAX_PHOTO_COUNT, MAX_REALTOR_PHOTO_COUNT);
                } else {
                    args.putInt(ARGS_MAX_PHOTO_COUNT, MAX_PHOTO_COUNT);
                }
            }
        } else {
            args.putInt(ARGS_MAX_PHOTO_COUNT, MAX_PHOTO_COUNT);
        }

        setArgs(fragment, args, showAsDialog);

        return fragment;
    }

    /**
     * Publish-mode instance with the default limit of 5 slots.
     */
    public static PublishAddPhotoFragment getInstance(boolean showAsDialog) {
        return getInstance(null, false, showAsDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Saved state wins over the arguments so a recreated fragment keeps its mode and limit;
        // with neither bundle, the field defaults (publish mode, 5 slots) stay.
        if(savedInstanceState != null) {
            openedImageIndex = savedInstanceState.getInt(STATE_OPENED_IMAGE_VIEW_INDEX, 0);
            isEditMode = savedInstanceState.getBoolean(ARGS_IS_EDIT_MODE);
            maxPhotoCount = savedInstanceState.getInt(ARGS_MAX_PHOTO_COUNT);
        } else {
            if(getArguments() != null) {
                isEditMode = getArguments().getBoolean(ARGS_IS_EDIT_MODE);
                maxPhotoCount = getArguments().getInt(ARGS_MAX_PHOTO_COUNT);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflateLayout(inflater, container, savedInstanceState, R.layout.fragment_publish_add_photo);

        rootLayout = (ViewGroup) root.findViewById(R.id.root);
        // Rows are built before any photo is placed; in edit mode this reads
        // callback.getPhotosCount() with no null check, so setCallback must be called before the
        // view is created.
        addPhotoButtons(inflater);

        // Photos are placed only when the callback has some; publish mode puts photo i in slot i,
        // while edit mode may shift them by one.
        if(callback != null) {
            if(callback.getPhotosCount() > 0) {
                if(!isEditMode) {
                    setAllPhotosOnPublishMode();
                } else {
                    setAllPhotosOnEditMode();
                }
            }
        }

        // Only the slot that was open when state was saved gets its own state back, matching what
        // onSaveInstanceState wrote.
        if(savedInstanceState != null) {
            addPhotoButtons.get(openedImageIndex).onRestoreInstance(savedInstanceState);
        }
        return root;
    }

    /**
     * Slot i shows path i; a null path leaves that slot empty, so gaps in the callback's list stay
     * as gaps in the grid.
     */
    private void setAllPhotosOnPublishMode() {
        for (int i = 0; i < addPhotoButtons.size(); i++) {
            ru.dorvania.irealtor.tablet.views.AddPhotoView imageView = addPhotoButtons.get(i);
            String fullPath = callback.getPhotoPathByIndex(i);
            if(fullPath != null) {
                imageView.setPhoto(fullPath);
            }
        }
    }

    /**
     * Places existing photos after the free first slot, or from slot 0 when the grid is full.
     * Example: 4 photos with a limit of 10 give 5 slots, so photos 0 to 3 land in slots 1 to 4; 10
     * photos with a limit of 10 give 10 slots, and photo i lands in slot i.
     */
    private void setAllPhotosOnEditMode() {

        int photoCount = callback.getPhotosCount();

        boolean isAllPhotoAdded = false;
        // True only when there is no spare slot, which addPhotoButtons leaves out once the photo
        // count has reached maxPhotoCount.
        if(photoCount == addPhotoButtons.size()) {
            isAllPhotoAdded = true;
        }

        // Shared options for remote photos: cached in memory and on disc, and shown through
        // EditPhotoDisplayer.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new EditPhotoDisplayer()).build();

        for (int i = 0; i < photoCount; i++) {

            // when there is a free slot, the first button stays empty for adding a new photo
            ru.dorvania.irealtor.tablet.views.AddPhotoView imageView = addPhotoButtons.get(isAllPhotoAdded ? i: i + 1);

            if(imageView == null) {
                break;
            } else {
                String path = callback.getPhotoPathByIndex(i);
                if(path != null) {
                    // Paths with an http or https scheme are downloaded with the options above;
                    // any other path, including one with no scheme, is handed straight to
                    // setPhoto.
                    Uri uri = Uri.parse(path);
                    String scheme = uri.getScheme();
                    if(scheme != null && (scheme.equals("http") || scheme.equals("https"))) {
                        imageView.loadPhoto(options, path);
                    } else {
                        imageView.setPhoto(path);
                    }
                }
            }

        }
    }

    @Override
    public void onStart() {

        super.onStart();

        // When shown as a dialog, the window is sized from dimension resources; this happens in
        // onStart because the dialog window exists by then.
        if(getShowsDialog()) {
            int width = getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_two_picker_dialog_width);
            int height = getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_region_dialog_height);
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_OPENED_IMAGE_VIEW_INDEX, openedImageIndex);
        outState.putBoolean(ARGS_IS_EDIT_MODE, isEditMode);
        outState.putInt(ARGS_MAX_PHOTO_COUNT, maxPhotoCount);
        // Only the open slot's state is written, into the same bundle, so onCreateView restores it
        // into the slot at the same index.
        addPhotoButtons.get(openedImageIndex).onSaveInstance(outState);
    }

    private void addPhotoButtons(LayoutInflater inflater) {

        // Edit mode gets one slot per existing photo plus one empty slot while under the limit;
        // publish mode always gets maxPhotoCount slots. Example: edit mode with 4 photos and a
        // limit of 10 gives 5 slots, and rows is 5 / 3 = 1 plus 1 for the remainder of 2, so two
        // rows hold slots 0-2 and 3-4.
        int buttons = isEditMode ? callback.getPhotosCount() + (callback.getPhotosCount() < maxPhotoCount ? 1 : 0): maxPhotoCount;
        int rows =  buttons / PHOTOS_PER_ROW;

        if(buttons % PHOTOS_PER_ROW > 0) {
            rows++;
        }

        // Sized for the largest limit; the list's size is the number of slots actually created.
        addPhotoButtons = new ArrayList<>(MAX_PRO_PHOTO_COUNT);

        for (int i = 0; i < rows; i++) {

            LinearLayout row = generateRow();

            for (int j = 0; j < PHOTOS_PER_ROW; j++) {
                int currentButtonsCount = (i * PHOTOS_PER_ROW) + j;
                // Skips the cells of the last row that lie past the slot count, so a partial row
                // holds fewer buttons.
                if(currentButtonsCount <= buttons - 1) {
                    ru.dorvania.irealtor.tablet.views.AddPhotoView button = generatePhotoButton(inflater, row);
                    addPhotoButtons.add(currentButtonsCount, button);
                }
            }

            // The last button of each row drops its right margin so the centred row has no
            // trailing gap.
            View lastChild = row.getChildAt(row.getChildCount() - 1);
            LinearLayout.LayoutParams lastChildParams = (LinearLayout.LayoutParams) lastChild.getLayoutParams();
            lastChildParams.rightMargin = 0;
        }
    }

    private ru.dorvania.irealtor.tablet.views.AddPhotoView generatePhotoButton(LayoutInflater inflater, ViewGroup row) {

        ru.dorvania.irealtor.tablet.views.AddPhotoView button =  new ru.dorvania.irealtor.tablet.views.AddPhotoView(getActivity().getApplicationContext());
        // The button is added to the row first so that the row gives it LinearLayout.LayoutParams,
        // which the cast below relies on.
        row.addView(button);

        int width = getResources().getDimensionPixelSize(R.dimen.fragment_publish_add_photo_width);
        int height = getResources().getDimensionPixelSize(R.dimen.fragment_publish_add_photo_height);
        int rightMargin = getResources().getDimensionPixelSize(R.dimen.fragment_publish_add_photo_margin_right);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
        params.width = width;
        params.height = height;
        params.rightMargin = rightMargin;

        button.setOnClickListener(onAddClick);
        return button;
    }

    /**
     * Appends a new horizontal, centred row to rootLayout with a 20 dp bottom margin converted to
     * pixels for the current screen.
     */
    private LinearLayout generateRow() {

        LinearLayout row = new LinearLayout(getActivity().getApplicationContext());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        float pixelBottomPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        params.bottomMargin = (int) pixelBottomPadding;
        params.gravity = Gravity.CENTER_HORIZONTAL;

        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setLayoutParams(params);

        rootLayout.addView(row);
        return row;
    }

    /**
     * Records which slot was tapped and shows a menu for it: a filled slot offers only delete, and
     * an empty one offers the gallery, plus the camera only when the device has one.
     */
    private final View.OnClickListener onAddClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ru.dorvania.irealtor.tablet.views.AddPhotoView selectedImageView = (AddPhotoView) v;
            // The tapped view is matched against each slot in turn, and the later menu actions and
            // activity results act on the slot found here.
            for (int i = 0; i < addPhotoButtons.size(); i++) {
                if(selectedImageView.equals(addPhotoButtons.get(i))) {
                    openedImageIndex = i;
                    break;
                }
            }

            PopupMenu popUpMenu = new PopupMenu(getActivity(), v);
            popUpMenu.inflate(R.menu.publish_add_photo);
            popUpMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    boolean isHandled = true;

                    switch (item.getItemId()) {
                        case R.id.openGallery:
                            openGallery();
                            break;
                        case R.id.openCam:
                            openCamera();
                            break;
                        case R.id.delete:
                            onDeletePhoto();
                            break;
                        default:
                            // Returning false leaves unknown items to other handlers.
                            isHandled = false;
                            break;
                    }
                    return isHandled;
                }
            });

            if(!selectedImageView.isEmpty()) {
                popUpMenu.getMenu().findItem(R.id.openCam).setVisible(false);
                popUpMenu.getMenu().findItem(R.id.openGallery).setVisible(false);
                popUpMenu.getMenu().findItem(R.id.delete).setVisible(true);
            } else {
                popUpMenu.getMenu().findItem(R.id.openCam).setVisible(
                        DeviceUtils.isHasCamera(getActivity().getApplicationContext()));
                popUpMenu.getMenu().findItem(R.id.delete).setVisible(false);
            }

            popUpMenu.show();
        }
    };

    /**
     * Starts the pick from the open slot; the result arrives later through onGalleryResult, which
     * uses openedImageIndex again to find the slot.
     */
    private void openGallery() {

        AddPhotoView photoButton = addPhotoButtons.get(openedImageIndex);
        photoButton.openGallery(getActivity());
    }

    private void openCamera() {

        AddPhotoView photoButton = addPhotoButtons.get(openedImageIndex);
        photoButton.openCamera(getActivity());
    }

    /**
     * A cancel is not an error, while a pick that yields no bitmap, or any other result code,
     * shows the error toast. On success the callback gets the slot's new file path before the
     * bitmap is placed.
     */
    public void onGalleryResult(int resultCode, Intent data) {

        boolean result = false;

        if (resultCode == Activity.RESULT_OK) {

            AddPhotoView changedImageView = addPhotoButtons.get(openedImageIndex);
            Bitmap selectedPhotoBitmap = changedImageView.onGalleryResult(resultCode, data);

            if(selectedPhotoBitmap != null) {
                if(callback != null) {
                    callback.onPhotoChange(openedImageIndex, changedImageView.getFilePath(), true);
                }
                setPhoto(changedImageView, selectedPhotoBitmap);
                result = true;
            }

        } else if (resultCode == Activity.RESULT_CANCELED){
            result = true;
        }

        if(!result) {
            showErrorToast();
        }

    }

    /**
     * Grows the edit grid by one slot and puts the new photo in slot 1, keeping slot 0 empty for
     * the next addition; the work is posted to the view so it runs later on the main thread.
     * Example: slots 0-4 with photos in 1-4; a new slot 5 is appended, drawables shift right so
     * slots 2-5 hold the old photos, and slot 1 gets the new one.
     */
    private void setPhotoOnEditMode(final ru.dorvania.irealtor.tablet.views.AddPhotoView imageView, final Bitmap photo) {
        getView().post(new Runnable() {
            @Override
            public void run() {
                ViewGroup lastRow = (ViewGroup) rootLayout.getChildAt(rootLayout.getChildCount() - 1);
                // A full last row means the new slot starts a new row.
                if(lastRow.getChildCount() >= 3) {
                    lastRow = generateRow();
                }
                LayoutInflater inflater = LayoutInflater.from(getActivity().getApplicationContext());
                ru.dorvania.irealtor.tablet.views.AddPhotoView newLastButton = generatePhotoButton(inflater, lastRow);
                addPhotoButtons.add(newLastButton);

                // shift existing photos one slot right and put the new one after the empty first button
                for (int i = addPhotoButtons.size() - 1; i >= 1; i--) {
                    ru.dorvania.irealtor.tablet.views.AddPhotoView button = addPhotoButtons.get(i);
                    if(i == 1) {
                        button.setPhoto(photo);
                    } else {
                        button.setPhoto(addPhotoButtons.get(i - 1).getImageView().getDrawable());
                    }
                }
            }
        });
    }

    /**
     * In edit mode with room left, the grid grows; otherwise, including publish mode and a pick
     * that fills the last free slot, the bitmap goes straight into the tapped slot.
     */
    private void setPhoto(ru.dorvania.irealtor.tablet.views.AddPhotoView imageView, Bitmap photo) {
        if(isEditMode && addPhotoButtons.size() != maxPhotoCount) {
            setPhotoOnEditMode(imageView, photo);
        } else {
            imageView.setPhoto(photo);
        }
    }

    /**
     * Same flow as onGalleryResult: a cancel is silent, while a missing bitmap or any result code
     * other than OK shows the error toast.
     */
    public void onCameraResult(int resultCode, Intent data) {

        if(resultCode == Activity.RESULT_OK) {

            AddPhotoView photoButton = addPhotoButtons.get(openedImageIndex);
            Bitmap photo = photoButton.onCameraResult(resultCode, data);

            if(photo != null) {
                if(callback != null) {
                    callback.onPhotoChange(openedImageIndex, photoButton.getFilePath(), true);
                }
                setPhoto(photoButton, photo);
            } else {
                showErrorToast();
            }
        } else if(resultCode != Activity.RESULT_CANCELED){
            showErrorToast();
        }
    }

    /**
     * Removes the photo in the open slot. Publish mode just clears that slot and reports a null
     * path, while edit mode keeps the photos packed and does nothing when only one slot exists.
     */
    private void onDeletePhoto() {
        if(isEditMode) {
            if(addPhotoButtons.size() > 1) {
                // With an empty first slot, the grid loses its last button and the photos after
                // the open slot shift left. Example: slots 0-4 with photos in 1-4, delete slot 2:
                // slot 4 is removed, slot 2 takes slot 3's photo and slot 3 takes the removed
                // slot's photo, leaving photos in slots 1-3.
                if(addPhotoButtons.get(0).isEmpty()){
                    ViewGroup lastRow = (ViewGroup) rootLayout.getChildAt(rootLayout.getChildCount() - 1);
                    ru.dorvania.irealtor.tablet.views.AddPhotoView lastImage = (AddPhotoView) lastRow.getChildAt(lastRow.getChildCount() - 1);
                    lastRow.removeView(lastImage);
                    addPhotoButtons.remove(lastImage);
                    // A row left with no buttons is dropped, so the next call here or in
                    // setPhotoOnEditMode finds a row with buttons last.
                    if(lastRow.getChildCount() == 0) {
                        rootLayout.removeView(lastRow);
                    }

                    for (int k = openedImageIndex; k < addPhotoButtons.size(); k++) {
                        ru.dorvania.irealtor.tablet.views.AddPhotoView imageView = addPhotoButtons.get(k);
                        if(k == addPhotoButtons.size() - 1){
                            imageView.setPhoto(lastImage.getImageView().getDrawable());
                        } else {
                            imageView.setPhoto(addPhotoButtons.get(k + 1).getImageView().getDrawable());
                        }
                    }
                    if(callback != null) {
                        // Reported one position lower, matching the offset of one that the empty
                        // slot 0 gives photo indexes in setAllPhotosOnEditMode.
                        callback.onPhotoChange(openedImageIndex - 1,
                                callback.getPhotoPathByIndex(openedImageIndex - 1), false);
                    }
                } else {
                    // With a full grid, the photos before the open slot shift right over it and
                    // slot 0 is cleared, so the free slot reappears at the front and no button is
                    // removed. Example: 5 full slots, delete slot 2: slot 2 takes slot 1's photo,
                    // slot 1 takes slot 0's, then slot 0 is emptied.
                    AddPhotoView firstButton = addPhotoButtons.get(0);

                    for (int k = openedImageIndex; k >= 1; k--) {
                        AddPhotoView imageView = addPhotoButtons.get(k);
                        imageView.setPhoto(addPhotoButtons.get(k - 1).getImageView().getDrawable());
                    }
                    firstButton.deletePhoto();
                    if(callback != null) {
                        callback.onPhotoChange(openedImageIndex,
                                callback.getPhotoPathByIndex(openedImageIndex), false);
                    }
                    return;
                }
            }
        } else {
            AddPhotoView currentImageView = addPhotoButtons.get(openedImageIndex);
            currentImageView.deletePhoto();
            if(callback != null) {
                callback.onPhotoChange(openedImageIndex, null, false);
            }
        }
    }

    private void showErrorToast() {
        Toast.makeText(getActivity().getApplicationContext(),
                R.string.fragment_classfied_publish_photo_error,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Must be set before onCreateView in edit mode; on the other paths, a missing callback only
     * skips the reporting.
     */
    public void setCallback(PublishPhotoCallback callback) {
        this.callback = callback;
    }
}
