package ru.dorvania.irealtor.tablet.entity;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for paged lists: holds one page's paging counters plus the items gathered so far across
 * pages.
 */
public abstract class EntityList<E extends BaseEntity> extends BaseEntity {

	protected int pageCount;
	protected int totalItems;
	protected int currentPage = 0;
	protected List<E> items;

	public EntityList() {
		super();
	}

	/**
	 * Reads only the three counters; items are not read here, since subclasses restore them
	 * through restoreItems.
	 */
	public EntityList(Parcel in) {
		super(in);
		pageCount = in.readInt();
		totalItems = in.readInt();
		currentPage = in.readInt();
	}

	public List<E> getItems() {
		return items;
	}

	public int getItemsCount() {
		return items != null ? items.size() : 0;
	}

	public void setItems(List<E> items) {
		this.items = items;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public void increaseCurrentPage() {
		++currentPage;
	}

	/**
	 * True once currentPage, counted from 0, reaches the last of pageCount pages; with the
	 * defaults of zero for both it is true before any page loads.
	 */
	public boolean isLastPageLoaded() {
		return currentPage >= pageCount - 1;
	}

	/**
	 * Appends the new page's items and takes its page number, but keeps this list's pageCount and
	 * totalItems.
	 */
	public void update(EntityList<E> newItems) {
		if (items == null) {
			items = new ArrayList<>();
		}
		items.addAll(newItems.getItems());
		currentPage = newItems.getCurrentPage();
	}

	/**
	 * Returns the last item of the list, or {@code null} if no list has
	 * been set.
	 * 
	 * @return the last item
	 */
	public E getLastAddedItem() {
		// Throws rather than returning null when a list is set but empty.
		return items != null ? items.get(items.size() - 1) : null;
	}

	public E getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	/**
	 * Leaves the current value when the text is null; non-numeric text throws
	 * NumberFormatException.
	 */
	protected void setPageCount(String pageCount) {
		if (pageCount != null) {
			this.pageCount = Integer.valueOf(pageCount);
		}
	}

	protected void setTotalItems(String totalItems) {
		if (totalItems != null) {
			this.totalItems = Integer.valueOf(totalItems);
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(pageCount);
		dest.writeInt(totalItems);
		dest.writeInt(currentPage);
		// Written after the three counters, so restoreItems must read the list only after the
		// constructor has read them.
		dest.writeTypedList(items);
	}
	
	protected abstract void restoreItems(Parcel in);
}
