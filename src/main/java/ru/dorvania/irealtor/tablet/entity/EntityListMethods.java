/*
 * Contract for reading, replacing and counting an entity's list of items.
 */
package ru.dorvania.irealtor.tablet.entity;

import java.util.List;

public interface EntityListMethods<E extends BaseEntity> {
	List<E> getList();
	void setList(List<E> items);
	int getListSize();
}
