/*
 * Holds the state of an announcement being prepared for publishing and turns it into request XML.
 * Form screens fill the fields through setters and the subregion and photo helpers.
 * getSearchValueForProperty maps fixed negative property ids and subregion group ids to display
 * values for those screens. getAsXml builds a response/params DOM from the same fields and
 * serializes it to a string. The object travels as a Parcelable, so the Parcel constructor must
 * read fields in exactly the order writeToParcel writes them, and every method that changes one
 * subregion map changes the other under the same key.
 */
package ru.dorvania.irealtor.tablet.map.xmloutput;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.Image;
import ru.dorvania.irealtor.tablet.entity.Phone;
import ru.dorvania.irealtor.tablet.entity.RealtyDealType;
import ru.dorvania.irealtor.tablet.entity.RealtyType;
import ru.dorvania.irealtor.tablet.entity.Region;
import ru.dorvania.irealtor.tablet.entity.Subregions;
import ru.dorvania.irealtor.tablet.entity.UserData;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.BaseSearchValue;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.BooleanValue;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.PriceValue;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.PublishTextBoxValue;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.RealtyTypeSearchValue;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.SubregionSearchValue;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.SubwayDistanceValue;
import ru.yandex.yandexmapkit.utils.GeoPoint;

/**
 * Класс данных для формирования выходящей XML.
 */
public class PublishOutputXML extends BaseOutputXML {
	/**
	 * Price entered by the user; shown as property -6 and written into properties only once
	 * isAllDataSet is true.
	 */
	private PriceValue priceValue;
	// адрес
	/** Признак сокрытия адреса */
	private boolean hideAddress = false;
	/** Номер дома. Используется при формировании адреса точки и при генерации XML */
	private String houseNumber;
	/** Значения подрайонов.*/
	private SparseArray<SubregionSearchValue> subregions;
	/** Типы подрайонов. Ключом является Id группы подрайонов (см. Subregions.SubregionGroup). */
	private SparseArray<String> subregionsType;
	// телефоны
	/** Первый телефон */
	private Phone phoneMain;
	/** Второй телефон */
	private Phone phoneSecond;
	// Метро
	/** Данные дистанции до метро */
	private SubwayDistanceValue subwayDistance;
	/** признак согласия с правилами размещения */
	private boolean isRulesAccepter = false;
	/** текстовое описание объявления */
	private String classfiedText;
	/** класс, содержащий информацию о пользователе */
	private UserData user;
	/** картинки, прикрепленные к объявлению. Ключ используется как идентификатор картинки и может не совпадать с ее позицией в списке картинок */
	private SparseArray<String> photos;
	/** картинки, прикрепленные к объявлению в режиме редактирования */
	private List<Image> photosOnEditMode;
	/** удаляемые картинки */
	private List<Image> photosToDelete;
	/** координаты объекта. Могут быть выбраны пользователем на карте */
	private GeoPoint coord;

	/**
	 * Starts an empty form: no subregions, no photos or phones, and the subway distance set to the
	 * default taken from the context.
	 */
	public PublishOutputXML(RealtyDealType realtyDealType, RealtyType realtyType, Region region, Context context) {
		super(realtyDealType, realtyType, region, null);
		
		subregions = new SparseArray<SubregionSearchValue>();
		subregionsType = new SparseArray<String>();
		subwayDistance = SubwayDistanceValue.getDefaultValue(context);
	}
	
	/**
	 * Restores the state written by writeToParcel; each read must match the write order, type and
	 * count, or every later field is read from the wrong position.
	 */
	public PublishOutputXML(Parcel in) {
		super(in);
		priceValue = in.readParcelable(PriceValue.class.getClassLoader());
		
		subregions = new SparseArray<SubregionSearchValue>();
		subregionsType = new SparseArray<String>();
		// Ids, type names and values arrive as three parallel arrays, and index i of each belongs
		// to the same group; for example ids {3, 7} rebuild two groups keyed 3 and 7 in both maps.
		int subregionsIDs[] = in.createIntArray();
		String subregionsTypes[] = in.createStringArray();
		Parcelable subregionValues[] = in.readParcelableArray(SubregionSearchValue.class.getClassLoader());
		int sub_count = subregionsIDs.length;
		for (int index = 0; index < sub_count; index++) {
			subregionsType.put(subregionsIDs[index], subregionsTypes[index]);
			subregions.put(subregionsIDs[index], (SubregionSearchValue) subregionValues[index]);
		}
		
		houseNumber = in.readString();
		// Index 0 is hideAddress and index 1 isRulesAccepter, matching the array built in
		// writeToParcel.
		boolean b[] = in.createBooleanArray();
		hideAddress = b[0];
		isRulesAccepter = b[1];
		subwayDistance = in.readParcelable(SubwayDistanceValue.class.getClassLoader());
		classfiedText = in.readString();
		user = in.readParcelable(UserData.class.getClassLoader());
		phoneMain = in.readParcelable(Phone.class.getClassLoader());
		phoneSecond = in.readParcelable(Phone.class.getClassLoader());
		
		// A leading 1 means two doubles follow, latitude then longitude; 0 leaves coord null.
		boolean isCoordAvailable = in.readInt() == 1;
		if(isCoordAvailable) {
			double lat = in.readDouble();
			double lon = in.readDouble();
			coord = new GeoPoint(lat, lon);
		}
		
		boolean isPhotosAvailable = in.readInt() == 1;
		if (isPhotosAvailable) {
			int keys[] = in.createIntArray();
			String values[] = in.createStringArray();
			// An empty key array leaves photos null, the same as when no photos were saved.
			if (keys != null && keys.length > 0) {
				photos = new SparseArray<String>();
				for (int index = 0; index < keys.length; index++) {
					photos.put(keys[index], values[index]);
				}
			}
		}
		
		boolean isPhotosToDeleteSaved = in.readInt() == 1;
		if (isPhotosToDeleteSaved) {
			photosToDelete = new ArrayList<Image>();
			in.readTypedList(photosToDelete, Image.CREATOR);
		} else {
			// writeTypedList still writes a length of -1 for a null list, so that int is read and
			// dropped to keep the next reads aligned.
			in.readInt();
		}
		
		boolean isOldPhotosSaved = in.readInt() == 1;
		if (isOldPhotosSaved) {
			photosOnEditMode = new ArrayList<Image>();
			in.readTypedList(photosOnEditMode, Image.CREATOR);
		}
	}

	/**
	 * Writes the base state, then this class's fields in the fixed order the Parcel constructor
	 * reads them; optional fields are preceded by a 1 or 0 int flag.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Search values are read back by their own class's CREATOR, which expects no class name.
		dest.writeParcelable(priceValue, BaseSearchValue.PARCEL_FRAG_DO_NOT_SAVE_CLASS_NAME);
		// SparseArray is flattened into parallel key and value arrays so the reader can rebuild
		// both maps by index.
		int subregionsIDs[] = new int[subregionsType.size()];
		String subregionsTypes[] = new String[subregionsType.size()];
		for (int index = 0; index < subregionsType.size(); index++) {
			subregionsIDs[index] = subregionsType.keyAt(index);
			subregionsTypes[index] = subregionsType.valueAt(index);
		}
		dest.writeIntArray(subregionsIDs);
		dest.writeStringArray(subregionsTypes);
		SubregionSearchValue subregionsValues[] = new SubregionSearchValue[subregions.size()];
		// Both maps hold the same keys in the same sorted order, so index i here matches index i
		// of subregionsIDs.
		for (int index = 0; index < subregions.size(); index++) {
			subregionsValues[index] = subregions.valueAt(index);
		}
		dest.writeParcelableArray(subregionsValues, BaseSearchValue.PARCEL_FRAG_DO_NOT_SAVE_CLASS_NAME);
		dest.writeString(houseNumber);
		boolean b[] = {hideAddress, isRulesAccepter};
		dest.writeBooleanArray(b);
		dest.writeParcelable(subwayDistance, BaseSearchValue.PARCEL_FRAG_DO_NOT_SAVE_CLASS_NAME);
		dest.writeString(classfiedText);
		// User and phones are written with the caller's flags, unlike the search values above.
		dest.writeParcelable(user, flags);
		
		dest.writeParcelable(phoneMain, flags);
		dest.writeParcelable(phoneSecond, flags);
		
		// The flag is needed because the reader otherwise could not tell whether two doubles
		// follow.
		if(coord!=null) {
			dest.writeInt(1);
			dest.writeDouble(coord.getLat());
			dest.writeDouble(coord.getLon());
		} else {
			dest.writeInt(0);
		}
		
		if (photos != null) {
			dest.writeInt(1);
			int keys[] = new int[photos.size()];
			String values[] = new String[photos.size()];
			for (int index = 0; index < photos.size(); index++) {
				keys[index] = photos.keyAt(index);
				values[index] = photos.valueAt(index);
			}
			dest.writeIntArray(keys);
			dest.writeStringArray(values);
		} else {
			dest.writeInt(0);
		}
		// The flag tells the reader whether a list follows; writeTypedList runs either way and on
		// null writes only a -1 length.
		dest.writeInt(photosToDelete != null ? 1 : 0);
		dest.writeTypedList(photosToDelete);
		
		dest.writeInt(photosOnEditMode != null ? 1 : 0);
		dest.writeTypedList(photosOnEditMode);
	}
	
	/** Возвращает значение свойства по его идентификатору.
	 */
	@Override
	public BaseSearchValue getSearchValueForProperty(int propertyID, Resources res) {
		// Subregion group ids are looked up first, so they take priority over the fixed ids below;
		// negative ids name fixed form fields and anything else goes to the base class. Most cases
		// return null when the field is unset, so the caller gets no value instead of a blank one.
		BaseSearchValue value = subregions.get(propertyID);
		if (value == null) {
			switch (propertyID) {
			case -6: // цена
				// An incomplete price counts as unset.
				if (priceValue == null || !priceValue.isAllDataSet()) {
					value = null;
				} else {
					value = priceValue;
				}
				break;
			case -5: // тип недвижимости
				value = new RealtyTypeSearchValue(-5,
						R.string.fragment_classfied_publish_realty_type, realtyType, res, false);
				break;
			case -8: // номер дома
				if (houseNumber != null) {
					value = new PublishTextBoxValue(propertyID, res.getString(R.string.fragment_classfied_publish_house_number),
							houseNumber);
				} else {
					value = null;
				}
				break;
			case -13: // фото
				// Counts newly added photos if any exist, otherwise the images kept in edit mode;
				// for example photos null and three edit-mode images give the text 3, and zero of
				// both gives null.
				int image_count = 0;
				if (photos != null) {
					image_count = photos.size();
				} else if (photosOnEditMode != null) {
					image_count = photosOnEditMode.size();
				}
				if (image_count > 0) {
					value = new PublishTextBoxValue(propertyID, res.getString(R.string.fragment_classfied_publish_photo),
							String.valueOf(image_count));
				} else {
					value = null;
				}
				break;
			case -12: // текст объявления
				if (classfiedText != null) {
					value = new PublishTextBoxValue(propertyID, res.getString(R.string.fragment_classfied_publish_text),
							classfiedText);
				} else {
					value = null;
				}
				break;
			case -16: // скрыть адрес
				// Always returns a value, true or false, unlike the other optional fields.
				value = new BooleanValue(propertyID, res.getString(R.string.fragment_classfied_publish_hide_address),
					hideAddress);
				break;
			case -11: // дистанция до метро
				// A value read back from a parcel has no resources until it gets these.
				if (subwayDistance != null) {
					subwayDistance.setResources(res);
				}
				value = subwayDistance;
				break;
			case -15: // первый телефон
				// Only a phone with every field filled is shown, formatted by getBeautifulPhone.
				if (phoneMain != null && phoneMain.isAllFieldNotEmpty()) {
					value = new PublishTextBoxValue(propertyID, res.getString(R.string.fragment_classfied_publish_phone1), 
							phoneMain.getBeautifulPhone());
				} else {
					value = null;
				}
				break;
			case -18: // второй телефон
				if (phoneSecond != null && phoneSecond.isAllFieldNotEmpty()) {
					value = new PublishTextBoxValue(propertyID, res.getString(R.string.fragment_classfied_publish_phone2),
							phoneSecond.getBeautifulPhone());
				} else {
					value = null;
				}
				break;
			case -17: // согласие с правилами
				// Only an accepted state is shown; unaccepted gives null rather than a false
				// value.
				if (isRulesAccepter) {
					value = new BooleanValue(propertyID, res.getString(R.string.fragment_classfied_publish_rules_agree),
							true);
				} else {
					value = null;
				}
				break;
			case -14: // аккаунт
				// The account is shown as the user's email.
				if (user != null) {
					value = new PublishTextBoxValue(propertyID, res.getString(R.string.fragment_classfied_publish_account),
							user.getEmail());
				} else {
					value = null;
				}
				break;
			default:
				value = super.getSearchValueForProperty(propertyID, res);
				break;
			}
		}
		return value;
	}
	
	public PriceValue getPriceValue() {
		return priceValue;
	}

	public void setPriceValue(PriceValue priceValue) {
		this.priceValue = priceValue;
	}
	
	@Override
	public void save(Context context) {
	}

	public String getClassfiedText() {
		return classfiedText;
	}

	public void setClassfiedText(String classfiedText) {
		this.classfiedText = classfiedText;
	}

	public SubregionSearchValue getSubregionValue(int propertyID) {
		return subregions.get(propertyID);
	}
	
	/**
	 * Stores the group's name and value under the group id; a second call for the same group
	 * replaces both.
	 */
	public void addSubregionValue(Subregions.SubregionGroup subregionGroup, SubregionSearchValue subregionValue) {
		subregionsType.put(subregionGroup.getId(), subregionGroup.getIdName());
		subregions.put(subregionGroup.getId(), subregionValue);
	}

	/**
	 * Removes both entries for the group; an unknown id leaves both maps unchanged.
	 */
	public void removeSubregionValue(int subregionGroupID) {
		subregionsType.remove(subregionGroupID);
		subregions.remove(subregionGroupID);
	}
	
	public boolean isHideAddress() {
		return hideAddress;
	}

	public void setHideAddress(boolean hideAddress) {
		this.hideAddress = hideAddress;
	}

	public SubwayDistanceValue getSubwayDistance() {
		return subwayDistance;
	}

	public void setSubwayDistance(SubwayDistanceValue subwayDistance) {
		this.subwayDistance = subwayDistance;
	}

	public String getHouseNumber() {
		return houseNumber;
	}

	public void setHouseNumber(String houseNumber) {
		this.houseNumber = houseNumber;
	}

	/**
	 * Returns paths in ascending key order, or null when there are none; a null value at a key
	 * leaves that slot null. For example keys {2, 5} holding paths a and b give [a, b].
	 */
	public String[] getPhotosPath() {
		String photosPath[] = null;
		if (photos == null || photos.size() == 0) {
			return photosPath;
		}
		
		photosPath = new String[photos.size()];
		for (int index = 0; index < photos.size(); index++) {
			int key = photos.keyAt(index);
			String imagePath = photos.get(key);
			if (imagePath != null) {
				photosPath[index] = imagePath;
			}
		}
		
		return photosPath;
	}

	public SparseArray<String> getPhotos() {
		return photos;
	}

	/**
	 * Returns urls only of images whose id is LOCAL_FILE, in list order, or null when the list is
	 * empty or has no such image.
	 */
	public String[] getPhotosPathOnEditMode() {
		String[] result = null;
		if (photosOnEditMode != null && !photosOnEditMode.isEmpty()) {
			List<String> paths = new ArrayList<String>(photosOnEditMode.size());
			for (Image imageData : photosOnEditMode) {
				if (imageData.getId().equals("LOCAL_FILE")) {
					paths.add(imageData.getUrl());
				}
			}
			if (!paths.isEmpty()) {
				result = paths.toArray(new String[0]);
			}
		}
		return result;
	}
	
	public List<Image> getPhotosOnEditMode() {
		return photosOnEditMode;
	}

	public void setPhotosOnEditMode(List<Image> photosOnEditMode) {
		this.photosOnEditMode = photosOnEditMode;
	}

	public List<Image> getPhotosToDelete() {
		return photosToDelete;
	}

	public void setPhotos(SparseArray<String> photos) {
		this.photos = photos;
	}
	
	/**
	 * index is used as a key, not a position; putting an existing key replaces its path, and the
	 * array is created on first use.
	 */
	public void addPhoto(int index, String path) {
		if (photos == null) {
			photos = new SparseArray<String>();
		}	
		photos.put(index, path);
	}
	
	public void addPhotoOnEditMode(String path) {
		if (photosOnEditMode == null) {
			photosOnEditMode = new ArrayList<Image>();
		}
		// New images go to the front, so existing images shift one position later and positions
		// passed to deletePhotoOnEditMode change.
		photosOnEditMode.add(0, new Image(path));
	}

	/**
	 * index is a list position and must be within the list. Images whose id is not LOCAL_FILE are
	 * kept in photosToDelete; local ones are just dropped. An emptied list becomes null so it
	 * reads as absent, like a list that was never set, including for the parcel flag.
	 */
	public void deletePhotoOnEditMode(int index) {
		if (photosOnEditMode != null) {
			Image imageToDelete = photosOnEditMode.get(index);
			if (!imageToDelete.getId().equals("LOCAL_FILE")) {
				if (photosToDelete == null) {
					photosToDelete = new ArrayList<Image>();
				}
				photosToDelete.add(imageToDelete);
			}
			photosOnEditMode.remove(index);
			if (photosOnEditMode.size() == 0) {
				photosOnEditMode = null;
			}
		}
	}

	/**
	 * delete works by key, so index must be the key given to addPhoto; a missing key changes
	 * nothing. An emptied array becomes null.
	 */
	public void deletePhoto(int index) {
		if (photos != null) {
			photos.delete(index);
			if (photos.size() == 0) {
				photos = null;
			}
		}
	}

	public UserData getUser() {
		return user;
	}

	public void setUser(UserData user) {
		this.user = user;
	}

	public Phone getPhoneMain() {
		return phoneMain;
	}

	public void setPhoneMain(Phone phone) {
		this.phoneMain = phone;
	}

	public Phone getPhoneSecond() {
		return phoneSecond;
	}

	public void setPhoneSecond(Phone phone2) {
		this.phoneSecond = phone2;
	}

	public GeoPoint getCoord() {
		return coord;
	}

	public void setCoord(GeoPoint coord) {
		this.coord = coord;
	}
	
	/**
	 * Метод вызывается при смене региона.
	 * Удаляются подрайоны и номер дома.
	 */
	public void onRegionChange() {
		houseNumber = null;
		// Both maps are emptied together so their keys stay in step.
		subregions.clear();
		subregionsType.clear();
	}
	
	/**
	 * Метод вызывается при смене города.
	 * Удаляются улицы и номер дома.
	 */
	public void onTownChange() {
		// Removes the first group whose type name is streets and stops right away, since removal
		// shifts later indices and sub_count would no longer match the map size.
		int sub_count = subregionsType.size();
		for (int index = 0; index < sub_count; index++) {
			if (subregionsType.valueAt(index).equals("streets")) {
				removeSubregionValue(subregionsType.keyAt(index));
				
				break;
			}
		}
		
		houseNumber = null;
	}
	
	public boolean isRulesAccepter() {
		return isRulesAccepter;
	}

	public void setRulesAccepter(boolean isRulesAccepter) {
		this.isRulesAccepter = isRulesAccepter;
	}
	
	/**
	 * Очищение полей.
	 */
	public void clear(Context context) {
		// Resets form fields to their start state; the subway distance goes back to the context
		// default, as in the first constructor.
		coord = null;
		priceValue = null;
		houseNumber = null;
		hideAddress = false;
		subregions.clear();
		subregionsType.clear();
		subwayDistance = SubwayDistanceValue.getDefaultValue(context);
		classfiedText = null;
		photos = null;
		phoneSecond = null;
		isRulesAccepter = false;
	}
	
	@Override
	public OutputXML copy() {
		OutputXML cloneOutputXML = null;
		return cloneOutputXML;
	}
	
	@Override
	public String getAsXml() {
		// Builds params in a fixed order: realty type, deal type, coord, region, subregions, house
		// number, hideAddress, phones, addInfo, properties. Returns null when no builder can be
		// made or serializing fails; the exception is only printed.
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

		DocumentBuilder docBuilder = null;
		try {
			docBuilder = documentBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		if (docBuilder != null) {
			Document document = docBuilder.newDocument();

			// Элемент response
			Element response = document.createElement("response");
			document.appendChild(response);
			// Элемент <params>
			Element params = document.createElement("params");
			response.appendChild(params);
			// Элемент realtyTypeID
			if (realtyType != null) {
				Element realtyTypeID = document.createElement("realtyTypeID");
				params.appendChild(realtyTypeID);
				realtyTypeID.appendChild(document.createTextNode(String.valueOf(realtyType.getId())));
			}
			// Элемент realtyDealType
			if (realtyDealType != null) {
				Element realtyDealTypeElement = document.createElement("realtyDealType");
				params.appendChild(realtyDealTypeElement);
				realtyDealTypeElement.appendChild(document.createTextNode(String.valueOf(realtyDealType.getId())));
			}
			// Элемент coord
			params.appendChild(getCoordElement(document));
			// Элемент regionID
			if (region != null) {
				Element regionID = document.createElement("regionID");
				params.appendChild(regionID);
				regionID.appendChild(document.createTextNode(String.valueOf(region.getId())));
			}
			if (subregions.size() > 0) {
				// Элемент subregions
				for (int index = 0; index < subregions.size(); index++) {
					SubregionSearchValue subregionsValue = subregions.valueAt(index);
					// Hidden groups and groups with no selected subregions are skipped; each
					// remaining group may add several elements.
					if (subregionsValue != null && !subregionsValue.isHidden() && subregionsValue.getSubregionsCount() > 0) {
						Element subregionElements[] = subregionsValue.toXMLElements(document);
						if (subregionElements != null) {
							for (Element el : subregionElements) {
								params.appendChild(el);
							} 
						}
					}
				}
			}
			// Элемент houseNumber
			if (!hideAddress && houseNumber != null) {
				// The house number is left out of the XML when the address is hidden, though
				// hideAddress itself is still sent.
				params.appendChild(getHoueNumberElement(document));
			}
			// Элемент hideAddress
			params.appendChild(getHideAddressElement(document));
			// Элемент phones
			Element phones = getPhonesElement(document);
			params.appendChild(phones);
			// Элемент addInfo
			if (classfiedText != null && classfiedText.length() > 0) {
				Element addInfo = document.createElement("addInfo");
				addInfo.appendChild(document.createTextNode(classfiedText));
				params.appendChild(addInfo);
			}
			// properties
			if (searchParameters != null || priceValue != null) {
				// properties is added when either source exists, even if no child ends up inside
				// it.
				params.appendChild(getDynamicParams(document));
			}

			try {
				// Serializes the whole document with a default transformer into a string.
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				StringWriter writer = new StringWriter();
				StreamResult result = new StreamResult(writer);
				DOMSource source = new DOMSource(document);
				transformer.transform(source, result);
				
				String XMLString = writer.toString();
				return XMLString;
			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
			} catch (TransformerFactoryConfigurationError e) {
				e.printStackTrace();
			} catch (TransformerException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Uses the point picked on the map, else the region's coordinates, so region must be set when
	 * coord is null. Produces coord with lat and lng children as text.
	 */
	private Element getCoordElement(Document document) {
		String coordLat;
		String coordLon;
		
		if (coord != null) {
			coordLat = String.valueOf(coord.getLat());
			coordLon = String.valueOf(coord.getLon());
		} else { // если пользователь не выбирал место на карте
			coordLat = String.valueOf(region.getLat());
			coordLon = String.valueOf(region.getLon());
		}
		
		Element coordElement = document.createElement("coord");
			Element lat = document.createElement("lat");
			coordElement.appendChild(lat);
			lat.appendChild(document.createTextNode(coordLat));
			
			Element lng = document.createElement("lng");
			coordElement.appendChild(lng);
			lng.appendChild(document.createTextNode(coordLon));
			
		return coordElement;
	}
	
	private Element getHideAddressElement(Document document) {
		Element hideAddressElement = document.createElement("hideAddress");
			hideAddressElement.appendChild(document.createTextNode(String.valueOf(hideAddress)));
		return hideAddressElement;
	}
	
	/**
	 * Adds up to three phone elements in order: the user's own phone, the main phone, the second
	 * phone, each only when all its fields are filled. user must be set before this runs, since
	 * its phone is read directly.
	 */
	private Element getPhonesElement(Document document) {
		Element phones = document.createElement("phones");
			if (user.getPhone() != null && user.getPhone().isAllFieldNotEmpty()) {
				phones.appendChild(getPhoneElement(user.getPhone(), document));
			}
			if (phoneMain != null && phoneMain.isAllFieldNotEmpty()) {
				phones.appendChild(getPhoneElement(phoneMain, document));
			}
			if (phoneSecond != null && phoneSecond.isAllFieldNotEmpty()) {
				phones.appendChild(getPhoneElement(phoneSecond, document));
			} 
		return phones;
	}
	
	private Element getPhoneElement(Phone phone, Document document) {
		Element phoneElement = document.createElement("phone");
			// Area code goes in the code attribute and the number as the element text.
			phoneElement.setAttribute("code", phone.getCode());
			phoneElement.appendChild(document.createTextNode(phone.getPhone()));
		return phoneElement;
	}

	/**
	 * Sends the house number as a subregions element with idName house holding one subregion
	 * element.
	 */
	private Element getHoueNumberElement(Document document) {
		Element subregions = document.createElement("subregions");
				subregions.setAttribute("idName", "house");
				
			Element subregion = document.createElement("subregion");
				subregion.appendChild(document.createTextNode(houseNumber));
				subregions.appendChild(subregion);
		return subregions;
	}
	
	/** Возвращает элемент properties с ценой и значимыми параметрами поиска.
	 */
	private Element getDynamicParams(Document document) {
		// Price is added only when complete; search parameters are added unless marked not
		// important, and null entries are skipped.
		Element parameters = document.createElement("properties");
		if (priceValue != null && priceValue.isAllDataSet()) {
			parameters.appendChild(priceValue.toXMLElement(document));
		}
		if (searchParameters != null) {
			for (BaseSearchValue searchValue : searchParameters) {
				if (searchValue != null && !searchValue.isNotImportant()) {
					parameters.appendChild(searchValue.toXMLElement(document));
				}
			}
		}
		
		return parameters;
	}

	/**
	 * Lets Parcel rebuild instances through the reading constructor.
	 */
	public static final Parcelable.Creator<PublishOutputXML> CREATOR = new Parcelable.Creator<PublishOutputXML>() {
		@Override
		public PublishOutputXML createFromParcel(Parcel source) {
			return new PublishOutputXML(source);
		}

		@Override
		public PublishOutputXML[] newArray(int size) {
			return new PublishOutputXML[size];
		}
	};
	
	/**
	 * Формирование адреса для точки на карте
	 */
	public String getPointAddress(Context context) {
		// Starts with the region value from property -1, then adds each subregion group's value
		// except subway station groups and hidden ones, separated by commas, and finally the house
		// number when the address is shown.
		Resources res = context.getResources();
		StringBuilder address = new StringBuilder();
		
		// регион
		BaseSearchValue regionValue = getSearchValueForProperty(-1, res);
		address.append(regionValue.toString());
		
		int sub_count = subregionsType.size();
		for (int index = 0; index < sub_count; index++) {
			// Subway station groups are skipped for the point address.
			if (subregionsType.valueAt(index).equals("subwayStations")) {
				continue;
			}
			
			// The group id is passed as a property id, so the value comes from the subregions map.
			BaseSearchValue subregionValue = getSearchValueForProperty(subregionsType.keyAt(index), res);
			if (subregionValue.isHidden()) {
				continue;
			}
			// A separator is put before each added group once text is already present.
			if (address.length() > 0) {
				address.append(", ");
			}
			
			address.append(subregionValue.toString());
		}
		
		if (!hideAddress && houseNumber != null && !houseNumber.isEmpty()) {
			address.append(houseNumber);
		}
		
		return address.toString();
	}
	
	/**
	 * Создание данных для формирования XML на основе объявления
	 */
	public static PublishOutputXML generateXmlFromClassified(Context context, Announcement classified) {
		// Prefills a form from an existing announcement: its images go to the edit-mode list so
		// removed ones are tracked in photosToDelete, the user is attached only when logged in,
		// and rules are marked accepted.
		PublishOutputXML publishOutputXML = new PublishOutputXML(classified.getFullDealType(context), new RealtyType(
				classified.getRealtyType()), classified.getLocation(), context);
		publishOutputXML.setCoord(classified.getGeoPoint());
		publishOutputXML.setHouseNumber(classified.getHouse());
		publishOutputXML.setClassfiedText(classified.getText());

		List<Image> classifiedImages = classified.getImages("list");
		publishOutputXML.setPhotosOnEditMode(classifiedImages);

		UserData user = UserData.getInstance(context);
		if (UserData.isLogged()) {
			publishOutputXML.setUser(user);
		}
		publishOutputXML.setRulesAccepter(true);
		
		return publishOutputXML;
	}
	
}
