package com.selvibex.core.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.selvibex.core.R;
import com.selvibex.core.api.AppConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utilities for View operations.
 */
public class ViewUtils {
	/**
	 * The layout is inflated without a parent, so the caller must attach the returned view
	 * somewhere before it is shown.
	 */
	public static View loadLayout(Context context, int layoutId) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(layoutId, null);
		
		return view;
	}

	/**
	 * Switches a visibility for a concrete views. If firstView will
	 * be visible, then lastView isn't and vice versa.
	 * 
	 * @param firstView
	 * @param lastView
	 */
	public static void switchViewsVisibility(View firstView, View lastView) {
		if (firstView == null || lastView == null)
			return;
		
		// firstView is always shown and lastView always removed from layout (GONE, taking no
		// space); to swap them, call again with the arguments reversed.
		firstView.setVisibility(View.VISIBLE);
		lastView.setVisibility(View.GONE);
	}
	
	/**
	 * Creates a {@link ProgressDialog} with default waiting
	 * message from resources and isn't cancelable.
	 *  
	 * @param context
	 * @return {@link ProgressDialog}
	 */
	public static ProgressDialog getProgressDialog(Context context) {
		// Uses R.string.waiting as the message and is not cancelable.
		return getProgressDialog(context, R.string.waiting);
	}
	
	/**
	 * Creates a non-cancelable {@link ProgressDialog} with
	 * required message.
	 * @param context
	 * @param messageResourceId
	 * @return {@link ProgressDialog}
	 */
	public static ProgressDialog getProgressDialog(Context context, int messageResourceId) {
		return getProgressDialog(context, messageResourceId, false);
	}
	
	/**
	 * Creates a customizable {@link ProgressDialog},
	 * which message is a required message and which is cancelable
	 * if isCancelable is true.
	 * @param context
	 * @param messageResourceId
	 * @param isCancelable
	 * @return {@link ProgressDialog}
	 */
	public static ProgressDialog getProgressDialog(Context context, int messageResourceId,
			boolean isCancelable) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		String message = context.getResources().getString(messageResourceId);
		
		progressDialog.setMessage(message);
		// Indeterminate means a spinner with no progress value to update.
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(isCancelable);
		
		return progressDialog;
	}
	
	/**
	 * Shows a simple error dialog with required error message.
	 * 
	 * @param context
	 * @param messageResourceId
	 */
	public static void showErrorDialog(Context context, int messageResourceId) {
		// A null context here shows nothing, while the String overloads pass null on and get the
		// RuntimeException from createAndShowDialog.
		if (context != null) {
			String message = context.getResources().getString(messageResourceId);
			
			createAndShowDialog(context, ContextHandler.instance().get(), message, R.string.dialog_error_title);
		}
	}
	
	/**
	 * Shows a simple error dialog with required error message.
	 * @param context
	 * @param errorMessage
	 */
	public static void showErrorDialog(Context context, String errorMessage) {
		createAndShowDialog(context, ContextHandler.instance().get(), errorMessage, R.string.dialog_error_title);
	}
	
	/**
	 * Shows a simple info dialog with required info message.
	 * 
	 * @param context
	 * @param infoMessage
	 */
	public static void showInfoDialog(Context context, String infoMessage) {
		createAndShowDialog(context, ContextHandler.instance().get(), infoMessage, R.string.dialog_info_title);
	}

	/**
	 * Shows a simple info dialog with required info message.
	 * 
	 * @param context
	 * @param messageResourceId
	 */
	public static void showInfoDialog(Context context, int messageResourceId) {
		if (context != null) {
			String message = context.getResources().getString(messageResourceId);
			
			createAndShowDialog(context, ContextHandler.instance().get(), message, R.string.dialog_info_title);
		}
	}

	/**
	 * Shows a simple info dialog with required info message.
	 * After click on OK button this callback calls.
	 * 
	 * @param context
	 * @param infoMessage
	 * @param callback
	 */
	public static void showInfoDialog(Context context, String infoMessage, DialogInterface.OnClickListener callback) {
		createAndShowDialog(context, ContextHandler.instance().get(), infoMessage, R.string.dialog_info_title, callback);
	}
	
	/**
	 * Makes a link from string clickable and renders it like HTML layout.
	 * 
	 * @param message string to work with
	 * @return {@link Spanned} object to work with
	 */
	public static Spanned getTextWithClickableLinsk(String message) {
		// Html.fromHtml parses the whole message, so any other markup already in it is rendered as
		// well, not only the inserted anchors.
		String newMessage = makeLinksClickable(message);
		
		return Html.fromHtml(newMessage);
	}
	
	/**
	 * Can handle ENTER button click.
	 * 
	 * @param callback to handle
	 * @return {@link View.OnKeyListener}
	 */
	public static View.OnKeyListener getOnEnterKeyListener(final Runnable callback) {
		return new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// Runs only on ACTION_DOWN, so one Enter press triggers the callback once rather
				// than on both down and up.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					callback.run();
					
				}
				
				// Returning false leaves the event unconsumed, so the view still gets its own
				// Enter handling.
				return false;
			}
		};
	}
	
	/**
	 * Shows a short toast
	 * 
	 * @param context
	 * @param messageResourceId message id from resources
	 */
	public static void showShortToast(Context context, int messageResourceId) {
		// Any failure, such as an unknown resource id, is swallowed and no toast appears.
		try {
			Toast acceptToast = Toast.makeText(context, messageResourceId, Toast.LENGTH_SHORT);
			
			acceptToast.show();
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Shows a short toast
	 * 
	 * @param context
	 * @param message
	 */
	public static void showShortToast(Context context, String message) {
		try {
			Toast acceptToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
			
			acceptToast.show();
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Gets an advertising WebView with required url.
	 * 
	 * @param context
	 * @param adsUrl small ads url
	 * @return {@link View} with layout from xml
	 */
	public static View getAdsWebView(final Context context, String adsUrl) {
		View adsRoot = ViewUtils.loadLayout(context, R.layout.ads_layout);
		WebView adsWebView = (WebView) adsRoot.findViewById(R.id.ads_webview);

		adsWebView.setWebViewClient(new WebViewClient() {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        	boolean result = false;
	        	
	        	// URLs under the small-ads address load inside the WebView; any other URL opens in
	        	// an external browser and the WebView does not load it.
	        	if (!url.contains(AppUtils.instance().getSmallAdsUrl())) {
		        	// URLs still containing the RANDOM_NUMBER_HERE placeholder are not opened in a browser
		        	if (!url.contains("RANDOM_NUMBER_HERE")) {
			            Intent startBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			            context.startActivity(startBrowser);
			            result = true;
		        	}
	        	} else {
	        		// Reached only for small-ads URLs; the default returns false, so the WebView
	        		// loads them itself.
	        		result = super.shouldOverrideUrlLoading(view, url);
	        	}
	        	
	            return result;
	        }
	    });
		adsWebView.getSettings().setJavaScriptEnabled(true);
		adsWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		adsWebView.loadUrl(AppHttpUtils.urlWrapper(adsUrl));
		
		return adsRoot;
	}
	
	/**
	 * Send an email with required parameters.
	 * 
	 * @param parent
	 * @param to
	 * @param subject
	 * @param message
	 */
	public static void email(Activity parent, String[] to, String subject, String message) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);
        parent.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}

	/**
	 * Send an email with required parameters.
	 * 
	 * @param appContext
	 * @param to
	 * @param subject
	 * @param message
	 */
	public static void email(Context appContext, String[] to, String subject, String message) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK on the
        // intent that is started, here the chooser; the Activity overload above does without it.
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(Intent.createChooser(emailIntent, "Send mail...").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
	
	public static void openLinkInBrowser(Context context, String link) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		
		i.setData(Uri.parse(link));
		// NEW_TASK lets this be called with any context, not only an Activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	@SuppressWarnings("deprecation")
	public static Notification getNotification(Context context, int iconResourceId, String notificationText) {
		// Create a new notification
		Notification notification = new Notification(iconResourceId, notificationText, System.currentTimeMillis());
		
		// The flags are assigned, not OR-ed, so this is the only flag set; the notification is
		// dismissed when tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		
		// Create new intent
		Intent newDataIntent = new Intent("android.intent.action.HOST_NEW_DATA_BECAME_AVAILABLE");

		// Put extra parameter - host app name
		newDataIntent.putExtra("Host_App_Name", AppConfig.instance().getBrandName());

		// Get pending intent
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, newDataIntent, PendingIntent.FLAG_UPDATE_CURRENT);


		// The text is used as the title and the body is empty; tapping sends the broadcast above.
		notification.setLatestEventInfo(context, notificationText, "", pendingIntent);

		return notification;
	}
	
	private static String makeLinksClickable(String message) {
		String newMessage;
		
		try {
			newMessage = message;
			
			// Searching runs on this untouched copy, because newMessage gains href text containing
			// "http" that would be found again.
			String tmpMessage = message;
			boolean isAllMessageHandled = false;
			
			// The loop ends only through the return below, once no "http" remains in tmpMessage.
			while (!isAllMessageHandled) {
				int linkStart = tmpMessage.indexOf("http");
				
				if (linkStart == -1)
					return newMessage;
				
				int linkEnd = 0;
				int length = tmpMessage.length() - 1;
				
				for (int i = linkStart; i <= length; i++) {
					// A link ends on the character before the next space, or at the last character
					// of the string.
					if ((i == length) || (tmpMessage.charAt(i + 1) == ' ')) {
						linkEnd = i;
						break;
					}
				}
				
				if (linkEnd > linkStart) {
					String currentLink = tmpMessage.substring(linkStart, linkEnd + 1);
					String link = String.format("<a href=\"%s\">%s</a> ", currentLink, currentLink);
					
					// Links are matched literally and only where a space or the end follows, so a
					// link that begins a longer one is not replaced inside it or inside an anchor
					// made before.
					String wholeLink = Pattern.quote(currentLink) + "(?=\\s|$)";
					newMessage = newMessage.replaceAll(wholeLink, Matcher.quoteReplacement(link));
					// Each found link is blanked out of the search copy so the next indexOf moves
					// past it; every occurrence of the same link is replaced at once in both
					// strings.
					tmpMessage = tmpMessage.replaceAll(wholeLink, " ");
				}
			}
		}
		catch (Exception e) {
			// Any exception, including a null message, returns the input unchanged.
			newMessage = message;
		}
		
		return newMessage;
	}

	private static void createAndShowDialog(Context context, Handler handler, String infoMessage,
			int titleResourceId) {
		createAndShowDialog(context, handler, infoMessage, titleResourceId, null);
	}
	
	private static void createAndShowDialog(final Context context, Handler handler, final String infoMessage,
			final int titleResourceId, final DialogInterface.OnClickListener callback) {
		// A null context is rejected before any dialog work, and this throw is outside the try
		// below, so it reaches the caller.
		if (context == null)
			throw new RuntimeException("Context can't be null while showing dialog");
		
		// Exceptions while building or showing, such as a context that cannot host a window, are
		// dropped, so no dialog appears and the caller is not told.
		try {
			// Create and check dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			builder.setTitle(titleResourceId);
			builder.setMessage(infoMessage);
			// Back does not close the dialog; only the OK button does.
			builder.setCancelable(false);
			// A null callback is allowed; the button then only dismisses the dialog.
			builder.setPositiveButton(R.string.dialog_ok_label, callback);

			AlertDialog dialog = builder.create();

			// Center the dialog window
			dialog.getWindow().setGravity(Gravity.CENTER);
	
			// After creating show a dialog
			dialog.show();
		}
		catch (Exception e) {
		}
	}
}
