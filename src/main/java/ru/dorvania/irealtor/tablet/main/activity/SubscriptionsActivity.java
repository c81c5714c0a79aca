/*
 * Runs the subscriptions screen in one of two modes, picked by whether the intent carries a
 * subscription to edit. In list mode it hosts SubscriptionsListFragment and serves it through
 * SubscriptionListCallback: the first page and the following pages load under two loader ids into
 * the same subscriptionsCallback, which keeps the merged pages in subscriptions. In edit mode it
 * hosts ParamsListFragment over the search built from the subscription, and "show" sends the edit
 * request instead of returning a result. Edits and deletes both run inside a
 * SubscriptionLoadDialog whose outcome reaches loadCallback. A successful edit finishes the edit
 * instance, and the list instance then reloads in onActivityResult with subscriptionToCheck set.
 */
package ru.dorvania.irealtor.tablet.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Toast;

import java.util.List;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.DataResponse;
import ru.dorvania.irealtor.tablet.entity.Subscription;
import ru.dorvania.irealtor.tablet.entity.Subscriptions;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.BaseSearchProperty;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.SearchProperty;
import ru.dorvania.irealtor.tablet.loaders.DataResponseLoader;
import ru.dorvania.irealtor.tablet.loaders.SubscriptionLoader;
import ru.dorvania.irealtor.tablet.main.UserDataService;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.BaseSearchFragment;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.ParamsListFragment;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.PublishTextBoxValue;
import ru.dorvania.irealtor.tablet.main.fragments.publish.PublishTextBoxFragment;
import ru.dorvania.irealtor.tablet.main.fragments.subscriptions.SubscriptionLoadDialog;
import ru.dorvania.irealtor.tablet.main.fragments.subscriptions.SubscriptionsListFragment;
import ru.dorvania.irealtor.tablet.utils.Utils;

/**
 * The user's subscriptions. Without extras it lists them: a subscription is checked, "show"
 * returns it (extra "SUBSCRIPTION") so its new classifieds are shown on the map, and the list's
 * action mode edits or deletes it. Started by startEditActivity it edits one subscription: its
 * name (property -19) and its search, saved with the edit request.
 */
public class SubscriptionsActivity extends BaseSearchActivity implements SubscriptionsListFragment.SubscriptionListCallback {

	/**
	 * startEditActivity stores the subscription under this key, and its presence switches
	 * doOnCreate and sendResultXML to edit mode.
	 */
	private static final String EXTRA_SUBSCRIPTION_TO_EDIT = "SUBSCRIPTION_TO_EDIT";
	private static final String RESULT_SUBSCRIPTION = "SUBSCRIPTION";
	/**
	 * Set by an edit-mode instance when saving succeeds, and read in onActivityResult of the
	 * list-mode instance so the reloaded list checks that subscription.
	 */
	private static final String RESULT_EDITED_SUBSCRIPTION_ID = "EDITED_SUBSCRIPTION_ID";
	/**
	 * onActivityResult acts only on results with this code; any other result is left to the
	 * superclass.
	 */
	private static final int REQUEST_CODE_EDIT = 993;

	/**
	 * Pages loaded so far, with later pages merged into the same object; null before the first
	 * load finishes and after a failed one.
	 */
	private Subscriptions subscriptions;
	/**
	 * Set by onSubscriptionCheck and cleared after a delete; while it is null, "show" returns
	 * nothing and the activity stays open.
	 */
	private Subscription checkedSubscription;
	/**
	 * Passed to the first-page loader so the list can check this subscription once it arrives;
	 * null means nothing is preselected.
	 */
	private String subscriptionToCheck;

	/**
	 * Set only in the edit mode.
	 */
	private Subscription subscriptionToEdit;

	/**
	 * The caller's onActivityResult gets REQUEST_CODE_EDIT and the edited id only when the edit
	 * request succeeds.
	 */
	public static void startEditActivity(Activity activity, Subscription subscription) {
		Intent intent = new Intent(activity, SubscriptionsActivity.class);
		intent.putExtra(EXTRA_SUBSCRIPTION_TO_EDIT, subscription);
		activity.startActivityForResult(intent, REQUEST_CODE_EDIT);
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_subscriptions;
	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// Null in list mode; a non-null value selects every edit-mode branch below and in
		// sendResultXML.
		subscriptionToEdit = getIntent().getParcelableExtra(EXTRA_SUBSCRIPTION_TO_EDIT);
		clearButton.setVisibility(View.GONE);
		// A dialog restored with the activity is given loadCallback again, so that its result
		// reaches this instance.
		SubscriptionLoadDialog loadDialog = (SubscriptionLoadDialog) getChildFragment(SubscriptionLoadDialog.TAG);
		if (loadDialog != null) {
			loadDialog.setCallback(loadCallback);
		}
		if (subscriptionToEdit != null) {
			setTitle(R.string.activity_subscription_edit_dialog_title);
			showButton.setText(R.string.classified_edit_ready_button);
			// Built from the subscription only on a fresh start, so a recreated activity does not
			// rebuild it from the saved subscription.
			if (savedInstanceState == null) {
				generatedSearchXML = subscriptionToEdit.generateXML(getApplicationContext(), null);
			}
			ParamsListFragment paramsListFragment = getParamsListFragment();
			// After recreation the fragment already exists, so it is added only once.
			if (paramsListFragment == null) {
				paramsListFragment = new ParamsListFragment();
				getSupportFragmentManager().beginTransaction()
						.add(R.id.singleFragmentPlace, paramsListFragment, ParamsListFragment.TAG).commit();
			}
			paramsListFragment.setCallback(paramsListCallback);
			// The editors restored with the activity get their listeners again.
			List<Fragment> fragments = getSupportFragmentManager().getFragments();
			if (fragments != null) {
				for (Fragment fragment : fragments) {
					if (fragment instanceof PublishTextBoxFragment) {
						((PublishTextBoxFragment) fragment).setCallback(textBoxListener);
					} else if (fragment instanceof BaseSearchFragment) {
						setSecondFragmentListeners((BaseSearchFragment) fragment, fragment.getTag());
					}
				}
			}
		} else {
			setTitle(R.string.map_menu_cabinet_subscription);
			// "Show" returns the checked subscription as it is.
			showButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendResultXML();
				}
			});
			SubscriptionsListFragment listFragment = getListFragment();
			if (listFragment == null) {
				listFragment = new SubscriptionsListFragment();
				getSupportFragmentManager().beginTransaction()
						.add(R.id.singleFragmentPlace, listFragment, SubscriptionsListFragment.TAG).commit();
			}
			listFragment.setCallback(this);
			// A load still running is reattached; otherwise the list asks for one itself.
			if (getSupportLoaderManager().getLoader(SubscriptionLoader.ID) != null) {
				// initLoader with an id that already exists reconnects the running load to
				// subscriptionsCallback instead of starting a new one.
				getSupportLoaderManager().initLoader(SubscriptionLoader.ID, null, subscriptionsCallback);
			}
			if (getSupportLoaderManager().getLoader(SubscriptionLoader.ID_NEXT_PAGE) != null) {
				getSupportLoaderManager().initLoader(SubscriptionLoader.ID_NEXT_PAGE, null, subscriptionsCallback);
			}
		}
	}

	private SubscriptionsListFragment getListFragment() {
		return (SubscriptionsListFragment) getChildFragment(SubscriptionsListFragment.TAG);
	}

	/**
	 * The subscription name goes first in the parameters.
	 */
	@Override
	protected void onAddNotDynamicParams() {
		super.onAddNotDynamicParams();
		// sendResultXML finds this parameter again by the same id -19.
		properties.getParams().add(0, new SearchProperty(-19, getResources().getString(R.string.activity_subscription_name_param),
				"string", "textbox", true));
	}

	/**
	 * List mode: returns the checked subscription. Edit mode: saves the subscription with the
	 * edited name and search.
	 */
	@Override
	protected void sendResultXML() {
		if (subscriptionToEdit == null) {
			// With nothing checked the click does nothing.
			if (checkedSubscription != null) {
				Intent data = new Intent();
				data.putExtra(RESULT_SUBSCRIPTION, checkedSubscription);
				setResult(RESULT_OK, data);
				finish();
			}
			return;
		}
		BaseSearchProperty nameProperty = properties.getParamByID(-19);
		PublishTextBoxValue name = (PublishTextBoxValue) nameProperty.getUserSearchValue();
		// An empty name shows a toast and sends no request.
		if (name == null || name.isEmpty()) {
			Toast.makeText(getApplicationContext(), R.string.activity_subscription_empty_name_toast, Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog runs the edit request, and success comes back in loadCallback.onGoodResponse
		// under ID_EDIT_SUBSCRIPTION.
		SubscriptionLoadDialog dialog = SubscriptionLoadDialog.startLoading(DataResponseLoader.getDataForEditSubscription(
				subscriptionToEdit.getId(), 1, generatedSearchXML.getAsXml(), 1, name.getTextBoxValue()),
				DataResponseLoader.ID_EDIT_SUBSCRIPTION);
		dialog.setCallback(loadCallback);
		// This runs in the region loader's onLoadFinished, where a plain commit is refused.
		getSupportFragmentManager().beginTransaction().add(dialog, SubscriptionLoadDialog.TAG).commitAllowingStateLoss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After an edit the list is loaded again with the edited subscription checked.
		if (requestCode == REQUEST_CODE_EDIT && resultCode == RESULT_OK && data != null) {
			// The id stays set, so later first-page loads keep checking it until a delete clears
			// it.
			subscriptionToCheck = data.getStringExtra(RESULT_EDITED_SUBSCRIPTION_ID);
			SubscriptionsListFragment listFragment = getListFragment();
			if (listFragment != null) {
				listFragment.clear();
			}
			// The list is cleared first so the reload starts from an empty list.
			startLoading();
		}
	}

	private SubscriptionLoadDialog.SubscriptionLoadCallback loadCallback = new SubscriptionLoadDialog.SubscriptionLoadCallback() {
		@Override
		public void onGoodResponse(DataResponse data, int loaderId) {
			if (loaderId == DataResponseLoader.ID_EDIT_SUBSCRIPTION) {
				Intent result = new Intent();
				// The caller's onActivityResult reads this id to check the edited subscription
				// after its reload.
				result.putExtra(RESULT_EDITED_SUBSCRIPTION_ID, subscriptionToEdit.getId());
				setResult(RESULT_OK, result);
				finish();
			} else if (loaderId == DataResponseLoader.ID_DELETE_SUBSCRIPTION) {
				// The user's subscriptions count changes too.
				startService(UserDataService.updateUserData(getApplicationContext()));
				// The deleted subscription may be the checked one, so the checked subscription and
				// the panel are cleared before the list reloads.
				checkedSubscription = null;
				bottomPanel.setVisibility(View.GONE);
				subscriptionToCheck = null;
				getListFragment().clear();
				startLoading();
			}
		}

		@Override
		public void onBadResponse(BaseResponse<DataResponse> data, int loaderId) {
		}
	};

	private LoaderManager.LoaderCallbacks<BaseResponse<Subscriptions>> subscriptionsCallback = new LoaderManager.LoaderCallbacks<BaseResponse<Subscriptions>>() {

		@Override
		public Loader<BaseResponse<Subscriptions>> onCreateLoader(int id, Bundle args) {
			// Both loader ids build the same loader type; the page number and the id to check
			// travel in args from SubscriptionLoader.getArgs.
			return new SubscriptionLoader(getApplicationContext(), args);
		}

		@Override
		public void onLoadFinished(Loader<BaseResponse<Subscriptions>> loader, BaseResponse<Subscriptions> result) {
			SubscriptionsListFragment listFragment = getListFragment();
			if (loader.getId() == SubscriptionLoader.ID) {
				if (result.getException() == null) {
					// A first page replaces everything loaded before.
					subscriptions = result.getData();
				} else {
					subscriptions = null;
					// This manager takes no transaction inside onLoadFinished; the list's own does.
					Utils.handleErrors(result.getException(), listFragment.getChildFragmentManager(),
							getResources().getString(R.string.error), getApplicationContext());
				}
				// The loader hands back the id it was asked to check, so the list can mark it.
				listFragment.onSubscriptionLoaded(subscriptions, ((SubscriptionLoader) loader).getIdToCheck());
			} else {
				// A next page is merged only when a first page exists to merge into. On an error
				// the page is dropped, but the list is still told that loading ended.
				if (result.getException() == null && subscriptions != null) {
					// Pages are counted here, the answer does not carry its number.
					result.getData().setCurrentPage(subscriptions.getCurrentPage() + 1);
					subscriptions.update(result.getData());
				}
				listFragment.onSubscriptionNewPageLoaded();
			}
			// Destroying a finished loader keeps its result from being delivered again after
			// recreation, and leaves doOnCreate's getLoader checks finding only loads that are
			// still running.
			getSupportLoaderManager().destroyLoader(loader.getId());
		}

		@Override
		public void onLoaderReset(Loader<BaseResponse<Subscriptions>> loader) {
		}
	};

	// SubscriptionListCallback

	@Override
	public void startLoading() {
		// restartLoader drops any first-page load in flight and starts again from page 0, carrying
		// subscriptionToCheck.
		getSupportLoaderManager().restartLoader(SubscriptionLoader.ID,
				SubscriptionLoader.getArgs(subscriptionToCheck, 0, false), subscriptionsCallback);
	}

	@Override
	public void startLoadingNewPage() {
		// Asks for the page after the last merged one and checks nothing.
		getSupportLoaderManager().restartLoader(SubscriptionLoader.ID_NEXT_PAGE,
				SubscriptionLoader.getArgs(null, subscriptions.getCurrentPage() + 1, false), subscriptionsCallback);
	}

	@Override
	public Subscriptions getSubscriptions() {
		return subscriptions;
	}

	@Override
	public void onSubscriptionCheck(Subscription subscription) {
		checkedSubscription = subscription;
		// The bottom panel appears once a subscription is checked; a successful delete hides it
		// again.
		bottomPanel.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSubscriptionDelete(String id) {
		// The dialog runs the delete; on success loadCallback updates the user data and reloads
		// the list from page 0.
		SubscriptionLoadDialog dialog = SubscriptionLoadDialog.startLoading(DataResponseLoader.getDataForDeleteSubscription(id),
				DataResponseLoader.ID_DELETE_SUBSCRIPTION);
		dialog.setCallback(loadCallback);
		// show() is used here, while sendResultXML commits with state loss because it runs inside
		// a loader callback.
		dialog.show(getSupportFragmentManager(), SubscriptionLoadDialog.TAG);
	}
}
