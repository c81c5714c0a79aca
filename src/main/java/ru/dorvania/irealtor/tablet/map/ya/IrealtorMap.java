/*
 * A map view that inflates its own control layer (list, locate, block and subscription buttons,
 * the realty balloon and a search settings label) and sends button clicks to an
 * OnMapButtonsListener. It keeps the map's viewport clear of the action bar, the status bar,
 * margins and the list panel on the right. When converting between screen and geo coordinates it
 * offsets for that panel. The list state set through changeState moves the subscription button,
 * switches the balloon's full mode and decides whether getMapCenter corrects for the list. Whether
 * the subscription button is visible depends on the data type, the last classified search region
 * or the size of the visible span.
 */
package ru.dorvania.irealtor.tablet.map.ya;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Toast;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Region;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedData;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;
import ru.dorvania.irealtor.tablet.statistic.StatisticMethods;
import ru.dorvania.irealtor.tablet.utils.DeviceUtils;
import ru.dorvania.irealtor.tablet.utils.Utils;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.ScreenPoint;

/**
 * Превращает {@link MapView} в стилизованный, готовый к использованию в особенности нашего приложения.
 */
@SuppressWarnings("deprecation")
public class IrealtorMap extends MapView {

	private SearchSettingsTextView searchSettingsText;

	// Кнопки, расположенные на карте
	private View listPanelButton, findMeButton, addSubscriptionButton;
	private CheckBox blockMapButton;
	private RealtyBaloon realtyBaloon;

	/**
	 * -1 means not yet computed; setYandexMapViewPort fills this and all the size fields below on
	 * its first call and reuses them afterwards.
	 */
	private int actionBarHeight = -1;
	// Высота строки состояния (где отображаются часики и надпись зарядки)
	private int statusBarHeight = -1;
	private int listWidth = -1, mapMargin = -1, mapMarginTop = -1, mapWidth = -1, mapHeight = -1;
	// В каком состоянии находится список
	private byte listState = 1;

	public IrealtorMap(Context context) {
		super(context, context.getResources().getString(R.string.yandex_key));
		init(context);
	}

	public IrealtorMap(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setTag("static");
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.irealtor_map, this, true);
		realtyBaloon = (RealtyBaloon) findViewById(R.id.realtyBaloon);
		listPanelButton = findViewById(R.id.showPanel);
		listPanelButton.setOnClickListener(onMapButtonsClickListener);
		findMeButton = findViewById(R.id.findMe);
		findMeButton.setOnClickListener(onMapButtonsClickListener);
		blockMapButton = (CheckBox) findViewById(R.id.block);
		blockMapButton.setOnClickListener(onMapButtonsClickListener);
		addSubscriptionButton = findViewById(R.id.addSubscription);
		addSubscriptionButton.setOnClickListener(onMapButtonsClickListener);
		searchSettingsText = (SearchSettingsTextView) findViewById(R.id.searchProperties);
		getMapController().setJamsVisible(false);
		// Auto-scroll is off, so the map does not move by itself when the location overlay
		// updates.
		getMapController().getOverlayManager().getMyLocation().setAutoScroll(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The viewport is reapplied on every measure pass, using the sizes cached on the first
		// pass.
		setYandexMapViewPort();
	}

	/**
	 * Top edge = action bar + status bar + margin + top margin; e.g. 56 + 25 + 10 + 40 = 131 px.
	 * The right edge excludes the list width, which is 0 on large portrait screens, where no
	 * offset is applied.
	 */
	private void setYandexMapViewPort() {
		if (actionBarHeight == -1) {
			TypedArray styledAttributes = getContext().getTheme()
					.obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
			actionBarHeight = (int) styledAttributes.getDimension(0, 0);
			styledAttributes.recycle();
			Rect displayFrame = new Rect();
			getWindowVisibleDisplayFrame(displayFrame);
			mapWidth = displayFrame.right;
			mapHeight = displayFrame.bottom;
			statusBarHeight = displayFrame.top;
			mapMargin = getResources().getDimensionPixelSize(R.dimen.map_span_margin);
			mapMarginTop = getResources().getDimensionPixelSize(R.dimen.map_span_margin_top);
			listWidth = DeviceUtils.isLargePortrait(getContext().getApplicationContext()) ? 0
					: getResources().getDimensionPixelSize(R.dimen.listFragment_width);
		}
		getMapController()
				.setViewport(mapMargin, actionBarHeight + statusBarHeight + mapMargin + mapMarginTop, mapWidth - listWidth,
						mapHeight - mapMargin - mapMarginTop);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		// The parent state is wrapped with the lock checkbox state; onRestoreInstanceState must
		// read back the same two keys.
		bundle.putParcelable("instanceState", super.onSaveInstanceState());
		bundle.putBoolean("stateToSave", blockMapButton.isChecked());
		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			blockMapButton.setChecked(bundle.getBoolean("stateToSave"));
			super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
		} else {
			// A state that is not a Bundle did not come from onSaveInstanceState above and goes to
			// the parent unchanged.
			super.onRestoreInstanceState(state);
		}
	}

	/**
	 * Вычисляет ширину списка в градусах по текущему уровню зума. <br>
	 * Для корректоной работы центрирования объхектов в фрагменте списка.
	 * 
	 * @return
	 *         Ширина списка в градусах.
	 * */
	public float calculateListWidthInGeo() {
		// Находим ширину списка фрагмента на экране в пикселях
		GeoPoint gpStart = getMapController().getGeoPoint(
				new ScreenPoint(this.getRight() - this.getResources().getDimensionPixelSize(R.dimen.listFragment_width), 0));
		GeoPoint gpFinish = getMapController().getGeoPoint(new ScreenPoint(this.getRight(), 0));
		// Longitude covered by the list panel, halved, because the centre only has to move by half
		// the panel width; if the panel spans 0.4° the result is 0.2°.
		float listWidthInGeo = Math.abs((float) (gpFinish.getLon() - gpStart.getLon())) / 2;
		return listWidthInGeo;
	}

	private OnMapButtonsListener onMapButtonsListener;

	public void setOnMapButtonsListener(OnMapButtonsListener onMapButtonsListener) {
		this.onMapButtonsListener = onMapButtonsListener;
	}

	private OnClickListener onMapButtonsClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// With no listener set every click is ignored, including the locate action, which only
			// runs inside this check.
			if (onMapButtonsListener != null) {
				switch (v.getId()) {
					case R.id.showPanel:
						onMapButtonsListener.onShowPanelClick();
						break;
					case R.id.findMe:
						findMe();
						onMapButtonsListener.onFindMeClick();
						break;
					case R.id.block:
						// A CheckBox toggles before its click listener runs, so the toast reports
						// the new locked or unlocked state.
						Toast.makeText(getContext(),
								blockMapButton.isChecked() ? R.string.map_classified_blocked : R.string.map_classified_unblocked,
								Toast.LENGTH_SHORT).show();
						onMapButtonsListener.onBlockMapClick();
						break;
					case R.id.addSubscription:
						onMapButtonsListener.onAddSubscriptionClick();
						break;
				}
			}
		}
	};

	public void findMe() {
		getMapController().setZoomCurrent(12.55f);
		getMapController().getOverlayManager().getMyLocation().findMe();
		// Трэкаем использование "Найди меня"
		ClassfiedManager classfiedManager = ClassfiedManager.getInstance(getContext());
		ClassfiedData data = classfiedManager.getLastClassfiedData();
		// The locate-me event is only tracked when last classified data exists.
		if (data != null) {
			StatisticMethods.trackUseFindMeOnMap(StatisticMethods.getMobileAppTracker(getContext()), data.getOutputXML());
		}

	}

	public boolean isMapBlocked() {
		return blockMapButton.isChecked();
	}

	public void unblockMap() {
		blockMapButton.setChecked(false);
	}

	public void changeState(byte state) {
		this.listState = state;
		searchSettingsText.setListSTate(state);
		changeAddSubscriptionButtonPosition(state);
		if(realtyBaloon != null)
			realtyBaloon.setIsBaloonFullMode(state == 1 ? false : true);
	}

	private void changeAddSubscriptionButtonPosition(byte state) {
		RelativeLayout.LayoutParams listPanelLp = (RelativeLayout.LayoutParams) addSubscriptionButton.getLayoutParams();
		switch (state) {
			case -1:
				// In RelativeLayout -1 is TRUE and 0 clears the rule, so each case switches
				// between horizontal centring and left alignment.
				listPanelLp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
				listPanelLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				break;
			case 1:
				listPanelLp.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
				listPanelLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
				int screenWidts = getResources().getDisplayMetrics().widthPixels;
				int listWidth = getResources().getDimensionPixelSize(R.dimen.listFragment_width);
				// E.g. screen 1280 px and list 400 px give 440; a 200 px wide button then gets a
				// left margin of 440 + 100 = 540.
				int viviblePartCenter = (screenWidts - listWidth) / 2;
				// Before the first layout the width is 0, so the button is measured unconstrained
				// to get its natural width.
				if (addSubscriptionButton.getWidth() == 0) {
					addSubscriptionButton.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(
							0, MeasureSpec.UNSPECIFIED));
					listPanelLp.leftMargin = viviblePartCenter + addSubscriptionButton.getMeasuredWidth() / 2;
				} else {
					listPanelLp.leftMargin = viviblePartCenter + addSubscriptionButton.getWidth() / 2;
				}
				break;
		}
		addSubscriptionButton.setLayoutParams(listPanelLp);
	}

	/**
	 * Находит пролёт из текущих границ.
	 * */
	public GeoPoint getSpan() {
		GeoPoint[] viewport = getViewPort();
		GeoPoint span = Utils.getViewPort(viewport[0], viewport[1]);
		return span;
	}

	public SearchSettingsTextView getSearchSettingsTextView() {
		return searchSettingsText;
	}

	/**
	 * @return Массив из двух координат. Первая отвечает за нижнюю границу (bottom), вторая - за верхнюю (top).
	 * */
	public GeoPoint[] getViewPort() {
		// The viewport is refreshed first; the left-bottom and right-top screen corners become the
		// south-west and north-east geo points.
		setYandexMapViewPort();
		Rect viewport = getMapController().getViewport();
		GeoPoint bottom = getMapController().getGeoPoint(new ScreenPoint(viewport.left, viewport.bottom));
		GeoPoint top = getMapController().getGeoPoint(new ScreenPoint(viewport.right, viewport.top));
		GeoPoint[] result = { bottom, top };
		return result;
	}

	public void changeRealtyGroupState(int listViewDataType) {
		// Types 0 and 2 hide both controls, type 4 hides only the lock button and leaves the label
		// as it is, and any other type shows both.
		if (listViewDataType == 0 || listViewDataType == 2) {
			searchSettingsText.setVisibility(GONE);
			blockMapButton.setVisibility(GONE);
		} else if (listViewDataType == 4) {
			blockMapButton.setVisibility(View.GONE);
		} else {
			searchSettingsText.setVisibility(VISIBLE);
			blockMapButton.setVisibility(VISIBLE);
		}

		if (listViewDataType != 1) {
			setAddSubscriptionVisibility(false);
		} else {
			ClassfiedManager classfiedManager = ClassfiedManager.getInstance(getContext());
			ClassfiedData data = classfiedManager.getLastClassfiedData();
			// Without last classified data no span is passed and the button stays hidden.
			checkAddSubscriptionVisibility(data != null && data.getOutputXML() != null && data.getOutputXML().getRegion() != null ? data
					.getOutputXML().getRegion().getSpan() : null, data, listViewDataType);
		}
	}

	public RealtyBaloon getRealtyBaloon() {
		return realtyBaloon;
	}

	public void hideBaloon() {
		if (realtyBaloon != null)
			realtyBaloon.hide();
	}

	public GeoPoint getMapCenter() {
		GeoPoint center = getMapController().getMapCenter();
		float listWidthInGeo = 0;
		// The correction applies only when listState is 1; other states return the controller's
		// centre unchanged.
		if (listState == 1) {
			listWidthInGeo = calculateListWidthInGeo();
		}
		center.setLon(center.getLon() - listWidthInGeo);
		return center;
	}

	public void setMapCenter(GeoPoint geoPoint) {
		// On large portrait screens the list does not cover the map, matching the zero list width
		// used for the viewport.
		if(DeviceUtils.isLargePortrait(getContext())) {
			getMapController().setPositionNoAnimationTo(geoPoint);
		} else {
			ScreenPoint sp = getMapController().getScreenPoint(geoPoint);
			float listWidth = getResources().getDimension(R.dimen.listFragment_width);
			// The screen point is moved right by half the list width, so after centring there the target
			// appears in the middle of the uncovered area.
			sp.setX(sp.getX() + listWidth / 2);
			GeoPoint gp = getMapController().getGeoPoint(sp);
			getMapController().setPositionNoAnimationTo(gp);
		}
	}

	public interface OnMapButtonsListener {
		public void onShowPanelClick();

		public void onFindMeClick();

		public void onAddSubscriptionClick();

		public void onBlockMapClick();
	}
	
	/**
	 * Изменяет видимость кнопки добавления подписки.
	 * 
	 * @param isVisible
	 *        - будет ли она отображаться.
	 * */
	public void setAddSubscriptionVisibility(boolean isVisible) {
		addSubscriptionButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Проверяет возможность добавления подписки по классфайдеру. <br>
	 * Вызывет <tt>checkAddSubscriptionVisibility(span, classfiedData, dataType)</tt>, где span
	 * находится по данным с карты.
	 * 
	 * @param classfiedData
	 *        - данные по классифайдеру
	 * @param dataType
	 *        - тип обрабатываемых данных (должен обозначать классифайдер)
	 * @return {@code true}, если кнопка добавления подписки показана.
	 * */
	public boolean checkAddSubscriptionVisibility(ClassfiedData classfiedData, int dataType) {
		return checkAddSubscriptionVisibility(null, classfiedData, dataType);
	}

	/**
	 * Проверяет возможность добавления подписки по классфайдеру, о котором хранится информация в
	 * {@link ClassfiedData#getOutputXML() classfiedData.getOutputXML()}.
	 * 
	 * @param span
	 *        - пролёт. Если {@code null}, то для определения пролёта будет использоваться карта.
	 * @param classfiedData
	 *        - данные по классифайдеру
	 * @param dataType
	 *        - тип обрабатываемых данных (должен обозначать классифайдер)
	 * @return {@code true}, если кнопка добавления подписки показана.
	 * */
	public boolean checkAddSubscriptionVisibility(GeoPoint span, ClassfiedData classfiedData, int dataType) {
		// The button can show only for data type 1 with a simple search. A region whose id is
		// neither -1 nor -2 shows it; otherwise the span decides: 0.2 × 0.4 = 0.08 < 0.1 shows it,
		// while 0.5 × 0.5 = 0.25 hides it.
		boolean isVisible = false;
		if (dataType == 1) {
			if (classfiedData != null && classfiedData.getType().isSimpleSearch()) {
				// Находим регион выборку
				Region region = classfiedData.getOutputXML() != null ? classfiedData
						.getOutputXML().getRegion() : null;
				if (region != null && region.getId() != -1
						&& region.getId() != -2) {
					isVisible = true;
				} else {
					// With no span passed in, the span is taken from the current map viewport.
					if (span == null) {
						GeoPoint[] viewport = getViewPort();
						span = Utils.getViewPort(viewport[0], viewport[1]);
					}
					if (span.getLat() * span.getLon() < 0.1) {
						isVisible = true;
					}
				}
			}
		}
		// The result is always applied, so any failed check hides a button that is currently
		// shown.
		setAddSubscriptionVisibility(isVisible);
		return isVisible;
	}
}
