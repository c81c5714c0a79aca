/*
 * Contract for an entity whose phone list can be read and replaced.
 */
package ru.dorvania.irealtor.tablet.entity;

import java.util.List;

public interface EntityWithContacts {
		
	List<Phone> getPhones();
	
	void setPhones(List<Phone> phones);

}
