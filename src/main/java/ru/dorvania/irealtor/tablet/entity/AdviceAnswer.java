/*
 * Models one answer to an advice: id, permission flags, text, author, date and vote counts. It is
 * created from the answer element's attributes, then filled by parseStartElement and
 * parseEndElement for the nested author, text and date elements that Advice forwards to it.
 * Because the author is a BaseUser, the parcel form writes an author type code ahead of the
 * author, and the reading constructor uses that code to pick a class loader.
 */
package ru.dorvania.irealtor.tablet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xml.sax.Attributes;

public class AdviceAnswer extends BaseEntity {

    public static final String COMPLAIN_TYPE_OFFTOP = "offtop";
    public static final String COMPLAIN_TYPE_SPAM = "spam";
    public static final String COMPLAIN_TYPE_REPEAT = "repeat";
    public static final String COMPLAIN_TYPE_DELETE = "delete";

    public static final String VOTE_TYPE_GOOD = "good";
    public static final String VOTE_TYPE_BAD = "bad";

    public static final Parcelable.Creator<AdviceAnswer> CREATOR = new Parcelable.Creator<AdviceAnswer>() {
        public AdviceAnswer createFromParcel(Parcel in) {
            return new AdviceAnswer(in);
        }

        public AdviceAnswer[] newArray(int size) {
            return new AdviceAnswer[size];
        }
    };

    private String id;
    private boolean canVote;
    private boolean canComment;
    private boolean canComplain;
    private String text;
    private BaseUser author;
    private long date;
    private int goodVotes;
    private int badVotes;

    public AdviceAnswer() {
    }

    /**
     * Missing attributes leave the flags false and the counts zero; non-numeric values throw
     * NumberFormatException.
     */
    public AdviceAnswer(Attributes attributes) {
        id = attributes.getValue("id");
        setCanVote(attributes.getValue("canVote"));
        setCanComment(attributes.getValue("canComment"));
        setCanComplain(attributes.getValue("canComplain"));
        setGoodVotes(attributes.getValue("goodVotes"));
        setBadVotes(attributes.getValue("badVotes"));
    }

    public AdviceAnswer(Parcel in) {
        super(in);
        id = in.readString();

        // The three flags travel as one boolean array in this fixed order: canVote, canComment,
        // canComplain.
        boolean[] booleans = in.createBooleanArray();
        canVote = booleans[0];
        canComment = booleans[1];
        canComplain = booleans[2];

        text = in.readString();

        ClassLoader loader;
        // The type code written by writeToParcel picks the class loader: 3 Person, 1 Realtor, 0
        // Company, and anything else, including the -1 written for a missing author, falls back to
        // Realtor.
        int authorType = in.readInt();
        if (authorType == 3) {
            loader = Person.class.getClassLoader();
        } else if (authorType == 1) {
            loader = Realtor.class.getClassLoader();
        } else if (authorType == 0) {
            loader = Company.class.getClassLoader();
        } else {
            loader = Realtor.class.getClassLoader();
        }

        author = in.readParcelable(loader);
        date = in.readLong();
        goodVotes = in.readInt();
        badVotes = in.readInt();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isCanVote() {
        return canVote;
    }

    public void setCanVote(boolean canVote) {
        this.canVote = canVote;
    }

    /**
     * Only an integer equal to 1 maps to true; null keeps the current value, and a non-numeric
     * string throws NumberFormatException.
     */
    protected void setCanVote(String canVote) {
        if (canVote != null) {
            this.canVote = Integer.parseInt(canVote) == 1;
        }
    }

    public boolean isCanComment() {
        return canComment;
    }

    public void setCanComment(boolean canComment) {
        this.canComment = canComment;
    }

    protected void setCanComment(String canComment) {
        if (canComment != null) {
            this.canComment = Integer.parseInt(canComment) == 1;
        }
    }

    public boolean isCanComplain() {
        return canComplain;
    }

    public void setCanComplain(boolean canComplain) {
        this.canComplain = canComplain;
    }

    protected void setCanComplain(String canComplain) {
        if (canComplain != null) {
            this.canComplain = Integer.parseInt(canComplain) == 1;
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public BaseUser getAuthor() {
        return author;
    }

    public Realtor getAuthorRealtor() {
        // Type code 1 is the one cast to Realtor, matching the loader choice in the Parcel
        // constructor; any other type yields null.
        return author.getType() == 1 ? (Realtor) author : null;
    }

    public void setAuthor(BaseUser author) {
        this.author = author;
    }

    public long getDate() {
        return date;
    }

    public String getDateAsString() {
        SimpleDateFormat format = new SimpleDateFormat(Advice.TIME_PATTERN);
        return format.format(new Date(date));
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * Uses Advice's TIME_PATTERN; an unparsable string prints a stack trace and leaves the date
     * unchanged.
     */
    protected void setDate(String date) {
        SimpleDateFormat formatter = new SimpleDateFormat(Advice.TIME_PATTERN);
        try {
            this.date = formatter.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public int getGoodVotes() {
        return goodVotes;
    }

    public void setGoodVotes(int goodVotes) {
        this.goodVotes = goodVotes;
    }

    /**
     * Null keeps the current count; a value such as "12" becomes 12.
     */
    protected void setGoodVotes(String goodVotes) {
        if (goodVotes != null) {
            this.goodVotes = Integer.parseInt(goodVotes);
        }
    }

    public int getBadVotes() {
        return badVotes;
    }

    public void setBadVotes(int badVotes) {
        this.badVotes = badVotes;
    }

    protected void setBadVotes(String badVotes) {
        if (badVotes != null) {
            this.badVotes = Integer.parseInt(badVotes);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeBooleanArray(new boolean[]{canVote, canComment, canComplain});
        dest.writeString(text);

        if (author != null) {
            int authorType = author.getType();
            dest.writeInt(authorType);
        } else {
            // the reader always expects the author type before the author
            dest.writeInt(-1);
        }
        dest.writeParcelable(author, flags);

        dest.writeLong(date);
        dest.writeInt(goodVotes);
        dest.writeInt(badVotes);
    }

    @Override
    public void parseStartElement(String uri, String localName, String qName, Attributes attributes, String body, String path) {
        // For the author element under an answer, a realtorID attribute yields a Realtor with that
        // numeric id, otherwise a Person; either one gets the avatar URL.
        if (path.contains("/answer/author") && attributes != null) {
            String avatarURL = attributes.getValue("avatar-url");
            String realtorID = attributes.getValue("realtorID");

            if (realtorID != null) {
                author = new Realtor(Integer.parseInt(realtorID));
                author.setAvatarURL(avatarURL);
            } else {
                author = new Person();
                author.setAvatarURL(avatarURL);
            }
        }
    }

    @Override
    public void parseEndElement(String uri, String localName, String qName, String body, String path) {
        // End elements carry the bodies; setting the author's name relies on parseStartElement
        // having already created an author for the same element.
        if (path.contains("/answer/text")) {
            setText(body);
        } else if (path.contains("/answer/author")) {
            author.setName(body);
        } else if (path.contains("/answer/date")) {
            setDate(body);
        }
    }
}
