/*
 * Drives the advice screen, opened logged out from the left menu, against the local PortalServer:
 * asking, opening questions, logging in, voting, complaining and answering, then the list's paging
 * and a refresh run by hand. After each click, dialogs are found by fragment tag, some in the
 * activity's fragment manager and some in a fragment's child manager. Validation errors are read
 * from the ERROR_DIALOG_TAG dialog. Each step is followed by Screen.settle so loader results and
 * server answers reach the main thread before the next assertion.
 */
package ru.dorvania.irealtor.tablet.main.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.dorvania.irealtor.tablet.main.fragments.Screen.settle;
import static ru.dorvania.irealtor.tablet.main.fragments.Screen.texts;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import host.RobolectricHost;
import replacement.PortalServer;
import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.apimethods.ApiMethods;
import ru.dorvania.irealtor.tablet.entity.Advice;
import ru.dorvania.irealtor.tablet.entity.Advices;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.loaders.AdvicesLoader;
import ru.dorvania.irealtor.tablet.main.MainActivity;
import ru.dorvania.irealtor.tablet.main.fragments.advice.VoteView;
import ru.dorvania.irealtor.tablet.map.drawer.MapMenuAdapter;
import ru.dorvania.irealtor.tablet.views.EditTextWithDelete;

@RunWith(RobolectricHost.class)
public class AdviceFragmentTest {

	@BeforeClass
	public static void startServer() {
		PortalServer.start(80);
	}

	/** Questions listed and opened with answers; ask a question; log in, vote, complain, answer. */
	@Test
	public void newUserAsksVotesComplainsAndAnswers() throws Exception {
		MainActivity main = Screen.openFromMenu(MapMenuAdapter.ID_ADVICE_ALL);
		AdviceFragment advice = (AdviceFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		View page = advice.getView().findViewById(R.id.journalMainPlace);
		ListView list = (ListView) advice.getView().findViewById(R.id.adviceList).findViewById(R.id.list);

		DialogFragment ask = click(main.getSupportFragmentManager(), advice.getView().findViewById(R.id.askAdvice), "ASK_QUESTION_DIALOG");
		View form = ask.getDialog().getWindow().getDecorView();
		((EditText) form.findViewById(R.id.questionTitle)).setText("Журнал: как оформить дарение?");
		((EditText) form.findViewById(R.id.questionText)).setText("Нужен ли нотариус?");
		// The theme row opens the choice list in the form; settle lets it fill before pick.
		form.findViewById(R.id.questionTheme).performClick();
		settle();
		pick(form, "Юридические вопросы");
		form.findViewById(R.id.questionRegion).performClick();
		settle();
		pick(form, "Санкт-Петербург");
		((EditText) form.findViewById(R.id.userName)).setText("Гость");
		((EditText) form.findViewById(R.id.userEmail)).setText("journal-guest@example.org");
		// Sends the question; the toast, the new first row and the opened page show it was sent
		// and listed first.
		form.findViewById(R.id.positiveButton).performClick();
		settle();
		assertEquals("Вопрос отправлен", ShadowToast.getTextOfLatestToast());
		assertEquals("Журнал: как оформить дарение?", ((Advice) list.getAdapter().getItem(0)).getTitle());
		assertTrue(texts(list).contains("Журнал: как оформить дарение?"));
		// The author name follows the question text on its own line.
		assertTrue(texts(page).contains("Нужен ли нотариус?\nГость"));
		assertTrue(texts(page).contains("Санкт-Петербург"));

		open(list, "Нужен ли риелтор при покупке квартиры?");
		assertTrue(texts(page).contains("Риелтор проверит юридическую чистоту квартиры"));

		// Logged out, the answer button shows the login dialog rather than the answer form.
		DialogFragment login = click(main.getSupportFragmentManager(), page.findViewById(R.id.answerButton), "LOGIN_DIALOG");
		View loginForm = login.getDialog().getWindow().getDecorView();
		((FragmentTabHost) loginForm.findViewById(android.R.id.tabhost)).setCurrentTabByTag("NEW_USER");
		settle();
		((EditTextWithDelete) loginForm.findViewById(R.id.email)).getEditText().setText("journal-advice@example.org");
		((EditTextWithDelete) loginForm.findViewById(R.id.name)).getEditText().setText("Читатель журнала");
		loginForm.findViewById(R.id.okButton).performClick();
		settle();

		open(list, "Нужен ли риелтор при покупке квартиры?");
		ListView answers = (ListView) page.findViewById(R.id.answersListView);
		// getChildAt counts laid-out rows, not adapter positions, so row 1 must be on screen.
		VoteView useful = (VoteView) answers.getChildAt(1).findViewById(R.id.votePositive);
		int votes = useful.getCount();
		useful.performClick();
		settle();
		// Looked up again after settle, as the list may have rebound its rows; one more vote and a
		// disabled button mean a second vote can't be cast.
		useful = (VoteView) answers.getChildAt(1).findViewById(R.id.votePositive);
		assertEquals(votes + 1, useful.getCount());
		assertFalse(useful.isEnabled());

		// The complaint dialog is in the fragment's child manager, not the activity's.
		DialogFragment complain = click(advice.getChildFragmentManager(), answers.getChildAt(1).findViewById(R.id.complain), "ANSWER_COMPLAIN_DIALOG");
		View reasons = complain.getDialog().getWindow().getDecorView();
		((ListView) reasons.findViewById(R.id.reasonsListView)).performItemClick(null, 2, 2);
		reasons.findViewById(R.id.okButton).performClick();
		settle();
		assertEquals("Жалоба отправлена", ShadowToast.getTextOfLatestToast());

		// Now logged in, the same button opens the answer form.
		DialogFragment answer = click(main.getSupportFragmentManager(), page.findViewById(R.id.answerButton), "ANSWER_QUESTION_DIALOG");
		View answerForm = answer.getDialog().getWindow().getDecorView();
		// An empty answer is refused with an error dialog in the answer dialog's own manager.
		answerForm.findViewById(R.id.okButton).performClick();
		settle();
		assertTrue(errorShown(answer.getFragmentManager(), "Введите текст ответа"));
		((EditText) answerForm.findViewById(R.id.answerText)).setText("Ответ читателя журнала");
		answerForm.findViewById(R.id.okButton).performClick();
		settle();
		// The new answer shows the logged-in name, then its text.
		assertTrue(texts(page).contains("Читатель журнала\n"));
		assertTrue(texts(page).contains("Ответ читателя журнала"));
	}

	/** Logged out, a vote asks for login; the ask dialog checks its fields in order. */
	@Test
	public void voteNeedsLoginAndAskChecksFields() throws Exception {
		MainActivity main = Screen.openFromMenu(MapMenuAdapter.ID_ADVICE_ALL);
		AdviceFragment advice = (AdviceFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		ListView list = (ListView) advice.getView().findViewById(R.id.adviceList).findViewById(R.id.list);
		open(list, "Нужен ли риелтор при покупке квартиры?");
		ListView answers = (ListView) advice.getView().findViewById(R.id.answersListView);
		// A logged-out vote opens the login dialog, which is dismissed before asking.
		assertTrue(click(main.getSupportFragmentManager(), answers.getChildAt(1).findViewById(R.id.votePositive),
				"LOGIN_DIALOG") != null);
		((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("LOGIN_DIALOG")).dismiss();
		settle();

		DialogFragment ask = click(main.getSupportFragmentManager(), advice.getView().findViewById(R.id.askAdvice),
				"ASK_QUESTION_DIALOG");
		View form = ask.getDialog().getWindow().getDecorView();
		// Field errors go to the ask dialog's child manager.
		FragmentManager errors = ask.getChildFragmentManager();
		// Checks run in order: an empty title first, then a missing theme once title and text are
		// set, then the email; no region is picked, yet the email check is reached.
		form.findViewById(R.id.positiveButton).performClick();
		settle();
		assertTrue(errorShown(errors, "Заполните поле «Заголовок вопроса»"));
		((EditText) form.findViewById(R.id.questionTitle)).setText("Журнал: проверка полей");
		((EditText) form.findViewById(R.id.questionText)).setText("Текст");
		form.findViewById(R.id.positiveButton).performClick();
		settle();
		assertTrue(errorShown(errors, "Выберите тему вопроса"));
		form.findViewById(R.id.questionTheme).performClick();
		settle();
		pick(form, "Аренда");
		((EditText) form.findViewById(R.id.userName)).setText("Гость");
		((EditText) form.findViewById(R.id.userEmail)).setText("не адрес");
		form.findViewById(R.id.positiveButton).performClick();
		settle();
		assertTrue(errorShown(errors, "Неверный адрес e-mail"));
	}

	/**
	 * With more questions than a page holds, scrolling to the end loads the next page, up to the last; a refresh
	 * down to a question no longer there ends with the whole list.
	 */
	@Test
	public void listLoadsNextPagesToTheLast() throws Exception {
		ApiMethods api = new ApiMethods(org.robolectric.RuntimeEnvironment.getApplication());
		// 26 questions go straight through the API, more than the 25 a page holds whatever the
		// server already has, so paging must load at least once more.
		for (int i = 0; i < 26; i++)
			api.askQuestion("Журнал: вопрос " + i, "Текст", 1, "Гость", "journal-pages@example.org", 0);
		MainActivity main = Screen.openFromMenu(MapMenuAdapter.ID_ADVICE_ALL);
		AdviceFragment advice = (AdviceFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		ListView list = (ListView) advice.getView().findViewById(R.id.adviceList).findViewById(R.id.list);
		assertEquals(25, advice.getAdvices().getItemsCount());
		int total = advice.getAdvices().getTotalItems();
		// Each of five scrolls to the last row, followed by settle, loads the next page; total was
		// read from the first answer.
		for (int i = 0; i < 5; i++) {
			list.setSelection(list.getAdapter().getCount() - 1);
			settle();
		}
		assertEquals(total, advice.getAdvices().getItemsCount());
		assertTrue(advice.getAdvices().isLastPageLoaded());
		// No loading row stays once the last page is in.
		assertFalse(texts(list).contains("Загрузка"));

		// The refresh target is a new, empty Advice that no page holds.
		AdvicesLoader refresh = new AdvicesLoader(main, AdvicesLoader.getArgsForRefresh(0, 25, new Advice()));
		// The listener does nothing; registering gives the loader the REFRESH_ID id.
		refresh.registerListener(AdvicesLoader.REFRESH_ID, (loader, data) -> { });
		// loadInBackground runs on a daemon worker thread and is awaited for at most 60 s, so a
		// hang fails the test without keeping the JVM alive.
		FutureTask<BaseResponse<Advices>> refreshed = new FutureTask<BaseResponse<Advices>>(refresh::loadInBackground);
		Thread worker = new Thread(refreshed);
		worker.setDaemon(true);
		worker.start();
		assertEquals(total, refreshed.get(60, TimeUnit.SECONDS).getData().getItemsCount());
	}

	private static boolean errorShown(FragmentManager manager, String text) {
		DialogFragment error = (DialogFragment) manager.findFragmentByTag("ERROR_DIALOG_TAG");
		// False when no error dialog is up; an error dialog is dismissed either way, so the next
		// check can't find a stale one.
		boolean shown = error != null && texts(error.getDialog().getWindow().getDecorView()).contains(text);
		if (error != null)
			error.dismiss();
		return shown;
	}

	/** Clicks the view and returns the dialog it shows. */
	private static DialogFragment click(FragmentManager manager, View view, String dialogTag) throws InterruptedException {
		view.performClick();
		settle();
		// Null when no dialog with the tag was shown.
		return (DialogFragment) manager.findFragmentByTag(dialogTag);
	}

	/** Picks the row of the ask question dialog's subject or region list that shows the text. */
	private static void pick(View form, String text) throws InterruptedException {
		// Every row whose item text matches is clicked; the form must show the text afterward.
		ListView list = (ListView) form.findViewById(R.id.listView).findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (String.valueOf(list.getAdapter().getItem(i)).equals(text))
				list.performItemClick(null, i, i);
		settle();
		assertTrue(texts(form).contains(text));
	}

	/** Clicks the question with the title in the list, loading further pages until it is there. */
	private static void open(ListView list, String title) throws InterruptedException {
		// After 10 tries without the title, it returns without a click, and later assertions fail.
		for (int tries = 0; tries < 10; tries++) {
			// The last adapter row is left out of the scan; scrolling to it instead loads the next
			// page.
			for (int i = 0; i < list.getAdapter().getCount() - 1; i++)
				if (((Advice) list.getAdapter().getItem(i)).getTitle().equals(title)) {
					// The row is scrolled into view before the click.
					list.setSelection(i);
					settle();
					list.performItemClick(null, i, i);
					settle();
					return;
				}
			list.setSelection(list.getAdapter().getCount() - 1);
			settle();
		}
	}
}
