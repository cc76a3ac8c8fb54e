/*
 * Runs the phone-based account registration screen hosted by RegistrationPhoneActivity, including
 * an optional avatar for the new account. Next, or an editor action, runs RegistrationByPhoneCmd
 * with the form's account data, the host intent's phone token and a safety-verification JWS
 * result; on success the password goes back to the host. An avatar is picked by camera, gallery or
 * another app, cropped by CropAvatarActivity, decoded by BitmapLoadCommand, and its file path kept
 * in compressedPath. Once the host calls completeRegistration, that file is uploaded to the new
 * profile: ProgressHandler forwards progress and FragmentWeakCallback either finishes or switches
 * the form to retry mode. selectedPath, compressedPath and added survive instance state, and
 * onPause stores the typed fields as MyComRegisterParams so fillFromReturnParams can refill them.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import aol.mail.login.app.R;

import com.my.tracker.MyTracker;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.auth.AccountDataStore;
import ru.pelraro.auth.AccountUtils;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.request.AuthorizeRequestCommand;
import ru.pelraro.config.ConfigurationLocator;
import ru.pelraro.data.cmd.server.ChangeAvatarCommand;
import ru.pelraro.data.cmd.server.ServerCommandBase;
import ru.pelraro.imageloader.AvatarLoader;
import ru.pelraro.imageloader.ImageTarget;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.PermissionAccess;
import ru.pelraro.logic.content.ProgressDetachable;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.navigation.restoreauth.MyComRegisterParams;
import ru.pelraro.logic.navigation.restoreauth.ReturnParams;
import ru.pelraro.logic.navigation.restoreauth.RestoreAuthNavigator;
import ru.pelraro.mailbox.cmd.CancelableCommand;
import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.CommandObserver;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.registration.RegFlowAnalytics;
import ru.pelraro.registration.request.CheckEmailCmd;
import ru.pelraro.registration.request.GetAltEmailByNameCmd;
import ru.pelraro.registration.request.RegistrationByPhoneCmd;
import ru.pelraro.registration.ui.AbstractRegistrationFragment;
import ru.pelraro.registration.ui.AccountData;
import ru.pelraro.registration.ui.BaseRegistrationConfirmActivity;
import ru.pelraro.registration.ui.ErrorValue;
import ru.pelraro.ui.CropAvatarActivity;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.settings.AccountAvatarAndNameFragment;
import ru.pelraro.ui.fragments.settings.AvatarPickerCallback;
import ru.pelraro.ui.fragments.settings.ChoosePhotoActions;
import ru.pelraro.ui.fragments.settings.ChoosePhotoDialog;
import ru.pelraro.ui.registration.RegistrationPhoneActivity;
import ru.pelraro.uikit.dialog.LoadingDialog;
import ru.pelraro.util.SafetyVerifyManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.ErrorReporter2;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.NetworkUtils2;
import ru.pelraro.utils.resize.FileInputStreamWrapper;
import ru.pelraro.utils.resize.InputStreamWrapper;
import ru.pelraro.utils.resize.UriInputStreamWrapper;

@LogConfig(logLevel = Level.V, logTag = "RegistrationMyComFragment")
public class RegistrationMyComFragment extends AbstractRegistrationFragment implements AvatarPickerCallback {

    /**
     * Forwards avatar upload progress to the host's progress display. It casts the fragment's
     * activity to BaseRegistrationConfirmActivity, so that activity must be of that type while
     * updates arrive. submitAvatar creates one per upload, and onDetach detaches it.
     */
    protected static class ProgressHandler extends ProgressDetachable<RegistrationMyComFragment, ChangeAvatarCommand.Progress> {

        private static final long serialVersionUID = 5978458733746673937L;

        public ProgressHandler(RegistrationMyComFragment target) {
            super(target);
        }

        @Override
        protected void onProgressUpdate(ChangeAvatarCommand.Progress progress) {
            log.d("progress =" + progress.getProgress() + ", total = " + progress.getTotal());
            ((BaseRegistrationConfirmActivity) getProgressTarget().getActivity()).updateProgress(
                    progress.getProgress(), progress.getTotal());
        }
    }

    private final static Log log = Log.getLog(RegistrationMyComFragment.class);

    /**
     * Loading dialog shown while the cropped avatar is decoded; the decode observer dismisses it.
     */
    private LoadingDialog progressDialog;
    /**
     * Chosen avatar source from the source dialog's result. It is kept so takePhotoWithPermission
     * can run it again after storage permission is granted.
     */
    private ChoosePhotoActions choosePhotoActions;

    /**
     * Path of the cropped avatar file. Null or empty means no avatar, so completeRegistration
     * skips the upload. It is also sent as "avatar_path" in the confirmation intent and reused by
     * retry.
     */
    private String compressedPath;
    /**
     * Host activity, cast in onAttach, so attaching to any other activity type fails with
     * ClassCastException; cleared in onDetach.
     */
    private RegistrationPhoneActivity phoneActivity;
    /**
     * Target path for a camera photo, set through onSelectedPathChanged before capture and read
     * when the TAKE_PHOTO result arrives. It is saved in instance state so it survives recreation
     * while the camera is open.
     */
    private String selectedPath;

    private ImageView avatarView;
    private View upDivider;
    private TextView emailView;
    private TextView usernameView;
    private TextView lastNameView;

    /**
     * Set once completeRegistration has run. When restored from state, onViewStateRestored puts
     * the form back into retry mode; isAccountAdded exposes it to the host.
     */
    private boolean added = false;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        phoneActivity = ((RegistrationPhoneActivity) activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // progressHandler exists only after submitAvatar, hence the null check.
        if (progressHandler != null) {
            progressHandler.onDetach();
        }
        phoneActivity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One pixel size serves both the decode in uploadAvatar and the loader target in
        // onViewStateRestored, so the avatar is square.
        avatarSize = getResources().getDimensionPixelSize(R.dimen.registration_add_account_size);
        // Keys match the ones written in onSaveInstanceState.
        if (savedInstanceState != null) {
            selectedPath = savedInstanceState.getString("selected_path");
            compressedPath = savedInstanceState.getString("compressed_path");
            added = savedInstanceState.getBoolean("added");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(R.id.add_account_avatar).setOnClickListener(addAvatarClickListener);
        avatarView = (ImageView) view.findViewById(R.id.account_avatar);
        EditText emailView = (EditText) view.findViewById(R.id.email);
        emailView.setOnEditorActionListener(editorActionListener);

        upDivider = view.findViewById(R.id.up_divider1);
        this.emailView = emailView;
        usernameView = (TextView) view.findViewById(R.id.username);
        lastNameView = (TextView) view.findViewById(R.id.last_name);
        // Runs after the three text views are bound, because it writes into them.
        fillFromReturnParams();
        return view;
    }

    /**
     * Refills email, first name and last name when the host intent carries MyComRegisterParams,
     * the type saveRegistrationParams stores. With absent params or any other ReturnParams type,
     * the fields keep their layout values.
     */
    private void fillFromReturnParams() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ReturnParams params = ReturnParams.fromIntent(activity.getIntent());
            if (params instanceof MyComRegisterParams) {
                MyComRegisterParams registerParams = (MyComRegisterParams) params;

                emailView.setText(registerParams.getEmail());
                usernameView.setText(registerParams.getFirstName());
                lastNameView.setText(registerParams.getLastName());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Context context = getContext();

        // The text fields are bound only in onCreateView, so saving is skipped when no view
        // exists.
        if (context != null && getView() != null) {
            saveRegistrationParams(context);
        }
    }

    private void saveRegistrationParams(Context context) {
        // Besides the typed fields, the stored params hold the phone token and the current account
        // name for the package's account type.
        MyComRegisterParams params = new MyComRegisterParams(emailView.getText().toString(),
                usernameView.getText().toString(), lastNameView.getText().toString(),
                getPhoneToken(), AccountUtils.getAccountName(context, "aol.mail.login.app"));
        new RestoreAuthNavigator(context).saveParams(params);
    }

    @Override
    protected String getAgreementUrl() {
        String agreementUrl = ConfigurationLocator.from(getContext()).getConfiguration().getAgreementUrl();
        // A null or empty configured URL falls back to the base class's URL.
        return TextUtils.isEmpty(agreementUrl) ? super.getAgreementUrl() : agreementUrl;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starting verification as soon as the view exists gives it time to produce a JWS result
        // before prepareJwsVerification reads and cancels it.
        if (ConfigurationLocator.from(getContext()).getConfiguration().isPhoneVerificationEnabled()) {
            startVerification();
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // After an account has been added, the form is locked for retry. A decoded avatar is
        // redisplayed only if a cropped file path was kept.
        if (added) {
            if (compressedPath != null) {
                Locator.from(getContext()).locate(AvatarLoader.class).getLoader()
                        .load(compressedPath, new ImageTarget(avatarView), avatarSize, avatarSize, getActivity());
                setEditAvatarText();
            }
            lockForRetry();
        }
    }

    @Override
    protected void setEmailSuggestions(List<String> suggestions) {
        // Strips "@" plus the main domain from each suggestion. For example, "ann.lee@" followed
        // by that domain becomes "ann.lee". Suggestions on any other domain pass through
        // unchanged.
        List<String> modifiedSuggestions = new ArrayList<>();
        for (String suggestion : suggestions) {
            suggestion = suggestion.replace("@" + getString(R.string.main_domain), "");
            modifiedSuggestions.add(suggestion);
        }
        super.setEmailSuggestions(modifiedSuggestions);
    }

    @Override
    protected String getDomain() {
        return getString(R.string.main_domain);
    }

    private void showAvatarProgress() {
        progressDialog = LoadingDialog.showLoading(getActivity(), "", getString(R.string.registration_avatar_prepare));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than OK are ignored. Each request code is one step of the avatar flow: a
        // camera photo at selectedPath, a file handed over by another app, a gallery pick, a
        // chosen source, or a finished crop.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RequestCode.TAKE_PHOTO.id()) {
                onFileSelected(selectedPath);
            } else if (requestCode == RequestCode.FILE_FROM_ANOTHER_APP.id()) {
                AccountAvatarAndNameFragment.handleIntentFile(data, getActivity(), this);
            } else if (requestCode == RequestCode.FILE_FROM_GALLERY_BROWSER.id()) {
                Serializable lastPath = data.getSerializableExtra("EXT_FILE_SET");
                // The gallery returns a HashSet of paths and only one is used. HashSet has no
                // order, so with several picks which one is used is arbitrary.
                if (lastPath != null && ((HashSet<String>) lastPath).size() > 0) {
                    onFileSelected(((HashSet<String>) lastPath).iterator().next());
                }
            } else if (requestCode == RequestCode.SELECT_AVATAR_SOURCE.id()) {
                choosePhotoActions = (ChoosePhotoActions) data.getSerializableExtra("extra_item_click_action");
                takePhotoWithPermission();
            } else if (requestCode == RequestCode.CROP_AVATAR.id()) {
                uploadAvatar(data.getStringExtra("extra_file_path"));
            }
        }
    }

    /**
     * takePhoto throws PermissionException when storage access is missing. A
     * WRITE_EXTERNAL_STORAGE request then follows, and a granted result calls this method again
     * with the same stored choosePhotoActions.
     */
    private void takePhotoWithPermission() {
        try {
            if (choosePhotoActions != null)
                choosePhotoActions.takePhoto(this, this);
        } catch (PermissionAccess.PermissionException e) {
            List<Permission> permissions = new ArrayList<>();
            permissions.add(Permission.WRITE_EXTERNAL_STORAGE);
            requestPermissions(Permission.permissionsToNames(getActivity(), permissions), RequestCode.GET_EXTERNAL_STORAGE_PERMISSION.id());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only a single WRITE_EXTERNAL_STORAGE request is expected here. An empty set means the
        // request was interrupted and is ignored. Any other permission set throws
        // IllegalStateException.
        if (permissions.length == 0) {
            return;
        }
        if (permissions.length == 1 && Permission.WRITE_EXTERNAL_STORAGE.getName().equals(permissions[0])) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhotoWithPermission();
            }
        } else {
            throw new IllegalStateException("Expected: Permission.WRITE_EXTERNAL_STORAGE, but was: " + TextUtils.join(",", permissions));
        }
    }

    /**
     * Shows the host spinner, attaches the JWS result and runs phone registration; the observer
     * runs on the main thread. On OK the spinner stays up and onPhoneRegistered hands over to the
     * host. An ERROR with a non-empty list shows those errors; any other outcome shows the
     * unknown-error message. The "LocalChecksPassed" event is sent right away, without waiting for
     * the command.
     */
    @Override
    @Analytics
    protected void processNextButtonClicked() {
        startProgress();
        prepareJwsVerification();

        final RegistrationByPhoneCmd cmd = new RegistrationByPhoneCmd(getActivity(), getAccountData(), getPhoneToken());
        cmd.execute(Arbiter.from(getContext().getApplicationContext())).observe(CommandExecutors.mainThread(), new CommandObserver<Object>() {

            @Override
            public void onComplete() {
                // The result arrives asynchronously, and the fragment may have been removed
                // meanwhile; in that case it is dropped.
                if (!isAdded()) {
                    return;
                }

                CommandStatus status = (CommandStatus) cmd.getResult();
                if (status instanceof CommandStatus.OK) {
                    onPhoneRegistered(cmd);
                } else {
                    stopProgress();
                    if (status instanceof CommandStatus.ERROR) {
                        incServerErrorsCount();
                        List errors = (List) status.getData();
                        if (errors == null || errors.isEmpty()) {
                            reportUnknownError();
                        } else {
                            showResErrors(errors);
                        }
                    } else {
                        reportUnknownError();
                    }
                }
            }

        });

        // If the fragment is no longer added, an AnalyticsContext placeholder is chosen, and the
        // instanceof check then skips tracking. Events are therefore recorded only while attached;
        // the same pattern recurs in the other tracked methods.
        ContextWrapper contextWrapper = isAdded() ? (ContextWrapper) getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "LocalChecksPassed");
        if (!(contextWrapper instanceof AnalyticsContext)) {
            AnalyticsTracker.from(contextWrapper).trackEvent("Registration_View", params);
        }
    }

    /**
     * Copies the JWS result of the verification started in onViewCreated into the account data,
     * then cancels that verification, so it runs for each Next attempt.
     */
    protected void prepareJwsVerification() {
        SafetyVerifyManager safetyVerifyManager = SafetyVerifyManager.get(getContext());
        String jwsResult = safetyVerifyManager.getJwsResult();
        getAccountData().setJwsVerification(jwsResult);
        safetyVerifyManager.cancel();
    }

    private void startVerification() {
        SafetyVerifyManager safetyVerifyManager = SafetyVerifyManager.get(getContext());
        safetyVerifyManager.verify(getContext());
    }

    /**
     * Takes the password from the AuthorizeResult inside the OK status and the phone from the host
     * intent's "sms_phone" extra. It passes both, with the SMS authenticator type and the PHONE
     * flow, to the host. It sends a success event carrying the form's error and click counters.
     */
    @Analytics
    private void onPhoneRegistered(RegistrationByPhoneCmd cmd) {
        CommandStatus status = (CommandStatus) cmd.getResult();
        AuthorizeRequestCommand.AuthorizeResult authResult = (AuthorizeRequestCommand.AuthorizeResult) status.getData();

        AccountData accountData = getAccountData();
        accountData.setPassword(authResult.getPassword());
        accountData.setPhone(getSmsPhone());

        phoneActivity.onAccountRegistered(authResult.getPassword(), accountData,
                Authenticator.Type.SMS.toString(), RegFlowAnalytics.PHONE);

        ContextWrapper contextWrapper = isAdded() ? (ContextWrapper) getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Result", "Success");
        params.put("LocalErrorsCount", String.valueOf(getLocalErrorsCount()));
        params.put("ServerErrorsCount", String.valueOf(getServerErrorsCount()));
        params.put("NextButtonClicksCount", String.valueOf(getNextButtonClicksCount()));
        params.put("HasNameErrors", String.valueOf(hasNameErrors()));
        params.put("HasSecondNameErrors", String.valueOf(hasSecondNameErrors()));
        params.put("SuggestedEmailClicked", String.valueOf(isSuggestedEmailClicked()));
        params.put("SuggestedEmailUsed", String.valueOf(isSuggestedEmailUsed()));

        if (!(contextWrapper instanceof AnalyticsContext)) {
            AnalyticsTracker.from(contextWrapper).trackEvent("RegistrationMycom_Result", params);
        }
    }

    /**
     * The phone token goes with the email check; the alternative-email lookup below does the same.
     */
    @Override
    protected CheckEmailCmd<CheckEmailCmd.Params> getCheckEmailCmd() {
        CheckEmailCmd.Params p = new CheckEmailCmd.Params(getAccountData(), getPhoneToken());
        return new CheckEmailCmd<>(getActivity(), p);
    }

    @Override
    @Analytics
    protected void processError(ErrorValue errorValue) {
        super.processError(errorValue);

        ContextWrapper contextWrapper = isAdded() ? (ContextWrapper) getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Error", String.valueOf(errorValue));
        if (!(contextWrapper instanceof AnalyticsContext)) {
            AnalyticsTracker.from(contextWrapper).trackEvent("RegistrationMycom_Error", params);
        }
    }

    @Override
    protected GetAltEmailByNameCmd<GetAltEmailByNameCmd.Params> getGetAltEmailByNameCmd() {
        GetAltEmailByNameCmd.Params p = new GetAltEmailByNameCmd.Params(getAccountData(), getPhoneToken());
        return new GetAltEmailByNameCmd<>(getActivity(), p);
    }

    /**
     * Shows a generic error message and tracks an "Unknown" error event; used when registration
     * fails with no usable error list.
     */
    @Analytics
    private void reportUnknownError() {
        ErrorReporter2.from(getContext()).builder()
                .withTextRes(R.string.unknown_error).show();

        ContextWrapper contextWrapper = isAdded() ? (ContextWrapper) getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Error", "Unknown");
        if (!(contextWrapper instanceof AnalyticsContext)) {
            AnalyticsTracker.from(contextWrapper).trackEvent("RegistrationMycom_Error", params);
        }
    }

    /**
     * File paths and content URIs both go to the crop screen; a URI also carries a size hint.
     */
    @Override
    public void onFileSelected(String path) {
        startCrop(new FileInputStreamWrapper(path));
    }

    @Override
    public void onUriSelected(String uriString, long sizeHint) {
        startCrop(new UriInputStreamWrapper(uriString, sizeHint));
    }

    /**
     * The wrapper travels as an intent extra. The crop result under CROP_AVATAR carries
     * "extra_file_path", which onActivityResult passes to uploadAvatar.
     */
    private void startCrop(InputStreamWrapper streamWrapper) {
        Intent cropIntent = new Intent(getActivity(), CropAvatarActivity.class);
        cropIntent.putExtra("extra_input_stream_wrapper", streamWrapper);
        startActivityForResult(cropIntent, RequestCode.CROP_AVATAR.id());
    }

    /**
     * Decodes the cropped file at avatarSize through the Arbiter and shows the bitmap.
     * compressedPath is set only after decoding finishes and only while the view still exists, so
     * an abandoned decode leaves no avatar for upload.
     */
    private void uploadAvatar(final String path) {
        if (!isAdded()) {
            return;
        }

        showAvatarProgress();
        Context applicationContext = getActivity().getApplicationContext();
        final Arbiter arbiter = Arbiter.from(applicationContext);
        final BitmapLoadCommand command = new BitmapLoadCommand(applicationContext, new BitmapLoadCommand.BitmapParams(avatarSize, path));
        command.execute(arbiter).observe(CommandExecutors.mainThread(), new CommandObserver<BitmapLoadCommand.BitmapResult>() {

            @Override
            public void onComplete() {
                // Dismissed before the view check so the dialog never outlives a destroyed view.
                progressDialog.dismiss();
                if (getView() == null) {
                    return;
                }

                compressedPath = path;
                avatarView.setImageBitmap(((BitmapLoadCommand.BitmapResult) command.getResult()).getBitmap());
                setEditAvatarText();
            }
        });
    }

    /**
     * Relabels the avatar button once an avatar is shown; requires the view to exist.
     */
    private void setEditAvatarText() {
        ((Button) getView().findViewById(R.id.account_avatar_text_button)).setText(R.string.edit_avatar);
    }

    /**
     * Offers camera and gallery actions. The dialog reports back through onActivityResult under
     * SELECT_AVATAR_SOURCE. commitAllowingStateLoss lets it be added even after state has been
     * saved.
     */
    @Analytics
    private void showAvatarSourceDialog() {
        final ChoosePhotoDialog dialog = ChoosePhotoDialog.newInstance(R.string.mapp_choose_photo, null,
                ChoosePhotoActions.getActions(AccountAvatarAndNameFragment.getCameraAction(getActivity()),
                        AccountAvatarAndNameFragment.getGalleryAction(getActivity())));

        dialog.setResultTarget(this, RequestCode.SELECT_AVATAR_SOURCE);
        getFragmentManager().beginTransaction().add(dialog, "TAG_SELECT_AVATAR_SOURCE").commitAllowingStateLoss();

        ContextWrapper contextWrapper = isAdded() ? (ContextWrapper) getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "AddAvatar");
        if (!(contextWrapper instanceof AnalyticsContext)) {
            AnalyticsTracker.from(contextWrapper).trackEvent("RegistrationMycom_Action", params);
        }
    }

    @Override
    public void onSelectedPathChanged(String pathSelected) {
        this.selectedPath = pathSelected;
    }

    /**
     * Replaced on each submitAvatar, so a retry gets a fresh handler.
     */
    protected ProgressHandler progressHandler;
    private int avatarSize;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("selected_path", selectedPath);
        outState.putString("compressed_path", compressedPath);
        outState.putBoolean("added", added);
    }

    /**
     * avatar_path is null when no avatar has been cropped.
     */
    @Override
    protected void putExtrasInConfirmationIntent(Intent intent) {
        super.putExtrasInConfirmationIntent(intent);
        intent.putExtra("avatar_path", compressedPath);
    }

    @Nullable
    private String getSmsPhone() {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        Bundle accountData = activity.getIntent()
                .getExtras();
        return accountData.getString("sms_phone");
    }

    /**
     * Sets `added` first, so the retry state is restored even if nothing below succeeds. The phone
     * is stored on the account in every case. The avatar is uploaded only with a cropped file, a
     * "ru.pelraro" token and a network connection. Every other branch calls onRegistrationCompleted.
     */
    public void completeRegistration() {
        added = true;
        MyTracker.trackRegistrationEvent();

        String phoneNumber = getSmsPhone();
        // The account is identified by the registered email and the package's account type string.
        Account account = new Account(getAccountData().getEmail(), "aol.mail.login.app");
        AccountDataStore store = Authenticator.getAccountDataStore(getActivity().getApplicationContext());
        // The phone is written before any branch, so it is stored even when the avatar is skipped.
        store.setUserData(account, "phone_number", phoneNumber);
        String mailToken = store.getUserData(account, "ru.pelraro");

        if (TextUtils.isEmpty(compressedPath)) {
            phoneActivity.onRegistrationCompleted();
        } else if (TextUtils.isEmpty(mailToken)) {
            ErrorReporter2.from(getContext()).builder()
                    .withTextRes(R.string.registration_error_avatar).show();
            phoneActivity.onRegistrationCompleted();
        } else if (!NetworkUtils2.isNetworkAvailable(phoneActivity)) {
            ErrorReporter2.from(getContext()).builder()
                    .withTextRes(R.string.registration_error_avatar_no_connection).show();

            phoneActivity.onRegistrationCompleted();
        } else {
            submitAvatar(compressedPath);
        }
    }

    /**
     * Shows a cancellable progress dialog on the host. Cancel stops the upload command and
     * completes registration without the avatar.
     */
    private void showAvatarUploadProgress(final CancelableCommand command) {
        phoneActivity.showProgress(getString(R.string.registration_title),
                getString(R.string.mailbox_sending_avatar),
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        command.cancel();
                        phoneActivity.onRegistrationCompleted();
                    }
                });
    }

    /**
     * Disables the name and email fields and turns Next into a Retry button that reruns
     * submitAvatar with the same compressedPath. The error area is replaced by the single avatar
     * hint. It runs after a failed upload or on restore once added is set, and needs the view to
     * exist.
     */
    private void lockForRetry() {
        View view = getView();
        view.findViewById(R.id.username).setEnabled(false);
        view.findViewById(R.id.last_name).setEnabled(false);
        view.findViewById(R.id.email).setEnabled(false);
        view.findViewById(R.id.email_layout).setEnabled(false);
        View reg_errors = view.findViewById(R.id.reg_erros);
        reg_errors.setEnabled(false);
        reg_errors.findViewById(R.id.linear_container).setBackgroundResource(R.drawable.login_error_bg);

        Button nextButton = (Button) view.findViewById(R.id.next);
        nextButton.setOnClickListener(retryClickListener);
        nextButton.setText(R.string.retry);
        hideErrorContainer();
        hideErrorViews();
        addError(getString(R.string.registration_error_avatar_hint));
        showErrors();
    }

    /**
     * The divider is visible exactly while the error container is hidden; showErrors hides it
     * again.
     */
    @Override
    protected void hideErrorContainer() {
        super.hideErrorContainer();
        upDivider.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showErrors() {
        super.showErrors();
        upDivider.setVisibility(View.GONE);
    }

    /**
     * Finds the new profile by its email and starts its avatar change with a new ProgressHandler.
     * The returned cancellable command goes to the progress dialog, so Cancel can stop it.
     */
    private void submitAvatar(final String path) {
        final FragmentActivity activity = getActivity();
        CommonDataManager dataManager = CommonDataManager.getInstance(activity);
        BaseMailboxContext mailboxContext = new BaseMailboxContext(dataManager.findProfile(getAccountData().getEmail()));

        progressHandler = new ProgressHandler(this);
        showAvatarUploadProgress(dataManager.changeAvatarForProfile(mailboxContext, path, progressHandler, new FragmentWeakCallback(this)));
    }

    /**
     * Registration progress uses the host's dialog, not the fragment's LoadingDialog.
     */
    @Override
    protected void startProgress() {
        phoneActivity.showProgress(getString(R.string.reg_dialog_text));
    }

    @Override
    protected void stopProgress() {
        phoneActivity.dismissProgress();
    }

    /**
     * The phone token from the host intent; it goes with registration, the email checks and the
     * saved params.
     */
    private String getPhoneToken() {
        return getActivity().getIntent().getStringExtra("phone_token");
    }

    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // IME_NULL also covers the Enter key. Done and Next submit the form as well.
            // A hardware Enter reports both key down and key up; only key down submits.
            if (actionId == EditorInfo.IME_NULL && event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
            if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_NEXT) {
                onNextButtonClicked();
                return true;
            }
            // Other actions fall through to the default editor handling.
            return false;
        }
    };

    /**
     * True once completeRegistration has run, including after state restore.
     */
    public boolean isAccountAdded() {
        return added;
    }

    /**
     * Holds the fragment weakly so a finished avatar upload does not leak it.
     */
    private static class FragmentWeakCallback implements CommandCallback {

        private final WeakReference<RegistrationMyComFragment> fragmentRef;

        public FragmentWeakCallback(RegistrationMyComFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onCommandCompleted(MailCommand command) {
            RegistrationMyComFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.phoneActivity != null) {
                ServerCommandBase avatarCommand = (ServerCommandBase) command;
                fragment.phoneActivity.dismissProgress();
                // An error puts the form into retry mode. Success reports completion to the host.
                if (avatarCommand.hasError()) {
                    fragment.lockForRetry();
                } else {
                    fragment.phoneActivity.onRegistrationCompleted();
                }
            }
        }
    }

    /**
     * Installed by lockForRetry on the Next button; it resubmits only the avatar, not the
     * registration.
     */
    private final View.OnClickListener retryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            submitAvatar(compressedPath);
        }

    };

    /**
     * Opens the camera-or-gallery dialog for choosing an avatar.
     */
    private View.OnClickListener addAvatarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showAvatarSourceDialog();
        }
    };
}
