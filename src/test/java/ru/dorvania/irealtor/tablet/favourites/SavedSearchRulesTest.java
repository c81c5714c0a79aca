/*
 * Checks the rules behind saved and last searches built as OutputXML and kept in the app's local
 * database. A search with a slider and a price range is stored in the saved-search table, found
 * again by its display string, and must give back the same XML and slider keys. Range values are
 * checked both as shown text and as the XML element sent to the server. The last-searches table is
 * filled past 25 to check that it keeps the newest and moves a repeat to the top.
 */
package ru.dorvania.irealtor.tablet.favourites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;
import org.xml.sax.helpers.AttributesImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import host.RobolectricHost;
import ru.dorvania.irealtor.tablet.entity.RealtyDealType;
import ru.dorvania.irealtor.tablet.entity.RealtyType;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.RollSearchServerValue;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.SearchProperty;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.RangeRollSearchValue;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.SliderSearchValue;
import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;

/**
 * The rules saved and last searches rest on: a search with slider and price values survives the
 * table's JSON, range and price values read and go to the server as the screens show them, and
 * the last searches keep 25 distinct searches.
 */
@RunWith(RobolectricHost.class)
public class SavedSearchRulesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void savedSearchWithSliderAndPriceReadsBackAsSaved() throws Exception {
		SearchProperty rooms = new SearchProperty(4, "Комнат", "int", "slider", false);
		// The slider holds value 3 under key 2 and then value 1 under key 0. keyAt(1) later reads
		// 2 because key 0 comes first.
		SliderSearchValue slider = new SliderSearchValue(rooms, serverValue(3, "3"), 2, context);
		slider.add(serverValue(1, "1"), 0);
		OutputXML xml = search(slider, range(1, "Цена", 2000000, RangeRollSearchValue.ANY_VALUE, "руб."));
		// The JSON stores slider values under their keys, so key 0 must carry value id 1.
		assertTrue(xml.toJSON(context).contains("\"values\":{\"0\":{\"id\":1"));
		QueryFavouriteTabe table = BaseClassifiedDataBase.getInstance(context).getQueryFavouriteTable();
		table.add(xml);

		OutputXML read = null;
		List<OutputXML> all = table.getAll();
		// The table may hold searches saved earlier, so the search is matched by display string,
		// and the last match wins. With no match, read stays null and the next line throws.
		for (OutputXML saved : all)
			if (saved.getAsString(context).equals(xml.getAsString(context)))
				read = saved;
		// The rooms are shown as 1, 3 although 3 was added first. The price has no upper bound, so
		// only from 2 million is shown.
		assertTrue(read.getAsString(context).contains("Комнат: 1, 3, Цена: от 2 млн руб."));
		// The XML sent to the server must survive the round trip through the table unchanged.
		assertEquals(xml.getAsXml(), read.getAsXml());
		SliderSearchValue readSlider = (SliderSearchValue) read.getSearchValueForProperty(4, context.getResources());
		assertEquals(2, readSlider.getValues().keyAt(1));
	}

	@Test
	public void rangeAndPriceValues() throws Exception {
		// Bounds in millions are shown shortened; for example, 2000000 and 5000000 give from 2 to
		// 5 million with the unit.
		assertEquals("Цена: от 2 до 5 млн руб.", range(1, "Цена", 2000000, 5000000, "руб.").toFullString());
		// Equal bounds are shown as one value with no from or to.
		assertEquals("3 млн руб.", range(1, "Цена", 3000000, 3000000, "руб.").toString());
		// ANY_VALUE as the lower bound leaves only the upper one, shown in thousands for 900000.
		assertEquals("до 900 тыс. руб.", range(1, "Цена", RangeRollSearchValue.ANY_VALUE, 900000, "руб.").toString());
		// A null unit adds no unit text, and 2500 is not shortened.
		assertEquals("Этаж: от 2500", range(5, "Этаж", 2500, RangeRollSearchValue.ANY_VALUE, null).toFullString());

		Element element = range(2, "Площадь", RangeRollSearchValue.ANY_VALUE, 60, "м2")
				.toXMLElement(DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
		assertEquals("2", element.getAttribute("id"));
		// ANY_VALUE as the lower bound leaves the min attribute out of the server element.
		assertFalse(element.hasAttribute("min"));
		assertEquals("60", element.getAttribute("max"));
	}

	@Test
	public void lastSearchesKeepTheNewest25AndNoRepeats() throws Exception {
		QueryLastSearchesTable table = BaseClassifiedDataBase.getInstance(context).getQueryLastSearchesTable();
		// The table is emptied first, so the counts below do not depend on earlier tests.
		table.deleteAll();
		for (int floor = 1; floor <= 26; floor++) {
			table.add(search(range(5, "Этаж", floor, RangeRollSearchValue.ANY_VALUE, null)));
			// Moves the Robolectric clock 2 ms between adds, so no two searches are added at the
			// same clock time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2));
		}
		List<String> titles = new ArrayList<String>(table.getTitles().values());
		// 26 searches were added and 25 are kept. The oldest, floor 1, is dropped, so the newest,
		// floor 26, comes first and floor 2 comes last.
		assertEquals(25, titles.size());
		assertTrue(titles.get(0).endsWith("Этаж: от 26"));
		assertTrue(titles.get(24).endsWith("Этаж: от 2"));

		// Adding the floor 20 search again must move it to the top, not add a second copy.
		table.add(search(range(5, "Этаж", 20, RangeRollSearchValue.ANY_VALUE, null)));
		titles = new ArrayList<String>(table.getTitles().values());
		assertTrue(titles.get(0).endsWith("Этаж: от 20"));
		// The first index equals the last index of the top title, so the repeated search appears
		// only once.
		assertEquals(titles.indexOf(titles.get(0)), titles.lastIndexOf(titles.get(0)));
	}

	/**
	 * Builds a city-sale search. Each argument is cast to BaseSearchValue, so any other object
	 * throws a ClassCastException.
	 */
	private OutputXML search(Object... values) {
		OutputXML xml = new OutputXML(RealtyDealType.getSaleDealType(context), RealtyType.getCityRealty(context), context);
		for (Object value : values)
			xml.addSearchParameter((ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.BaseSearchValue) value);
		return xml;
	}

	private RangeRollSearchValue range(int id, String name, int from, int to, String unit) {
		// Builds a rangeroll property with this id and name and wraps the given bounds and unit.
		// ANY_VALUE marks an open side.
		return new RangeRollSearchValue(new SearchProperty(id, name, "int", "rangeroll", false), from, to, 1, 1, unit, context);
	}

	/**
	 * Builds a server roll value as the parser would, from an id attribute, then sets its text.
	 */
	private static RollSearchServerValue serverValue(int id, String text) {
		AttributesImpl attrs = new AttributesImpl();
		attrs.addAttribute("", "id", "id", "CDATA", String.valueOf(id));
		RollSearchServerValue value = new RollSearchServerValue(attrs);
		value.setValue(text);
		return value;
	}
}
