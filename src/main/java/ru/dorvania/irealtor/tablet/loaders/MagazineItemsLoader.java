/*
 * Loads one page of magazine items, either for a single magazine type or, when the type is null,
 * across all types, and records the requested page number on the returned list.
 */
package ru.dorvania.irealtor.tablet.loaders;

import android.content.Context;

import ru.dorvania.irealtor.tablet.apimethods.ApiMethods;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.MagazineItems;

public class MagazineItemsLoader extends SimpleLoader<MagazineItems> {
	public static final String ARGS_PAGE_NUMBER = "PAGE_NUMBER";

	public static final int ID_REFRESH_LIST = 101;
	public static final int ID_UPDATE_LIST = 102;

	public static final String ARGS_MAGAZINE_TYPE = "MAGAZINE_TYPE";
	private final String magazineType;
	private final int pageNumber;

	public MagazineItemsLoader(Context context, String magazineType, int pageNumber) {
		super(context);
		this.magazineType = magazineType;
		this.pageNumber = pageNumber;
	}

	/**
	 * Leaves the type null, which selects the all-types call in loadInBackground.
	 */
	public MagazineItemsLoader(Context context, int pageNumber) {
		super(context);
		this.magazineType = null;
		this.pageNumber = pageNumber;
	}

	@Override
	public BaseResponse<MagazineItems> loadInBackground() {
		final ApiMethods apiMethods = new ApiMethods(getContext());
		final BaseResponse<MagazineItems> magazineItems;
		if (magazineType != null)
			magazineItems = apiMethods.getMagazineItemsList(magazineType, pageNumber);
		else
			magazineItems = apiMethods.getAllMagazineItemsList(pageNumber);
		// The page number is set only when the call succeeded, so the delivered list carries the
		// page it belongs to.
		if (magazineItems.getException() == null)
			magazineItems.getData().setCurrentPage(pageNumber);
		return magazineItems;
	}
}
