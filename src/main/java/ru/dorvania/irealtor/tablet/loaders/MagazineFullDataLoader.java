/*
 * Fetches the full record for a magazine item, merges it into the item passed in, and, when that
 * item has an author, replaces the author with the fully loaded realtor record. The passed item is
 * changed in place on the background thread.
 */
package ru.dorvania.irealtor.tablet.loaders;

import android.content.Context;

import ru.dorvania.irealtor.tablet.apimethods.ApiMethods;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.MagazineItem;
import ru.dorvania.irealtor.tablet.entity.Realtor;

public class MagazineFullDataLoader extends SimpleLoader<MagazineItem> {
	public static final String ARGS_MAGAZINE_TO_UPDATE = "MAGAZINE_TO_UPDATE";

	private final MagazineItem magazineToUpdate;

	public MagazineFullDataLoader(MagazineItem magazineToUpdate, Context context) {
		super(context);
		this.magazineToUpdate = magazineToUpdate;
	}

	@Override
	public BaseResponse<MagazineItem> loadInBackground() {
		final ApiMethods api = new ApiMethods(getContext());
		final BaseResponse magazineItem = api.getMagazineItem(magazineToUpdate.getType(), magazineToUpdate.getId());
		// Merges the fetched record into magazineToUpdate whenever the call raised no exception.
		if (magazineItem.getException() == null)
			magazineToUpdate.setFullDate((MagazineItem) magazineItem.getData(), getContext());
		// Only a successful realtor lookup returns magazineToUpdate itself; in every other case
		// the raw item response is returned, whose data is the freshly fetched item rather than
		// the merged one.
		if (magazineToUpdate.getAuthor() != null && magazineItem.getException() == null && magazineItem.getData() != null) {
			final BaseResponse<Realtor> realtorResponse = api.getRealtorByID(magazineToUpdate.getAuthor().getId());
			if (realtorResponse.getException() == null) {
				realtorResponse.getData().setFullDataLoaded(true);
				magazineToUpdate.setAuthor(realtorResponse.getData());
				return new BaseResponse<MagazineItem>(magazineToUpdate, null);
			}
		}
		return magazineItem;
	}
}
