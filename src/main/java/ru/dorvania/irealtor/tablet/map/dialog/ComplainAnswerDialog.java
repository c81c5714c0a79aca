/*
 * Lets the user pick a reason for complaining about an answer and sends the complaint through a
 * DataResponseLoader, on top of LoadingDialog. The answer id and author name come from the
 * getInstance arguments or the saved state. The chosen reason is also kept across recreation and
 * starts as the spam reason. startLoadingProcess builds the request from the id and the reason's
 * name; onGoodResult records statistics and shows a toast, while onBadResult is empty.
 */
package ru.dorvania.irealtor.tablet.map.dialog;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.mobileapptracker.MobileAppTracker;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.DataResponse;
import ru.dorvania.irealtor.tablet.entity.IrealtorException;
import ru.dorvania.irealtor.tablet.loaders.DataResponseLoader;
import ru.dorvania.irealtor.tablet.main.fragments.advice.ComplainAnswerAdapter;
import ru.dorvania.irealtor.tablet.main.fragments.advice.ComplainAnswerReason;
import ru.dorvania.irealtor.tablet.statistic.StatisticMethods;

/**
 * Диалог отправки жалобы на ответ
 */
public class ComplainAnswerDialog extends LoadingDialog<DataResponse> {

	public static final String TAG = "ANSWER_COMPLAIN_DIALOG";

	private static final String ARGS_ANSWER_ID = "ANSWER_ID";
	private static final String ARGS_ANSWER_USER_NAME = "ANSWER_USER_NAME";
	private final String STATE_CHECKED_REASON = "CHECKED_REASON";

	private ListView list;
	private ComplainAnswerAdapter adapter;
	private String answerID;
	private String userName;
	/**
	 * The reason currently marked in the list; after onCreate it is never null, since it defaults
	 * to the spam reason.
	 */
	private ComplainAnswerReason checkedReason;

	/**
	 * Получить инстанс диалога
	 * 
	 * @param answerID ID ответа
	 * @param userName имя автора ответа
	 * @return инстанс
	 */
	public static ComplainAnswerDialog getInstance(String answerID, String userName) {
		ComplainAnswerDialog dialog = new ComplainAnswerDialog();

		Bundle args = new Bundle();
		args.putString(ARGS_ANSWER_ID, answerID);
		args.putString(ARGS_ANSWER_USER_NAME, userName);

		dialog.setArguments(args);

		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state wins over the arguments; with neither, the id and name stay null.
		if (savedInstanceState != null) {
			answerID = savedInstanceState.getString(ARGS_ANSWER_ID);
			checkedReason = savedInstanceState.getParcelable(STATE_CHECKED_REASON);
			userName = savedInstanceState.getString(ARGS_ANSWER_USER_NAME);
		} else if (getArguments() != null) {
			answerID = getArguments().getString(ARGS_ANSWER_ID);
			userName = getArguments().getString(ARGS_ANSWER_USER_NAME);
		}

		// A fresh dialog has no reason yet, so the spam reason is preselected and sent if the user
		// picks none.
		if (checkedReason == null) {
			checkedReason = ComplainAnswerReason.getSpamReason(getActivity().getApplicationContext());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(R.string.dialog_answer_complain_title);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString(ARGS_ANSWER_ID, answerID);
		outState.putParcelable(STATE_CHECKED_REASON, checkedReason);
		outState.putString(ARGS_ANSWER_USER_NAME, userName);
	}

	@Override
	protected void startLoadingProcess() {
		super.startLoadingProcess();

		changeState(true);

		Bundle args = DataResponseLoader.getDataForAnswerComplain(answerID, checkedReason.getName());
		// restartLoader with id 0 discards any earlier request, so each send uses the current
		// reason; the new loader is kept in the inherited loader field.
		loader = getLoaderManager().restartLoader(0, args, this);
	}

	@Override
	public Loader<BaseResponse<DataResponse>> onCreateLoader(int id, Bundle args) {
		return new DataResponseLoader(args, getActivity().getApplicationContext());
	}

	@Override
	public void onLoaderReset(Loader<BaseResponse<DataResponse>> loader) {

	}

	@Override
	protected int getContentLayoutID() {
		return R.layout.dialog_answer_complain;
	}

	@Override
	protected void initViews(View root) {
		list = (ListView) root.findViewById(R.id.reasonsListView);
		list.setOnItemClickListener(onReasonClick);

		// The adapter receives the restored or default reason, so the mark survives recreation.
		adapter = new ComplainAnswerAdapter(getActivity().getApplicationContext(), ComplainAnswerReason.getAllReasons(getActivity().getApplicationContext()), checkedReason);
		list.setAdapter(adapter);
	}

	@Override
	protected int getOkButtonTextID() {
		return R.string.send;
	}

	@Override
	protected void onGoodResult(DataResponse result) {
		// Отправка статистики
		MobileAppTracker mat = StatisticMethods.getMobileAppTracker(getActivity().getApplicationContext());
		// The complaint statistic gets the author's name, not the answer id.
		StatisticMethods.trackSendAnswerComplaint(mat, userName);

		Toast.makeText(getActivity().getApplicationContext(), R.string.fragment_advice_answer_complain_success, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onBadResult(IrealtorException ex) {
	}

	@Override
	protected int getErrorDialogTitle() {
		return R.string.fragment_advice_answer_cant_complain;
	}

	@Override
	protected int getDialogHeight() {
		return getResources().getDimensionPixelSize(R.dimen.dialog_complain_answer_height);
	}

	private AdapterView.OnItemClickListener onReasonClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A tap replaces the chosen reason and moves the mark in the adapter; it is sent only
			// on the next startLoadingProcess.
			checkedReason = adapter.getItem(position);
			adapter.check(checkedReason);
		}
	};
}
