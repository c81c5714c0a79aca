package replacement;

import static replacement.Xml.at;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A small working replacement of Google's geocoder (maps/api/geocode/json), which can't be had
 * here: looks the address or the administrative area up in the gazetteer seed file
 * stubs/data/places.xml and answers in the JSON the app's GeocodeResponse and Address read.
 */
final class Geocoder {
	private Geocoder() {
	}

	static String answer(Element places, Req r) {
		String area = r.p("components") != null && r.p("components").startsWith("administrative_area:")
				? norm(r.p("components").substring("administrative_area:".length())) : null;
		String q = norm(r.p("address"));
		List<String> words = q.isEmpty() ? List.of() : Arrays.asList(q.split(" "));
		List<Element> found = new ArrayList<>();
		for (Element p : Xml.kids(places, "place")) {
			String name = norm(at(p, "name")), full = " " + norm(at(p, "full"));
			if (area != null ? at(p, "admin") != null && (name.contains(area) || area.contains(name))
					: (" " + q + " ").contains(" " + name)
							|| !words.isEmpty() && words.stream().allMatch(w -> full.contains(" " + w)))
				found.add(p);
		}
		found.sort(Comparator.comparingInt(p -> -at(p, "name").length()));
		StringBuilder b = new StringBuilder("{\"results\":[");
		// Unlike Google's geocoder, each result has only formatted_address and geometry, with
		// bounds and viewport the same square of span degrees around the point, at most five
		// results, longest names first, and status only OK or ZERO_RESULTS.
		for (Element p : found.subList(0, Math.min(5, found.size()))) {
			double lat = Double.parseDouble(at(p, "lat")), lng = Double.parseDouble(at(p, "lng")),
					s = Double.parseDouble(at(p, "span")) / 2;
			String box = "{\"northeast\":" + point(lat + s, lng + s) + ",\"southwest\":" + point(lat - s, lng - s) + "}";
			b.append(b.charAt(b.length() - 1) == '[' ? "" : ",").append("{\"formatted_address\":\"")
					.append(at(p, "full").replace("\"", "\\\"")).append("\",\"geometry\":{\"bounds\":").append(box)
					.append(",\"location\":").append(point(lat, lng)).append(",\"viewport\":").append(box).append("}}");
		}
		return b.append("],\"status\":\"").append(found.isEmpty() ? "ZERO_RESULTS" : "OK").append("\"}").toString();
	}

	private static String point(double lat, double lng) {
		return "{\"lat\":" + lat + ",\"lng\":" + lng + "}";
	}

	/** Lower case, ё as е, words of letters and digits separated by single spaces. */
	static String norm(String s) {
		return s == null ? "" : s.toLowerCase().replace('ё', 'е').replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
	}
}
