package ru.dorvania.irealtor.tablet.main.fragments.advancedsearch;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.utils.DeviceUtils;

/**
 * Базовый фрагмент для параметров расширенного поиска
 */
public abstract class BaseSearchFragment extends DialogFragment {

	/**
	 * Argument key read in onCreate; it must be set through setArgs or showAsDialog before the
	 * fragment is created.
	 */
	private static final String ARGS_SHOW_AS_DIALOG = "SHOW_AS_DIALOG";

	protected boolean isAllChildsInvisible = false; // Скрыт ли фрагмент

	protected TextView leftButton;
	protected TextView rightButton;
	protected TextView title;

	private View.OnClickListener onBottomButtonsClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the left button is handled; it dismisses the dialog, and inflateLayout hides
			// the right button.
			switch (v.getId()) {
			case R.id.leftButton: {
				dismiss();
				break;
			}
			}
		}
	};

	protected static void setArgs(Fragment frag, Bundle args, boolean asDialog) {
		args.putBoolean(ARGS_SHOW_AS_DIALOG, asDialog);
		frag.setArguments(args);
	}

	/**
	 * Отобразить клавиатуру для поля ввода
	 * 
	 * @param edit
	 *            Поле ввода, для которого нужно отобразить клавиатуру
	 */
	protected void showKeyboard(EditText edit) {
		// Requires the fragment to be attached to an activity, since getActivity is used.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Прячем клавиатуру
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			DeviceUtils.hideKeyboard(getActivity().getApplicationContext(), view.getWindowToken());
		}
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		// Отображается ли данный фрагмент как диалог или нет
		setShowsDialog(getArguments().getBoolean(ARGS_SHOW_AS_DIALOG, false));
		// Удаляем заголовок для фрагмента, если он отображается как диалог
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.iRealtorDialog);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Настраивает layout фрагмента
	 * 
	 * @param inflater
	 *            объект для inflater'а
	 * @param container
	 *            Контейнер
	 * @param savedInstance
	 *            Bundle
	 * @param contentLayoutID
	 *            контентный layout фрагмента
	 * @return ViewGroup для фрагмента
	 */
	public View inflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstance, int contentLayoutID) {
		ViewGroup root;

		// getShowsDialog reflects the flag set in onCreate, so this must run after onCreate;
		// leftButton, rightButton and title are only assigned in dialog mode and stay null
		// otherwise.
		if (getShowsDialog()) {
			// Оборачиваем контентный layout в разметку диалога с заголовком и нижней панелью кнопок
			root = (ViewGroup) inflater.inflate(R.layout.fragment_advanced_search_dialog, null);

			leftButton = (TextView) root.findViewById(R.id.leftButton);
			leftButton.setOnClickListener(onBottomButtonsClick);
			leftButton.setText(R.string.fragment_advanced_search_ok_dialog);
			rightButton = (TextView) root.findViewById(R.id.rightButton);
			rightButton.setVisibility(View.GONE);

			title = (TextView) root.findViewById(R.id.title);
			title.setText(R.string.fragment_advanced_search_dialog_title);

			// Inflated without a parent and then added with explicit RelativeLayout params,
			// because the layout rules below need RelativeLayout parameters.
			View content = inflater.inflate(contentLayoutID, null);

			// Контент располагается между заголовком и нижней панелью
			RelativeLayout.LayoutParams rel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			rel.addRule(RelativeLayout.BELOW, R.id.title);
			rel.addRule(RelativeLayout.ABOVE, R.id.bottomButtons);
			root.addView(content, rel);
		} else {
			// Обычное инфлейтирование полноформатного фрагмента
			root = (ViewGroup) inflater.inflate(contentLayoutID, container, false);
		}

		return root;
	}

	/**
	 * Creates the arguments bundle when there is none; this only takes effect if called before
	 * onCreate reads the flag.
	 */
	public void showAsDialog(boolean asDialog) {
		Bundle args = getArguments();

		if (args == null) {
			args = new Bundle();
			setArguments(args);
		}

		args.putBoolean(ARGS_SHOW_AS_DIALOG, asDialog);
	}

	/**
	 * Вызвать при изменении видимости содержимого фрагмента
	 */
	public void changeContentVisibility(int visibility) {
		isAllChildsInvisible = (visibility == View.GONE) || (visibility == View.INVISIBLE);
	}

}
