package ru.pelraro.ui.fragments.mailbox.newmail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import aol.mail.login.app.R;
import ru.pelraro.data.entities.AttachPersistInfo;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.cmd.sendmessage.SendMessageReason;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.content.BaseAccessEvent;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.LinkedMessage;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.sendmessage.SendMailService;
import ru.pelraro.registration.validator.UserDataValidator;
import ru.pelraro.ui.MailFileBrowserActivity;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.adapter.AttachmentsAdapter;
import ru.pelraro.ui.fragments.adapter.AttachmentsEditor;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment;
import ru.pelraro.ui.fragments.mailbox.PresenterCallbackImpl;
import ru.pelraro.ui.fragments.mailbox.PresenterContract;
import ru.pelraro.ui.fragments.settings.GetPhotoController;
import ru.pelraro.ui.fragments.settings.GetPhotoFromCamera;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.ErrorReporter;
import ru.pelraro.utils.email.AddressParser;
import ru.pelraro.utils.email.AddressToken;

/**
 * The compose screen of a new mail: To, Cc, Bcc, subject and body, filled at the start from the
 * arguments ("to", "cc", "bcc", "subject", "body", "account"); with "take_photo" the camera is
 * opened first and the photo taken is attached; the attach item attaches files picked in the file
 * browser. Send checks the addresses, saves the mail and hands it to the send service; leaving a
 * mail that is not empty saves it as a draft.
 */
@LogConfig(logLevel = Level.D, logTag = "NewMailFragment")
public class NewMailFragment extends AbstractAccessFragment implements GetPhotoController {

    private static final Log LOG = Log.getLog(NewMailFragment.class);

    protected DataManager dataManager;
    protected AddressesField toView;
    protected AddressesField ccView;
    protected AddressesField bccView;
    protected EditText subjectEdit;
    protected EditText bodyEdit;

    /**
     * What the fields are filled with when the mail is applied to the screen.
     */
    protected List<AddressToken> toTokens = new ArrayList<>();
    protected List<AddressToken> ccTokens = new ArrayList<>();
    protected List<AddressToken> bccTokens = new ArrayList<>();
    protected String bodyPlain;
    protected String subjectText;

    private String initialBody = "";
    @Nullable
    private Date sendDate;
    private AttachmentsEditor attachmentsEditor = new AttachmentsEditor();
    private PresenterContract.PresenterCallback presenterCallback;
    private AttachmentsAdapter attachmentsAdapter;
    private String photoPath;

    public static NewMailFragment newInstance(Bundle params) {
        NewMailFragment fragment = new NewMailFragment();
        fragment.setArguments(params);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        dataManager = CommonDataManager.from(getActivity());
        presenterCallback = createPresenterCallback();
        if (savedInstanceState != null) {
            initialBody = savedInstanceState.getString("initial_body", "");
            photoPath = savedInstanceState.getString("photo_path");
            restoreAttachments((List<AttachPersistInfo>) savedInstanceState.getSerializable("attachments"));
        } else if (getArguments() != null && getArguments().getBoolean("take_photo")) {
            new GetPhotoFromCamera(false).getPhoto(this, this);
        }
    }

    @Override
    public void onSelectedPathChanged(String path) {
        photoPath = path;
    }

    /**
     * The photo the camera took, or the files picked in the file browser, are attached; without
     * one the mail stays as it is.
     */
    @Override
    public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        super.onRequestResult(requestCode, resultCode, data);
        if (requestCode == RequestCode.TAKE_PHOTO && resultCode == Activity.RESULT_OK && photoPath != null
                && new File(photoPath).exists()) {
            attachmentsEditor.addAttachment(new File(photoPath));
            showAttachments();
        }
        if (requestCode == RequestCode.FILE_FROM_GALLERY_BROWSER && resultCode == Activity.RESULT_OK) {
            for (String path : data.getStringArrayListExtra("EXT_FILE_SET")) {
                attachmentsEditor.addAttachment(new File(path));
            }
            showAttachments();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, container, savedInstanceState);
    }

    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_mail, container, false);
        toView = new AddressesField((EditText) view.findViewById(R.id.to));
        ccView = new AddressesField((EditText) view.findViewById(R.id.copy));
        bccView = new AddressesField((EditText) view.findViewById(R.id.blind_copy));
        subjectEdit = (EditText) view.findViewById(R.id.subject);
        bodyEdit = (EditText) view.findViewById(R.id.mailbox_create_new_body);
        RecyclerView attachmentsList = (RecyclerView) view.findViewById(R.id.attachments);
        attachmentsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        attachmentsAdapter = new AttachmentsAdapter(new AttachmentsAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int index) {
                attachmentsEditor.removeAttachment(index);
                showAttachments();
            }
        });
        attachmentsList.setAdapter(attachmentsAdapter);
        showAttachments();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadSendParamsIfNeeded(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("initial_body", initialBody);
        outState.putString("photo_path", photoPath);
        outState.putSerializable("attachments", attachmentsEditor.getState());
    }

    /**
     * A new mail takes its fields from the arguments, once: a recreated screen keeps its views.
     */
    protected void loadSendParamsIfNeeded(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            Bundle args = getArguments() == null ? new Bundle() : getArguments();
            toTokens = AddressParser.parseTokens(args.getString("to"));
            ccTokens = AddressParser.parseTokens(args.getString("cc"));
            bccTokens = AddressParser.parseTokens(args.getString("bcc"));
            subjectText = args.getString("subject");
            bodyPlain = args.getString("body");
            onMessagePersisted();
        }
    }

    /**
     * Takes the stored mail into the fields; a new mail has none.
     */
    protected void fillFromSendParams() {
    }

    /**
     * The mail is ready: until the screen is filled, its fields go into the views.
     */
    protected void onMessagePersisted() {
        fillFromSendParams();
        if (!isFilled()) {
            toView.setTokens(toTokens);
            ccView.setTokens(ccTokens);
            bccView.setTokens(bccTokens);
            if (subjectText != null) {
                subjectEdit.setText(subjectText);
            }
            if (bodyPlain != null) {
                setBodyText(bodyPlain);
            }
            fillEditableBody();
            initialBody = bodyEdit.getText().toString();
        }
    }

    protected boolean isFilled() {
        return false;
    }

    /**
     * Turns the body put into the editor into the text the user edits; a new mail's is as it is.
     */
    protected void fillEditableBody() {
    }

    protected void setBodyText(String bodyText) {
        bodyEdit.setText(bodyText);
    }

    /**
     * The body the screen started with.
     */
    protected String getInitialBody() {
        return initialBody;
    }

    protected String getBodyPlainText() {
        return bodyEdit.getText().toString();
    }

    protected void setSendDate(@Nullable Date sendDate) {
        this.sendDate = sendDate;
    }

    protected void restoreAttachments(List<AttachPersistInfo> state) {
        attachmentsEditor = new AttachmentsEditor(state);
        presenterCallback = createPresenterCallback();
        showAttachments();
    }

    private void showAttachments() {
        if (attachmentsAdapter != null) {
            attachmentsAdapter.setAttachments(attachmentsEditor.getState());
        }
    }

    protected AttachmentsEditor getAttachmentsEditor() {
        return attachmentsEditor;
    }

    protected PresenterContract.PresenterCallback createPresenterCallback() {
        return new PresenterCallbackImpl(getAttachmentsEditor());
    }

    /**
     * The account the mail is sent from: the one of the arguments, or the current one.
     */
    @Nullable
    protected String getAccount() {
        return getArguments() == null ? null : getArguments().getString("account");
    }

    protected String getLogin() {
        String account = getAccount();
        return TextUtils.isEmpty(account) ? dataManager.getCurrentLogin() : account;
    }

    public SendMessageType getSendMessageType() {
        return SendMessageType.NEW_MAIL;
    }

    protected String getSendingModeMessageId() {
        return null;
    }

    /**
     * The mail counts as empty while nothing was typed or attached.
     */
    public boolean isEmpty() {
        return !getAttachmentsEditor().hasAttachments()
                && TextUtils.isEmpty(toView.getAddressesText())
                && TextUtils.isEmpty(ccView.getAddressesText())
                && TextUtils.isEmpty(bccView.getAddressesText())
                && bodyEdit.getText().toString().equals(getInitialBody())
                && subjectEdit.getText().length() == 0;
    }

    /**
     * Compose's attach item, unless the screen added its own before (the feedback form does).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu.findItem(R.id.action_add_attach) == null) {
            menu.add(0, R.id.action_add_attach, 0, R.string.action_attach_add)
                    .setIcon(R.drawable.ic_action_attach).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        inflater.inflate(R.menu.new_mail, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_send) {
            onSendClicked();
            return true;
        }
        if (item.getItemId() == R.id.action_add_attach) {
            onAddAttachClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the app's file browser; the files picked there are attached.
     */
    protected void onAddAttachClicked() {
        Intent intent = new Intent(getActivity(), MailFileBrowserActivity.class);
        startActivityForResult(intent, RequestCode.FILE_FROM_GALLERY_BROWSER.id());
    }

    /**
     * Back pressed: an empty mail is dropped, another is saved as a draft.
     */
    public void onBackPressed() {
        if (isEmpty()) {
            getActivity().finish();
        } else {
            showClosingDialog();
        }
    }

    /**
     * Leaving a mail that is not empty keeps it as a draft.
     */
    public void showClosingDialog() {
        save(SendMessageReason.DRAFT);
    }

    private void onSendClicked() {
        for (UserDataValidator.Result result : getValidationResults()) {
            if (result.isError()) {
                ErrorReporter.from(getActivity()).builder().setMessage(result.getErrorMessage(getActivity()))
                        .error().show();
                return;
            }
        }
        sendFeedback();
    }

    /**
     * The checks a mail passes before it is sent: a recipient, and valid addresses.
     */
    protected List<UserDataValidator.Result> getValidationResults() {
        List<UserDataValidator.Result> results = new ArrayList<>();
        if (toView.getTokens().isEmpty() && ccView.getTokens().isEmpty() && bccView.getTokens().isEmpty()) {
            results.add(new UserDataValidator.ResStrResult(R.string.new_mail_no_recipients));
        }
        results.add(new EmailAddressesValidator().getValidationResult(
                new EmailAddressesHolder(toView.getTokens(), ccView.getTokens(), bccView.getTokens())));
        return results;
    }

    /**
     * Sends the mail: saves it and hands it to the send service.
     */
    protected void sendFeedback() {
        save(SendMessageReason.NEW_MAIL);
    }

    private void save(SendMessageReason reason) {
        SendMessagePersistParamsImpl sendParams = SendMessagePersistParamsImpl.createInstance();
        fillSendParams(sendParams);
        sendParams.setSendMessageReason(reason);
        saveMessage(sendParams, new DataManager.ResultHandler<DataManager.SendMessageCallback>() {
            @Override
            public void handle(DataManager.ValueCallback2<DataManager.SendMessageCallback> call) {
                call.onValue(new DataManager.SendMessageCallback() {
                    @Override
                    public void onSuccess(SendMessagePersistParamsImpl params) {
                        if (getActivity() != null) {
                            SendMailService.start(getActivity().getApplicationContext(), params);
                            onSendPrepared(params);
                        }
                    }

                    @Override
                    public void onFailed() {
                        if (getActivity() != null) {
                            ErrorReporter.from(getActivity()).builder().setMessage(R.string.operation_unsuccess)
                                    .error().show();
                        }
                    }
                });
            }
        });
    }

    protected void fillSendParams(SendMessagePersistParamsImpl sendParams) {
        sendParams.setLogin(getLogin());
        sendParams.setTo(toView.getAddressesText());
        sendParams.setCc(ccView.getAddressesText());
        sendParams.setBcc(bccView.getAddressesText());
        sendParams.setSubject(subjectEdit.getText().toString());
        sendParams.setMessageBodyPlain(getBodyPlainText());
        sendParams.setSendMessageType(getSendMessageType());
        sendParams.setSendingModeMessageId(getSendingModeMessageId());
        if (sendDate != null) {
            sendParams.setSendDate(sendDate.getTime() / 1000);
        }
        presenterCallback.fillAttachments(sendParams);
    }

    protected void saveMessage(SendMessagePersistParamsImpl sendParams,
                               DataManager.ResultHandler<DataManager.SendMessageCallback> callback) {
        dataManager.saveMessage(sendParams, callback);
    }

    /**
     * The mail is saved and queued: the screen closes.
     */
    protected void onSendPrepared(LinkedMessage message) {
        getActivity().finish();
    }

    protected void runAccessEvent(BaseAccessEvent event) {
        executeEvent(event);
    }

    /**
     * One recipients field: the addresses typed into its text, comma separated.
     */
    public static class AddressesField {
        private final EditText edit;

        AddressesField(EditText edit) {
            this.edit = edit;
        }

        public List<AddressToken> getTokens() {
            return AddressParser.parseTokens(edit.getText().toString());
        }

        /**
         * The addresses as one header value; empty when there is none.
         */
        public String getAddressesText() {
            return AddressParser.toText(getTokens());
        }

        void setTokens(List<AddressToken> tokens) {
            edit.setText(AddressParser.toText(tokens));
        }
    }
}
