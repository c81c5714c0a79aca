/*
 * Collects several RollSearchServerValue entries keyed by slider position in a SparseArray, which
 * keeps its keys sorted in ascending order. Text rendering shows a single value directly, a run of
 * consecutive positions as a from/to range, and anything else as a comma list. The range is built
 * from two localized format strings that init loads. Those strings are parcelled along with the
 * positions and values, so a restored instance can render ranges without a Context.
 */
package ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.BaseSearchProperty;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.RollSearchServerValue;

public class SliderSearchValue extends BaseSearchValue {
	
	/**
	 * The key is the slider position and the value is the server value at that position. Adding
	 * the same position twice keeps the later value.
	 */
	private SparseArray<RollSearchServerValue> values = new SparseArray<RollSearchServerValue>(); 
	private String from;
	private String to;
	
	/**
	 * Leaves from and to null, so init must run before two or more consecutive positions are
	 * rendered; String.format needs those formats.
	 */
	public SliderSearchValue(BaseSearchProperty property) {
		super(property);
	}

	public SliderSearchValue(BaseSearchProperty property, Context context) {
		this(property);
		init(context);
	}
	
	public SliderSearchValue(BaseSearchProperty property, RollSearchServerValue value, int valuePosition, Context context) {
		this(property, context);
		add(value, valuePosition);
	}
	
	/**
	 * values can be null after setValues(null), so it is recreated here. append is cheapest for
	 * increasing positions but still inserts in sorted order otherwise.
	 */
	public void add(RollSearchServerValue value, int position) {
		if (values == null) {
			values = new SparseArray<RollSearchServerValue>();
		}
		values.append(position, value);
	}
	
	public void remove(int position) {
		values.delete(position);
	}

	public int getCount() {
        return values != null ? values.size() : 0;
    }

	/**
	 * Loads the formats only once. It returns false when it has just loaded them and true when
	 * they were already present, so repeated calls keep the first strings.
	 */
	public boolean init(Context context) {
        if (from == null) {
            from = context.getResources().getString(R.string.from_with_value);
            to = context.getResources().getString(R.string.to_with_value);
            return false;
        }
        return true;
    }

	// ################# Parcelable methods ########################
	
	public SliderSearchValue(Parcel in) {
		super(in);
		// The values field initializer has already run once super(in) returns, so values is
		// non-null here. The typed array is sized from the positions count, which matches how many
		// entries writeToParcel wrote.
		int[] positions = in.createIntArray(); 
		RollSearchServerValue[] valueIndexs = new RollSearchServerValue[positions.length];
		in.readTypedArray(valueIndexs, RollSearchServerValue.CREATOR);
		for (int i=0; i < positions.length; i++) {
			values.append(positions[i], valueIndexs[i]);
		}
		from = in.readString();
		to = in.readString();
	}
	
	public static final Parcelable.Creator<SliderSearchValue> CREATOR = new Parcelable.Creator<SliderSearchValue>() {
        public SliderSearchValue createFromParcel(Parcel in) {
            return new SliderSearchValue(in);
        }

        public SliderSearchValue[] newArray(int size) {
            return new SliderSearchValue[size];
        }
    };
    
    public SparseArray<RollSearchServerValue> getValues() {
		return values;
	}
	public void setValues(SparseArray<RollSearchServerValue> values) {
		this.values = values;
	}

	@Override
    public String toString() {
		return !isNotImportant ? getAsText(false) : super.toString();
    }

    @Override
    public String toFullString() {
		return !isNotImportant ? getAsText(true) : super.toFullString();
    }
    
    private String getAsText(boolean appendPropertyName) {
		final StringBuilder builder = new StringBuilder();
		if (appendPropertyName) {
			builder.append(getPropertyPrefix());
		}
		// With no values nothing is appended after the prefix.
		if (values.size() == 1) {
			builder.append(values.valueAt(0).getValue());
		} else if (values.size() > 1) {
			// Example: positions 3, 4 and 5 are consecutive, so the result is the from format
			// filled with the value at 3, a space, and the to format filled with the value at 5.
			// Positions 3 and 5 instead give both values separated by a comma and a space.
			boolean isValuesOneByOne = isValuesOneByOne();
			if (isValuesOneByOne) {
				builder.append(String.format(from, values.valueAt(0).getValue())).append(' ')
					   .append(String.format(to, values.valueAt(values.size()-1).getValue()));
			} else {
				for (int i=0; i < values.size(); i++) {
					builder.append(values.valueAt(i));
					if (i < values.size()-1) {
						builder.append(',').append(' ');
					}
				}
			}
		}
        return builder.toString();
	}

	/**
	 * Compares each sorted key with the next one, and any gap larger than one makes the result
	 * false. With fewer than two keys the loop never runs and the result is true.
	 */
	private boolean isValuesOneByOne() {
		boolean isValuesOneByOne = true;
		for (int i=0; i < values.size()-1; i++) {
			if (values.keyAt(i)+1 != values.keyAt(i+1)) {
				isValuesOneByOne = false;
				break;
			}
		}
		return isValuesOneByOne;
	}

	/* 
	 * <values>
			<value id="">Value</value>
			<value id="">Value</value>
			<value id="">Value</value>
		</values>
	 */
	@Override
	public Element toXMLElement(Document doc) {
		final Element sliderElement = super.toXMLElement(doc);
		
		// Create <values> element container
        final Element valuesElement = doc.createElement("values");
        sliderElement.appendChild(valuesElement);
        
		// Values are emitted in ascending position order, because valueAt follows the sorted keys.
		for (int i=0; i < values.size(); i++) {
			final RollSearchServerValue value = values.valueAt(i);
				
			// Create <value> elements
			final Element valueElement = doc.createElement("value");
			valuesElement.appendChild(valueElement);
			valueElement.setAttribute("id", String.valueOf(value.getId()));
			valueElement.appendChild(doc.createTextNode(value.getValue()));
		}
		return sliderElement;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		// Keys and values are split into two parallel arrays, and the parcel constructor rebuilds
		// the pairs by index. Both arrays and the two strings must therefore keep this order.
		int[] positions = new int[values.size()];
		RollSearchServerValue[] valueIndexs = new RollSearchServerValue[values.size()];
		for (int i=0; i < values.size(); i++) {
			positions[i] = values.keyAt(i);
			valueIndexs[i] = values.valueAt(i);
		}
		out.writeIntArray(positions);
		out.writeTypedArray(valueIndexs, flags);
		out.writeString(from);
		out.writeString(to);
	}
}
