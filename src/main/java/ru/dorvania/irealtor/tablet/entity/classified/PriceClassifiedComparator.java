/*
 * Orders announcements by price, reading each price value as a BigDecimal so amounts compare by
 * numeric value whatever their scale.
 */
package ru.dorvania.irealtor.tablet.entity.classified;

import java.math.BigDecimal;

import ru.dorvania.irealtor.tablet.entity.Announcement;

public class PriceClassifiedComparator extends BaseClassifiedComparator {

	public PriceClassifiedComparator(boolean asc) {
		super(asc);
	}

	@Override
	public int compare(Announcement lhs, Announcement rhs) {
		BigDecimal lPrice = getPriceValue(lhs);
		BigDecimal rPrice = getPriceValue(rhs);
		return asc ? lPrice.compareTo(rPrice) : rPrice.compareTo(lPrice);
	}

	private BigDecimal getPriceValue(Announcement classified) {
		// A missing price, or a price without a value, counts as zero, so unpriced announcements
		// sort alongside zero-priced ones.
		return (classified.getPrice() == null || classified.getPrice().getValue() == null) ? BigDecimal.ZERO
				: new BigDecimal(classified.getPrice().getValue());
	}

}
