/*
 * Shows a paged list of subscriptions and reports selection, deletion and paging requests to its
 * host through SubscriptionListCallback. onCreateView builds the list, adds the loading footer and
 * the adapter, and then either takes data the callback already holds or asks it to start loading.
 * The host then pushes results back through onSubscriptionLoaded and onSubscriptionNewPageLoaded.
 * The adapter tracks the selected row, with Integer.MIN_VALUE meaning none, and the contextual
 * action mode edits or deletes that row. setCallback has to be called before the view is created,
 * or the initial load is skipped.
 */
package ru.dorvania.irealtor.tablet.main.fragments.subscriptions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Subscription;
import ru.dorvania.irealtor.tablet.entity.Subscriptions;
import ru.dorvania.irealtor.tablet.lists.SubscriptionsListView;
import ru.dorvania.irealtor.tablet.main.activity.SubscriptionsActivity;
import ru.dorvania.irealtor.tablet.utils.Utils;

public class SubscriptionsListFragment extends Fragment
{
	public static final String TAG = "SUBSCRIPTIONS_LIST_FRAGMENT";
	/**
	 * Non-null exactly while the contextual action mode is shown; onDestroyActionMode resets it,
	 * and its nullness is what onSaveInstanceState records as edit mode.
	 */
	private ActionMode actionMode;
	private final String STATE_IS_EDIT_MODE = "STATE_IS_EDIT_MODE";

	// region Поля
	private Subscriptions subscriptions;
	private SubscriptionAdapter adapter;
	private SubscriptionsListView list;
	/**
	 * Progress and text are always shown or hidden together, and the progress view's visibility
	 * also serves as the "page request in flight" flag read by isFooterVisible.
	 */
	private View footerProgress;
	private View footerText;

	private SubscriptionListCallback callback;

	// endregion Поля


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.fragment_subscriptions_list,
			container, false);
		// The layout's root view must itself be a SubscriptionsListView, or this cast throws.
		list = (SubscriptionsListView) root;
		list.getListView().setOnItemClickListener(onSuscriptionClickListener);
		list.getListView().setOnItemLongClickListener(
			onSubscriptionLongClickListener);
		list.getListView().setOnScrollListener(onScrollListener);
		list.setErrorText(R.string.activity_subscription_empty);
		// The footer is added before setAdapter because older ListView versions refuse
		// addFooterView once an adapter is set.
		setFooter();
		// The adapter restores its own selection from the bundle written by saveState in
		// onSaveInstanceState.
		adapter = new SubscriptionAdapter(getActivity().getApplicationContext(),
			savedInstanceState);
		list.getListView().setAdapter(adapter);
		if (callback != null)
		{
			subscriptions = callback.getSubscriptions();
			if (subscriptions == null)
			{
				// A null result means nothing is loaded yet; the list stays as it is until the
				// host calls onSubscriptionLoaded.
				callback.startLoading();
			}
			else
			{
				adapter.setSubscriptions(subscriptions);
				if (subscriptions.getTotalItems() > 0)
				{
					list.setLoadedState();
				}
				else
				{
					list.setEmptyState();
				}
			}
		}
		if (savedInstanceState != null)
		{
			boolean isActionMode = savedInstanceState.getBoolean(
				STATE_IS_EDIT_MODE, false);
			// Reopens the action mode if it was open when the state was saved, so rotation keeps
			// edit mode.
			if (isActionMode)
			{
				ActionBarActivity ac = (ActionBarActivity) getActivity();
				actionMode = ac.startSupportActionMode(actionModeCallback);
			}
		}
		return root;
	}


	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		adapter.saveState(outState);
		outState.putBoolean(STATE_IS_EDIT_MODE, actionMode != null);
	}


	public void setCallback(SubscriptionListCallback callback)
	{
		this.callback = callback;
	}


	public int getCurrentCheckedSubscription()
	{
		// Returns Integer.MIN_VALUE when nothing is selected, as set by clear and the empty case
		// of onSubscriptionLoaded.
		return adapter.getCurrentSelectedSubscription();
	}


	public void invalidate()
	{
		adapter.notifyDataSetInvalidated();
	}


	// region Footer
	private void setFooter()
	{
		View footer = LayoutInflater.from(
			getActivity().getApplicationContext()).inflate(
			R.layout.list_footer, null);
		footerProgress = footer.findViewById(R.id.loadProgress);
		footerText = footer.findViewById(R.id.loadText);
		list.getListView().addFooterView(footer);
	}


	private boolean isFooterVisible()
	{
		// While a page request is pending, onScroll sees this as true and does not send a second
		// request.
		return footerProgress.getVisibility() == View.VISIBLE;
	}


	private void setFooterVisibility(int visibility)
	{
		footerProgress.setVisibility(visibility);
		footerText.setVisibility(visibility);
	}


	// endregion Footer

	public void clear()
	{
		// Clearing the selection to Integer.MIN_VALUE makes the next onSubscriptionLoaded pick a
		// row again.
		adapter.checkSubscription(Integer.MIN_VALUE);
		list.setLoadingState();
	}


	/**
	 * Auto-selection only happens when no row is selected yet: the row whose id equals
	 * subscriptionToCheck, or row 0 if none matches or it is null. For example, with ids
	 * "a","b","c" and "b", index 1 is checked; with "z", index 0 is checked. The chosen item is
	 * reported to the callback and scrolled into view.
	 */
	public void onSubscriptionLoaded(Subscriptions subscriptions,
		String subscriptionToCheck)
	{
		this.subscriptions = subscriptions;
		adapter.setSubscriptions(subscriptions);
		if (subscriptions != null && subscriptions.getTotalItems() != 0)
		{
			if (subscriptions != null && subscriptions.getItemsCount() > 0
				&& adapter.getCurrentSelectedSubscription() == Integer.MIN_VALUE)
			{
				boolean checked = false;
				if (subscriptionToCheck != null)
				{
					for (int index = 0; index < subscriptions.getItemsCount(); index++)
					{
						if (subscriptions.getItem(index).getId()
							.equals(subscriptionToCheck))
						{
							adapter.checkSubscription(index);
							callback.onSubscriptionCheck(subscriptions.getItem(index));
							checked = true;
							break;
						}
					}
				}
				if (!checked)
				{
					adapter.checkSubscription(0);
					callback.onSubscriptionCheck(subscriptions.getItem(0));
				}
				Utils.moveListViewTo(list.getListView(),
					adapter.getCurrentSelectedSubscription());
				// The loaded state is set only inside the auto-select branch; if a row was already
				// selected, the list state is left as it was.
				list.setLoadedState();
			}
		}
		else
		{
			adapter.setSubscriptions(subscriptions);
			adapter.checkSubscription(Integer.MIN_VALUE);
			list.setEmptyState();
		}
		// Hidden in every case, which also ends any pending page indicator.
		setFooterVisibility(View.GONE);
	}


	public void onSubscriptionNewPageLoaded()
	{
		// Only refreshes the adapter from the data it already holds and hides the footer, so
		// onScroll can ask for the next page again.
		adapter.notifyDataSetChanged();
		setFooterVisibility(View.GONE);
	}


	// region Listeners
	private AdapterView.OnItemClickListener onSuscriptionClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The callback hears about the click only when checkSubscription returns true.
			if (adapter.checkSubscription(position))
			{
				if (callback != null)
				{
					Subscription subscription = subscriptions.getItem(position);
					callback.onSubscriptionCheck(subscription);
				}
			}
		}
	};

	private AdapterView.OnItemLongClickListener onSubscriptionLongClickListener = new AdapterView.OnItemLongClickListener()
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id)
		{
			boolean res = false;
			ActionBarActivity ac = (ActionBarActivity) getActivity();
			// A long press starts a mode only when none is active, and returning true marks the
			// press as handled.
			if (actionMode == null)
			{
				if (adapter.checkSubscription(position))
				{
					callback.onSubscriptionCheck(subscriptions.getItem(position));
				}
				actionMode = ac.startSupportActionMode(actionModeCallback);
				res = true;
			}
			return res;
		}
	};

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
		}


		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
		{
			// Requests a page only when all of these hold: more than one page, fewer items loaded
			// than the total, the last visible row reaches the end, the last page is not loaded,
			// and no request is pending. For example, with 20 loaded rows plus the footer,
			// totalItemCount is 21, and firstVisibleItem 12 plus visibleItemCount 9 triggers the
			// request.
			if (subscriptions != null && subscriptions.getPageCount() > 1)
			{
				if (subscriptions.getItemsCount() < subscriptions
					.getTotalItems())
				{
					if (firstVisibleItem + visibleItemCount >= totalItemCount)
					{
						if (!subscriptions.isLastPageLoaded()
							&& !isFooterVisible())
						{
							if (callback != null)
							{
								callback.startLoadingNewPage();
							}
							// Shown right after the request, so later scroll events skip until a
							// load handler hides it.
							setFooterVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	};

	private ActionMode.Callback actionModeCallback = new ActionMode.Callback()
	{
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu)
		{
			mode.setTitle(R.string.activity_subscription_action_mode_title);
			mode.getMenuInflater().inflate(R.menu.menu_subscription_context, menu);
			return true;
		}


		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item)
		{
			boolean res = false;
			switch (item.getItemId())
			{
				case R.id.edit:
					// Edit and delete act on the adapter's current selection, which the long press
					// that opened the mode has set.
					SubscriptionsActivity.startEditActivity(getActivity(), subscriptions
						.getItem(adapter.getCurrentSelectedSubscription()));
					// finish() leads to onDestroyActionMode, which clears actionMode.
					mode.finish();
					res = true;
					break;

				case R.id.delete:
					if (callback != null)
					{
						callback.onSubscriptionDelete(subscriptions.getItem(
							adapter.getCurrentSelectedSubscription()).getId());
					}
					mode.finish();
					res = true;
					break;

				default:
			}
			return res;
		}


		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu)
		{
			return true;
		}


		@Override
		public void onDestroyActionMode(ActionMode mode)
		{
			// Clearing this lets the next long press open a new mode and makes saved state record
			// edit mode as off.
			actionMode = null;
		}
	};

	// endregion Listeners

	public interface SubscriptionListCallback
	{
		/**
		 * Called from onCreateView when the callback has no subscriptions yet.
		 */
		public void startLoading();


		/**
		 * Called from onScroll at most once per footer-visible period.
		 */
		public void startLoadingNewPage();


		public Subscriptions getSubscriptions();


		public void onSubscriptionCheck(Subscription subscription);


		public void onSubscriptionDelete(String id);
	}
}
