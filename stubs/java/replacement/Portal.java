package replacement;

import static replacement.Xml.at;
import static replacement.Xml.kid;
import static replacement.Xml.kids;
import static replacement.Xml.num;
import static replacement.Xml.text;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.w3c.dom.Element;

import replacement.Model.Ad;
import replacement.Model.Advice;
import replacement.Model.Answer;
import replacement.Model.Msg;
import replacement.Model.Photo;
import replacement.Model.Subscription;
import replacement.Model.User;

/**
 * Part of a small working replacement of the web service that can't be had here: the web methods of
 * mobile.asmx, Announcements.asmx and locations.asmx and the two upload handlers, answered from
 * in-memory state started from the seed files in stubs/data.
 */
final class Portal {
	static final String HOST = "http://estate-portal.example/";
	static final String DATE = "yyyy-MM-dd'T'HH:mm:ss";
	static final long DAY = 24 * 3600 * 1000L;
	static final String NEED_LOGIN = "Необходимо войти в личный кабинет";
	static final String[] FOLDERS = { "incoming", "unread", "marked", "sent", "deleted" };
	static final String[] PARAM_ATTRS = { "id", "idName", "displayName", "type", "searchControlType", "editControlType",
			"unitName", "isMain" };

	final Element realty, content, places;
	final Map<Integer, Element> regions = new LinkedHashMap<>(), subs = new HashMap<>(), types = new HashMap<>(),
			params = new LinkedHashMap<>(), companies = new HashMap<>();
	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<String, Integer> sessions = new HashMap<>();
	final Map<Integer, Ad> ads = new LinkedHashMap<>();
	final Map<Integer, Photo> photos = new HashMap<>();
	final Map<Integer, Subscription> subscriptions = new LinkedHashMap<>();
	final List<Msg> msgs = new ArrayList<>();
	final List<Advice> advices = new ArrayList<>();
	final List<String[]> complaints = new ArrayList<>(), feedback = new ArrayList<>(), devices = new ArrayList<>();
	final Random random = new Random();
	int seq = 1000;

	/**
	 * Every record is rebuilt from the seed files in dir whenever a Portal is made and lives only
	 * in its maps and lists, so whatever the app adds or changes lasts only as long as this
	 * object.
	 */
	Portal(File dir) {
		for (Element r : kids(Xml.load(new File(dir, "regions.xml")), "region")) {
			regions.put(num(r, "id", 0), r);
			for (Element g : kids(r, "group"))
				for (Element s : kids(g, "s"))
					subs.put(num(s, "id", 0), s);
		}
		realty = Xml.load(new File(dir, "realty.xml"));
		for (Element c : kids(realty, "realtyType")) {
			types.put(num(c, "id", 0), c);
			for (Element t : kids(c, "realtyType"))
				types.put(num(t, "id", 0), t);
		}
		for (Element p : kids(realty, "param"))
			params.put(num(p, "id", 0), p);
		Element accounts = Xml.load(new File(dir, "accounts.xml"));
		for (Element c : kids(accounts, "company"))
			companies.put(num(c, "id", 0), c);
		for (Element e : kids(accounts, "user")) {
			User u = new User();
			u.id = num(e, "id", 0);
			u.email = at(e, "email");
			u.password = at(e, "password");
			u.name = at(e, "name");
			u.phone = at(e, "phone");
			u.agent = num(e, "agent", 0);
			u.company = num(e, "company", 0);
			u.pro = at(e, "pro") != null;
			u.seed = e;
			users.put(u.id, u);
		}
		// Seed ages count back from the moment of loading, so seeded classifieds and advice are
		// always that many days old at start, whenever the replacement runs.
		long now = System.currentTimeMillis();
		for (Element e : kids(Xml.load(new File(dir, "classifieds.xml")), "params")) {
			Ad a = new Ad();
			a.id = ++seq;
			a.owner = num(e, "owner", 0);
			a.status = num(e, "statusId", 12);
			a.saved = now - num(e, "age", 0) * DAY;
			apply(a, e);
			for (int i = num(e, "photos", 0); i > 0; i--)
				a.photos.add(++seq);
			ads.put(a.id, a);
		}
		content = Xml.load(new File(dir, "content.xml"));
		for (Element e : kids(content, "advice")) {
			Advice a = new Advice();
			a.id = ++seq;
			a.user = num(e, "user", 0);
			a.name = at(e, "name");
			a.region = num(e, "region", 0);
			a.subject = num(e, "subject", 0);
			a.title = at(e, "title");
			a.text = text(e, "text");
			a.date = now - num(e, "age", 0) * DAY;
			for (Element k : kids(e, "answer")) {
				Answer n = new Answer();
				n.id = ++seq;
				n.user = num(k, "user", 0);
				n.good = num(k, "good", 0);
				n.bad = num(k, "bad", 0);
				n.text = k.getTextContent().trim();
				n.date = a.date + DAY / 4;
				a.answers.add(n);
			}
			advices.add(a);
		}
		places = Xml.load(new File(dir, "places.xml"));
	}

	/** Answers one web method; null means no such method or object (sent as 404). */
	synchronized String call(String method, Req r) {
		User me = r.sid == null || !sessions.containsKey(r.sid) ? null : users.get(sessions.get(r.sid));
		switch (method) {
		case "Login": {
			User u = byEmail(r.p("EMail"));
			if (u == null || !u.password.equals(r.p("Password")))
				return dr("Error", "Неверный e-mail или пароль");
			login(r, u);
			return dr("Success", u.id);
		}
		case "AutoRegister": {
			String email = r.p("email");
			if (email == null || !email.matches("[^@\\s]+@[^@\\s]+"))
				return dr("Error", "Неверный адрес электронной почты");
			if (byEmail(email) != null)
				return dr("Error", "Пользователь с таким адресом уже зарегистрирован");
			User u = new User();
			u.id = ++seq;
			u.email = email;
			u.name = r.p("name");
			u.password = String.valueOf(100000 + random.nextInt(900000));
			users.put(u.id, u);
			login(r, u);
			Xml x = new Xml().o("response").o("result").e("code", "Success").e("data", u.id).c();
			x.o("user", "id", u.id, "userId", u.id, "email", u.email, "password", u.password, "firstName", u.name);
			return userBody(x, u);
		}
		case "GetUserData":
			return me == null ? dr("Error", NEED_LOGIN) : userBody(new Xml().o("response").o("user", "id", me.id), me);
		case "UpdateDeviceStatus":
			devices.add(new String[] { r.p("deviceToken"), r.p("deviceType"), r.p("locationId"), r.p("lat"), r.p("lng") });
			return dr("Success", "");
		case "GetRegions": {
			Xml x = new Xml().o("response").o("regions");
			for (Element g : regions.values())
				x.e("region", null, attrs(g, "id", "name", "lat", "lng"));
			return x.toString();
		}
		case "GetRegionData": {
			Element g = regions.get(r.i("regionID", 0));
			Xml x = new Xml().o("response").o("region", attrs(g, "id", "name"));
			for (Element k : kids(g, "group")) {
				x.o("subregions", attrs(k, "name", "idName", "useInSearch", "useInAdd", "useAutocomplete"));
				if (!"true".equals(at(k, "useAutocomplete")))
					for (Element s : kids(k, "s"))
						x.e("subregion", null, attrs(s, "id", "name", "parentName"));
				x.c();
			}
			return x.toString();
		}
		case "AutoCompleteSubregions": {
			String q = low(r.p("requestString"));
			int top = r.i("topCount", 25);
			Xml x = new Xml().o("subregions");
			for (Element k : kids(regions.get(r.i("parentRegionID", 0)), "group"))
				if (k.getAttribute("idName").equals(r.p("subregion")))
					for (Element s : kids(k, "s"))
						if (low(at(s, "name")).contains(q) && top-- > 0)
							x.e("subregion", null, attrs(s, "id", "name", "parentName"));
			return x.toString();
		}
		case "GetNearestSubwayStations": {
			double lat = r.d("lat"), lng = r.d("lang");
			Xml x = new Xml().o("ArrayOfSubwayStationDTO1");
			subs.values().stream()
					.filter(s -> "subwayStations".equals(((Element) s.getParentNode()).getAttribute("idName"))
							&& km(lat, lng, Double.parseDouble(at(s, "lat")), Double.parseDouble(at(s, "lng"))) < 5)
					.sorted(Comparator.comparingDouble(
							s -> km(lat, lng, Double.parseDouble(at(s, "lat")), Double.parseDouble(at(s, "lng")))))
					.limit(5).forEach(s -> x.e("SubwayStationDTO", null, "Id", at(s, "id"), "Name", at(s, "name")));
			return x.toString();
		}
		case "GetRealtyDealTypeParams":
			return realtyTypes();
		case "GetDynamicParams11": {
			int deal = r.i("realtyDealType", 1), category = r.i("realtyType", 0) % 1000 / 10 * 10;
			Xml x = new Xml().o("response").o("properties");
			for (Element p : params.values())
				if (at(p, "modes").contains(r.p("mode"))
						&& (at(p, "types") == null || Arrays.asList(at(p, "types").split(" ")).contains("" + category)))
					param(x, p, null, null, deal, "2".equals(r.p("mode"))).c();
			return x.toString();
		}
		case "GetReferences": {
			Xml x = new Xml().o("response").o("references");
			for (Element k : kids(content, "references"))
				if (k.getAttribute("key").equals(r.p("key")))
					for (Element e : kids(k, "reference"))
						x.e("reference", null, attrs(e, "id", "name"));
			return x.toString();
		}
		case "AddClassified11": {
			if (me == null)
				return dr("Error", NEED_LOGIN);
			Ad a = new Ad();
			a.id = ++seq;
			a.owner = me.id;
			a.status = 12;
			a.saved = System.currentTimeMillis();
			apply(a, paramsOf(r.p("paramsXml")));
			ads.put(a.id, a);
			return dr("Success", a.id);
		}
		case "EditClassified": {
			Ad a = own(me, r.p("objectId"));
			if (a == null)
				return dr("Error", "Объявление не найдено");
			apply(a, paramsOf(r.p("paramsXml")));
			return dr("Success", a.id);
		}
		case "SetObjectStatus": {
			Ad a = own(me, r.p("id"));
			if (a == null)
				return dr("Error", "Объявление не найдено");
			a.status = r.i("status", a.status);
			return dr("Success", "Статус объявления изменён");
		}
		case "DeleteObjectPhoto": {
			Ad a = own(me, r.p("objectId"));
			boolean done = a != null && a.photos.remove(Integer.valueOf(r.i("photoId", 0)));
			if (done)
				photos.remove(r.i("photoId", 0));
			return dr(done ? "Success" : "Error", r.p("photoId"));
		}
		case "GetClassifiedByID": {
			Ad a = ads.get(r.i("classifiedID", 0));
			return a == null ? null : ad(new Xml().o("response"), a).toString();
		}
		case "SearchClassifieds": {
			Search s = new Search(paramsOf(r.p("paramsXml")));
			return list(s.run(this), s.page, s.size);
		}
		case "GetUserFavorites": {
			List<Ad> l = new ArrayList<>();
			if (me != null)
				for (int id : me.favourites)
					if (ads.containsKey(id))
						l.add(ads.get(id));
			return list(l, 0, Math.max(1, l.size()));
		}
		case "SetUserFavorites": {
			if (me == null)
				return dr("Error", NEED_LOGIN);
			me.favourites.clear();
			if (!"empty".equals(r.p("ids")))
				for (String id : r.p("ids").split(","))
					if (ads.containsKey(Integer.valueOf(id.trim())))
						me.favourites.add(Integer.valueOf(id.trim()));
			return dr("Success", "");
		}
		case "GetRealtorByID":
			return realtor(r.i("realtorID", 0));
		case "GetCompanyByID":
			return company(r.i("companyId", 0));
		case "SendComplain": {
			boolean found = ads.containsKey(r.i("announcmentID", 0));
			if (found)
				complaints.add(new String[] { r.p("announcmentID"), r.p("complainTypes"), r.p("comment"), r.p("userName"),
						r.p("userEmail") });
			return new Xml().e("boolean", found).toString();
		}
		case "SendMessage":
			return sendMessage(r, me);
		case "GetMessagesFolders": {
			Xml x = new Xml().o("Root").o("Types");
			if (me != null)
				for (String f : FOLDERS)
					x.e("Item", null, "Name", f, "Count", folder(me, f).size());
			return x.toString();
		}
		case "GetMessages": {
			List<Msg> l = me == null ? new ArrayList<>() : folder(me, r.p("folder"));
			int size = Math.max(1, r.i("pageSize", 25)), from = Math.min(l.size(), r.i("pageNumber", 0) * size);
			Xml x = new Xml().o("response").e("pageCount", (l.size() + size - 1) / size).e("totalItems", l.size());
			x.o("messages");
			for (Msg m : l.subList(from, Math.min(l.size(), from + size))) {
				x.o("message", "id", m.id, "saveDate", date(m.date, DATE), "isread", m.read || m.to != me.id ? "1" : "0",
						"ismarked", m.marked ? "1" : "0");
				x.e("sender", m.fromName, "senderID", m.from).e("title", m.title).e("text", m.text);
				if (ads.containsKey(m.ad))
					ad(x, ads.get(m.ad));
				x.c();
			}
			return x.toString();
		}
		case "MarkMessage":
		case "MarkMessageAsRead": {
			Msg m = msgs.stream().filter(k -> me != null && String.valueOf(k.id).equals(r.p("messageId"))
					&& (k.to == me.id || k.from == me.id)).findFirst().orElse(null);
			if (m == null)
				return dr("Error", "Сообщение не найдено");
			if (method.equals("MarkMessage"))
				m.marked = Boolean.parseBoolean(r.p("marked"));
			else
				m.read = true;
			return dr("Success", "");
		}
		case "AddSubscriptionWithName":
		case "UpdateSubscription": {
			Subscription s = method.startsWith("Add") ? new Subscription() : subscriptions.get(r.i("subscriptionId", 0));
			if (me == null || s == null || s.id != 0 && s.user != me.id)
				return dr("Error", me == null ? NEED_LOGIN : "Подписка не найдена");
			paramsOf(r.p("xml"));
			if (s.id == 0)
				subscriptions.put(s.id = ++seq, s);
			s.user = me.id;
			s.type = r.i("subscriptionType", 1);
			s.period = r.i("period", 1);
			s.xml = r.p("xml");
			s.name = r.p("name");
			return dr("Success", s.id);
		}
		case "DeleteSubscription": {
			Subscription s = subscriptions.get(r.i("subscriptionID", 0));
			if (me == null || s == null || s.user != me.id)
				return dr("Error", "Подписка не найдена");
			subscriptions.remove(s.id);
			return dr("Success", "");
		}
		case "GetSubscriptions": {
			List<Subscription> l = subscriptions.values().stream().filter(s -> me != null && s.user == me.id)
					.collect(Collectors.toList());
			int size = Math.max(1, r.i("pageSize", 25)), from = Math.min(l.size(), r.i("pageNumber", 0) * size);
			Xml x = new Xml().o("response").e("totalItems", l.size()).e("pageCount", (l.size() + size - 1) / size);
			for (Subscription s : l.subList(from, Math.min(l.size(), from + size)))
				new Search(paramsOf(s.xml)).filter(x.o("filter", "subscriptionId", s.id, "subscriptionName", s.name), this);
			return x.toString();
		}
		case "GetSubscriptionNewClassifieds": {
			Subscription s = subscriptions.get(r.i("subscriptionId", 0));
			if (s == null)
				return null;
			Search q = new Search(paramsOf(s.xml));
			return list(q.run(this), q.page, q.size);
		}
		case "GetMagazineItemsList": {
			String type = r.p("itemTypeIDName");
			List<Element> l = kids(content, "item").stream()
					.filter(e -> type == null || type.isEmpty() || type.equals(at(e, "type"))).collect(Collectors.toList());
			int size = Math.max(1, r.i("pageSize", 25)), from = Math.min(l.size(), r.i("pageNumber", 0) * size);
			Xml x = new Xml().o("response").e("pageCount", (l.size() + size - 1) / size).e("totalItems", l.size());
			x.o("magazineItems");
			for (Element e : l.subList(from, Math.min(l.size(), from + size))) {
				x.o("magazineItem", "id", at(e, "id"), "type", at(e, "type"), "commentsCount", at(e, "comments"));
				x.e("author", at(e, "authorName"), "realtorID", at(e, "author"));
				x.o("images").e("image", null, "url", HOST + "photos/m" + at(e, "id")).e("author", at(e, "authorName")).c();
				x.e("title", at(e, "title")).e("headerText", text(e, "header")).e("date", at(e, "date")).c();
			}
			return x.toString();
		}
		case "GetMagazineItem":
			for (Element e : kids(content, "item"))
				if (e.getAttribute("id").equals(r.p("id")))
					return new Xml().o("response").o("magazineItem", attrs(e, "id", "type")).e("title", at(e, "title"))
							.e("headerText", text(e, "header")).e("body", text(e, "body")).toString();
			return null;
		case "GetAdvices": {
			int size = Math.max(1, r.i("pageSize", 25)), from = Math.min(advices.size(), r.i("pageNumber", 0) * size);
			Xml x = new Xml().o("response").e("pageCount", (advices.size() + size - 1) / size).e("totalItems", advices.size());
			x.o("advices");
			for (Advice a : advices.subList(from, Math.min(advices.size(), from + size)))
				advice(x, a, me).c();
			return x.toString();
		}
		case "GetAdvice": {
			Advice a = advice(r.i("adviceID", 0));
			if (a == null)
				return null;
			Xml x = advice(new Xml().o("response"), a, me).o("answers");
			for (Answer n : a.answers) {
				boolean vote = me != null && n.user != me.id && !n.voters.contains(me.id);
				x.o("answer", "id", n.id, "canVote", vote ? "1" : "0", "canComment", "0", "canComplain", "1", "goodVotes",
						n.good, "badVotes", n.bad);
				author(x, n.user, n.name).e("text", n.text).e("date", date(n.date, "d.MM.yyyy, HH:mm")).c();
			}
			return x.toString();
		}
		case "AskQuestion": {
			if (blank(r.p("title")) || blank(r.p("text")))
				return dr("Error", "Введите заголовок и текст вопроса");
			Advice a = new Advice();
			a.id = ++seq;
			a.user = me == null ? 0 : me.id;
			a.name = r.p("name");
			a.email = r.p("email");
			a.title = r.p("title");
			a.text = r.p("text");
			a.subject = r.i("subject", 0);
			a.region = r.i("regionID", 0);
			a.date = System.currentTimeMillis();
			advices.add(0, a);
			return dr("Success", a.id);
		}
		case "AnswerQuestion": {
			Advice a = advice(r.i("adviceID", 0));
			if (me == null || a == null || blank(r.p("text")))
				return dr("Error", me == null ? NEED_LOGIN : a == null ? "Вопрос не найден" : "Введите текст ответа");
			Answer n = new Answer();
			n.id = ++seq;
			n.user = me.id;
			n.text = r.p("text");
			n.date = System.currentTimeMillis();
			a.answers.add(n);
			return dr("Success", n.id);
		}
		case "VoteAnswer":
		case "ComplainAnswerWithType": {
			Answer n = advices.stream().flatMap(a -> a.answers.stream())
					.filter(k -> String.valueOf(k.id).equals(r.p("answerID"))).findFirst().orElse(null);
			if (n == null)
				return dr("Error", "Ответ не найден");
			if (method.equals("ComplainAnswerWithType")) {
				n.complaints.add(r.p("complainTypes"));
				return dr("Success", "Жалоба отправлена");
			}
			if (me == null || me.id == n.user || !n.voters.add(me.id))
				return dr("Error", me == null ? NEED_LOGIN : "Вы не можете голосовать за этот ответ");
			if ("good".equals(r.p("voteType")))
				n.good++;
			else
				n.bad++;
			return dr("Success", "");
		}
		default:
			return null;
		}
	}

	/** handlers/ObjectUpload.ashx: one photo of a classified, multipart part imageFile. */
	synchronized String upload(Req r) {
		Ad a = ads.get(r.i("objectid", 0));
		byte[] data = r.files.get("imageFile");
		if (a == null || data == null)
			return null;
		Photo p = new Photo();
		p.data = data;
		p.type = r.types.get("imageFile");
		photos.put(++seq, p);
		a.photos.add(seq);
		return String.valueOf(seq);
	}

	/** handlers/MobileHandler.ashx: feedback with an optional photo. */
	synchronized String feedback(Req r) {
		if (!"feedback".equals(r.p("action")) || blank(r.p("message")))
			return dr("Error", "Введите текст сообщения");
		feedback.add(new String[] { r.p("name"), r.p("email"), r.p("message"),
				r.files.containsKey("imageFile") ? r.files.get("imageFile").length + " bytes" : null });
		return dr("Success", "Спасибо за ваш отзыв");
	}

	synchronized Photo photo(String key) {
		return key.matches("\\d+") ? photos.get(Integer.valueOf(key)) : null;
	}

	// ---------------------------------------------------------------- classifieds

	static Element paramsOf(String xml) {
		Element root = Xml.parse(xml);
		return root.getNodeName().equals("params") ? root : kid(root, "params");
	}

	/** Fills a classified from the params the app's PublishOutputXML writes. */
	void apply(Ad a, Element p) {
		a.subs.clear();
		a.vals.clear();
		a.valIds.clear();
		a.phones.clear();
		a.house = null;
		a.text = null;
		for (Element e : kids(p, null)) {
			String t = e.getTextContent().trim();
			switch (e.getNodeName()) {
			case "realtyTypeID":
				a.type = Integer.parseInt(t);
				break;
			case "realtyDealType":
				a.deal = Integer.parseInt(t);
				break;
			case "regionID":
				a.region = Integer.parseInt(t);
				break;
			case "coord":
				a.lat = Double.parseDouble(text(e, "lat"));
				a.lng = Double.parseDouble(text(e, "lng"));
				break;
			case "hideAddress":
				a.hide = Boolean.parseBoolean(t);
				break;
			case "addInfo":
				a.text = t;
				break;
			case "phones":
				for (Element k : kids(e, "phone"))
					a.phones.add("+7-" + at(k, "code") + "-" + k.getTextContent().trim());
				break;
			case "subregions": {
				Element s = kid(e, "subregion");
				if (s == null)
					break;
				if (e.getAttribute("idName").equals("house"))
					a.house = s.getTextContent().trim();
				else if (at(s, "id") != null) {
					Element seed = subs.get(num(s, "id", 0));
					a.subs.put(e.getAttribute("idName"),
							new String[] { at(s, "id"), seed != null ? at(seed, "name") : at(s, "name") });
				}
				break;
			}
			case "properties":
				for (Element k : kids(e, null))
					if (k.getNodeName().equals("price")) {
						double price = Double.parseDouble(at(k, "value").replace(',', '.').replace(" ", ""));
						if (a.price > 0 && price != a.price)
							a.changes.add(0, new String[] { date(System.currentTimeMillis(), DATE), money(price - a.price),
									money(price) });
						a.price = price;
						a.currency = at(k, "currency");
						a.priceType = num(k, "priceTypeID", 1);
					} else if (k.getNodeName().equals("subwayDistance")) {
						String[] w = k.getTextContent().trim().split("\\s+");
						a.subwayTime = w[0].matches("\\d+") ? Integer.parseInt(w[0]) : 0;
						a.transport = w[w.length - 1];
					} else if (k.getNodeName().equals("property")) {
						Element v = kid(kid(k, "values"), "value");
						if (v != null) {
							a.vals.put(num(k, "id", 0), v.getTextContent().trim());
							if (at(v, "id") != null)
								a.valIds.put(num(k, "id", 0), at(v, "id"));
						}
					}
				break;
			default:
			}
		}
	}

	Ad own(User me, String id) {
		Ad a = id == null || !id.matches("\\d+") ? null : ads.get(Integer.valueOf(id));
		return a != null && me != null && a.owner == me.id ? a : null;
	}

	String list(List<Ad> l, int page, int size) {
		size = Math.max(1, size);
		int from = Math.min(l.size(), page * size);
		Xml x = new Xml().o("response").e("pageCount", (l.size() + size - 1) / size).e("totalItems", l.size())
				.e("selectedItems", l.size());
		for (Ad a : l.subList(from, Math.min(l.size(), from + size)))
			ad(x, a);
		return x.toString();
	}

	/** One announcement element, as Announcement.parseStartElement/parseEndElement read it. */
	Xml ad(Xml x, Ad a) {
		User u = users.getOrDefault(a.owner, new User());
		Element region = regions.get(a.region), company = companies.get(u.company), type = types.get(a.type % 1000);
		x.o("announcement", "id", a.id, "objectId", a.id, "saveDate", date(a.saved, DATE), "statusId", a.status, "endDate",
				date(a.saved + 30 * DAY, DATE), "realtyTypeId", a.type, "status", u.pro ? "pro" : null);
		x.e("dealType", a.deal == 2 ? "rent" : "sale").o("body").e("name", title(a));
		String rooms = value(a, "rooms"), square = value(a, "squareFull"), name = type == null ? "" : at(type, "name");
		String shortText = rooms != null ? rooms + "-комн. " + name.toLowerCase() : name;
		if (square != null)
			x.o("shortText").t(shortText + ", " + square + " м").e("sup", "2").c();
		else
			x.e("shortText", shortText);
		x.e("url", HOST + "object/" + a.id);
		if (a.text != null)
			x.e("text", a.text);
		if (a.house != null && !a.hide)
			x.e("house", a.house);
		x.o("coord").e("Lat", a.lat).e("Lng", a.lng).c().e("user", null, "id", a.owner);
		if (u.agent > 0)
			x.e("realtor", null, "id", u.agent);
		if (company != null)
			x.e("company", null, "id", u.company);
		if (region != null)
			x.e("location", null, attrs(region, "id", "name", "lat", "lng"));
		if (a.price > 0)
			x.o("price").e("currency", "RUB".equals(a.currency) ? "руб." : a.currency, "id",
					"RUB".equals(a.currency) ? "RUR" : a.currency, "priceType", a.priceType).e("value", money(a.price)).c();
		x.o("contacts").e("first", u.name);
		for (String p : a.phones.isEmpty() && u.phone != null ? List.of(u.phone) : a.phones)
			x.e("phone", p);
		if (company != null)
			x.e("agency", at(company, "name"));
		x.c();
		if (!a.photos.isEmpty()) {
			x.o("files").o("images");
			for (int id : a.photos)
				for (String size : new String[] { "list", "default" })
					x.e("image", null, "id", id, "name", size, "url", HOST + "photos/" + id + "?size=" + size);
			x.c().c();
		}
		x.o("properties");
		for (Element g : kids(realty, "group")) {
			boolean open = false;
			for (Element p : params.values())
				if (g.getAttribute("idName").equals(at(p, "group")) && a.vals.containsKey(num(p, "id", 0))
						&& !"price".equals(at(p, "idName"))) {
					if (!open)
						x.o("group", "idName", at(g, "idName"), "name", at(g, "name"), "displayName", at(g, "name"));
					open = true;
					x.o("property", attrs(p, "idName", "displayName", "unitName")).o("values")
							.e("value", a.vals.get(num(p, "id", 0))).c().c();
				}
			if (open)
				x.c();
		}
		x.c().o("subregions");
		for (Map.Entry<String, String[]> s : a.subs.entrySet())
			if (!a.hide || !s.getKey().equals("streets")) {
				boolean subway = s.getKey().equals("subwayStations") && a.subwayTime > 0;
				x.o("subregion", "idName", s.getKey()).o("values").e("value", null, "id", s.getValue()[0], "name",
						s.getValue()[1], "time", subway ? a.subwayTime : null, "transport", subway ? a.transport : null).c().c();
			}
		x.c().c();
		if (!a.changes.isEmpty()) {
			x.o("priceChanges");
			for (String[] c : a.changes)
				x.o("priceChange").e("date", c[0]).e("value", c[1]).e("resultPrice", c[2]).c();
			x.c();
		}
		return x.c();
	}

	String title(Ad a) {
		String[] s = a.subs.get("subwayStations");
		if (s != null)
			return "м. " + s[1];
		s = a.subs.get(a.hide ? "towns" : "streets");
		if (s == null)
			s = a.subs.get("towns");
		if (s != null)
			return s[1] + (a.house != null && !a.hide && a.subs.containsKey("streets") ? ", " + a.house : "");
		return regions.containsKey(a.region) ? at(regions.get(a.region), "name") : "";
	}

	/** Value text of the property with this idName, or null. */
	String value(Ad a, String idName) {
		for (Element p : params.values())
			if (idName.equals(at(p, "idName")))
				return a.vals.get(num(p, "id", 0));
		return null;
	}

	/** A numeric value to filter and sort on: property 1 is the price. */
	Double number(Ad a, int id) {
		if (id == 1)
			return a.price > 0 ? a.price : null;
		String v = a.vals.get(id);
		try {
			return v == null ? null : Double.valueOf(v.replace(',', '.'));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- reference data

	String realtyTypes() {
		Xml x = new Xml().o("response").o("realtyDealTypes");
		for (int deal = 1; deal <= 2; deal++) {
			x.o("realtyDealType", "id", deal);
			int add = deal == 2 ? 1000 : 0;
			for (Element c : kids(realty, "realtyType")) {
				x.o("realtyType", "id", num(c, "id", 0) + add, "value", at(c, "value"), "name", at(c, "name"), "nameMany",
						at(c, "nameMany"));
				for (Element t : kids(c, "realtyType"))
					if (deal == 1 || at(t, "rent") == null) {
						x.o("realtyType", "id", num(t, "id", 0) + add, "value", at(t, "value"), "name", at(t, "name"),
								"nameMany", at(t, "nameMany"), "edit", "1");
						for (String id : at(c, "price").split("\\|")[deal - 1].split(" "))
							for (Element pt : kids(realty, "priceType"))
								if (pt.getAttribute("id").equals(id))
									x.e("priceType", pt.getTextContent(), attrs(pt, "id", "type", "period"));
						x.c();
					}
				x.c();
			}
			x.c();
		}
		return x.toString();
	}

	/**
	 * Opens a search/publish parameter element (left open for the caller); min and max are the user's
	 * range in a subscription filter, the values are written only for a deal type. isMain (a value
	 * the publishing requires) is sent in publish mode only.
	 */
	Xml param(Xml x, Element p, String min, String max, int deal, boolean publish) {
		Object[] a = attrs(p, PARAM_ATTRS);
		if (!publish)
			a[a.length - 1] = null;
		a = Arrays.copyOf(a, a.length + 4);
		a[a.length - 4] = "min";
		a[a.length - 3] = min;
		a[a.length - 2] = "max";
		a[a.length - 1] = max;
		x.o("property", a);
		String values = deal == 2 && at(p, "rentValues") != null ? at(p, "rentValues") : at(p, "values");
		if (deal > 0 && values != null) {
			x.o("values");
			String[] v = values.split("\\|");
			for (int i = 0; i < v.length; i++)
				x.e("value", v[i], "id", i + 1);
			x.c();
		}
		return x;
	}

	String realtor(int id) {
		User u = users.values().stream().filter(k -> k.agent == id && id > 0).findFirst().orElse(null);
		if (u == null)
			return null;
		Element c = companies.get(u.company);
		Xml x = new Xml().o("response").o("realtor", "id", u.agent, "rating", at(u.seed, "rating"), "userId", u.id)
				.e("name", u.name);
		if (c != null)
			x.e("company", at(c, "name"), "id", u.company);
		int[] n = counts(a -> a.owner == u.id);
		x.e("realtorObjects", null, "sale", n[0], "rent", n[1]);
		if (c != null) {
			n = counts(a -> users.containsKey(a.owner) && users.get(a.owner).company == u.company);
			x.e("companyObjects", null, "sale", n[0], "rent", n[1]);
		}
		for (String k : new String[] { "experience", "site", "regions", "countries", "specialization" })
			if (at(u.seed, k) != null)
				x.e(k, at(u.seed, k));
		phones(x, u.phone).o("images").e("image", null, "url", HOST + "handlers/AgentImg.axd?agentid=" + u.agent + "&type=photo");
		return x.toString();
	}

	String company(int id) {
		Element c = companies.get(id);
		if (c == null)
			return null;
		Xml x = new Xml().o("response").o("company", attrs(c, "id", "rating")).e("name", at(c, "name"))
				.e("address", at(c, "address")).e("description", c.getTextContent().trim()).e("site", at(c, "site"));
		phones(x, at(c, "phone")).o("images").e("image", null, "url", HOST + "CompanyImg.axd?id=" + id).c();
		int[] n = counts(a -> users.containsKey(a.owner) && users.get(a.owner).company == id);
		return x.e("companyObjects", null, "sale", n[0], "rent", n[1]).toString();
	}

	/** Published sale and rent classifieds of an owner. */
	int[] counts(Predicate<Ad> owner) {
		int[] n = new int[2];
		for (Ad a : ads.values())
			if (a.status == 12 && owner.test(a))
				n[a.deal == 2 ? 1 : 0]++;
		return n;
	}

	/** phones/phone from "+7-495-1234567". */
	static Xml phones(Xml x, String phone) {
		x.o("phones");
		if (phone != null) {
			String[] p = phone.split("-", 3);
			x.e("phone", p[2], "code", p[1], "countryCode", p[0], "number", p[2]);
		}
		return x.c();
	}

	// ---------------------------------------------------------------- users and messages

	User byEmail(String email) {
		return users.values().stream().filter(u -> u.email != null && u.email.equalsIgnoreCase(email)).findFirst()
				.orElse(null);
	}

	void login(Req r, User u) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, u.id);
		r.cookie = "cookieName=" + sid + "; path=/";
	}

	String userBody(Xml x, User u) {
		x.e("userName", u.name);
		if (u.phone != null) {
			String[] p = u.phone.split("-", 3);
			x.e("userPhone", null, "code", p[1], "countryCode", p[0], "number", p[2]);
		}
		if (u.agent > 0)
			x.e("agentId", u.agent);
		if (u.pro)
			x.e("proAgent", null);
		int[] n = counts(a -> a.owner == u.id);
		x.e("numberOfClassifieds", n[0] + n[1]);
		x.e("numberOfClassifiedsAll", ads.values().stream().filter(a -> a.owner == u.id && a.status != 16).count());
		x.e("newMessagesCount", folder(u, "unread").size()).e("rentObjectCount", n[1]).e("saleObjectsCount", n[0]);
		x.e("soldObjectCount", ads.values().stream().filter(a -> a.owner == u.id && a.status == 17).count());
		x.e("subscriptionsCount", subscriptions.values().stream().filter(s -> s.user == u.id).count());
		return x.toString();
	}

	String sendMessage(Req r, User me) {
		int to = r.i("toUserId", 0);
		Ad a = null;
		if (to == 0) {
			a = ads.get(r.i("announcementId", 0));
			if (a == null)
				return dr("Error", "Объявление не найдено");
			to = a.owner;
		}
		if (!users.containsKey(to))
			return dr("Error", "Получатель не найден");
		if (blank(r.p("message")))
			return dr("Error", "Введите текст сообщения");
		Msg m = new Msg();
		m.id = ++seq;
		m.from = me == null ? 0 : me.id;
		m.fromName = me == null ? r.p("senderName") : me.name;
		m.to = to;
		m.ad = a == null ? 0 : a.id;
		m.title = a == null ? "Сообщение от " + m.fromName : "Сообщение по объявлению «" + title(a) + "»";
		m.text = r.p("message");
		if (me == null)
			m.text += "\n\n" + Arrays.asList(r.p("senderName"), r.p("senderEmail"), r.p("senderPhone")).stream()
					.filter(s -> !blank(s)).collect(Collectors.joining(", "));
		m.date = System.currentTimeMillis();
		msgs.add(m);
		return dr("Success", "Сообщение отправлено");
	}

	/** The user's messages in a folder, newest first. */
	List<Msg> folder(User u, String f) {
		List<Msg> l = new ArrayList<>();
		for (Msg m : msgs)
			if ("sent".equals(f) ? m.from == u.id
					: m.to == u.id && ("incoming".equals(f) || "unread".equals(f) && !m.read || "marked".equals(f) && m.marked))
				l.add(0, m);
		return l;
	}

	// ---------------------------------------------------------------- advice

	Advice advice(int id) {
		return advices.stream().filter(a -> a.id == id).findFirst().orElse(null);
	}

	Xml advice(Xml x, Advice a, User me) {
		x.o("advice", "id", a.id, "canAnswer", me != null ? "1" : "0", "answersCount", a.answers.size());
		author(x, a.user, a.name);
		if (regions.containsKey(a.region))
			x.e("region", null, attrs(regions.get(a.region), "id", "name", "lat", "lng"));
		return x.e("text", a.text).e("date", date(a.date, "d.MM.yyyy, HH:mm")).e("title", a.title);
	}

	Xml author(Xml x, int user, String name) {
		User u = users.get(user);
		boolean realtor = u != null && u.agent > 0;
		return x.e("author", u != null ? u.name : name, "avatar-url",
				realtor ? HOST + "handlers/AgentImg.axd?agentid=" + u.agent + "&type=photo" : null, "realtorID",
				realtor ? u.agent : null);
	}

	// ---------------------------------------------------------------- helpers

	/** The answer shape DataResponse (and WebMethodResult) read: /response/result/code and data. */
	static String dr(String code, Object data) {
		return new Xml().o("response").o("result").e("code", code).e("data", data).toString();
	}

	/** Name, value pairs of the element's attributes that are present. */
	static Object[] attrs(Element e, String... names) {
		Object[] a = new Object[names.length * 2];
		for (int i = 0; i < names.length; i++) {
			a[2 * i] = names[i];
			a[2 * i + 1] = at(e, names[i]);
		}
		return a;
	}

	static String date(long t, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(t));
	}

	static String money(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
	}

	static String low(String s) {
		return s == null ? "" : s.toLowerCase().replace('ё', 'е');
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dx = (lng1 - lng2) * Math.cos(Math.toRadians(lat1)) * 111.32, dy = (lat1 - lat2) * 110.57;
		return Math.sqrt(dx * dx + dy * dy);
	}
}
