/*
 * Describes one reason a user can give when complaining about an answer: a fixed key in name and a
 * label from string resources in displayName. Instances compare by value on both fields and can
 * pass through a Parcel. Four factory methods build the known reasons, and getAllReasons collects
 * them in a fixed order.
 */
package ru.dorvania.irealtor.tablet.main.fragments.advice;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import ru.dorvania.irealtor.R;

public class ComplainAnswerReason implements Parcelable {
  
  /**
   * Fixed key of the reason.
   */
  private final String name;
  /**
   * Label shown to the user through toString.
   */
  private final String displayName;
  
  public ComplainAnswerReason(String name, String displayName) {
    this.name = name;
    this.displayName = displayName;
  }

  public ComplainAnswerReason(String name, int displayNameResource, Context context) {
    this(name, context.getResources().getString(displayNameResource));
  }
  
  /**
   * Fields are read in the same order writeToParcel writes them: name, then displayName.
   */
  public ComplainAnswerReason(Parcel in) {
    name = in.readString();
    displayName = in.readString();
  }
  
  public String getName() {
    return name;
  }

  public String getDisplayName() {
    return displayName;
  }
  
  /**
   * ArrayAdapter uses toString for the row text, so lists show the label.
   */
  @Override
  public String toString() {
    return displayName;
  }
  
  /**
   * Built from the same two fields as equals, so equal reasons get equal hashes; a null field adds
   * 0.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((displayName == null) ? 0 : displayName.hashCode());
    result = prime * result + ((name == null) ? 0 : name.hashCode());
    
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    ComplainAnswerReason other = (ComplainAnswerReason) obj;
    if (displayName == null) {
      if (other.displayName != null)
        return false;
    } else if (!displayName.equals(other.displayName))
      return false;
    if (name == null) {
      if (other.name != null)
        return false;
    } else if (!name.equals(other.name))
      return false;
    return true;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // This order must match the reading constructor.
    dest.writeString(name);
    dest.writeString(displayName);
  }
  
  /**
   * Android's Parcelable contract requires this CREATOR field to rebuild instances from a Parcel.
   */
  public static final Parcelable.Creator<ComplainAnswerReason> CREATOR = 
      new Parcelable.Creator<ComplainAnswerReason>() {
    @Override
    public ComplainAnswerReason createFromParcel(Parcel in) {
      return new ComplainAnswerReason(in);
    }

    @Override
    public ComplainAnswerReason[] newArray(int size) {
      return new ComplainAnswerReason[size];
    }
  };
  
  /**
   * Each call returns a new instance, so lookups rely on equals rather than identity.
   */
  public static ComplainAnswerReason getSpamReason(Context context) {
    return new ComplainAnswerReason(
        "spam", R.string.fragment_advice_answer_complain_spam, context);
  }
  
  public static ComplainAnswerReason getRepeatReason(Context context) {
    return new ComplainAnswerReason(
        "repeat", R.string.fragment_advice_answer_complain_repeat, context);
  }
  
  public static ComplainAnswerReason getOfftopReason(Context context) {
    return new ComplainAnswerReason(
        "offtop", R.string.fragment_advice_answer_complain_offtop, context);
  }
  
  public static ComplainAnswerReason getDeleteReason(Context context) {
    return new ComplainAnswerReason(
        "delete", R.string.fragment_advice_answer_complain_delete, context);
  }
  
  /**
   * Order is spam, repeat, offtop, delete. ComplainAnswerAdapter checks the first one when it is
   * given no selection.
   */
  public static List<ComplainAnswerReason> getAllReasons(Context context) {
    List<ComplainAnswerReason> res = new ArrayList<ComplainAnswerReason>();
    res.add(getSpamReason(context));
    res.add(getRepeatReason(context));
    res.add(getOfftopReason(context));
    res.add(getDeleteReason(context));
    return res;
  }
}
