/*
 * Shows one advice question with its list of answers, and lets the user vote on answers, complain
 * about them, open an answer author's info panel or message that author. The view comes from the
 * advice the host callback returns, and openAdvice can switch it later. When answers are missing
 * or a refresh is forced, the full advice is fetched through a loader and merged back into the
 * shared advice objects. Votes and author profiles also go through loaders, each wired to its own
 * callbacks object. The host must call setCallback before the view is created, or the fragment
 * shows no advice and never reports loads.
 */
package ru.dorvania.irealtor.tablet.main.fragments.advice;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobileapptracker.MobileAppTracker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.announcement.view.RealtorPageView;
import ru.dorvania.irealtor.tablet.announcement.view.RealtorPanel;
import ru.dorvania.irealtor.tablet.entity.Advice;
import ru.dorvania.irealtor.tablet.entity.AdviceAnswer;
import ru.dorvania.irealtor.tablet.entity.Advices;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.BaseUser;
import ru.dorvania.irealtor.tablet.entity.DataResponse;
import ru.dorvania.irealtor.tablet.entity.Realtor;
import ru.dorvania.irealtor.tablet.entity.UserData;
import ru.dorvania.irealtor.tablet.loaders.AdviceFullLoader;
import ru.dorvania.irealtor.tablet.loaders.DataResponseLoader;
import ru.dorvania.irealtor.tablet.loaders.RealterLoader;
import ru.dorvania.irealtor.tablet.main.RealtorConstants;
import ru.dorvania.irealtor.tablet.map.dialog.ComplainAnswerDialog;
import ru.dorvania.irealtor.tablet.map.dialog.SendMessageDialog;
import ru.dorvania.irealtor.tablet.statistic.StatisticMethods;
import ru.dorvania.irealtor.tablet.utils.Utils;

public class AdviceMainFragment extends Fragment {
	public static final String TAG = "ADVICE_MAIN";
	private View topShadow;
	private View topPanel;
	private TextView questionTitle;
	private ProgressBar loadingBar;
	private ListView answerListView;
	private View answerButton;
	private AnswerAdapter answerAdapter;
	private SharedPreferences settings;
	private AdviceMainFragmentCallback callback;
	/**
	 * Advice currently on screen, set by openAdvice; the loader callbacks read it to merge full
	 * data and to find the answer whose vote count changes.
	 */
	private Advice openedAdvice;
	/**
	 * Realtors whose full data has been fetched. It is created on the first successful realtor
	 * load and searched by id in openRealtorInfo, so reopening a panel can skip a network call.
	 */
	private List<Realtor> realtorsCache;

	private RealtorPageView.OnRealtorInfoClick onRealtorClickListener = new RealtorPageView.OnRealtorInfoClick() {

		@Override
		public void onSendMessageClick(BaseUser user) {
			SendMessageDialog sendMessageDialog = SendMessageDialog
					.getDialogForUserMessage(user);
			sendMessageDialog.show(getActivity().getSupportFragmentManager(),
					"SEND_MESSAGE_DIALOG");
		}
	};

	/**
	 * Handles clicks from answer rows. Voting and complaining need a signed-in user
	 * (UserData.getInstance not null); otherwise the host is asked to open the login dialog. The
	 * row views carry PressedAnswerData tags set by the adapter.
	 */
	private View.OnClickListener onAnswersClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.contactsButton:
				closeRealtorInfo();
				break;
			case R.id.realtorPanel:
				RealtorPanel realtorPanle = (RealtorPanel) v;
				openRealtorInfo(realtorPanle);
				MobileAppTracker mat = StatisticMethods.getMobileAppTracker(getActivity()
						.getApplicationContext());
				StatisticMethods.trackGoToAnswerAuthorProfile(mat,
						realtorPanle.getUser());
				break;
			// Both vote buttons end in voteForAnswer; the vote direction comes from
			// VoteView.isPositive, not from which case matched.
			case R.id.votePositive: //+
				if (UserData.getInstance(getActivity().getApplicationContext()) == null) {
												if (callback != null) {
														callback.openLoginDialog();
												}
				} else {
					AnswerAdapter.PressedAnswerData tagData = (AnswerAdapter.PressedAnswerData) v
							.getTag();
					voteForAnswer((VoteView) v, tagData.getAnswerID());
				}
				break;
			case R.id.voteNegative: //-
				if (UserData
						.getInstance(getActivity().getApplicationContext()) == null) {
					if (callback != null) {
						callback.openLoginDialog();
					}
				} else {
					AnswerAdapter.PressedAnswerData tagData = (AnswerAdapter.PressedAnswerData) v
							.getTag();
					voteForAnswer((VoteView) v, tagData.getAnswerID());
				}
				break;
			case R.id.complain:
				if (UserData
						.getInstance(getActivity().getApplicationContext()) == null) {
					if (callback != null) {
						callback.openLoginDialog();
					}
				} else {
					AnswerAdapter.PressedAnswerData tagData = (AnswerAdapter.PressedAnswerData) v
							.getTag();
					complainAnswer(tagData.getAnswerID(),
							tagData.getAnswerAuthor());
				}

				break;
			default:
				break;
			}
		}
	};

	private LoaderManager.LoaderCallbacks<BaseResponse<Advice>> adviceFullDataLoader = new LoaderManager.LoaderCallbacks<BaseResponse<Advice>>() {

		@Override
		public void onLoaderReset(Loader<BaseResponse<Advice>> arg0) {
		}

		@Override
		public void onLoadFinished(Loader<BaseResponse<Advice>> loader,
				BaseResponse<Advice> result) {
			// Posting the scroll-to-top runs it after the list's current layout pass, when the
			// first child exists and can take focus.
			answerListView.clearFocus();
			answerListView.post(new Runnable() {

				@Override
				public void run() {
					answerListView.setSelectionAfterHeaderView();
					View v = answerListView.getChildAt(0);
					if (v != null) {
						v.requestFocus();
					}
				}
			});
			if (result.getException() == null) {
				Advice fullLoadedAdvice = result.getData();
				if (callback != null) {
					// If the result belongs to the opened advice it is merged in place. Otherwise
					// the matching id in the host's full list gets it, so the data is kept even if
					// another advice was opened meanwhile. Either way the opened advice is then
					// redrawn.
					if (openedAdvice != null
							&& openedAdvice.getId().equals(
									fullLoadedAdvice.getId())) {
						openedAdvice.updateFullData(fullLoadedAdvice);
					} else {
						for (Advice advice : callback.getAllAdvices()
								.getItems()) {
							if (advice.getId()
									.equals(fullLoadedAdvice.getId())) {
								advice.updateFullData(fullLoadedAdvice);
								break;
							}
						}
					}
					setData(openedAdvice);
					callback.onFullDataLoaded(fullLoadedAdvice);
				}
			} else {
				// On failure the opened advice is shown with whatever data it already had, which
				// also leaves the loading state.
				if (openedAdvice != null) {
					setData(openedAdvice);
				}
			}
			// The loader is destroyed after use, so a later restart under the same ID starts a
			// fresh request instead of handing back this result.
			getLoaderManager().destroyLoader(loader.getId());
		}

		@Override
		public Loader<BaseResponse<Advice>> onCreateLoader(int id, Bundle args) {
			return new AdviceFullLoader((Advice) args
					.getParcelable("ADVICE_TO_UPDATE"), getActivity()
					.getApplicationContext());
		}
	};

	private LoaderManager.LoaderCallbacks<BaseResponse<DataResponse>> voteLoaderCallback = new LoaderManager.LoaderCallbacks<BaseResponse<DataResponse>>() {

		@Override
		public void onLoaderReset(Loader<BaseResponse<DataResponse>> loader) {
		}

		@Override
		public void onLoadFinished(
				Loader<BaseResponse<DataResponse>> loader,
				BaseResponse<DataResponse> result) {
			// The answer id and vote type are read back from the loader's own args, so the right
			// answer is updated even if the user moved on. Example: a "good" vote on an answer
			// with 4 good votes makes it 5 and is tracked with 1; "bad" is tracked with 0. Any
			// vote type disables further voting on that answer.
			if (result.getException() == null) {
				DataResponseLoader dataLoader = (DataResponseLoader) loader;
				String answerID = dataLoader.getArgs().getString(
						"ASK_ANSWER_VOTE_ID");
				String answerType = dataLoader.getArgs().getString(
						"ASK_ANSWER_VOTE_TYPE");
				if (answerID != null && answerType != null) {
					for (AdviceAnswer answer : openedAdvice.getAnswers()) {
						if (answer.getId().equals(answerID)) {
							MobileAppTracker mat = StatisticMethods.getMobileAppTracker(getActivity().getApplicationContext());
							answer.setCanVote(false);
							if (answerType.equals("good")) {
								answer.setGoodVotes(answer.getGoodVotes() + 1);
								StatisticMethods.trackVoteAnswer(mat, answer.getAuthor(), 1);
							} else if (answerType.equals("bad")) {
								answer.setBadVotes(answer.getBadVotes() + 1);
								StatisticMethods.trackVoteAnswer(mat, answer.getAuthor(), 0);
							}
							answerAdapter.notifyDataSetInvalidated();
							break;
						}
					}
				}
			} else {
				Utils.handleErrors(result.getException(), getFragmentManager(),
						getResources().getString(
								R.string.fragment_advice_answer_cant_vote),
						getActivity().getApplicationContext());
			}
			getLoaderManager().destroyLoader(loader.getId());
		}

		@Override
		public Loader<BaseResponse<DataResponse>> onCreateLoader(int arg0,
				Bundle args) {
			return new DataResponseLoader(args, getActivity()
					.getApplicationContext());
		}
	};

	private LoaderManager.LoaderCallbacks<BaseResponse<Realtor>> fullRealtorLoaderCallback = new LoaderManager.LoaderCallbacks<BaseResponse<Realtor>>() {

		@Override
		public void onLoaderReset(Loader<BaseResponse<Realtor>> loader) {
		}

		@Override
		public void onLoadFinished(
				Loader<BaseResponse<Realtor>> loader,
				BaseResponse<Realtor> result) {
			// The fetched realtor is marked as fully loaded and cached. The adapter's open answer
			// gets the new author only if its realtor id matches, because the user may have opened
			// another panel while loading.
			if (result.getException() == null) {
				//AUTHOR FULL DATA LOADED
				result.getData().setFullDataLoaded(true);
				if (realtorsCache == null) {
					realtorsCache = new ArrayList<Realtor>();
				}
				realtorsCache.add(result.getData());
				AdviceAnswer selectedAnswer = answerAdapter.getCurrentSelectedRealtorAnswer();
				if (selectedAnswer != null 
					&& selectedAnswer.getAuthorRealtor() != null 
					&& selectedAnswer.getAuthorRealtor().getId() == result.getData().getId()) {
					selectedAnswer.setAuthor(result.getData());
					answerAdapter.notifyDataSetInvalidated();
				}
			} else {
				//AUTHOR COULDN'T BE LOADED
				if (answerAdapter.getCurrentSelectedRealtorIndex() != -1) {
					//INFO OPENED FOR FULL REALTOR DATA
					answerAdapter
							.setOpenedRealtorInfoState(2);
				}
			}
		}

		@Override
		public Loader<BaseResponse<Realtor>> onCreateLoader(int id, Bundle args) {
			return new RealterLoader(getActivity().getApplicationContext(), args.getInt("realtor_id"));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = RealtorConstants
				.getSettingsPreferences(getActivity().getApplicationContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_advice_main, null);
		topShadow = root.findViewById(R.id.topShadow);
		topPanel = root.findViewById(R.id.topPanel);
		answerButton = topPanel.findViewById(R.id.answerButton);
		answerButton.setOnClickListener(onClickListener);
		questionTitle = (TextView) topPanel.findViewById(R.id.title);
		loadingBar = (ProgressBar) root.findViewById(R.id.loadingBar);
		answerListView = (ListView) root.findViewById(R.id.answersListView);
		answerListView.setDivider(null);
		// The adapter must exist before openAdvice runs, because openAdvice reads and updates it.
		// Saved panel state is restored here, before any data is set.
		setAdapter(savedInstanceState);
		if (callback != null) {
			Advice openedAdvice = callback.getCurrentOpenedAdvice();
			if (openedAdvice != null) {
				openAdvice(openedAdvice, false);
			} else {
				setLoadingState();
			}
		}
		return root;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved here and read back in setAdapter on recreation.
		answerAdapter.saveInstance(outState);
	}

	/**
	 * Shows the given advice. If its answers are already present and no refresh is forced, it is
	 * drawn at once, and the open answer's author is fetched if that author lacks full data.
	 * Otherwise the full advice is loaded and any open realtor panel is closed. The answer button
	 * state is only changed for a signed-in user. Needs onCreateView to have run first.
	 */
	public void openAdvice(Advice advice, boolean forceRefreshData) {
		openedAdvice = advice;
		if (advice.getAnswers() != null && !forceRefreshData) {
			setData(advice);
			AdviceAnswer selectedAnswer = answerAdapter.getCurrentSelectedRealtorAnswer();
			if (selectedAnswer != null 
					&& selectedAnswer.getAuthorRealtor() != null 
					&&!selectedAnswer.getAuthorRealtor().isFullDataLoaded()) {
				startLoadingFullRealtor(selectedAnswer.getAuthorRealtor().getId());	
			}
		} else {
			startLoadingFullData(advice);
			answerAdapter.openRealtorInfo(-1);
		}
		if (UserData
				.getInstance(getActivity().getApplicationContext()) != null) {
			answerButton.setEnabled(advice.isCanAnswer());
		}
	}

	public void setLoadingState() {
		changePartsVisibility(View.GONE, View.VISIBLE);
	}

	public void setLoadedState() {
		changePartsVisibility(View.VISIBLE, View.GONE);
	}

	/**
	 * Steps the stored font size by 2 points and gives the new size to the adapter. Example: the
	 * default 14 becomes 16 on increase and 12 on decrease. The value is saved before the adapter
	 * applies it.
	 */
	public void changeAdviceFontSize(boolean increase) {
		int currentFontSize = getCurrentFontSize();
		int magnitude = increase ? 1 : -1;
		final int FONT_STEP = 2;
		int newFont = currentFontSize + magnitude * FONT_STEP;
		settings.edit().putInt("magazineFontSizeSP", newFont).commit();
		answerAdapter.applyNewFontSize(newFont);
	}

	public void setCallback(AdviceMainFragmentCallback callback) {
		this.callback = callback;
	}

	private int getCurrentFontSize() {
		// 14 is the size used until the user first changes it.
		return settings.getInt("magazineFontSizeSP", 14);
	}

	private void setAdapter(Bundle savedInstanceState) {
		answerAdapter = new AnswerAdapter(getActivity(),
				onAnswersClickListener, onRealtorClickListener,
				getCurrentFontSize());
		if (savedInstanceState != null) {
			answerAdapter.restoreInstance(savedInstanceState);
		}
		answerListView.setAdapter(answerAdapter);
	}

	/**
	 * Shows the title and answers, then swaps the progress bar for the content.
	 */
	private void setData(Advice fullLoadedAdvice) {
		questionTitle.setText(fullLoadedAdvice.getTitle());
		answerAdapter.setAdvice(fullLoadedAdvice);
		setLoadedState();
	}

	/**
	 * restartLoader on the fixed AdviceFullLoader.ID replaces any full load still running, so only
	 * the latest requested advice is delivered.
	 */
	private void startLoadingFullData(Advice advice) {
		setLoadingState();
		Bundle args = new Bundle();
		args.putParcelable("ADVICE_TO_UPDATE", advice);
		getLoaderManager().restartLoader(AdviceFullLoader.ID, args, adviceFullDataLoader);
	}

	private void changePartsVisibility(int dataVisibility, int progressBarVisibility) {
		topShadow.setVisibility(dataVisibility);
		topPanel.setVisibility(dataVisibility);
		answerListView.setVisibility(dataVisibility);
		loadingBar.setVisibility(progressBarVisibility);
	}

	/**
	 * Loader ID 3 is shared by all votes, so starting a new vote replaces one still in progress.
	 */
	private void voteForAnswer(VoteView voteView, String answerId) {
		Bundle voteLoaderArgs = DataResponseLoader
				.getDataForAnswerVote(answerId, voteView.isPositive() ? "good"
						: "bad");
		getLoaderManager().restartLoader(
				3, voteLoaderArgs, voteLoaderCallback);
	}

	/**
	 * The dialog gets the answer id and the author's display name.
	 */
	private void complainAnswer(String answerId, BaseUser answerUser) {
		ComplainAnswerDialog dialog = ComplainAnswerDialog.getInstance(
				answerId, answerUser.getName());
		dialog.show(getFragmentManager(), "ANSWER_COMPLAIN_DIALOG");
	}

	/**
	 * Opens the info panel for the tapped answer's author. If the author lacks full data, the
	 * cache is searched by realtor id. A hit becomes the author of the answer whose id matches the
	 * panel's tag and counts as loaded. On a miss the realtor is fetched. The list then scrolls to
	 * the row and the adapter opens that position.
	 */
	private void openRealtorInfo(RealtorPanel panel) {
		AnswerAdapter.PressedAnswerData data = (AnswerAdapter.PressedAnswerData) panel.getTag();
		boolean isFullDataLoaded = panel.getUser().isFullDataLoaded();
		if (!isFullDataLoaded && realtorsCache != null) {
			Realtor cachedRealtor = null;
			for (Realtor realtor : realtorsCache) {
				if (realtor.getId() == panel.getUser().getId()) {
					cachedRealtor = realtor;
					break;
				}
			}
			if (cachedRealtor != null) {
					for (AdviceAnswer answer : openedAdvice.getAnswers()) {
						if (answer.getId().equals(data.getAnswerID())) {
							answer.setAuthor(cachedRealtor);
							isFullDataLoaded = true;
							break;
						}
					}
			}
		}
		if (!isFullDataLoaded) {
			startLoadingFullRealtor(panel.getUser().getId());
		}
		answerListView.setSelection(data.getPosition());
		answerAdapter.openRealtorInfo(data.getPosition());
	}

	/**
	 * Index -1 tells the adapter no panel is open.
	 */
	private void closeRealtorInfo() {
		answerAdapter.openRealtorInfo(-1);
	}
	
	private void startLoadingFullRealtor(int realtorID) {
		// Restarting under RealterLoader.ID replaces a pending author fetch, so the result matches
		// the most recent request.
		getLoaderManager().restartLoader(RealterLoader.ID, RealterLoader.getArgs(realtorID), fullRealtorLoaderCallback);
	}

	/**
	 * Forwards the top panel's answer button to the host.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.answerButton:
				if (callback != null) {
					callback.onAnswerClick(v);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Implemented by the host. getAllAdvices lets full data land on an advice that is no longer
	 * open, and onFullDataLoaded runs after each successful merge.
	 */
	public interface AdviceMainFragmentCallback {
		public void openLoginDialog();

		public void onAnswerClick(View v);

		public Advice getCurrentOpenedAdvice();

		public Advices getAllAdvices();

		public void onFullDataLoaded(Advice fullLoadedAdvice);
	}
}
