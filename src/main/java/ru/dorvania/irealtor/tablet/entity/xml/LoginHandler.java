/*
 * Hands every SAX start and end event to a single DataResponse created at document start, passing
 * the raw untrimmed text and the current path, and returns that object as the parse result.
 */
package ru.dorvania.irealtor.tablet.entity.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import ru.dorvania.irealtor.tablet.entity.DataResponse;

public class LoginHandler extends IrealtorSaxHandler<DataResponse> {

	private DataResponse info;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		info = new DataResponse();
	}

	@Override
	protected void doOnStart(String uri, String localName, String qName, Attributes attributes) {
		info.parseStartElement(uri, localName, qName, attributes, valueBuilder.toString(), path.toString());
	}

	@Override
	protected void doOnEnd(String uri, String localName, String qName) {
		info.parseEndElement(uri, localName, qName, valueBuilder.toString(), path.toString());
	}

	@Override
	public DataResponse getData() {
		return info;
	}

}
