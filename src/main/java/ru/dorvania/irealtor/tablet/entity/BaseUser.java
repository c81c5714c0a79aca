package ru.dorvania.irealtor.tablet.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base class for any user.
 * Это базовый класс, с которым управляем пользователем.
 *
 */
public abstract class BaseUser extends BaseEntity {

    /**
     * Type codes returned by getType in subclasses.
     */
    public static final int COMPANY = 0;
    public static final int REALTOR = 1;
    public static final int IREALTOR_USER = 2;
    public static final int PERSON = 3;

    protected int id;
    protected String name;
    protected boolean isFullDataLoaded = false;
    protected String avatarURL;

    public BaseUser() {
        super();
    }

    public BaseUser(int id) {
        super();
        setId(id);
    }

    /**
     * The class name was already read by CREATOR before this runs, so reading starts at the id.
     */
    protected BaseUser(Parcel in) {
        super(in);

        this.id = in.readInt();
        this.name = in.readString();

        // The flag is read from a one-element boolean array because writeToParcel writes it that
        // way.
        boolean[] booelanData = in.createBooleanArray();

        this.isFullDataLoaded = booelanData[0];
        this.avatarURL = in.readString();
    }

    /**
     * Return id user
     * @return an ordinal value to uniquely identify user
     */
    public int getId() {
        return id;
    }

    /**
     * Устанавливаем ИД пользователя, профиль которого мы загружаем.
     * @param id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return user name
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return true if the full user data was loaded
     *
     */
    public boolean isFullDataLoaded() {
        return isFullDataLoaded;
    }

    /**
     * Marks whether the full user data has been loaded
     * @param fullDataLoaded
     */
    public void setFullDataLoaded(boolean fullDataLoaded) {
        this.isFullDataLoaded = fullDataLoaded;
    }

    /**
     *
     * @return avatar image url
     */
    public String getAvatarURL() {
        return avatarURL;
    }

    public void setAvatarURL(String avatarURL) {
        this.avatarURL = avatarURL;
    }

    /**
     * @return users type
     */
    public abstract int getType();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The class name goes first so CREATOR can pick which subclass to build; subclasses that
        // override this must keep it first.
        dest.writeString(getClass().getName());
        dest.writeInt(id);
        dest.writeString(name);

        boolean[] booleanData = {isFullDataLoaded};
        dest.writeBooleanArray(booleanData);

        dest.writeString(avatarURL);
    }

    public static final Parcelable.Creator<BaseUser> CREATOR = new Parcelable.Creator<BaseUser>() {

        @Override
        public BaseUser createFromParcel(Parcel in) {
            String className = in.readString();

            // Only Company, Person, Realtor and UserData are known; any other class name returns
            // null.
            if (className.equals(Company.class.getName())) {
                return new Company(in);
            }
            else if (className.equals(Person.class.getName())) {
                return new Person(in);
            }
            else if (className.equals(Realtor.class.getName())) {
                return new Realtor(in);
            }
            else if (className.equals(UserData.class.getName())) {
                return new UserData(in);
            }

            return null;
        }

        @Override
        public BaseUser[] newArray(int size) {
            return new BaseUser[size];
        }
    };

}
