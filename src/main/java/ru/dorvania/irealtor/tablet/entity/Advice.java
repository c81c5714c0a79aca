/*
 * Models one advice question with its author, region, date and answers, filled either from SAX
 * callbacks or from a Parcel. A response parser hands each start and end element here with its
 * full path: the advice element sets id and flags, author and region elements create those
 * objects, and each answer element creates an AdviceAnswer that then receives its own nested
 * elements. Bodies are set only at end elements, and writeToParcel must keep the field order the
 * Parcel constructor reads.
 */
package ru.dorvania.irealtor.tablet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;

public class Advice extends BaseEntity {

    /**
     * Shared with AdviceAnswer; SimpleDateFormat uses the default locale and time zone, and the
     * single d prints days without a leading zero, so day 5 prints as 5.
     */
    protected static final String TIME_PATTERN = "d.MM.yyyy, HH:mm"; //29.07.2014, 13:33
    public static final Parcelable.Creator<Advice> CREATOR = new Parcelable.Creator<Advice>() {
        public Advice createFromParcel(Parcel in) {
            return new Advice(in);
        }

        public Advice[] newArray(int size) {
            return new Advice[size];
        }
    };
    private String id;
    private boolean canAnswer;
    private int answersCount;
    private String text;
    private Person author;
    private Realtor authorRealtor;
    private long date;
    private String title;
    private Region region;
    private List<AdviceAnswer> answers;

    public Advice() {
    }

    /**
     * Reads only id, canAnswer and answersCount; every other field stays null or zero until later
     * elements are parsed.
     */
    public Advice(Attributes attrs) {
        parseAttributes(attrs);
    }

    public Advice(Parcel in) {
        super(in);

        id = in.readString();
        // canAnswer travels as a one-element boolean array, matching writeToParcel.
        boolean[] booleans = in.createBooleanArray();
        canAnswer = booleans[0];

        answersCount = in.readInt();
        text = in.readString();

        author = in.readParcelable(Person.class.getClassLoader());
        authorRealtor = in.readParcelable(Realtor.class.getClassLoader());
        date = in.readLong();
        title = in.readString();
        region = in.readParcelable(Region.class.getClassLoader());

        // A fresh list is created here, so an advice read from a Parcel has a non-null answers
        // list, possibly empty.
        answers = new ArrayList<AdviceAnswer>();
        in.readTypedList(answers, AdviceAnswer.CREATOR);
    }

    private void parseAttributes(Attributes attrs) {
        id = attrs.getValue("id");
        setCanAnswer(attrs.getValue("canAnswer"));
        setAnswersCount(attrs.getValue("answersCount"));
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isCanAnswer() {
        return canAnswer;
    }

    public void setCanAnswer(boolean canAnswer) {
        this.canAnswer = canAnswer;
    }

    /**
     * Attribute form: "1" gives true, any other integer false, and null keeps the current value; a
     * non-numeric string throws NumberFormatException.
     */
    protected void setCanAnswer(String canAnswer) {
        if (canAnswer != null) {
            this.canAnswer = Integer.parseInt(canAnswer) == 1;
        }
    }

    public int getAnswersCount() {
        return answersCount;
    }

    public void setAnswersCount(int answersCount) {
        this.answersCount = answersCount;
    }

    protected void setAnswersCount(String answersCount) {
        if (answersCount != null) {
            this.answersCount = Integer.parseInt(answersCount);
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Person getAuthor() {
        return author;
    }

    public void setAuthor(Person author) {
        this.author = author;
    }

    public Realtor getAuthorRealtor() {
        return authorRealtor;
    }

    public void setAuthorRealtor(Realtor authorRealtor) {
        this.authorRealtor = authorRealtor;
    }

    /**
     * The realtor's name is used when a realtor author was parsed; otherwise the person's name is
     * used.
     */
    public String getAuthorName() {
        return authorRealtor != null ? authorRealtor.getName() : author.getName();
    }

    public long getDate() {
        return date;
    }

    public String getDateAsString() {
        SimpleDateFormat formatter = new SimpleDateFormat(TIME_PATTERN);
        return formatter.format(new Date(date));
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * If the string does not match TIME_PATTERN, the stack trace is printed and the previous date
     * is kept.
     */
    public void setDate(String date) {
        SimpleDateFormat formatter = new SimpleDateFormat(TIME_PATTERN);
        try {
            this.date = formatter.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Region getRegion() {
        return region;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public List<AdviceAnswer> getAnswers() {
        return answers;
    }

    /**
     * Returns the final element of the list, or null only when no list exists.
     */
    public AdviceAnswer getLastAnswer() {
        return answers != null ? answers.get(answers.size() - 1) : null;
    }

    public void setAnswers(List<AdviceAnswer> answers) {
        this.answers = answers;
    }

    /**
     * Takes the count and the list reference from the other advice, so both objects share one
     * answers list afterwards; other fields are left as they are.
     */
    public void updateFullData(Advice advice) {
        setAnswersCount(advice.getAnswersCount());
        setAnswers(advice.getAnswers());
    }

    /**
     * Writes in exactly the order the Parcel constructor reads; changing one side without the
     * other shifts every following field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeBooleanArray(new boolean[]{this.canAnswer});
        dest.writeInt(answersCount);
        dest.writeString(text);

        dest.writeParcelable(author, flags);
        dest.writeParcelable(authorRealtor, flags);
        dest.writeLong(date);
        dest.writeString(title);
        dest.writeParcelable(region, flags);

        dest.writeTypedList(answers);
    }

    @Override
    public void parseStartElement(String uri, String localName, String qName, Attributes attributes, String body, String path) {
        if (qName.equals("advice")) {
            parseAttributes(attributes);
        } else if (path.contains("/advice/author")) {
            String avatarURL = attributes.getValue("avatar-url");

            // A realtorID attribute makes the author a Realtor with that numeric id; without it a
            // plain Person is created and authorRealtor keeps its value.
            if (attributes.getIndex("realtorID") != -1) {
                Realtor realtor = new Realtor(Integer.parseInt(attributes.getValue("realtorID")));
                realtor.setAvatarURL(avatarURL);

                setAuthorRealtor(realtor);
            } else {
                author = new Person();
                author.setAvatarURL(avatarURL);
            }
        } else if (path.contains("/advice/region")) {
            setRegion(new Region(attributes));
        } else if (path.equals("/response/advice/answers/answer")) {
            if (answers == null) {
                answers = new ArrayList<AdviceAnswer>();
            }

            answers.add(new AdviceAnswer(attributes));
        } else if (path.contains("/response/advice/answers/answer/")) {
            if (answers != null) {
                getLastAnswer().parseStartElement(uri, localName, qName, attributes, body, path);
            }
        }
    }

    @Override
    public void parseEndElement(String uri, String localName, String qName, String body, String path) {
        // Bodies are complete only at end elements, so text, author name, date and title are
        // assigned here.
        if (path.contains("/advice/text")) {
            setText(body);
        } else if (path.contains("/advice/author")) {
            // The name goes to whichever author object parseStartElement created, the realtor
            // taking precedence.
            if (authorRealtor != null) {
                authorRealtor.setName(body);
            } else if (author != null) {
                author.setName(body);
            }
        } else if (path.contains("/advice/date")) {
            setDate(body);
        } else if (path.contains("/advice/title")) {
            setTitle(body);
        } else if (path.contains("/advice/title")) {
            setTitle(body);
        } else if (path.contains("/response/advice/answers/answer/")) {
            if (answers != null) {
                getLastAnswer().parseEndElement(uri, localName, qName, body, path);
            }
        }
    }
}
