/*
 * Collects reference entries from a parsed XML response into a list of QuestionSubject items and
 * carries that list through an Android Parcel. The SAX start callback creates the list on first
 * use and adds one item per matching element. The accessors treat a list that was never created as
 * empty.
 */
package ru.dorvania.irealtor.tablet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class QuestionSubjects extends BaseEntity {

    private List<QuestionSubject> subjects;

    public QuestionSubjects() {
        super();
    }

    public QuestionSubjects(Parcel in) {
        super(in);
        subjects = new ArrayList<QuestionSubject>();
        in.readTypedList(subjects, QuestionSubject.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(subjects);
    }

    public List<QuestionSubject> getSubjects() {
        return subjects;
    }

    public void setSubjects(List<QuestionSubject> subjects) {
        this.subjects = subjects;
    }

    @Override
    public void parseStartElement(String uri, String localName, String name,
                                  Attributes attributes, String tree, String path) {

        // Only this exact path matches, so a reference element at any other depth is ignored; each
        // match is appended in document order.
        if (path.equals("/response/references/reference")) {
            if (this.subjects == null) {
                this.subjects = new ArrayList<QuestionSubject>();
            }
            this.subjects.add(new QuestionSubject(attributes));
        }
    }

    @Override
    public void parseEndElement(String uri, String localName, String name,
                                String tree, String path) {
    }

    /**
     * A list that was never created counts as zero, so callers can loop without a null check.
     */
    public int getTotalItems() {
        return subjects != null ? subjects.size() : 0;
    }

    /**
     * Returns null only when nothing was parsed; when a list exists, an out-of-range position
     * throws from List.get.
     */
    public QuestionSubject getSubject(int position) {
        return subjects != null ? subjects.get(position) : null;
    }

    public static final Parcelable.Creator<QuestionSubjects> CREATOR = new Parcelable.Creator<QuestionSubjects>() {
        public QuestionSubjects createFromParcel(Parcel in) {
            return new QuestionSubjects(in);
        }

        public QuestionSubjects[] newArray(int size) {
            return new QuestionSubjects[size];
        }
    };
}
