package replacement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Part of a small working replacement of the web service and the geocoder that can't be had here:
 * the in-memory records the replacement keeps and changes.
 */
final class Model {
	private Model() {
	}

	static final class User {
		int id, agent, company;
		String email, password, name, phone;
		boolean pro;
		/** The seed element with the realtor's own fields (experience, site...), null for new users. */
		Element seed;
		final Set<Integer> favourites = new LinkedHashSet<>();
	}

	/** A classified. */
	static final class Ad {
		int id, owner, deal, type, region, status, priceType = 1, subwayTime;
		long saved;
		double lat, lng, price;
		String currency = "RUB", text, house, transport;
		boolean hide;
		/** Subregion group idName to {id, name}. */
		final Map<String, String[]> subs = new LinkedHashMap<>();
		/** Property id to value text, and to the chosen roll value id. */
		final Map<Integer, String> vals = new LinkedHashMap<>(), valIds = new HashMap<>();
		final List<String> phones = new ArrayList<>();
		final List<Integer> photos = new ArrayList<>();
		/** {date, change, resulting price}, newest first. */
		final List<String[]> changes = new ArrayList<>();
	}

	static final class Msg {
		int id, from, to, ad;
		String fromName, title, text;
		long date;
		boolean read, marked;
	}

	static final class Subscription {
		int id, user, type, period;
		String name, xml;
	}

	static final class Advice {
		int id, user, region, subject;
		String name, email, title, text;
		long date;
		final List<Answer> answers = new ArrayList<>();
	}

	static final class Answer {
		int id, user, good, bad;
		String name, text;
		long date;
		final Set<Integer> voters = new HashSet<>();
		final List<String> complaints = new ArrayList<>();
	}

	static final class Photo {
		byte[] data;
		String type;
	}
}
