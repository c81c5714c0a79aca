/*
 * Feeds literal XML answers through SimpleEntityHandler with a plain SAX parser and checks the
 * fields it fills. The company test covers attributes, child element text, counts, the first phone
 * and the first image. The dynamic parameters test covers a property with roll values and one
 * without, looked up both by idName and by numeric id.
 */
package ru.dorvania.irealtor.tablet.entity;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.xml.sax.InputSource;

import host.RobolectricHost;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.SearchProperties;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.SearchProperty;
import ru.dorvania.irealtor.tablet.entity.xml.SimpleEntityHandler;

/**
 * The answers whose parsers were written for the app, read from an XML body by the handler
 * ApiMethods uses (the session, search and message answers are covered by ApiMethodsTest).
 */
@RunWith(RobolectricHost.class)
public class AnswerParsingTest {

	/**
	 * The handler fills the entity passed in, and that same instance is returned, so a test reads
	 * its fields straight after parsing.
	 */
	private static <E extends BaseEntity> E parse(E entity, String xml) throws Exception {
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)),
				new SimpleEntityHandler<E>(entity));
		return entity;
	}

	@Test
	public void companyPageOfGetCompanyByID() throws Exception {
		Company company = parse(new Company(), "<response><company id=\"7\" rating=\"4\"><name>Невский дом</name>"
				+ "<address>Невский проспект, 30</address><description>Квартиры</description><site>http://n.example</site>"
				+ "<companyObjects sale=\"3\" rent=\"2\"/><phones><phone code=\"812\" countryCode=\"7\">5550200</phone></phones>"
				+ "<images><image url=\"http://n.example/logo.png\"/></images></company></response>");
		// The id and rating come from attributes of the company element; the name, address and
		// site come from its child elements.
		assertEquals(7, company.getId());
		assertEquals(4, company.getRating());
		assertEquals("Невский дом", company.getName());
		assertEquals("Невский проспект, 30", company.getFullAddress());
		assertEquals("http://n.example", company.getSiteURL());
		// The sale and rent counts are read from the companyObjects attributes.
		assertEquals(3, company.getSale());
		assertEquals(2, company.getRent());
		assertEquals("812", company.getPhones().get(0).getCode());
		// The avatar URL is taken from the url attribute of the first image.
		assertEquals("http://n.example/logo.png", company.getAvatarURL());
	}

	@Test
	public void dynamicParametersOfGetDynamicParams11KeepTheirValues() throws Exception {
		SearchProperties params = parse(new SearchProperties(), "<response><properties>"
				+ "<property id=\"5\" idName=\"rooms\" displayName=\"Комнат\" searchControlType=\"roll\"><values>"
				+ "<value id=\"1\">1</value><value id=\"4\">4 и более</value></values></property>"
				+ "<property id=\"6\" idName=\"floor\" displayName=\"Этаж\" searchControlType=\"rangeroll\" unitName=\"эт.\"/>"
				+ "</properties></response>");
		// Both property elements are counted, including the one with no values element.
		assertEquals(2, params.getCount());
		SearchProperty rooms = (SearchProperty) params.getParamByIdName("rooms");
		assertEquals(5, rooms.getId());
		assertEquals(2, rooms.getRollValues().size());
		// The values keep document order, so the second one read is the one with id 4.
		assertEquals(4, rooms.getRollValues().get(1).getId());
		assertEquals("4 и более", rooms.getRollValues().get(1).getValue());
		assertEquals("эт.", ((SearchProperty) params.getParamByID(6)).getUnitName());
		// A property without a values element gives an empty list, not null.
		assertEquals(0, ((SearchProperty) params.getParamByID(6)).getRollValues().size());
	}
}
