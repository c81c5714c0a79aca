/*
 * Looks up the subway stations nearest to a latitude and longitude and returns the server's
 * response unchanged.
 */
package ru.dorvania.irealtor.tablet.loaders;

import android.content.Context;
import android.os.Bundle;

import ru.dorvania.irealtor.tablet.apimethods.ApiMethods;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.Subregions;

public class NearestSubwayLoader extends SimpleLoader<Subregions> {
	private static final String ARGS_LAT = "lat";
	private static final String ARGS_LON = "lon";
	private final double lat;
	private final double lon;

	public final static int ID = 689826747;

	/**
	 * Missing coordinates read as 0.0 from the Bundle, so the Bundle should come from getArgs.
	 */
	public NearestSubwayLoader(Context context, Bundle args) {
		super(context);
		lat = args.getDouble(ARGS_LAT);
		lon = args.getDouble(ARGS_LON);
	}

	@Override
	public BaseResponse<Subregions> loadInBackground() {
		final ApiMethods api = new ApiMethods(getContext());
		final BaseResponse<Subregions> result = api.getNearestSubwayStations(lat, lon);
		return result;
	}

	/**
	 * Builds the Bundle whose lat and lon keys the constructor reads.
	 */
	public static Bundle getArgs(double lat, double lon) {
		final Bundle args = new Bundle();
		args.putDouble(ARGS_LAT, lat);
		args.putDouble(ARGS_LON, lon);
		return args;
	}
}
