/*
 * Tracks the parser's position and the text it has collected, so that subclasses see each element
 * with its full path and text. startElement appends "/qName", and endElement cuts back to the last
 * slash, so the path always names the element whose tag is being handled. startDocument resets
 * both builders, which lets one handler parse several documents.
 */
package ru.dorvania.irealtor.tablet.entity.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base SAX handler: keeps the path of the current element ("/response/announcement/body") and the
 * text collected since the last tag, and passes both to the subclass at every start and end tag.
 */
public abstract class IrealtorSaxHandler<T> extends DefaultHandler {

	/** Text collected since the last start or end tag */
	protected StringBuilder valueBuilder = new StringBuilder();
	/** Path of the current element, built from the qualified names */
	protected StringBuilder path = new StringBuilder();

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		path.setLength(0);
		valueBuilder.setLength(0);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		path.append('/').append(qName);
		// The text before the start tag is still there for the subclass (e.g. the text ahead of
		// <sup>), and it is cleared only after the call.
		doOnStart(uri, localName, qName, attributes);
		valueBuilder.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// The path still ends with this element while the subclass handles it.
		doOnEnd(uri, localName, qName);
		valueBuilder.setLength(0);
		// Example: "/response/properties" is cut at its last slash and becomes "/response". When
		// the root ends, the path is empty again.
		path.setLength(path.lastIndexOf("/"));
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// The parser may split an element's text over several calls, so the chunks are appended,
		// not replaced.
		valueBuilder.append(ch, start, length);
	}

	protected abstract void doOnStart(String uri, String localName, String qName, Attributes attributes);

	protected abstract void doOnEnd(String uri, String localName, String qName);

	/**
	 * @return the parsed data
	 */
	public abstract T getData();
}
