package replacement;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Part of a small working replacement of the web service and the geocoder that can't be had here:
 * writes the XML answers and reads the seed files and the XML the app sends.
 */
final class Xml {
	private final StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
	private final ArrayDeque<String> open = new ArrayDeque<>();

	/** Opens an element; attributes come as name, value pairs, null values are left out. */
	Xml o(String tag, Object... attrs) {
		b.append('<').append(tag);
		for (int i = 0; i < attrs.length; i += 2)
			if (attrs[i + 1] != null)
				b.append(' ').append(attrs[i]).append("=\"").append(esc(attrs[i + 1])).append('"');
		b.append('>');
		open.push(tag);
		return this;
	}

	Xml t(Object text) {
		if (text != null)
			b.append(esc(text));
		return this;
	}

	Xml c() {
		b.append("</").append(open.pop()).append('>');
		return this;
	}

	/** A whole element with text. */
	Xml e(String tag, Object text, Object... attrs) {
		return o(tag, attrs).t(text).c();
	}

	@Override
	public String toString() {
		while (!open.isEmpty())
			c();
		return b.toString();
	}

	static String esc(Object o) {
		return o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static Element parse(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		} catch (Exception e) {
			throw new IllegalArgumentException("bad xml: " + xml, e);
		}
	}

	static Element load(File f) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
		} catch (Exception e) {
			throw new IllegalStateException("cannot read seed file " + f, e);
		}
	}

	/** Direct child elements with this tag, or all of them when tag is null. */
	static List<Element> kids(Element e, String tag) {
		List<Element> l = new ArrayList<>();
		if (e != null)
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element && (tag == null || tag.equals(n.getNodeName())))
					l.add((Element) n);
		return l;
	}

	static Element kid(Element e, String tag) {
		List<Element> l = kids(e, tag);
		return l.isEmpty() ? null : l.get(0);
	}

	/** Attribute value, null when absent. */
	static String at(Element e, String name) {
		return e != null && e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	static int num(Element e, String name, int def) {
		String s = at(e, name);
		return s == null || s.isEmpty() ? def : Integer.parseInt(s.trim());
	}

	/** Trimmed text of the first child with this tag, null when absent. */
	static String text(Element e, String tag) {
		Element k = kid(e, tag);
		return k == null ? null : k.getTextContent().trim();
	}
}
