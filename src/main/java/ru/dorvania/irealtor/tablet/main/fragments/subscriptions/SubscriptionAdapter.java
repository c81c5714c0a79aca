/*
 * Backs a list of saved subscriptions, where each row shows the name, a summary line of deal type,
 * location, realty type and subregions, a description built from the non-price search values, and
 * a price line. The adapter keeps two separate kinds of marking. One is a single highlighted
 * position, which survives recreation through saveState and the constructor's Bundle. The other,
 * used only in edit mode, is a set of positions ticked for deletion, each mapped to its
 * subscription id. Every method that changes a mark calls notifyDataSetChanged so getView redraws
 * the rows, while setSubscriptions only swaps the data.
 */
package ru.dorvania.irealtor.tablet.main.fragments.subscriptions;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Subregion;
import ru.dorvania.irealtor.tablet.entity.Subregions;
import ru.dorvania.irealtor.tablet.entity.Subscription;
import ru.dorvania.irealtor.tablet.entity.Subscriptions;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.BaseSearchProperty;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.RangeRollSearchValue;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.SliderSearchValue;

public class SubscriptionAdapter extends BaseAdapter {
	
	/**
	 * Sentinel for no highlighted row: Integer.MIN_VALUE is never a list position, and MIN_VALUE +
	 * 1, which setRow compares against, is still negative.
	 */
	public static final int NOTHING_CHECKED = Integer.MIN_VALUE;

	private final Context context;
	private Subscriptions subscriptions;
	/**
	 * Maps positions ticked for deletion to the id of the subscription at that position; it is
	 * null until the first tick and is reset to null when edit mode ends.
	 */
	private SparseArray<String> checkedToDelete;
	
	/**
	 * Bundle key that saveState writes and the constructor reads back.
	 */
	private final String STATE_SUBSCRIPTION_ADAPER_CHECKED_POSITION = "SUBSCRIPTION_ADAPER_CHECKED_POSITION";
	
	private boolean isInEditMode = false;
	
	private int currentSelectedSubscription = NOTHING_CHECKED;
	/**
	 * Caches the row's child views in the view tag so recycled rows skip findViewById; row may be
	 * missing from the layout, hence the null checks in setRow.
	 */
	private static class RowHolder {
		ImageView row;
		TextView first;
		TextView second;
		TextView description;
		TextView price;
		CheckBox deleteBox;
	}
	
	

	/**
	 * Restores the highlighted position written by saveState; with no Bundle, or no key in it,
	 * nothing is highlighted. The data arrives later through setSubscriptions.
	 */
	public SubscriptionAdapter(Context context, Bundle savedInstanceState) {
		super();
		this.context = context;
		
		if (savedInstanceState != null) {
			currentSelectedSubscription = savedInstanceState.getInt(STATE_SUBSCRIPTION_ADAPER_CHECKED_POSITION, NOTHING_CHECKED);
		}
	}

	@Override
	public int getCount() {
		// Zero until setSubscriptions supplies data.
		return subscriptions != null ? subscriptions.getItemsCount() : 0;
	}

	@Override
	public Subscription getItem(int position) {		
		return subscriptions != null ? subscriptions.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions themselves, so they shift whenever the data is reordered or
		// replaced.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowHolder holder = null;
		if (convertView == null) {
			holder = new RowHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.row_quires, parent, false);
			holder.row = (ImageView) convertView.findViewById(R.id.row);
			holder.first = (TextView) convertView.findViewById(R.id.firstRow);
			holder.second = (TextView) convertView.findViewById(R.id.secondRow);
			holder.description = (TextView) convertView.findViewById(R.id.description);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.deleteBox = (CheckBox) convertView.findViewById(R.id.deleteBox);
			convertView.setTag(holder);
			// setRow replaces this background on every bind, because it always sets the row
			// background.
			convertView.setBackgroundResource(R.drawable.query_bcg_selector);
		} else {
			holder = (RowHolder) convertView.getTag();
		}
		
		Subscription currentSubscription = getItem(position);
		holder.first.setText(currentSubscription.getName());
		holder.second.setText(getSecondRowText(currentSubscription));
		// The checkbox state is set on every bind because a recycled row keeps its old checked
		// state; outside edit mode it is always cleared.
		holder.deleteBox.setVisibility(isInEditMode ? View.VISIBLE : View.GONE);
		if (isInEditMode && checkedToDelete != null) {
			holder.deleteBox.setChecked(checkedToDelete.indexOfKey(position) >= 0);
		}
		else {
			holder.deleteBox.setChecked(false);
		}
		// INVISIBLE rather than GONE keeps the description's space, so rows with and without
		// search properties share one layout.
		if (currentSubscription.getPropertiesCount() > 0) { 
			holder.description.setText(getDescription(currentSubscription));
			holder.description.setVisibility(View.VISIBLE);
		}
		else {
			holder.description.setVisibility(View.INVISIBLE);
		}
		
		holder.price.setText(getPrice(currentSubscription));
		
		setRow(convertView, holder, position);
		
		return convertView;
	}
	
	/**
	 * Styles a row by its distance from the highlighted position: the highlighted row gets the
	 * checked background, white text and a visible marker image, the row right below it gets no
	 * data-area background, and every other row gets the unchecked data background. For example,
	 * with position 3 highlighted, row 4's data background is cleared and rows 0-2 and 5 onward
	 * get query_row_not_checked. With NOTHING_CHECKED, MIN_VALUE + 1 matches no position, so all
	 * rows get it.
	 */
	private void setRow(View convertView, RowHolder holder, int position) {
		int rowBGID = 0;
		int dataBGID = 0;
		
		if (position == currentSelectedSubscription) {
			int color;
			rowBGID = R.drawable.params_row_checked;
			color = context.getResources().getColor(android.R.color.white);
			holder.first.setTextColor(color);
			holder.second.setTextColor(color);
			holder.description.setTextColor(color);	
			holder.price.setTextColor(color);	
			if (holder.row != null)	{ 
				holder.row.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (position != (currentSelectedSubscription + 1)) { // не сразу под выделенным
				dataBGID = R.drawable.query_row_not_checked;
			}
			
			
			Resources res = context.getResources();
			holder.first.setTextColor(res.getColor(R.color.fragment_advan_search_query_title_selector));
			holder.second.setTextColor(res.getColor(R.color.fragment_advan_search_query_secondtext));
			holder.description.setTextColor(res.getColor(R.color.fragment_advan_search_query_secondtext));
			holder.price.setTextColor(res.getColor(R.color.fragment_advan_search_query_price));
			if (holder.row != null)	{ 
				holder.row.setVisibility(View.INVISIBLE);
			}
		}
		// A resource id of zero removes the background, so rows that are not highlighted carry no
		// row-level background.
		convertView.setBackgroundResource(rowBGID);		
		
		// Setting a background drawable can replace the view's padding with the drawable's own, so
		// the padding is read first and restored afterwards; the variable names don't match the
		// sides they hold, but setPadding gets left, top, right, bottom exactly as they were read.
		View dataLauout = convertView.findViewById(R.id.dataLayout);
		//Save all paddings
	    int pL = dataLauout.getPaddingTop();
	    int pT= dataLauout.getPaddingBottom();
	    int pB = dataLauout.getPaddingLeft();
	    int pR = dataLauout.getPaddingRight();        

	    //Set the background resource
	    dataLauout.setBackgroundResource(dataBGID);

	    //Re-set the saved paddings
	    dataLauout.setPadding(pB, pL, pR, pT);
	}
	
	/**
	 * Joins the deal type (1 picks the sale label, any other value the rent label), the location
	 * name or the current-map-region label when location is null, the realty type name, and then
	 * one "group: subregions" part per subregion group. Example: a sale in location L of type T,
	 * with group G holding A and B, gives "sale-label; L; T; G: A, B".
	 */
	private String getSecondRowText(Subscription currentSubscription) {
		StringBuilder str = new StringBuilder();
		str.append(context.getResources().getString(currentSubscription.getDealType() == 1 ? R.string.main_saleType : R.string.main_rentType)).append("; ");
		str.append(currentSubscription.getLocation() != null ? currentSubscription.getLocation().getName() : context.getResources().getString(R.string.current_map_region)).append("; ");
		str.append(currentSubscription.getRealtyType().getName());
		if (currentSubscription.getSubregionsCount() > 0) {
			List<Subregions.SubregionData> subregions = currentSubscription.getSubregions();
			for (Subregions.SubregionData subregionData : subregions) {
				str.append("; ").append(subregionData.getGroup().getName()).append(": ");
				// Commas go only between subregions of the same group, so a group with one
				// subregion has none.
				for (int i = 0; i < subregionData.getSubregions().size(); i++) {
					Subregion subregion = subregionData.getSubregions().get(i);
					if (i > 0) {
						str.append(", ");
					}
					str.append(subregion.getName());
				}
			}
		}
		
		return str.toString();
	}
	
	/**
	 * Joins the full-string form of every user-set search value except price, which getPrice shows
	 * on its own, with commas between them. It returns null when nothing is added, because the
	 * builder is only created for the first value.
	 */
	private String getDescription(Subscription currentSubscription) {
		StringBuilder stringBuilder = null;
		List<BaseSearchProperty> properties = currentSubscription.getProperties();
		for (BaseSearchProperty searchProperty : properties) {
			if (searchProperty.getIdName() != null 
					&& !searchProperty.getIdName().equals("price")
					&& searchProperty.getUserSearchValue() != null) {
				
				// Range and slider values are initialized with the context before they are
				// formatted; each cast relies on the control type matching the value class.
				if (searchProperty.getSearchControlType().equals("rangeroll")) {
					RangeRollSearchValue value = (RangeRollSearchValue) searchProperty.getUserSearchValue();
					value.init(context);
				}
				else if (searchProperty.getSearchControlType().equals("slider")) {
					SliderSearchValue value = (SliderSearchValue) searchProperty.getUserSearchValue();
					value.init(context);
					// A slider holding one value whose id is -1 is left out of the description.
					if (value.getCount() == 1 && value.getValues().get(0) != null 
							&& value.getValues().get(0).getId() == -1) {
						continue;
					}
				}
				if (stringBuilder == null) {
					stringBuilder = new StringBuilder();
				}
				else if (stringBuilder.length() > 0) {
					stringBuilder.append(", ");
				}
				stringBuilder.append(searchProperty.getUserSearchValue().toFullString());
			}
		}
		String result = null;
		if (stringBuilder != null) {
			result = stringBuilder.toString();
		}
		return result;
	}

	/**
	 * Formats the price property's range when it has a user value; otherwise returns the price
	 * label followed by ": " and the any-value label.
	 */
	private String getPrice(Subscription currentSubscription) {
		String result;
		BaseSearchProperty property = currentSubscription.findPropertyByIdName("price");
		if (property != null && property.getUserSearchValue() != null) {
			RangeRollSearchValue priceValue = (RangeRollSearchValue) property.getUserSearchValue();
			priceValue.init(context);
			result = priceValue.toString();
		}
		else {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(context.getResources().getString(R.string.fragment_advanced_search_price)).append(": ").append(context.getResources().getString(R.string.fragment_advanced_search_any));
			result = stringBuilder.toString();
		}
		
		
		return result;
			
	}
	
	/**
	 * Replaces the data only; unlike the marking methods, it does not call notifyDataSetChanged.
	 */
	public void setSubscriptions(Subscriptions subscriptions) {
		this.subscriptions = subscriptions;
	}
	
	/**
	 * Moves the highlight and redraws. If the position is already highlighted, it returns false
	 * and skips the redraw, so callers can tell whether anything changed.
	 */
	public boolean checkSubscription(int position) {
		boolean checkedChanged = false;
		if (currentSelectedSubscription != position) {
			checkedChanged = true;
			currentSelectedSubscription = position;
			notifyDataSetChanged();
		}
		return checkedChanged;
	}
	
	/**
	 * Toggles a position in the delete set: ticking stores the id of the subscription at that
	 * position, and unticking removes the entry. It reads subscriptions directly, so
	 * setSubscriptions must have been called first.
	 */
	public void checkSubscriptionToDelete(int position) {
		if (checkedToDelete == null) {
			checkedToDelete = new SparseArray<String>();
		}
		
		if (checkedToDelete.indexOfKey(position) >= 0) {
			checkedToDelete.remove(position);
		}
		else {
			checkedToDelete.put(position, subscriptions.getItem(position).getId());
		}
		notifyDataSetChanged();
	}
	
	public int getCheckedToDeleteCount() {
		return checkedToDelete != null ? checkedToDelete.size() : 0;
	}

	public int getCurrentSelectedSubscription() {
		return currentSelectedSubscription;
	}

	public boolean isInEditMode() {
		return isInEditMode;
	}

	/**
	 * Leaving edit mode drops every delete tick, so entering it again starts with nothing ticked.
	 */
	public void setInEditMode(boolean isInEditMode) {
		this.isInEditMode = isInEditMode;
		if (!isInEditMode) {
			checkedToDelete = null;
		}
		notifyDataSetChanged();
	}

	/**
	 * Stores only the highlighted position; the delete ticks and the edit mode flag are not saved.
	 */
	public void saveState(Bundle in) {
		in.putInt(STATE_SUBSCRIPTION_ADAPER_CHECKED_POSITION, currentSelectedSubscription);
	}
}
