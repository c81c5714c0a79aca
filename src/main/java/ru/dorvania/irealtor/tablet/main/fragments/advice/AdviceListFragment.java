/*
 * Shows the paged advice list and an ask-question button, handing data, navigation and paging to
 * an AdviceListCallback. setCallback must be called before onCreateView for already-loaded advices
 * to be shown, scrolled to and highlighted at the open index; otherwise the fragment shows its
 * loading state. updateListData keeps the Advices so isLastPageLoaded and the tracking in openItem
 * can read them.
 */
package ru.dorvania.irealtor.tablet.main.fragments.advice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobileapptracker.MobileAppTracker;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Advices;
import ru.dorvania.irealtor.tablet.lists.AdviceListView;
import ru.dorvania.irealtor.tablet.main.fragments.magazine.BaseMagazineListFragment;
import ru.dorvania.irealtor.tablet.statistic.StatisticMethods;

public class AdviceListFragment extends BaseMagazineListFragment<Advices>{

	public static final String TAG = "ADVICE_LIST";
	private AdviceListCallback callback;
	private View askQuestionButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View root = inflater.inflate(R.layout.fragment_advice_list, null);

		listView = (AdviceListView) root.findViewById(R.id.adviceList);

		askQuestionButton = root.findViewById(R.id.askAdvice);
		askQuestionButton.setOnClickListener(onClickListener);

		// This must come before the block below, because the AdviceAdapter fetched and cast there
		// is created by setListView.
		setListView();
		if(callback != null){
			Advices loadedAdvices = callback.getAdvices();
			if(loadedAdvices != null){
				updateListData(loadedAdvices);
				moveListToPosition(callback.getCurrentOpenedAdviceIndex());
				AdviceAdapter adapter = (AdviceAdapter) listView.getAdapter();
				// The same index is used for both scrolling and highlighting, so the open advice
				// is visible and marked.
				adapter.selectItem(callback.getCurrentOpenedAdviceIndex());
			}else setLoadingState();
		}else setLoadingState();
		return root;
	}

	/**
	 * Only the ask-question button is routed; a click arrives at the callback only if one is set.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v){
			switch(v.getId()){
				case R.id.askAdvice:
					if(callback != null) callback.onAskQuestionClick(v);
					break;
				default:
					break;
			}
		}
	};

	public void setCallback(AdviceListCallback callback){
		this.callback = callback;
	}

	/**
	 * The host supplies the loaded pages and open index, and receives clicks and next-page
	 * requests.
	 */
	public interface AdviceListCallback{

		Advices getAdvices();

		void startLoadingNextAdvicesPage();

		void onAdviceClick(int position);

		void onAskQuestionClick(View view);

		int getCurrentOpenedAdviceIndex();
	}

	@Override
	public void updateListData(Advices items){
		// Keeping the latest page set lets isLastPageLoaded and openItem's tracking read
		// up-to-date data.
		this.advices = items;
		super.updateListData(items);
	}

	@Override
	protected void setListView(){
		super.setListView();
		// The application context is passed to the adapter rather than the activity.
		AdviceAdapter adapter = new AdviceAdapter(getActivity().getApplicationContext());
		AdviceListView adviceListView = (AdviceListView) listView;
		adviceListView.setAdapter(adapter);
	}

	/**
	 * This stays null until the first updateListData, and isLastPageLoaded reports false until
	 * then.
	 */
	private Advices advices;

	@Override
	protected boolean isLastPageLoaded(){
		return advices != null ? advices.isLastPageLoaded() : false;
	}

	@Override
	protected void openItem(int position){
		// Tapping the advice that is already open does nothing: no callback and no tracking event.
		if(callback != null && callback.getCurrentOpenedAdviceIndex() != position){
			callback.onAdviceClick(position);

			MobileAppTracker mat = StatisticMethods.getMobileAppTracker(getActivity().getApplicationContext());
			// The tracking event records the title of the advice that was opened.
			StatisticMethods.trackGoToAdvice(mat, advices.getItem(position).getTitle());
		}
	}

	@Override
	protected void startLoadingNextPage(){
		// Without a callback the next-page request is dropped.
		if(callback != null) callback.startLoadingNextAdvicesPage();
	}
}
