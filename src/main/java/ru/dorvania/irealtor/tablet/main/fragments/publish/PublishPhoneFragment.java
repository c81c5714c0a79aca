/*
 * Edits the city code and number of one of two phones, chosen by PHONE_MAIN or PHONE_SECOND, and
 * reports each text change to a PublishPhoneCallback that also supplies that phone's current
 * values. The fields are pre-filled from the callback when the view is built, and the text
 * watchers are attached only afterwards in onViewStateRestored, so neither the pre-fill nor
 * restored field text is reported as a change. On start the first empty field takes focus and the
 * keyboard is shown, and Next on the city code moves focus to the number.
 */
package ru.dorvania.irealtor.tablet.main.fragments.publish;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Phone;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.BaseSearchFragment;

public class PublishPhoneFragment extends BaseSearchFragment {

    private static final String ARGS_PHONE_TO_OPEN = "PHONE_TO_OPEN";

    public final static int PHONE_MAIN = 0;
    public final static int PHONE_SECOND = 1;

    /**
     * Part ids passed to onPhonePartsChange; this fragment sends only CITY_CODE_PART and
     * PHONE_NUMBER_PART.
     */
    public final static int COUNTRY_CODE_PART = 0;
    public final static int CITY_CODE_PART = 1;
    public final static int PHONE_NUMBER_PART = 2;

    public interface PublishPhoneCallback {
        void onPhonePartsChange(int phoneType, int part, CharSequence value);
        Phone getCurrentOpenedPhone(int phoneType);
    }

    public static final String TAG = "PUBLISH_PHONE_FRAGMENT";
    private EditText cityCode;
    private EditText phoneNumber;
    /**
     * Which phone is being edited; sent with every change and kept across recreation.
     */
    private int currentPhoneIndex = PHONE_MAIN;
    private PublishPhoneCallback callback;
    /**
     * Phone read from the callback when the view is built; used only to pre-fill the fields.
     */
    private Phone currentPhone;

    public static PublishPhoneFragment getInstance(int phoneType, boolean showAsDialog) {

        PublishPhoneFragment fragment = new PublishPhoneFragment();

        Bundle args = new Bundle();
        args.putInt(ARGS_PHONE_TO_OPEN, phoneType);

        setArgs(fragment, args, showAsDialog);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority. On first creation the arguments must be present, as
        // getInstance sets them, since the bundle is read without a null check; a missing key
        // falls back to PHONE_MAIN.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        currentPhoneIndex = args.getInt(ARGS_PHONE_TO_OPEN, PHONE_MAIN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflateLayout(inflater, container, savedInstanceState, R.layout.fragment_publish_phone);

        cityCode = (EditText) root.findViewById(R.id.cityCode);
        cityCode.setOnEditorActionListener(actionListener);
        phoneNumber = (EditText) root.findViewById(R.id.phoneNumner);
        // Without a callback, the fields start empty.
        if(callback != null) {
            currentPhone = callback.getCurrentOpenedPhone(currentPhoneIndex);
            if(currentPhone != null) {
                setPhone();
            }
        }

        return root;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Both fields share one watcher, which tells them apart in onTextChanged.
        cityCode.addTextChangedListener(phoneWatcher);
        phoneNumber.addTextChangedListener(phoneWatcher);
    }

    @Override
    public void onStart() {

        super.onStart();

        if(getShowsDialog()) {
            int width = getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_two_picker_dialog_width);
            int height = getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_single_picker_dialog_height);
            getDialog().getWindow().setLayout(width, height);
        }

        // Focus goes to the city code when it is empty, otherwise to the number when that is
        // empty; with both filled, no field is focused and no keyboard is shown.
        if(cityCode.getText().length() == 0) {
            cityCode.requestFocus();
            showKeyboard(cityCode);
        } else {
            if(phoneNumber.getText().length() == 0) {
                phoneNumber.requestFocus();
                showKeyboard(phoneNumber);
            }
        }

    }

    /**
     * Null parts are skipped, leaving that field as it was.
     */
    private void setPhone() {
        if(currentPhone.getCode() != null) {
            cityCode.append(currentPhone.getCode());
        }
        if(currentPhone.getPhone() != null) {
            phoneNumber.append(currentPhone.getPhone());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the argument key so onCreate can read either bundle the same way.
        outState.putInt(ARGS_PHONE_TO_OPEN, currentPhoneIndex);
    }

    private TextWatcher phoneWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if(callback != null) {

                // Falls back to the city code part when the text matches the hash of neither
                // field.
                int part = CITY_CODE_PART;

                // find out which field the changed text belongs to
                if(cityCode.getText().hashCode() == s.hashCode()) {
                    part = CITY_CODE_PART;
                } else if(phoneNumber.getText().hashCode() == s.hashCode()) {
                    part = PHONE_NUMBER_PART;
                }

                // The whole current text of the field is passed, not just the changed range.
                callback.onPhonePartsChange(currentPhoneIndex, part, s);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only Next on the city code is consumed, moving focus to the number; other actions
            // return false and keep their default handling.
            boolean isHandled = false;
            if(v.equals(cityCode) && actionId == EditorInfo.IME_ACTION_NEXT) {
                phoneNumber.requestFocus();
                isHandled = true;
            }
            return isHandled;
        }
    };

    /**
     * Must be set before onCreateView for the fields to be pre-filled.
     */
    public void setCallback(PublishPhoneCallback callback) {
        this.callback = callback;
    }

}
