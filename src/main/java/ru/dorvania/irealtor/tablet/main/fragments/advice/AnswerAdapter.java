/*
 * Binds one advice thread to a list. Adapter position 0 shows the question, and each later
 * position p shows answer p - 1; the two kinds of row use separate layouts and are recycled
 * separately. An answer row shows either a compact author panel or, for the one position held in
 * currentOpenedRealtorInfo, an expanded realtor info view. openRealtorInfo toggles that position,
 * and setOpenedRealtorInfoState queues a state that the next bind of the opened row uses once.
 * Panels, vote buttons and the complain button share one click listener and carry a
 * PressedAnswerData tag so the listener can tell which answer was pressed.
 */
package ru.dorvania.irealtor.tablet.main.fragments.advice;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.announcement.view.RealtorPageView;
import ru.dorvania.irealtor.tablet.announcement.view.RealtorPanel;
import ru.dorvania.irealtor.tablet.entity.Advice;
import ru.dorvania.irealtor.tablet.entity.AdviceAnswer;
import ru.dorvania.irealtor.tablet.entity.BaseUser;
import ru.dorvania.irealtor.tablet.entity.Person;
import ru.dorvania.irealtor.tablet.entity.Realtor;
import ru.dorvania.irealtor.tablet.entity.UserData;

public class AnswerAdapter extends BaseAdapter {

  /**
   * Row kinds returned by getItemViewType; they must stay within 0 to getViewTypeCount() - 1.
   */
  private static final int QUESTION_TYPE = 0, ANSWER_TYPE = 1;
  
  private static final String BUNDLE_OPENED_REALTOR = "ADAPTER_OPENED_REALTOR";
  
  public static final int NO_REALTOR_SELECTED = -1;
  
  /**
   * Adapter position of the answer row whose realtor info is expanded, or NO_REALTOR_SELECTED.
   * Position 0 is the question, so a real value is 1 or more.
   */
  private int currentOpenedRealtorInfo = NO_REALTOR_SELECTED;
  /**
   * State handed once to the expanded row's RealtorPageView when its realtor is not fully loaded.
   * It is reset to NO_REALTOR_SELECTED as soon as it is applied.
   */
  private int realtorInfoStateToSet = NO_REALTOR_SELECTED;
  
  private final Context context;
  private Advice advice;
  private final View.OnClickListener onAnswerClick;
  private final RealtorPageView.OnRealtorInfoClick onRealtorClick;
  
  /**
   * Size applied to the question text and answer text on every bind.
   */
  private float fontSize;
  
  public AnswerAdapter(Context context,
      View.OnClickListener onAnswerClick,
      RealtorPageView.OnRealtorInfoClick onRealtorClick,
      int fontSize) {
    this.context = context;
    this.onAnswerClick = onAnswerClick;
    this.onRealtorClick = onRealtorClick;
    // context must be assigned before this call because applyNewFontSize reads its display
    // metrics.
    applyNewFontSize(fontSize);
  }

  // The first row is the question, the rest are answers
  @Override
  public int getCount() {
    return advice != null ? advice.getAnswersCount() + 1 : 0;
  }

  /**
   * Only valid for positions 1 and up: position p maps to answer p - 1, so position 1 gives
   * get(0). The question row at position 0 has no AdviceAnswer.
   */
  @Override
  public AdviceAnswer getItem(int position) {
    return advice.getAnswers().get(position - 1);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }
  
  @Override
  public int getItemViewType(int position) {
    return position == 0 ? QUESTION_TYPE : ANSWER_TYPE;
  }
  
  /**
   * With two types the ListView only hands back a convertView of the same kind, so the getTag()
   * casts below always meet the matching holder class.
   */
  @Override
  public int getViewTypeCount() {
    return 2;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    int curretRowType = getItemViewType(position);
    
    if (curretRowType == QUESTION_TYPE) {
      QuestionRowHolder holder;
      // A new row is inflated and its child views are cached in a holder stored as the tag. A
      // recycled row reuses that holder, so every field must be rebound in setQuestionRowData or
      // setAnswerRowData.
      if (convertView == null) {
        LayoutInflater inflater = 
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        holder = new QuestionRowHolder();
        convertView = inflater.inflate(R.layout.row_advice_question, null);
        holder.text = (TextView) convertView.findViewById(R.id.questionText);
        holder.name = (TextView) convertView.findViewById(R.id.authorName);
        holder.date = (TextView) convertView.findViewById(R.id.date);
        holder.region = (TextView) convertView.findViewById(R.id.region);
        holder.answersTitle = (TextView) convertView.findViewById(R.id.answersTitle);
        convertView.setTag(holder);
      } else {
        holder = (QuestionRowHolder) convertView.getTag();
      }
      
      setQuestionRowData(holder, position);
    } else {
      AnswerRowHolder holder;
      if (convertView == null) {
        LayoutInflater inflater = 
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        holder = new AnswerRowHolder();
        convertView = inflater.inflate(R.layout.row_advice_answer, null);
        
        holder.text = (TextView) convertView.findViewById(R.id.answerText);
        holder.panel = (RealtorPanel) convertView.findViewById(R.id.realtorPanel);
        
        holder.realtorInfo = (RealtorPageView) convertView.findViewById(R.id.realtorInfo);
        holder.realtorInfo.setNeedRemoveLastRow(true);
        // Set once at inflation and set again on each expanded bind.
        holder.realtorInfo.setOnRealtorInfoClick(onRealtorClick);
        
        holder.positiveVote = (VoteView) convertView.findViewById(R.id.votePositive);
        holder.negativeVote = (VoteView) convertView.findViewById(R.id.voteNegative);
        // VoteView starts as positive, so only the negative button needs its type set.
        holder.negativeVote.setVoteType(false);
        
        holder.complain = convertView.findViewById(R.id.complain);
        
        convertView.setTag(holder);
      } else {
        holder = (AnswerRowHolder) convertView.getTag();
      }
      
      setAnswerRowData(holder, position);
    }
    
    return convertView;
  }
  
  /**
   * Rebinds every piece of state on the row, because a holder can come from any earlier position.
   * Branches that set a listener in one case clear it in the other so the recycled row does not
   * keep the old one.
   */
  private void setAnswerRowData(AnswerRowHolder rowHolder, int position) {
    AdviceAnswer currentAnswer = getItem(position);
    
    BaseUser answerAuthor = currentAnswer.getAuthor();
    
    // Type 1 authors are cast to Realtor below; all others are cast to Person.
    boolean isAuthorRealtor = answerAuthor.getType() == 1;
    
    // One tag object is shared by the panel, both votes and the complain view. It lets the shared
    // listener read the answer id, the author and the adapter position.
    PressedAnswerData tagData = 
        new PressedAnswerData(currentAnswer.getId(), currentAnswer.getAuthor(), position);

    // Only realtor panels get the tag and the click listener; for other authors the listener is
    // removed.
    if (isAuthorRealtor) {
      rowHolder.panel.setAdviceRealtor((Realtor) currentAnswer.getAuthor(), 
          currentAnswer.getDateAsString());
      rowHolder.panel.setTag(tagData);
      rowHolder.panel.setOnClickListener(onAnswerClick);
    } else {
      rowHolder.panel.setAdviceMortalUser((Person) currentAnswer.getAuthor(), 
          currentAnswer.getDateAsString());
      rowHolder.panel.setOnClickListener(null);
    }
    
    // This branch casts the author to Realtor, so the opened position must belong to an answer
    // written by a realtor.
    if (position == currentOpenedRealtorInfo) {
      rowHolder.realtorInfo.clear();
      
      Realtor realtorAuthor = (Realtor) currentAnswer.getAuthor();
      // While the realtor is not fully loaded, the queued state is passed, or 1 when none is
      // queued. The queue is then cleared so the state applies to one bind only.
      if (!realtorAuthor.isFullDataLoaded()) {
        rowHolder.realtorInfo.setRealtorInfoState(
            realtorInfoStateToSet != NO_REALTOR_SELECTED ?
                realtorInfoStateToSet : 1);
        realtorInfoStateToSet = NO_REALTOR_SELECTED;
      } else if (rowHolder.realtorInfo.getUser() == null) {
        rowHolder.realtorInfo.setRealtor(realtorAuthor);
      }
      
      // The panel and the expanded view are never shown together. The expanded view's top panel
      // takes over the answer click listener, and the collapsed branch removes it.
      rowHolder.panel.setVisibility(View.GONE);
      rowHolder.realtorInfo.setVisibility(View.VISIBLE);
      rowHolder.realtorInfo.getTopPanel().setOnClickListener(onAnswerClick);
      rowHolder.realtorInfo.setOnRealtorInfoClick(onRealtorClick);
    } else {
      rowHolder.panel.setVisibility(View.VISIBLE);
      rowHolder.realtorInfo.setVisibility(View.GONE);
      rowHolder.realtorInfo.getTopPanel().setOnClickListener(null);
    }
    
    rowHolder.text.setText(currentAnswer.getText());
    rowHolder.text.setTextSize(fontSize);
    
    // The enabled state of the vote buttons is updated only when a UserData instance exists.
    if (UserData.getInstance(context) != null) {
      // A realtor can't vote for his own answer
      boolean isVoteEnabled = (!isAuthorRealtor
          || answerAuthor.getId() != UserData.getInstance(context).getAgentID())
          && currentAnswer.isCanVote();
      
      rowHolder.negativeVote.setEnabled(isVoteEnabled);
      rowHolder.positiveVote.setEnabled(isVoteEnabled);
    }
    
    rowHolder.positiveVote.setCount(currentAnswer.getGoodVotes());
    rowHolder.negativeVote.setCount(currentAnswer.getBadVotes());
    
    rowHolder.positiveVote.setOnClickListener(onAnswerClick);
    rowHolder.negativeVote.setOnClickListener(onAnswerClick);
    
    // The complain view is enabled only when the answer allows a complaint.
    if (currentAnswer.isCanComplain()) {
      rowHolder.complain.setEnabled(true);
      rowHolder.complain.setOnClickListener(onAnswerClick);
    } else {
      rowHolder.complain.setEnabled(false);
    }
    
    // Tags are set on every bind so recycled views report the answer currently shown.
    rowHolder.positiveVote.setTag(tagData);
    rowHolder.negativeVote.setTag(tagData);
    rowHolder.complain.setTag(tagData);
  }
  
  /**
   * Uses only the advice; position is not read.
   */
  private void setQuestionRowData(QuestionRowHolder rowHolder, int position) {
    rowHolder.text.setText(advice.getText());
    rowHolder.name.setText(advice.getAuthorName());
    rowHolder.date.setText(advice.getDateAsString());
    rowHolder.text.setTextSize(fontSize);
    
    // The region is shown only when both the region and its name are non-null.
    if (advice.getRegion() != null && advice.getRegion().getName() != null) {
      rowHolder.region.setVisibility(View.VISIBLE);
      rowHolder.region.setText(advice.getRegion().getName());
    } else {
      rowHolder.region.setVisibility(View.GONE);
    }
    
    // The answers heading is hidden when the advice has no answers.
    rowHolder.answersTitle.setVisibility(
        advice.getAnswersCount() > 0 ? View.VISIBLE : View.GONE);
  }
  
  /**
   * Replaces the whole thread. currentOpenedRealtorInfo is left as it is.
   */
  public void setAdvice(Advice advice) {
    this.advice = advice;
    notifyDataSetChanged();
  }
  
  /**
   * Toggles the expanded row and drops any queued state. With row 3 open, openRealtorInfo(3)
   * closes it, openRealtorInfo(5) moves it to row 5, and -1 closes any open row.
   */
  public void openRealtorInfo(int realtorPosition) {
    realtorInfoStateToSet = NO_REALTOR_SELECTED;
    
    if (currentOpenedRealtorInfo == realtorPosition || realtorPosition == -1) {
      currentOpenedRealtorInfo = NO_REALTOR_SELECTED;
    } else {
      currentOpenedRealtorInfo = realtorPosition;
    }
    
    notifyDataSetInvalidated();
  }
  
  /**
   * The queued state is used at the next bind of the opened row, and only if its realtor is not
   * fully loaded.
   */
  public void setOpenedRealtorInfoState(int state) {
    realtorInfoStateToSet = state;
    notifyDataSetInvalidated();
  }
  
  /**
   * Turns the adapter position into an answer index: with row 3 open this returns answers.get(2).
   * It returns null when no row is open or the answer list is null.
   */
  public AdviceAnswer getCurrentSelectedRealtorAnswer() {
    return currentOpenedRealtorInfo != NO_REALTOR_SELECTED && advice.getAnswers() != null ?
        advice.getAnswers().get(currentOpenedRealtorInfo - 1) : null;
  }
  
  /**
   * Same conversion: row 3 gives 2, and no open row gives -1.
   */
  public int getCurrentSelectedRealtorIndex() {
    return currentOpenedRealtorInfo != NO_REALTOR_SELECTED ?
        currentOpenedRealtorInfo - 1 : -1;
  }
  
  /**
   * Only the opened position is saved; the advice and any queued state are not.
   */
  public void saveInstance(Bundle out) {
    out.putInt(BUNDLE_OPENED_REALTOR, currentOpenedRealtorInfo);
  }
  
  /**
   * Falls back to NO_REALTOR_SELECTED when the key is absent. It does not notify the list, so the
   * value shows on the next refresh.
   */
  public void restoreInstance(Bundle in) {
    currentOpenedRealtorInfo = in.getInt(BUNDLE_OPENED_REALTOR, NO_REALTOR_SELECTED);
  }
  
  /**
   * With COMPLEX_UNIT_PX, applyDimension returns the value unchanged as a float, so 18 becomes
   * 18f. The notify call redraws visible rows with the new size.
   */
  public void applyNewFontSize(int size) {
    fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, size, 
        context.getResources().getDisplayMetrics());
    
    notifyDataSetChanged();
  }
  
  private static class QuestionRowHolder {
    TextView text;
    TextView name;
    TextView date;
    TextView answersTitle;
    TextView region;
  }

  private static class AnswerRowHolder {
    TextView text;
    RealtorPanel panel;
    RealtorPageView realtorInfo;
    VoteView positiveVote;
    VoteView negativeVote;
    View complain;
  }
  
  /**
   * Tag data read by the shared click listener to identify the pressed answer.
   */
  public static class PressedAnswerData {
    private final String answerID;
    private final BaseUser answerAuthor;
    /**
     * Adapter position, so the answer index is position - 1.
     */
    private final int position;
    
    public PressedAnswerData(String answerID, BaseUser answerAuthor, int position) {
      this.answerID = answerID;
      this.position = position;
      this.answerAuthor = answerAuthor;
    }

    public String getAnswerID() {
      return answerID;
    }

    public int getPosition() {
      return position;
    }

    public BaseUser getAnswerAuthor() {
      return answerAuthor;
    }
  }
}
