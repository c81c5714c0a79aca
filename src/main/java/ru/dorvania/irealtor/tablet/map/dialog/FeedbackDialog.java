/*
 * Collects feedback text, a name, an email and an optional gallery photo, and sends them with
 * DataResponseLoader. startLoadingProcess checks that the message is not empty and restarts the
 * send loader, which onCreateLoader builds. onGoodResult and onBadResult handle the results. The
 * photo view both launches the gallery and decodes the picked image, which comes back through this
 * fragment's onActivityResult.
 */
package ru.dorvania.irealtor.tablet.map.dialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.DataResponse;
import ru.dorvania.irealtor.tablet.entity.IrealtorException;
import ru.dorvania.irealtor.tablet.entity.UserData;
import ru.dorvania.irealtor.tablet.loaders.DataResponseLoader;
import ru.dorvania.irealtor.tablet.views.AddPhotoView;

/**
 * Feedback from the left menu: the text, the sender's name and email and an optional photo from
 * the gallery, sent with ApiMethods.sendFeedback.
 */
public class FeedbackDialog extends LoadingDialog<DataResponse> {

    public static final String TAG = "FEEDBACK_DIALOG";

    private EditText message;
    private EditText name;
    private EditText email;
    private AddPhotoView photo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.dialog_feedback_title);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews(View root) {
        message = (EditText) root.findViewById(R.id.message);
        name = (EditText) root.findViewById(R.id.name);
        email = (EditText) root.findViewById(R.id.email);
        photo = (AddPhotoView) root.findViewById(R.id.addPhoto);
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog is passed in, so the gallery result returns to its onActivityResult
                // below.
                photo.openGallery(FeedbackDialog.this);
            }
        });
        UserData user = UserData.getInstance(getActivity().getApplicationContext());
        // For a logged-in user, name and email are appended to the fields so they can still be
        // edited before sending; guests type them in.
        if (UserData.isLogged()) {
            name.append(user.getName());
            email.append(user.getEmail());
        }
        // Taps outside the dialog do not close it, so typed text is not lost that way.
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the gallery request is handled here; a null bitmap leaves the current photo as it
        // was.
        if (requestCode == AddPhotoView.SELECT_IMAGE) {
            Bitmap selectedPhoto = photo.onGalleryResult(resultCode, data);
            if (selectedPhoto != null) {
                photo.setPhoto(selectedPhoto);
            }
        }
    }

    @Override
    protected void startLoadingProcess() {
        super.startLoadingProcess();
        // An empty message is refused with an error that names the field, and nothing is sent;
        // name and email may be left empty.
        if (message.getText().length() == 0) {
            String fieldName = getResources().getString(R.string.dialog_sendMessage_messageField);
            showErrorDialog(getResources().getString(getErrorDialogTitle()),
                    getResources().getString(R.string.dialog_login_errorNoData, fieldName));
        } else {
            changeState(true);
            // The photo path is null when no photo was chosen.
            loader = getLoaderManager().restartLoader(DataResponseLoader.ID_SEND_FEEDBACK,
                    DataResponseLoader.getDataForSendFeedback(message.getText().toString(), photo.getFilePath(),
                            name.getText().toString(), email.getText().toString()), this);
        }
    }

    @Override
    public Loader<BaseResponse<DataResponse>> onCreateLoader(int id, Bundle args) {
        // args are the ones built by getDataForSendFeedback in startLoadingProcess.
        return new DataResponseLoader(args, getActivity().getApplicationContext());
    }

    @Override
    public void onLoaderReset(Loader<BaseResponse<DataResponse>> loader) {
    }

    @Override
    protected int getContentLayoutID() {
        return R.layout.dialog_feedback;
    }

    @Override
    protected int getOkButtonTextID() {
        return R.string.send;
    }

    /**
     * A response the server did not accept shows its text; the dialog closes either way.
     */
    @Override
    protected void onGoodResult(DataResponse result) {
        // isGoodResponse tells an accepted send from a rejected one; on success only a short toast
        // is shown, made with the application context.
        if (result.isGoodResponse()) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.dialog_sendMessageSuccess, Toast.LENGTH_SHORT).show();
        } else {
            showErrorDialog(getResources().getString(getErrorDialogTitle()), result.getData());
        }
    }

    @Override
    protected void onBadResult(IrealtorException ex) {
    }

    @Override
    protected int getErrorDialogTitle() {
        // Title used both for the empty-message error and for a rejected reply.
        return R.string.dialog_sendMessageErrorTitle;
    }
}
