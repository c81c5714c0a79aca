/*
 * Maps a ClassfiedSort's id string to a comparator over Announcement objects that orders by price,
 * publication date or square, ascending or descending. Each subclass reads the shared asc flag to
 * decide whether to swap its operands.
 */
package ru.dorvania.irealtor.tablet.entity.classified;

import java.util.Comparator;

import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.ClassfiedSort;

public abstract class BaseClassifiedComparator implements Comparator<Announcement> {

	protected final boolean asc;

	public BaseClassifiedComparator(boolean asc) {
		this.asc = asc;
	}

	/**
	 * An unrecognised id falls through every test and yields null, so callers must check the
	 * result before sorting with it.
	 */
	public static BaseClassifiedComparator getClassifiedComparator(ClassfiedSort sort) {
		String sortID = sort.getIdName();
		return sortID.equals("sortPriceAsc") ? new PriceClassifiedComparator(true)
				: sortID.equals("sortPriceDesc") ? new PriceClassifiedComparator(false)
						: sortID.equals("sortPublishedDateAsc") ? new DateClassifiedComparator(true)
								: sortID.equals("sortPublishedDateDesc") ? new DateClassifiedComparator(false)
										: sortID.equals("sortSquareAsc") ? new SquareClassifiedComparator(true)
												: sortID.equals("sortSquareDesc") ? new SquareClassifiedComparator(false)
														: null;
	}

}
