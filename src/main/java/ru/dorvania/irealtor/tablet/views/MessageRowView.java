/*
 * Inflates its row layout into itself once, keeps references to the parts, and rebinds them for
 * each message in setMessage, so one instance can be reused for any list position. The current
 * message is kept in a field, so the shared click listener reports the message shown at the time
 * of the click. The date header depends on the previous row's message, so the caller must pass the
 * neighbour in list order.
 */
package ru.dorvania.irealtor.tablet.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.IrealtorMessage;

/**
 * A message list row: the day (only on the first message of a day), sender, time, title, text, the
 * favourite star, the answer button and the attached classified. Clicks on these parts go to the
 * OnMessagePartClickListener.
 */
public class MessageRowView extends LinearLayout {

    private TextView dateView;
    private TextView senderNameView;
    private TextView timeView;
    private TextView titleView;
    private TextView textView;
    private MessageMarkView markView;
    private View answerButton;
    private ClassifiedRowView classifiedView;

    /**
     * Replaced on every setMessage; null until the first bind, so a click before then passes null.
     */
    private IrealtorMessage message;
    private OnMessagePartClickListener onMessagePartClickListener;

    public interface OnMessagePartClickListener {
        boolean onShowMoreOptionsClick(MessageRowView v, View moreButton, IrealtorMessage message);

        void onMarkClick(MessageRowView v, MessageMarkView markView, IrealtorMessage message);

        void onClassifiedClick(MessageRowView v, IrealtorMessage message);

        void onAnswerClick(MessageRowView v, IrealtorMessage message);

        void onDeleteClick(MessageRowView v, IrealtorMessage message);
    }

    public MessageRowView(Context context) {
        super(context);
        init(context);
    }

    public MessageRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // Attached to this view with attachToRoot true, so the layout's views become children of
        // this view and the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.row_message, this, true);
        // The buttons take no focus, so a click on the rest of the row still reaches the list.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        dateView = (TextView) findViewById(R.id.date);
        senderNameView = (TextView) findViewById(R.id.senderName);
        timeView = (TextView) findViewById(R.id.time);
        titleView = (TextView) findViewById(R.id.title);
        textView = (TextView) findViewById(R.id.text);
        markView = (MessageMarkView) findViewById(R.id.mark);
        answerButton = findViewById(R.id.answer);
        classifiedView = (ClassifiedRowView) findViewById(R.id.classified);

        // One listener serves all three parts and switches on the clicked view's id.
        markView.setOnClickListener(onClickListener);
        answerButton.setOnClickListener(onClickListener);
        classifiedView.setOnClickListener(onClickListener);
    }

    public void setOnMessagePartClickListener(OnMessagePartClickListener listener) {
        this.onMessagePartClickListener = listener;
    }

    /**
     * @param previous the message of the row above, null for the first row
     */
    public void setMessage(IrealtorMessage message, IrealtorMessage previous, boolean showAnswerButton) {
        this.message = message;
        Date date = message.getDate();
        // The header is shown when this message has a date and the previous one is absent, has no
        // date, or falls on another calendar day; a message without a date never shows it.
        // Example: 23:50 followed by 00:10 of the next day shows a new header.
        if (date != null && (previous == null || previous.getDate() == null || !isSameDay(date, previous.getDate()))) {
            dateView.setVisibility(VISIBLE);
            // Uses the long date format of the device's locale.
            dateView.setText(DateFormat.getLongDateFormat(getContext()).format(date));
        } else {
            dateView.setVisibility(GONE);
        }
        // Uses the device's time format, which follows its 12/24-hour setting; null clears a time
        // left from a previous message.
        timeView.setText(date != null ? DateFormat.getTimeFormat(getContext()).format(date) : null);
        senderNameView.setText(message.getSenderName());
        titleView.setText(message.getTitle());
        // непрочитанные сообщения выделяются жирным
        titleView.setTypeface(null, message.isReaded() ? Typeface.NORMAL : Typeface.BOLD);
        textView.setText(message.getText());
        // Set on every bind, since a reused row otherwise keeps the previous message's check
        // state.
        markView.setChecked(message.isMarked());
        answerButton.setVisibility(showAnswerButton ? VISIBLE : GONE);
        if (message.isContainsClassified()) {
            classifiedView.setVisibility(VISIBLE);
            classifiedView.setClassified(message.getClassified());
            // The attached classified hides its own favourite control inside a message row.
            classifiedView.setFavouriteVisibility(false);
        } else {
            classifiedView.setVisibility(GONE);
        }
    }

    public void setIsMarkButtonEnabled(boolean enabled) {
        markView.setEnabled(enabled);
    }

    /**
     * Compares year and day of year in the default time zone; the time of day does not matter.
     */
    private boolean isSameDay(Date date, Date previousDate) {
        Calendar current = Calendar.getInstance();
        current.setTime(date);
        Calendar previous = Calendar.getInstance();
        previous.setTime(previousDate);
        return current.get(Calendar.YEAR) == previous.get(Calendar.YEAR)
                && current.get(Calendar.DAY_OF_YEAR) == previous.get(Calendar.DAY_OF_YEAR);
    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks made before a listener is set are ignored.
            if (onMessagePartClickListener == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.mark:
                    onMessagePartClickListener.onMarkClick(MessageRowView.this, markView, message);
                    break;
                case R.id.answer:
                    onMessagePartClickListener.onAnswerClick(MessageRowView.this, message);
                    break;
                case R.id.classified:
                    onMessagePartClickListener.onClassifiedClick(MessageRowView.this, message);
                    break;
            }
        }
    };
}
