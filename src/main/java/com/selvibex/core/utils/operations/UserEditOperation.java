/*
 * Shows a modal form for editing the stored user's name, email and password, or for signing in
 * when the user is not yet authenticated. The constructor builds the dialog and progress once,
 * fills the fields from AppManager's user and wires the commit button to an OkListener: its
 * testFields validates the input and its runnable sends the request. perform only shows the
 * dialog. The response callback decides whether stored user data and password change, and it
 * dismisses the shared dialog and progress fields.
 */
package com.selvibex.core.utils.operations;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selvibex.core.AppManager;
import com.selvibex.core.R;
import com.selvibex.core.UserDataManager;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.api.CheckResult;
import com.selvibex.core.api.JSONParserUtils;
import com.selvibex.core.api.OkListener;
import com.selvibex.core.entities.UserItem;
import com.selvibex.core.utils.AbstractOperation;
import com.selvibex.core.utils.AppHttpUtils;
import com.selvibex.core.utils.ValidUtils;
import com.selvibex.core.utils.ViewUtils;

public class UserEditOperation extends AbstractOperation {
	/**
	 * Inflated form layout; it is the dialog's content and the source of every field view looked
	 * up below.
	 */
	private View root;
	
	private Dialog dialog;
	private ProgressDialog progress;
	private View userNameFrame;
	private EditText userEditNameText;
	private EditText userEditEmailText;
	private EditText userEditPasswordText;
	private Button commitButton;
	private Button cancelButton;
	
	public UserEditOperation(Activity parentActivity) {
		super(parentActivity);
		
		root = ViewUtils.loadLayout(getActivity(), R.layout.user_edit_layout);
		
		// Create and customize dialog
		dialog = new Dialog(getActivity(), R.style.Theme_CustomTheme);
		
		dialog.setContentView(root);
		// The form can be left only through a successful commit or the cancel button, which also
		// finishes the parent activity.
		dialog.setCancelable(false);
		
		// Create and customize progress
		progress = ViewUtils.getProgressDialog(getActivity());
		// The progress helper builds a non-cancelable dialog, so this overrides it and lets the
		// user dismiss the wait while a request is pending.
		progress.setCancelable(true);
		
		userNameFrame = root.findViewById(R.id.user_name_frame);
		userEditNameText = (EditText) root.findViewById(R.id.user_edit_name_text);
		userEditEmailText = (EditText) root.findViewById(R.id.user_edit_email_text);
		userEditPasswordText = (EditText) root.findViewById(R.id.user_edit_password_text);
		commitButton = (Button) root.findViewById(R.id.user_edit_commit_button);
		cancelButton = (Button) root.findViewById(R.id.user_edit_cancel_button);
		
		// Validation runs in testFields and the request in localAuthenticationRunnable; both read
		// the field text at click time, not at construction.
		commitButton.setOnClickListener(getOkListener());
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (dialog != null) {
					dialog.dismiss();
					// Cancelling closes the whole hosting activity, not just the form.
					getActivity().finish();
				}
			}
		});
		
		// Executes when "ENTER" key is pushed
		userEditPasswordText.setOnKeyListener(ViewUtils.getOnEnterKeyListener(new Runnable() {
			@Override
			public void run() {
				// Clicking the button rather than running the request directly makes Enter go
				// through the same OkListener path as a tap on commit.
				commitButton.performClick();
			}
		}));
		
		// Fields are filled first, then the name row is hidden for users who are not
		// authenticated, since only updateUserInfo sends a name.
		bindUserData();
		refreshUI();
	}
	
	@Override
	public void perform() {
		if (dialog != null)
			dialog.show();
	}

	private Runnable localAuthenticationRunnable() {
		return new Runnable() {
			@Override
			public void run() {
				AsyncCallback<String> editCallback = new AsyncCallback<String>() {
					@Override
					public void onResult(String result) {
						// A blank but non-null response goes to the error branch; anything else
						// goes to the parser, and success means it returned non-null user data.
						if (result == null || result.trim().length() != 0) {
							// Try to parse for getting user data
							UserItem userData = JSONParserUtils.instance().getUserData(result);
							
							if (userData != null) {
								// Request succeeded, so store user data, and a new password with it
								String password = userEditPasswordText.getText().toString();
								// An empty password field leaves the stored password unchanged.
								if (!ValidUtils.isEmptyString(password))
									AppManager.instance().user().setPassword(password);
								AppManager.instance().user().storeUserData(userData);
								AppManager.instance().user().setLoggedInLocally(true);
								
								progress.dismiss();
								dialog.dismiss();
							} else {
								// User data could not be parsed
								progress.dismiss();
								ViewUtils.showShortToast(getActivity(), R.string.user_edit_error);
							}
						} else {
							// Empty response
							progress.dismiss();
							ViewUtils.showShortToast(getActivity(), R.string.user_edit_error);
						}
					}
	
					@Override
					public void onError(String error, Throwable tr) {
						// The finally block makes sure the error toast still appears if dismissing
						// the progress throws.
						try {
							progress.dismiss();
						} finally {
							String message = getActivity().getResources().getString(R.string.authentication_error);
							
							ViewUtils.showShortToast(getActivity(), message);
						}
					}
				};
				String name = userEditNameText.getText().toString();
				String email = userEditEmailText.getText().toString();
				String password = userEditPasswordText.getText().toString();
				// The stored credentials and password stay those from before this edit until the
				// server confirms it.
				String credentials = AppManager.instance().user().getUserCredentials();
				UserDataManager userData = AppManager.instance().user();
				
				// New values are empty, so copy old
				if (ValidUtils.isEmptyString(email))
					email = userData.getEmail();
				
				// Example: an authenticated user who clears the email field and changes only the
				// name has the stored email sent along with the new name.
				if (ValidUtils.isEmptyString(name))
					name = userData.getName();
				
				// Show wait progress bar
				progress.show();
				
				// Authenticated users update their profile under their old credentials; others
				// sign in with the typed email and password, and the name is not sent.
				if (userData.isAuthenticated())
					AppHttpUtils.updateUserInfo(editCallback, credentials, email, password, name);
				else
					AppHttpUtils.authenticate(editCallback, email, password);
			}
		};
	}

	private void refreshUI() {
		UserDataManager user = AppManager.instance().user();
		
		// This only hides the frame; nothing in this class makes it visible again.
		if (!user.isAuthenticated()) {
			userNameFrame.setVisibility(View.GONE);
		}
	}
	
	private void bindUserData() {
		UserDataManager user = AppManager.instance().user();
		String name = user.getName();
		String email = user.getEmail();
		
		// An empty stored value leaves the field at its layout default.
		if (ValidUtils.isNotEmptyString(name))
			userEditNameText.setText(name);
		
		if (ValidUtils.isNotEmptyString(email))
			userEditEmailText.setText(email);
	}
	
	private OkListener getOkListener() {
		return new OkListener(localAuthenticationRunnable(), getActivity()) {
			@Override
			public CheckResult testFields() {
				String name = userEditNameText.getText().toString();
				String email = userEditEmailText.getText().toString();
				String password = userEditPasswordText.getText().toString();
				
				boolean isEmailEmpty = ValidUtils.checkTextFieldsOnEmpty(email);
				boolean isPasswordEmpty = ValidUtils.checkTextFieldsOnEmpty(password);
				// Negated so that it holds whenever checkTextFieldsOnFilled rejects the three
				// values.
				boolean isOneOrAllFieldsEmpty = 
					!ValidUtils.checkTextFieldsOnFilled(name, email, password);
				String emptyError = 
					getActivity().getResources().getString(R.string.empty_fields_error);
				CheckResult result = null;
				
				if (AppManager.instance().user().isAuthenticated()) {
					// Authenticated branch: the empty check comes first, then the email is checked
					// if present, and the password only if the email passed. The first failing
					// result is returned.
					if (isOneOrAllFieldsEmpty) {
						result = new CheckResult(emptyError, false);
					} else {
						result = new CheckResult(null, true);
						// If email isn't empty then check on valid
						if (!isEmailEmpty)
							result = ValidUtils.checkEmail(getActivity(), email);
						
						// If password isn't empty and result of
						// email checking is true, then check password
						if (!isPasswordEmpty && result.isSuccess())
							result = ValidUtils.checkPassword(getActivity(), password);
					}
				} else {
					// Sign-in branch: only when both email and password are empty is the generic
					// empty-fields error given; otherwise the email is checked first and then the
					// password.
					if (isEmailEmpty && isPasswordEmpty) {
						result = new CheckResult(emptyError, false);
					} else {
						// The email check result is replaced by the
						// password check result if the email is valid
						result = ValidUtils.checkEmail(getActivity(), email);
						
						// If email check true, then check password
						if (result.isSuccess()) {
							result = ValidUtils.checkPassword(getActivity(), password);
						}
					}
				}
				
				return result;
			}
		};
	}
}
