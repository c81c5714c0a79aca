/*
 * Shows a list of realty types, marks the callback's current type as checked and reports clicks to
 * a RealtyTypeCallback. The list comes from the arguments, from saved state, or later from
 * setData. Until a list is available the content is hidden. Without a callback the list is never
 * filled, so setCallback has to run before the data arrives.
 */
package ru.dorvania.irealtor.tablet.main.fragments.publish;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.RealtyType;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.BaseSearchFragment;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.realtytype.RealtyTypeFragment;

public class PublishRealtyTypeFragment extends BaseSearchFragment implements ContentDisabling {

	public final static String TAG = "PUBLISH_REALTY_TYPE_FRAGMENT";

	private final static String ARGS_REALTY_TYPES = "REALTY_TYPES";

	private ListView realtyTypeList;

	private RealtyTypeFragment.RealtyTypeCallback callback;
	private PublishRealtyTypeAdapter adapter;
	private List<RealtyType> realtyTypes;

	/**
	 * A non-null list is cast to ArrayList for the Bundle; a null list leaves out the key, and the
	 * content then starts hidden.
	 */
	public static PublishRealtyTypeFragment getInstance(
			List<RealtyType> realtyTypes, boolean showAsDialog) {
		PublishRealtyTypeFragment fragment = new PublishRealtyTypeFragment();

		Bundle args = new Bundle();
		if (realtyTypes != null) {
			args.putParcelableArrayList(ARGS_REALTY_TYPES,
					(ArrayList<? extends Parcelable>) realtyTypes);
		}
		setArgs(fragment, args, showAsDialog);

		return fragment;
	}
	
	public static PublishRealtyTypeFragment getInstance(boolean showAsDialog) {
		return getInstance(null, showAsDialog);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle restoreFrom = null;
		// Saved state takes priority over the arguments, so types received through setData survive
		// recreation.
		if (savedInstanceState != null) {
			restoreFrom = savedInstanceState;
		} else {
			restoreFrom = getArguments();
		}

		if (restoreFrom.containsKey(ARGS_REALTY_TYPES)) {
			realtyTypes = restoreFrom.getParcelableArrayList(ARGS_REALTY_TYPES);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflateLayout(inflater, container, savedInstanceState,
				R.layout.fragment_publish_realty_type);

		realtyTypeList = (ListView) root.findViewById(R.id.realtyTypeList);
		realtyTypeList.setOnItemClickListener(onRealtyTypeClick);

		if (realtyTypes != null) {
			setRealtyTypesValues();
		} else {
			changeContentVisibility(View.INVISIBLE);
		}

		return root;
	}

	/**
	 * Creates the adapter on the first call and later replaces its contents. In both cases it
	 * checks the callback's current type, so a new list keeps the same selection.
	 */
	private void setRealtyTypesValues() {
		if (callback != null) {
			RealtyType currentRealtyType = callback.getCurrentRealtyType();

			if (adapter == null) {
				adapter = new PublishRealtyTypeAdapter(getActivity()
						.getApplicationContext(), realtyTypes);
				// The checked id is set before the adapter is attached, so the first layout
				// already shows it.
				adapter.setCheckedRealtyType(currentRealtyType.getId());
				realtyTypeList.setAdapter(adapter);
			} else {
				adapter.clear();
				adapter.addAll(realtyTypes);
				adapter.setCheckedRealtyType(currentRealtyType.getId());
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the same key that onCreate reads.
		outState.putParcelableArrayList(ARGS_REALTY_TYPES,
				(ArrayList<? extends Parcelable>) realtyTypes);
	}

	@Override
	public void onStart() {
		super.onStart();

		if (getShowsDialog()) {
			int width = getResources()
					.getDimensionPixelSize(
							R.dimen.fragment_advanced_search_two_picker_dialog_width);
			int height = getResources()
					.getDimensionPixelSize(
							R.dimen.fragment_advanced_search_single_picker_dialog_height);
			getDialog().getWindow().setLayout(width, height);
		}
	}

	private AdapterView.OnItemClickListener onRealtyTypeClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The row is checked before the callback is told, so the list shows the choice even
			// without a callback.
			adapter.setCheckedRealtyTypeAtPosition(position);
			if (callback != null) {
				RealtyType currentRealtyType = adapter.getItem(position);

				if (callback != null) {
					callback.onRealtyTypeClick(currentRealtyType);
				}
			}
		}
	};

	public void setCallback(RealtyTypeFragment.RealtyTypeCallback callback) {
		this.callback = callback;
	}

	public void setData(List<RealtyType> realtyTypes) {
		this.realtyTypes = realtyTypes;
		if (realtyTypes != null) {
			setRealtyTypesValues();
			// A list that arrives after the view was hidden for lack of data makes the content
			// visible again.
			if (isAllChildsInvisible) {
				changeContentVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void changeContentVisibility(int visibility) {
		super.changeContentVisibility(visibility);
		realtyTypeList.setVisibility(visibility);
	}

	/**
	 * Disables the ListView and, through the adapter, each row, because the adapter decides per
	 * row whether it is enabled.
	 */
	@Override
	public void setContentEnabled(boolean isContentEnabled) {
		realtyTypeList.setEnabled(isContentEnabled);
		adapter.setAllFieldsEnabled(isContentEnabled);
	}

}
