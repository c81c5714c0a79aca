/*
 * A kind backed by a string, made by factory methods instead of constants. Each call creates a new
 * instance, so kinds must be compared with equals or the is methods, never with ==.
 */
package ru.dorvania.irealtor.tablet.singletones;

/**
 * Kind of the classified list a ClassfiedData holds: a search, the user's own classifieds, the
 * new classifieds of a subscription, or the classifieds of a realtor or a company.
 */
public class ClassfiedDataType {

	private static final String SEARCH = "search";
	private static final String MY_CLASSFIEDS = "myClassfieds";
	private static final String MY_SUBSCRIPTIONS = "mySubscriptions";

	private final String type;

	private ClassfiedDataType(String type) {
		this.type = type;
	}

	public static ClassfiedDataType getSearhcType() {
		return new ClassfiedDataType(SEARCH);
	}

	public static ClassfiedDataType getMyClassfiedsType() {
		return new ClassfiedDataType(MY_CLASSFIEDS);
	}

	public static ClassfiedDataType getMySubscriptionsType() {
		return new ClassfiedDataType(MY_SUBSCRIPTIONS);
	}

	public static ClassfiedDataType getRealtorType() {
		// The realtor and company kinds have no is method; compare them with equals against a new
		// factory instance.
		return new ClassfiedDataType("realtor");
	}

	public static ClassfiedDataType getCompanyType() {
		return new ClassfiedDataType("company");
	}

	public String getType() {
		return type;
	}

	public boolean isSimpleSearch() {
		return type.equals(SEARCH);
	}

	public boolean isMyClassfiedsSearch() {
		return type.equals(MY_CLASSFIEDS);
	}

	public boolean isMySubscriptions() {
		return type.equals(MY_SUBSCRIPTIONS);
	}

	/**
	 * Types are equal by their type string, so fresh instances from the factories match.
	 */
	@Override
	public boolean equals(Object o) {
		// For an object that is not a ClassfiedDataType this falls back to identity, so the result
		// is always false.
		return o instanceof ClassfiedDataType ? type.equals(((ClassfiedDataType) o).getType()) : super.equals(o);
	}
}
