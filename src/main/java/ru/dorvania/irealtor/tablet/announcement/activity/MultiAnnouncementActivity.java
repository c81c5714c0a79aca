/*
 * Base activity that shows one announcement from a list and pages through it with the previous and
 * next menu items. The list position and a numeric data type come from intent extras or saved
 * state. setCurrentAnnouncement uses that type to choose an AnnouncementActions source, and every
 * later lookup goes through that source. The static startActivity helpers build the intent,
 * choosing the concrete activity class from the type and sometimes reporting a view statistic
 * first. Edits, favourite removal and deletion rewrite the list and pull the position back inside
 * it; subclasses supply onMovePrevious and onMoveNext.
 */
package ru.dorvania.irealtor.tablet.announcement.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.mobileapptracker.MobileAppTracker;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.announcement.AnnouncementActions;
import ru.dorvania.irealtor.tablet.announcement.FavouriteActions;
import ru.dorvania.irealtor.tablet.announcement.HistoryActions;
import ru.dorvania.irealtor.tablet.announcement.MyClassfiedsActions;
import ru.dorvania.irealtor.tablet.announcement.SeacrhActions;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.Announcements;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;
import ru.dorvania.irealtor.tablet.singletones.UserClassfieds;
import ru.dorvania.irealtor.tablet.statistic.StatisticMethods;

public abstract class MultiAnnouncementActivity
    extends BaseAnnounceActivity {

  /**
   * Request code used only by the Fragment launch helpers, so the fragment can match this screen's
   * result.
   */
  public static final int REQUEST_CODE = 543;
  /**
   * The same key holds the position both as an intent extra and in the saved-state bundle.
   */
  private static final String SELECTED_ANNOUNCEMENT
      = "ru.dorvania.irealtor.selected_announcement";
  private static final String SELECTED_DATA_TYPE
      = "ru.dorvania.irealtor.selected_data_type";

  protected MenuItem previous;
  protected MenuItem next;
  protected int currentAnnouncementPosition = 0;
  /**
   * Defaults to 1, the search source, when neither the intent nor saved state gives a type.
   */
  protected int currentDataType = 1;
  protected AnnouncementActions actions;

  @Override
  protected void onSaveInstanceRestore(Bundle savedInstanceState) {
    super.onSaveInstanceRestore(savedInstanceState);
    // getInt without a default yields 0 when the key is absent, which falls back to the first
    // item.
    currentAnnouncementPosition
        = savedInstanceState.getInt(SELECTED_ANNOUNCEMENT);
    currentDataType
        = savedInstanceState.getInt(SELECTED_DATA_TYPE, 1);
  }

  @Override
  protected void onIntentRestore() {
    currentAnnouncementPosition
        = getIntent().getIntExtra(SELECTED_ANNOUNCEMENT, 0);
    currentDataType
        = getIntent().getIntExtra(SELECTED_DATA_TYPE, 1);
  }

  @Override
  protected void setCurrentAnnouncement() {
    // Types 1 and 4 share SeacrhActions; type 4 differs only in how the next button is enabled.
    switch(currentDataType) {
      case 0:
        actions = new FavouriteActions(this);
        break;
      case 1:
        actions = new SeacrhActions(this);
        break;
      case 2:
        actions = new HistoryActions(this);
        break;
      case 3:
        actions = new MyClassfiedsActions(this);
        break;
      case 4:
        actions = new SeacrhActions(this);
    }
    // Must follow the switch, because getAnnouncememnt delegates to the freshly built actions.
    currentAnnouncement
        = getAnnouncememnt(currentAnnouncementPosition);
  }

  @Override
  protected void onSuccessEdit(Announcement editedClassified) {

    // If the edited item is not the one on screen, a linear scan finds it by object id and
    // replaces it in the list without a redisplay; if no id matches, the list is left unchanged.
    if (!currentAnnouncement.getObjectId().equals(
        editedClassified.getObjectId())) {
      for (int i = 0; i < actions.getAnnouncements().getListSize(); ++i) {
        Announcement classifiedToUpdate = actions.getAnnouncememnt(i);
        if (classifiedToUpdate.getObjectId().equals(
            editedClassified.getObjectId())) {
          // The old entry is passed to copySystemData before the edited object takes its slot in
          // the list.
          editedClassified.copySystemData(classifiedToUpdate);
          actions.getAnnouncements().getList()
              .set(i, editedClassified);
          break;
        }
      }
    } else {
      editedClassified.copySystemData(currentAnnouncement);
      actions.getAnnouncements().getList()
          .set(currentAnnouncementPosition, editedClassified);
      // The shown announcement was replaced, so the screen is refreshed from the list.
      setNewAnnouncement();
    }
  }

  protected Announcement getAnnouncememnt(int position) {
    return actions.getAnnouncememnt(position);
  }

  protected Announcements getAnnouncements() {
    return actions.getAnnouncements();
  }

  @Override
  public boolean isFavouriteAnnouncements() {
    return actions.isFavouriteAnnouncements();
  }

  protected abstract void onMovePrevious(MenuItem item);

  protected abstract void onMoveNext(MenuItem item);

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);

    previous = menu.findItem(R.id.previous);
    next = menu.findItem(R.id.next);


    return true;
  }

  @Override
  protected void invalidateOptionsMenuHack() {
    super.invalidateOptionsMenuHack();

    // Example: with 5 total items, position 0 disables previous and position 4 disables next.
    boolean isPreviousEnabled = (currentAnnouncementPosition != 0);
    boolean isNextEnabled = false;
    // Map mode pages through the selected items only
    if (currentDataType == 4) {
      isNextEnabled
          = currentAnnouncementPosition != (getAnnouncements().getSelectedItems() - 1);
    } else {
      // The bound is the source's total item count, not the size of the list currently loaded.
      isNextEnabled
          = currentAnnouncementPosition != (getAnnouncements().getTotalItems() - 1);
    }


    // previous and next are only set in onCreateOptionsMenu, so the menu must exist before this
    // runs.
    previous.setEnabled(isPreviousEnabled);
    next.setEnabled(isNextEnabled);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Previous and next are always reported handled; any other id goes to the base class.
    boolean handled = true;
    switch (item.getItemId()) {
      case R.id.previous:
        onMovePrevious(item);
        break;
      case R.id.next:
        onMoveNext(item);
        break;
      default:
        handled = super.onOptionsItemSelected(item);
        break;
    }

    return handled;
  }

  @Override
  protected void setNewAnnouncement() {
    // Re-read from actions so a changed position or list entry is shown, then record the view
    // before the base refresh.
    currentAnnouncement = getAnnouncememnt(currentAnnouncementPosition);
    actions.trackViewClassified(getApplicationContext(), currentAnnouncement, mobileAppTracker);
    super.setNewAnnouncement();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putInt(SELECTED_ANNOUNCEMENT, currentAnnouncementPosition);
    outState.putInt(SELECTED_DATA_TYPE, currentDataType);
  }

  public static void startActivity(Context context, int announcementPosition, int listDataType) {
    // Without a tracker, no statistic is reported before launch.
    startActivity(context, null, announcementPosition, listDataType);
  }

  public static void startActivity(Context context, MobileAppTracker mat, int announcementPosition, int listDataType) {
    Intent intent = getIntentForStart(context, mat, announcementPosition, listDataType);
    context.startActivity(intent);
  }

  public static void startActivity(Fragment fragment, int announcementPosition, int listDataType) {
    startActivity(fragment, null, announcementPosition, listDataType);
  }

  public static void startActivity(Fragment fragment, MobileAppTracker mat, int announcementPosition, int listDataType) {
    // The fragment's activity supplies the context, and the result comes back to the fragment
    // under REQUEST_CODE.
    Intent intent = getIntentForStart(fragment.getActivity(), mat, announcementPosition, listDataType);
    fragment.startActivityForResult(intent, REQUEST_CODE);
  }

  private static Intent getIntentForStart(Context context, MobileAppTracker mat, int announcementPosition, int listDataType) {
    Intent intent = new Intent(context.getApplicationContext(),
        getTargetActivity(context, mat, listDataType, announcementPosition));
    intent.putExtra(SELECTED_ANNOUNCEMENT, announcementPosition);
    intent.putExtra(SELECTED_DATA_TYPE, listDataType);
    return intent;
  }

  private static Class<?> getTargetActivity(Context context, MobileAppTracker mat,
                                            int listDataType, int classifiedPosition) {
    Class<?> targetActivity = null;
    switch (listDataType) {
      case 0:
        // Only types 0 and 1 report statistics, and only when a tracker is passed; for favourites
        // the item at the position and the favourites count are sent.
        if (mat != null) {
          UserClassfieds favourites = ClassfiedManager.getFavourites(context);
          StatisticMethods.trackViewClassifiedsFavorites(context, mat,
              favourites.get(classifiedPosition), favourites.getCount());
        }
        targetActivity = LocalAnnouncementActivity.class;
        break;
      case 1:
        if (mat != null) {
          StatisticMethods.trackViewClassified(mat);
        }
        targetActivity = FoundedAnnounceActivity.class;
        break;
      case 2:
        targetActivity = LocalAnnouncementActivity.class;
        break;
      case 3:
        targetActivity = FoundedAnnounceActivity.class;
        break;
      case 4:
        targetActivity = FoundedAnnounceActivity.class;
        break;
    }
    return targetActivity;
  }

  @Override
  public Announcement getCurrentAnnouncement() {
    return currentAnnouncement;
  }

  @Override
  public int getCurrentAnnouncementPosition() {
    return currentAnnouncementPosition;
  }

  @Override
  protected boolean onAddFavourite(Announcement ann) {
    actions.onAddFavourite(ann);
    return true;
  }

  @Override
  protected boolean onRemoveFavourite(Announcement ann) {
    actions.onRemovaFavourite(ann);

    // Only the favourites list shrinks when a favourite is removed, so only then are the position
    // and screen updated.
    if (currentDataType == 0) {
      isAnyClassifiedWasDeleted = true;

      Announcements favourites = ClassfiedManager.getFavourites(getApplicationContext())
                                                 .getClassfieds();

      // Removing the last favourite shows a message, returns the back intent as an OK result,
      // finishes, and returns false.
      if ((favourites == null) || (favourites.getTotalItems() == 0)) {
        Toast.makeText(
            getApplicationContext(), R.string.classified_no_more_favourites, Toast.LENGTH_SHORT)
             .show();
        Intent intent = backButtonIntent();
        setResult(Activity.RESULT_OK, intent);
        finish();
        return false;
      }

      // Example: with 3 favourites, showing position 2 and removing it leaves 2, so the position
      // becomes 1.
      if (currentAnnouncementPosition >= favourites.getTotalItems()) {
        --currentAnnouncementPosition;
      }

      setNewAnnouncement();
    }

    return true;
  }

  @Override
  protected boolean onStartDeleteteClassifiedProcess(String objectID) {
    return true;
  }

  @Override
  protected void onFinishedDeleteClassifiedProcess(String objectID) {

    // Reads the manager's last loaded classified data, which the deletion has already changed.
    Announcements anns = classfieldManager.getLastClassfiedData()
                                          .getAnnouncements();

    if (anns.getListSize() == 0) {
      Toast.makeText(
          getApplicationContext(), R.string.classified_no_more_my_classifieds, Toast.LENGTH_SHORT)
           .show();

      onBackPressed();
    } else {
      // Same clamp as for favourites; setCurrentAnnouncement then rebuilds actions so it reads the
      // shortened list.
      if (currentAnnouncementPosition >= classfieldManager.getLastClassfiedData().getAnnouncements().getListSize()) {
        --currentAnnouncementPosition;
      }

      setCurrentAnnouncement();
      setNewAnnouncement();

      Toast.makeText(
          getApplicationContext(), R.string.fragment_classfied_was_removed, Toast.LENGTH_SHORT)
           .show();
    }
  }

  @Override
  protected Intent backButtonIntent() {
    Intent intent = super.backButtonIntent();
    // Gives the caller the position it should return to.
    intent.putExtra("CURRENT_ANNOUNCEMENT", currentAnnouncementPosition);
    return intent;
  }

  @Override
  public boolean isMyAnnouncements() {
    // Type 3 is the user's own classifieds, where the PSB button is hidden.
    return currentDataType == 3;
  }

  @Override
  public boolean isPSBbuttonVisible() {
    return currentDataType != 3;
  }

}
