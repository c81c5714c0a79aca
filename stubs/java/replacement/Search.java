package replacement;

import static replacement.Xml.at;
import static replacement.Xml.kid;
import static replacement.Xml.kids;
import static replacement.Xml.text;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.w3c.dom.Element;

import replacement.Model.Ad;
import replacement.Model.User;

/**
 * Part of a small working replacement of the web service that can't be had here: a classified
 * search as the app's OutputXML writes it (response/params), used by SearchClassifieds and by the
 * subscriptions.
 */
final class Search {
	final int type, deal, realtor, company, user, region, page, size;
	final Integer status;
	final String sort;
	/** center lat, lng, span lat, lng of a map area, or null. */
	final double[] coord;
	final Map<String, Set<Integer>> subs = new LinkedHashMap<>();
	final List<Element> props;

	Search(Element p) {
		type = n(p, "realtyType");
		deal = n(p, "realtyDealType");
		realtor = n(p, "realtorID");
		company = n(p, "companyID");
		user = n(p, "userID");
		region = n(p, "regionID");
		page = n(p, "pageNum");
		size = text(p, "pageSize") == null ? 25 : n(p, "pageSize");
		status = text(p, "statusID") == null ? null : n(p, "statusID");
		sort = text(p, "sort");
		Element c = kid(p, "coord");
		coord = c == null ? null
				: new double[] { d(kid(c, "center"), "lat"), d(kid(c, "center"), "lng"), d(kid(c, "span"), "lat"),
						d(kid(c, "span"), "lng") };
		for (Element g : kids(p, "subregions"))
			subs.put(g.getAttribute("idName"), kids(g, "subregion").stream().filter(s -> at(s, "id") != null)
					.map(s -> Xml.num(s, "id", 0)).collect(Collectors.toCollection(LinkedHashSet::new)));
		props = kids(kid(p, "properties"), "property");
	}

	private static int n(Element p, String tag) {
		String t = text(p, tag);
		return t == null || t.isEmpty() ? 0 : Integer.parseInt(t);
	}

	private static double d(Element e, String tag) {
		return Double.parseDouble(text(e, tag).replace(',', '.'));
	}

	List<Ad> run(Portal p) {
		Comparator<Ad> newest = Comparator.comparingLong(a -> -a.saved);
		int square = p.params.values().stream().filter(e -> "squareFull".equals(at(e, "idName"))).findFirst()
				.map(e -> Xml.num(e, "id", 0)).orElse(0);
		double[] center = coord != null ? coord
				: p.regions.containsKey(region) ? new double[] { Double.parseDouble(at(p.regions.get(region), "lat")),
						Double.parseDouble(at(p.regions.get(region), "lng")) } : null;
		Comparator<Ad> order;
		switch (sort == null ? "" : sort) {
		case "sortPriceAsc":
			order = Comparator.comparingDouble(a -> a.price);
			break;
		case "sortPriceDesc":
			order = Comparator.comparingDouble(a -> -a.price);
			break;
		case "sortSquareAsc":
			order = Comparator.comparingDouble(a -> nz(p.number(a, square)));
			break;
		case "sortSquareDesc":
			order = Comparator.comparingDouble(a -> -nz(p.number(a, square)));
			break;
		case "sortPublishedDateAsc":
			order = Comparator.comparingLong(a -> a.saved);
			break;
		case "sortDistanceAsc":
			order = center == null ? newest
					: Comparator.comparingDouble(a -> Portal.km(center[0], center[1], a.lat, a.lng));
			break;
		case "sortBest":
			order = Comparator.<Ad, Boolean> comparing(a -> !p.users.containsKey(a.owner) || !p.users.get(a.owner).pro)
					.thenComparing(a -> -a.photos.size()).thenComparing(newest);
			break;
		default:
			order = newest;
		}
		return p.ads.values().stream().filter(a -> matches(a, p)).sorted(order).collect(Collectors.toList());
	}

	private static double nz(Double d) {
		return d == null ? 0 : d;
	}

	boolean matches(Ad a, Portal p) {
		User o = p.users.get(a.owner);
		if (status != null ? a.status != status : user > 0 ? a.status == 16 : a.status != 12)
			return false;
		if (user > 0 && a.owner != user || realtor > 0 && (o == null || o.agent != realtor)
				|| company > 0 && (o == null || o.company != company))
			return false;
		if (deal > 0 && a.deal != deal || region > 0 && a.region != region)
			return false;
		if (type > 0) {
			int q = type % 1000, t = a.type % 1000;
			if (q != t && (q % 10 != 0 || t / 10 != q / 10))
				return false;
		}
		if (coord != null && (Math.abs(a.lat - coord[0]) > coord[2] / 2 || Math.abs(a.lng - coord[1]) > coord[3] / 2))
			return false;
		for (Map.Entry<String, Set<Integer>> s : subs.entrySet()) {
			String[] v = a.subs.get(s.getKey());
			if (!s.getValue().isEmpty() && (v == null || !s.getValue().contains(Integer.valueOf(v[0]))))
				return false;
		}
		for (Element pe : props) {
			int id = Xml.num(pe, "id", 0);
			String min = at(pe, "min"), max = at(pe, "max");
			if (min != null || max != null) {
				Double v = p.number(a, id);
				if (v == null || min != null && v < Double.parseDouble(min) || max != null && v > Double.parseDouble(max))
					return false;
			}
			List<Element> values = kids(kid(pe, "values"), "value");
			if (!values.isEmpty() && values.stream().noneMatch(v -> "-1".equals(at(v, "id"))) && values.stream()
					.noneMatch(v -> at(v, "id") != null ? at(v, "id").equals(a.valIds.get(id))
							: v.getTextContent().trim().equalsIgnoreCase(a.vals.get(id))))
				return false;
		}
		return true;
	}

	/** The inside of a subscription's filter element, as Subscription.parseStartElement reads it. */
	void filter(Xml x, Portal p) {
		if (deal > 0)
			x.e("realtyDealType", deal);
		if (type > 0)
			x.e("realtyType", type, "displayName",
					p.types.containsKey(type % 1000) ? at(p.types.get(type % 1000), "nameMany") : null);
		if (p.regions.containsKey(region))
			x.e("region", region, Portal.attrs(p.regions.get(region), "id", "name", "lat", "lng"));
		else if (coord != null)
			x.o("coord").o("center").e("lat", coord[0]).e("lng", coord[1]).c().o("span").e("lat", coord[2])
					.e("lng", coord[3]).c().c();
		for (Map.Entry<String, Set<Integer>> s : subs.entrySet())
			if (!s.getValue().isEmpty() && p.subs.containsKey(s.getValue().iterator().next())) {
				Element group = (Element) p.subs.get(s.getValue().iterator().next()).getParentNode();
				x.o("subregions", "displayName", at(group, "name"), "idName", s.getKey());
				for (int id : s.getValue())
					if (p.subs.containsKey(id))
						x.e("subregion", null, "id", id, "displayName", at(p.subs.get(id), "name"));
				x.c();
			}
		x.o("properties");
		for (Element pe : props) {
			Element def = p.params.get(Xml.num(pe, "id", 0));
			if (def == null)
				continue;
			if ("rangeroll".equals(at(def, "searchControlType"))) {
				p.param(x, def, at(pe, "min"), at(pe, "max"), 0, false).c();
				continue;
			}
			p.param(x, def, null, null, 0, false).o("values");
			for (Element v : kids(kid(pe, "values"), "value"))
				x.e("value", v.getTextContent().trim(), "id", at(v, "id"));
			x.c().c();
		}
		x.c().c();
	}
}
