/*
 * Keeps the selected subregions as a list of SubregionData, one entry per subregion group, with
 * groups matched by their idName string. The add methods work as toggles: selecting something
 * already present removes it and returns false. A group left empty by a removal is dropped from
 * the list. Text rendering joins subregion names, optionally grouped under their group names, and
 * XML output produces one subregions element per group instead of a single element.
 */
package ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Subregion;
import ru.dorvania.irealtor.tablet.entity.Subregions;
import ru.dorvania.irealtor.tablet.entity.Subregions.SubregionData;
import ru.dorvania.irealtor.tablet.entity.Subregions.SubregionGroup;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.BaseSearchProperty;

public class SubregionSearchValue extends BaseSearchValue {

	/**
	 * Groups are kept in insertion order, and the lookup and edit methods act on the first group
	 * whose idName matches.
	 */
	private List<SubregionData> subregions = new ArrayList<Subregions.SubregionData>();
	
	/**
	 * Starts with one group that holds just the given subregion.
	 */
	public SubregionSearchValue(SubregionGroup subregionGroup, Subregion subregion, Resources res) {
		super(-2, res.getString(R.string.fragment_advanced_search_subregion));
		SubregionData subregionData = new SubregionData(subregionGroup);
		subregionData.addSubregion(subregion);
		subregions.add(subregionData);
	}
	
	public SubregionSearchValue(SubregionData subregion, Resources res) {
		super(-2, res.getString(R.string.fragment_advanced_search_subregion));
		if (subregion != null) {
			subregions.add(subregion);
		}
	}
	
	public SubregionSearchValue(BaseSearchProperty property, SubregionData subregion) {
		super(property);
		if (subregion != null) {
			subregions.add(subregion);
		}
	}
	
	/**
	 * Performs a linear search by group idName. It returns null when no group matches or the list
	 * is empty.
	 */
	public SubregionData getSubregionDataByGroupIdName(String idName) {
		if (subregions != null && subregions.size() > 0) {
			for (SubregionData subregionData : subregions) {
				if (subregionData.getGroup().getIdName().equals(idName)) {
					return subregionData;
				}
			}
		}
		return null;
	}
	
	/**
	 * @param subregion
	 * @return <code>boolean</code> added - true, removed - false
	 */
	public boolean add(SubregionData subregion) {
		// find and remove if exists
		ListIterator<SubregionData> li = subregions.listIterator();
		while(li.hasNext()) {
			SubregionData curSubregion = li.next();
			// Entries whose getGroup is null are skipped. The argument's group must be non-null,
			// because its idName is read on every iteration.
			if (curSubregion.getGroup() != null && curSubregion.getGroup().getIdName().equals(subregion.getGroup().getIdName())) {
				// subregion already exists in subregions list - remove it
				li.remove();
				return false;
			}
		}
		// This line is only reached when no group with the same idName exists, so the new group
		// goes to the end of the list. On a match the passed group is not added; the call only
		// removes.
		subregions.add(subregion);
		return true;
	}
	
	/**
	 * Toggles one subregion inside its group. If a subregion with the same id is already there, it
	 * is removed, the group is dropped if now empty, and false is returned. Otherwise the
	 * subregion joins the existing group or a new appended group, and true is returned. Example:
	 * for a group holding ids 1 and 2, toggling 2 leaves only 1, and toggling 1 after that removes
	 * the whole group.
	 */
	public boolean addSubregion(SubregionGroup subregionGroup, Subregion subregion) {
		SubregionData findedSubregionData = getSubregionDataByGroupIdName(subregionGroup.getIdName());
		if (findedSubregionData != null) {
			if (findedSubregionData.getSubregions() != null) {
				ListIterator<Subregion> li = findedSubregionData.getSubregions().listIterator();
				while(li.hasNext()) {
					Subregion curSubregion = li.next();
					if (curSubregion.getId() == subregion.getId()) {
						// subregion already exists in subregions list - remove it
						li.remove();
						if (findedSubregionData.getSubregions().size() <= 0) {
							subregions.remove(findedSubregionData);
						}
						return false;
					}
				}
			}
			// no duplicates found
			findedSubregionData.addSubregion(subregion);
		} else {
			SubregionData newSubregionData = new SubregionData(subregionGroup);
			newSubregionData.addSubregion(subregion);
			subregions.add(newSubregionData);
		}
		return true;
	}
	
	public int getSubregionsCount() {
		return subregions != null ? subregions.size() : 0;
	}

	/**
	 * Never adds anything. It stops at the first group with the given idName whether or not the
	 * subregion was found there, and drops that group once it is empty.
	 */
	public void removeSubregion(Subregion subregion, String subregionDataGroupIdName) {
		if (subregions != null) {
			ListIterator<SubregionData> li = subregions.listIterator();
			while(li.hasNext()) {
				SubregionData curSubregionData = li.next();
				if (curSubregionData.getGroup().getIdName().equals(subregionDataGroupIdName)) {
					ListIterator<Subregion> li2 = curSubregionData.getSubregions().listIterator();
					while(li2.hasNext()) {
						Subregion curSubregion = li2.next();
						// subregion already exists in subregions list - remove it
						if (curSubregion.getId() == subregion.getId()) {
							li2.remove();
							if (curSubregionData.getSubregions().size() == 0) {
								li.remove(); // remove whole group
							}
							break;
						}
					}
					break; // we already found current subregion group
				}
			}
		}
	}
	
	/**
	 * Removes only the first group whose idName matches, and does nothing when none matches.
	 */
	public void clearSubregionDataByGroupIdName(String subregionDataGroupIdName) {
		if (subregions != null) {
			ListIterator<SubregionData> li = subregions.listIterator();
			while(li.hasNext()) {
				SubregionData curSubregionData = li.next();
				if (curSubregionData.getGroup().getIdName().equals(subregionDataGroupIdName)) {
					li.remove();
					break;
				}
			}
		}
	}
	
	/**
	 * Replaces the first matching group in place, keeping its position. When no group matches,
	 * nothing is added.
	 */
	public void setSubregions(SubregionData subregionData, String subregionDataGroupIdName) {
		if (subregions != null) {
			ListIterator<SubregionData> li = subregions.listIterator();
			while(li.hasNext()) {
				SubregionData curSubregionData = li.next();
				if (curSubregionData.getGroup().getIdName().equals(subregionDataGroupIdName)) {
					li.set(subregionData);
					break;
				}
			}
		}
	}
	
	/**
	 * Builds an id lookup in which every present subregion id maps to true. A missing group yields
	 * an empty array rather than null.
	 */
	public SparseBooleanArray getCheckedSubregionsID(String subregionDataGroupIdName) {
		final SubregionData subregionData = getSubregionDataByGroupIdName(subregionDataGroupIdName);
		final SparseBooleanArray ids;
		if (subregionData != null && subregionData.getSubregions() != null) {
			ids = new SparseBooleanArray(subregionData.getSubregions().size());
			for (Subregion subregion : subregionData.getSubregions()) {
				ids.put(subregion.getId(), true);
			}
		} else {
			ids = new SparseBooleanArray(0);
		}
		return ids;
	}
	
	/**
	 * Returns the list field itself, so a caller that changes it changes this value directly.
	 */
	public List<SubregionData> getSubregions() {
		return subregions;
	}

	// ################# Parcelable methods ########################
	
	protected SubregionSearchValue(Parcel in) {
		// subregions is already initialized by its field initializer once super(in) returns, and
		// readTypedList fills that existing list. The order must match writeToParcel.
		super(in);
		in.readTypedList(subregions, SubregionData.CREATOR);
	}
	
	public static final Parcelable.Creator<SubregionSearchValue> CREATOR = new Parcelable.Creator<SubregionSearchValue>() {
        public SubregionSearchValue createFromParcel(Parcel in) {
            return new SubregionSearchValue(in);
        }

        public SubregionSearchValue[] newArray(int size) {
            return new SubregionSearchValue[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
    	super.writeToParcel(out, flags);
    	out.writeTypedList(subregions);
    }
	
    @Override
	public String toString() {
    	// Joins every subregion of every group with a comma and a space, without group names. For
    	// group A holding x and y and group B holding z, the result is x, y, z.
    	if (!useParentToString()) {
    		final StringBuilder valueStringBuilder = new StringBuilder();
    		for (SubregionData subregionData : subregions) {
    			for (Subregion subregion : subregionData.getSubregions()) {
    				if (valueStringBuilder.length() > 0) {
    					valueStringBuilder.append(", ");
    				}
    				valueStringBuilder.append(subregion);
    			}
    		}
    		return valueStringBuilder.toString();
		} else {
			return super.toString();
		}
    }
    
    @Override
    public String toFullString() {
    	// Each group is written as its name, a space, and then its subregions. For the same
    	// example the result is A x, y, B z. Unlike toString, it does not consult
    	// useParentToString.
    	final StringBuilder builder = new StringBuilder();
    	boolean isFirst;
    	for (SubregionData subregionData : subregions) {
    		if (builder.length() > 0) {
    			builder.append(", ");
    		}
    		builder.append(subregionData.getGroup().getName()).append(' ');
    		isFirst = true;
			for (Subregion subregion : subregionData.getSubregions()) {
				if (!isFirst) {
					builder.append(", ");
				}
				builder.append(subregion.toString());
				isFirst = false;
			}
		}
    	return builder.toString();
	}
    
    @Override
    public Element toXMLElement(Document doc) {
		// A subregion value spans several elements, so its XML comes only from toXMLElements.
		throw new IllegalStateException("Use toXMLElements method instead!!!");
    }
    
    /* <subregions idName="SubregionAreaGroup">
			<subregion id="1237072149">Название района</subregion>
			<subregion id="1237072143">Название района02</subregion>
	   </subregions>
	   <subregions idName="SomeAreaGroup">
	   </subregions>
     */
    @Override
    public Element[] toXMLElements(Document doc) {
    	// The returned elements are created on doc but not attached to it; attaching them is left
    	// to the caller. An empty list falls back to the base result.
    	if (subregions.size() > 0) {
    		final Element[] elements = new Element[subregions.size()];
    		int position = 0;
    		
    		for (SubregionData subregionData : subregions) {
    			// create <subregions> root element for every SubregionData object
    			final Element subregionsElement = doc.createElement("subregions");
    			subregionsElement.setAttribute("idName", subregionData.getGroup().getIdName());
                
    			// create <subregion> elements for every subregions object.
    			for (Subregion subregion : subregionData.getSubregions()) {
    				final Element subregionElement = doc.createElement("subregion");
    				subregionsElement.appendChild(subregionElement);
    				
    				// For these two ids only the name text is written, with no id or name
    				// attribute; every other id gets an id attribute.
    				if (subregion.getId() == -100500 || subregion.getId() == -100502) {
    					// default value (without prefix id="")
    					subregionElement.appendChild(doc.createTextNode(subregion.getName()));						
    				} else {
    					subregionElement.setAttribute("id", String.valueOf(subregion.getId()));
    					if (propertyID != -2) {
    						// the name attribute is added for every property except the subregion one
        					subregionElement.setAttribute("name", subregion.getName());
    					}
    				}
    			}
    			elements[position] = subregionsElement;
    			position++;
    		}
    		return elements;
		} else {
			// return super method result (<property> single child element)
			return super.toXMLElements(doc);
		}
    }
}
