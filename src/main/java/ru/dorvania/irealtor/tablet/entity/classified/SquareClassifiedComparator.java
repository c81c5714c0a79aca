/*
 * Orders announcements by floor area, using a number pulled from the short text when the stored
 * full square is zero.
 */
package ru.dorvania.irealtor.tablet.entity.classified;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.dorvania.irealtor.tablet.entity.Announcement;

public class SquareClassifiedComparator extends BaseClassifiedComparator {

	public SquareClassifiedComparator(boolean asc) {
		super(asc);
	}

	@Override
	public int compare(Announcement lhs, Announcement rhs) {
		float lSquare = getSquare(lhs);
		float rSquare = getSquare(rhs);
		return asc ? Float.compare(lSquare, rSquare) : Float.compare(rSquare, lSquare);
	}

	private float getSquare(Announcement classified) {
		float fullSquare = classified.getFullSquare();
		// The fallback runs only for a zero area with non-empty short text, and only the first
		// match is tried; for example "flat 54 m" matches " 54 " and gives 54.
		if (fullSquare == 0 && !TextUtils.isEmpty(classified.getShortText())) {
			Pattern p = Pattern.compile("\\s{1}(\\d*)\\s{1}");
			Matcher m = p.matcher(classified.getShortText());
			if (m.find()) {
				try {
					// group(0) keeps the surrounding spaces, which parseFloat trims. A match with
					// no digits, such as two adjacent spaces, throws and is swallowed, so the area
					// stays 0.
					fullSquare = Float.parseFloat(m.group(0));
				} catch (Exception e) {
				}
			}
		}
		return fullSquare;
	}



}
