/*
 * Shows one announcement passed in as a Parcelable extra, with no list behind it and no paging.
 * The announcement is read from the intent or from saved state and is saved again on recreation.
 * After base setup, onCreate checks whether the announcement is the user's own, and that answer
 * hides the favourite item, widens the status display and hides the PSB button. Edits replace the
 * announcement in place, while starting a delete closes the screen.
 */
package ru.dorvania.irealtor.tablet.announcement.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Announcement;

public class SingleAnnouncementActivity
    extends BaseAnnounceActivity {

  private static final String EXTRA_ANNOUNCEMENT = "EXTRA_ANNOUNCEMENT";

  /**
   * Stays true until onCreate computes the real value from the announcement.
   */
  private boolean isThisMyClassified = true;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs after super.onCreate, relying on currentAnnouncement being set by then.
    isThisMyClassified = Announcement.isThisMyClassified(getApplicationContext(), currentAnnouncement);
  }

  @Override
  public int getCurrentAnnouncementPosition() {
    // Only one announcement, so the position is always 0.
    return 0;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);

    // The shared menu has paging items that make no sense for a single announcement.
    menu.findItem(R.id.previous).setVisible(false);
    menu.findItem(R.id.next).setVisible(false);

    menu.findItem(R.id.favourite).setVisible(!isThisMyClassified);

    return true;
  }

  @Override
  public boolean isFavouriteAnnouncements() {
    return currentAnnouncement.isInFavourites();
  }

  @Override
  protected void onIntentRestore() {
    currentAnnouncement = (Announcement) getIntent().getParcelableExtra(EXTRA_ANNOUNCEMENT);
  }

  /**
   * Empty because the restore methods already set currentAnnouncement directly.
   */
  @Override
  protected void setCurrentAnnouncement() {}

  @Override
  protected void onSaveInstanceRestore(Bundle savedInstanceState) {
    super.onSaveInstanceRestore(savedInstanceState);
    // Guards against a missing bundle before reading the saved announcement.
    if (savedInstanceState != null) {
      currentAnnouncement = (Announcement) savedInstanceState.getParcelable(EXTRA_ANNOUNCEMENT);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable(EXTRA_ANNOUNCEMENT, currentAnnouncement);
  }

  public static void openSingleAnnouncement(Context context, Announcement ann) {
    Intent openSingleAnnouncementActivity =
        new Intent(context, SingleAnnouncementActivity.class);
    openSingleAnnouncementActivity.putExtra(EXTRA_ANNOUNCEMENT, ann);
    context.startActivity(openSingleAnnouncementActivity);
  }

  @Override
  public boolean showAnnouncementStatus() {
    // Status is always shown for the user's own classified; otherwise it is shown unless the
    // status id is 12.
    return isThisMyClassified ||
        currentAnnouncement.getStatusId() != 12;
  }

  @Override
  protected boolean onAddFavourite(Announcement ann) {
    // No list to update, so both favourite callbacks just return true.
    return true;
  }

  @Override
  protected boolean onRemoveFavourite(Announcement ann) {
    return true;
  }

  @Override
  protected boolean onStartDeleteteClassifiedProcess(String objectID) {
    // Closes the screen as soon as deletion starts and returns false.
    finish();
    return false;
  }

  @Override
  protected void onFinishedDeleteClassifiedProcess(String objectID) {}

  @Override
  protected boolean isNeedToShowDeleteButton() {
    return true;
  }

  @Override
  protected void onSuccessEdit(Announcement editedClassified) {
    // Takes system data from the shown announcement, then shows the edited one in its place.
    editedClassified.copySystemData(currentAnnouncement);
    currentAnnouncement = editedClassified;
    setNewAnnouncement();
  }

  @Override
  public boolean isMyAnnouncements() {
    return isThisMyClassified;
  }

  @Override
  public boolean isPSBbuttonVisible() {
    return !isMyAnnouncements();
  }

}
