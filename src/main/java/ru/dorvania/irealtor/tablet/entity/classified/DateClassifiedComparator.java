/*
 * Orders announcements by the save date each one carries. The date is parsed from text by
 * Utils.string2date and compared as the long returned by getTime().
 */
package ru.dorvania.irealtor.tablet.entity.classified;

import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.utils.Utils;

public class DateClassifiedComparator extends BaseClassifiedComparator {

	public DateClassifiedComparator(boolean asc) {
		super(asc);
	}

	@Override
	public int compare(Announcement lhs, Announcement rhs) {
		long lDate = Utils.string2date(lhs.getSaveDate()).getTime();
		long rDate = Utils.string2date(rhs.getSaveDate()).getTime();
		// Descending order swaps the operands instead of negating the result.
		return asc ? compareDate(lDate, rDate) : compareDate(rDate, lDate);
	}

	private int compareDate(long l, long r) {
		return (l == r ? 0 : (l < r ? -1 : 1));
	}

}
