package ru.dorvania.irealtor.tablet.map.ya;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.dorvania.irealtor.R;

/**
 * Панель с сообщением об ошибке на карте.
 */
public class MapErrorPanel extends LinearLayout {
	private TextView errorMessageTextView;
	private View refreshButton;

	public MapErrorPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MapErrorPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MapErrorPanel(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		// The layout is inflated before the child lookups below, or findViewById would return
		// null.
		inflate(context, R.layout.map_error_layout, this);
		// Параметры панели
		setOrientation(VERTICAL);
		setBackgroundResource(R.drawable.map_rounded_grey_bcg);
		int paddingTop = context.getResources().getDimensionPixelSize(R.dimen.map_error_message_margin_top);
		int paddingBottom = context.getResources().getDimensionPixelSize(R.dimen.map_error_message_margin_bottom);
		int paddingRight = context.getResources().getDimensionPixelSize(R.dimen.map_error_message_margin_right);
		// The right padding value is used for both sides, so the panel stays horizontally
		// symmetric.
		setPadding(paddingRight, paddingTop, paddingRight, paddingBottom);
		// Установка содержимого
		errorMessageTextView = (TextView)findViewById(R.id.errorText);
		refreshButton = findViewById(R.id.refreshIcon);
	}

	/**
	 * Меняет текст сообщения об ошибке.
	 * @param text
	 * 			  - текст для установки
	 * */
	public void setErrorText(CharSequence text) {
		errorMessageTextView.setText(text);
	}

	/**
	 * Меняет текст сообщения об ошибке.
	 * @param errorMessageRes
	 * 			  - ссылка на текст для установки
	 * */
	public void setErrorText(int errorMessageRes) {
		errorMessageTextView.setText(errorMessageRes);
	}

	/**
	 * Устанавливает видимость кнопки обновления рядом с текстом ошибки.
	 * @param visibility
	 * 			  - как вести себя кнопке.
	 * */
	public void setRefreshButtonVisibility(int visibility) {
		refreshButton.setVisibility(visibility);
	}
}
