/*
 * Feeds every SAX start and end event into one entity supplied by the caller, along with the
 * trimmed element text and the current path, so getData returns the same object that was passed
 * in, now filled.
 */
package ru.dorvania.irealtor.tablet.entity.xml;

import org.xml.sax.Attributes;

import ru.dorvania.irealtor.tablet.entity.BaseEntity;

public class SimpleEntityHandler<E extends BaseEntity> extends IrealtorSaxHandler<E> {

	private E data;

	public SimpleEntityHandler(E data) {
		this.data = data;
	}

	@Override
	protected void doOnStart(String uri, String localName, String qName, Attributes attributes) {
		data.parseStartElement(uri, localName, qName, attributes, valueBuilder.toString().trim(), path.toString());
	}

	@Override
	protected void doOnEnd(String uri, String localName, String qName) {
		data.parseEndElement(uri, localName, qName, valueBuilder.toString().trim(), path.toString());
	}

	@Override
	public E getData() {
		return data;
	}

}
