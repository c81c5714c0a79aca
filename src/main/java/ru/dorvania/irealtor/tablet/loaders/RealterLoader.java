/*
 * Fetches one realtor by numeric id from the server on a loader thread and returns the response
 * wrapper as received.
 */
package ru.dorvania.irealtor.tablet.loaders;

import android.content.Context;
import android.os.Bundle;

import ru.dorvania.irealtor.tablet.apimethods.ApiMethods;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.Realtor;

public class RealterLoader extends SimpleLoader<Realtor> {
	public final static int ID = 1278;
	public final static String REALTOR_ID_ARG = "realtor_id";

	private final int realtorID;

	public RealterLoader(Context context, int realtorID) {
		super(context);
		this.realtorID = realtorID;
	}

	@Override
	public BaseResponse<Realtor> loadInBackground() {
		ApiMethods api = new ApiMethods(getContext());

		return api.getRealtorByID(realtorID);
	}

	/**
	 * Packs the id under REALTOR_ID_ARG. The constructor does not read this Bundle and takes the
	 * id as a parameter instead.
	 */
	public static Bundle getArgs(int realtorID) {
		Bundle args = new Bundle();
		args.putInt(REALTOR_ID_ARG, realtorID);

		return args;
	}
}
