/*
 * Holds the state of one mobile check deposit as a process-wide singleton. That state covers the
 * chosen account and amount, the captured front and back images, the deposit configuration and the
 * server's validation response. Bus handlers fill the image events, screens read and set the rest
 * through getters and setters, and the limit methods turn configuration values into display
 * strings. Submission runs as a background task built from the stored amount and account. A
 * navigation to a path ending in "login" unregisters and drops the instance, so the next
 * getInstance call creates and registers a fresh one.
 */
package com.q2.app.core.mrdc;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import files.FileUtils;

import com.bugsnag.android.Bugsnag;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.q2.app.core.CoreApplication;
import com.q2.app.core.R;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.mrdc.ImageProcessingResultEvent;
import com.q2.app.core.events.mrdc.ProcessBackImage;
import com.q2.app.core.events.mrdc.ProcessFrontImage;
import com.q2.app.core.events.network.WebNavigationEvent;
import com.q2.app.core.utils.Strings;
import com.q2.app.ws.models.RdcAccountEntity;
import com.q2.app.ws.models.RdcAdapterResponseEntity;
import com.q2.app.ws.models.RdcConfigurationEntity;
import com.q2.app.ws.models.RdcCreateResponseEntity;
import com.q2.app.ws.models.RdcNewPostResponseConfigurationEntity;
import com.q2.app.ws.models.RdcValidationFieldsEntity;
import com.q2.module_interfaces.ImageCapture.ImageCaptureError;

import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MrdcValidator {

	private static final String TAG = MrdcValidator.class.getName();

	/**
	 * Created lazily by getInstance and set back to null by clearMrdcValidatorInstance.
	 */
	private static MrdcValidator instance;

	protected RdcConfigurationEntity config;
	
	protected ArrayList<RdcAccountEntity> accountList = null;
	
	protected RdcAccountEntity account = null;
	/**
	 * 0.0 means no amount has been entered yet; shouldAllowFrontCheckCapture gates front capture
	 * on this value.
	 */
	protected double amount = 0.0;
	
	/**
	 * Filled by the bus handlers for captured images; resetValidatorInstance and
	 * clearMrdcValidatorInstance null both events.
	 */
	protected ImageProcessingResultEvent frontEvent = null;
	protected ImageProcessingResultEvent backEvent = null;

	protected File frontSubmissionData = null;
	protected File backSubmissionData = null;
	protected RdcNewPostResponseConfigurationEntity rdcNewPostResponse = null;
	/**
	 * When true, isValidAmount shows the server's amount error instead of running the local check.
	 */
	protected boolean postSubmitState = false;

	private File base64SubmissionImagesFile = null;
	private String frontBase64Data = null;
	private String backBase64Data = null;

	private int submissionResponseHttpStatusCode;

	private ImageCaptureError imageCaptureError = null;
	/**
	 * Starts true, and resetValidatorInstance sets it back to true.
	 */
	private boolean showingQuickTip = true;

	/**
	 * Registering here means each new instance receives ProcessFrontImage, ProcessBackImage and
	 * WebNavigationEvent posts on the default bus until clearMrdcValidatorInstance unregisters it.
	 */
	protected MrdcValidator() {
		ObserverBus.getInstance().registerToDefault(this);
	}

	/**
	 * Removes the whole "rdc" folder under the app cache directory; a failed delete is only
	 * logged, so the reset that calls this still completes.
	 */
	private void deleteRDCFiles() {
		File rdcFolder = new File(CoreApplication.getAppContext().getCacheDir(), "rdc");
		try {
			if (rdcFolder.exists()) {
				FileUtils.delete(rdcFolder);
			}
		} catch (IOException e) {
			Log.e(TAG, "IOException when deleting files from " + rdcFolder.getAbsolutePath());
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the position of the first validation entry whose field equals the error type's
	 * string, or -1 when there is no response or no match; AMOUNT, for example, matches an entry
	 * whose field is "amount".
	 */
	private int getIndexOfErrorFromRdcNewPOST(DepositErrorType errorType) {
		if(rdcNewPostResponse == null) {
			return -1;
		}
		for(RdcValidationFieldsEntity error : rdcNewPostResponse.validationFields) {
			if(error.field.equals(errorType.toString())) {
				// Return the index
				return rdcNewPostResponse.validationFields.indexOf(error);
			}
		}
		
		return -1;
	}

	public static MrdcValidator getInstance() {
		if (instance == null){
			instance = new MrdcValidator();
		}
		return instance;
	}
	
	/**
	 * Returns an empty string for an empty limit, otherwise the resource text followed by the
	 * formatted amount.
	 */
	private String makeAmountLimitMessage(Context context, int resID, String amountLimit) {
		String amountLimitString = "";
		String message = "";
		if(!amountLimit.isEmpty()) {
			Double formattedAmountLimit = null;
			try {
				formattedAmountLimit = Double.parseDouble(amountLimit);
			}
			catch(NullPointerException e) {
				Log.d(TAG, "Error formatting deposit limit, amount String is null");
			}
			catch(NumberFormatException formatEcx) {
				Log.d(TAG, "Error formatting deposit limit string, got exception: " + formatEcx.getMessage());
			}
			// When parsing failed, the raw text is shown behind a literal dollar sign, so "abc"
			// becomes " $abc".
			if(formattedAmountLimit != null) {
				// Uses the default-locale currency format, so "1500" parses to 1500.0 and shows as
				// " $1,500.00" under a US locale.
				message = " " + NumberFormat.getCurrencyInstance().format(formattedAmountLimit);
			}
			else {
				message = " $" + amountLimit;
			}
			amountLimitString = context.getString(resID)
							    + message;
		}
		return amountLimitString;
	}
	
	/**
	 * A limit of -1 or less yields an empty string; a limit of 3 yields the resource text plus "
	 * 3".
	 */
	private String makeCountLimitMessage(Context context, int resID, int countLimit) {
		String countLimitString = "";
		if(countLimit > -1) {
			countLimitString = context.getString(resID)
							+  " " 
							+ countLimit;
		}
		return countLimitString;
	}
	
	/**
	 * Formats with a fixed US locale, so 2500.5 becomes "$2,500.50" whatever the device locale is.
	 */
	private String makeItemLimitMessage(Context context, int resID, double itemLimit) {
		String itemLimitString = "";
		if(itemLimit > -1) {
			itemLimitString = context.getString(resID)
							+ " " 
							+ NumberFormat.getCurrencyInstance(new Locale("en","US")).format(itemLimit);
		}
		return itemLimitString;
	}

	@Subscribe
	public void capturedBackOfCheck(ProcessBackImage processBackImageEventResult) {
		// Stores the event's image file as the back result, with null as the middle argument.
		setBackEvent(new ImageProcessingResultEvent("back", null, processBackImageEventResult.getFile()));
	}

	@Subscribe
	public void capturedFrontOfCheck(ProcessFrontImage processFrontImageEventResult) {
		setFrontEvent(new ImageProcessingResultEvent("front", null, processFrontImageEventResult.getFile()));
	}

	/**
	 * Unregisters first so the dropped instance stops receiving bus events; nulling instance makes
	 * getInstance build a new one.
	 */
	protected void clearMrdcValidatorInstance() {
		ObserverBus.getInstance().unregisterFromDefault(this);
		instance = null;
		
		accountList = null;
		account = null;
		config = null;
		frontEvent = null;
		backEvent = null;
		rdcNewPostResponse = null;
		base64SubmissionImagesFile = null;
	}

	/**
	 * Returns a parsed entity, or a new empty entity when the response or its config is null or
	 * JSON parsing fails, so callers never receive null.
	 */
	public RdcAdapterResponseEntity decodeSubmissionResponse(RdcCreateResponseEntity response) {

		String decodedstring = null;

		if (response != null) {
			String config = response.data.form.config;
			if (config != null){
				// The config string holds Base64-encoded JSON, which is decoded before Gson parses
				// it.
				decodedstring = Strings.decodeBase64String(config);

				Gson gson = new Gson();
				Type type = new TypeToken<RdcAdapterResponseEntity>() {}.getType();

				try {
					return gson.fromJson(decodedstring, type);
				}
				catch (Exception e) {
					Log.d(TAG, "Exception decoding submission response: " + decodedstring + "\n\tException: " +e.getMessage() );
					// Parse failures are reported to Bugsnag as well as logged with the decoded
					// text.
					Bugsnag.notify(e);
				}
			}
		}
		return new RdcAdapterResponseEntity();
	}

	/**
	 * Requires account to be non-null because its value is read here; amount and account value are
	 * passed as strings. THREAD_POOL_EXECUTOR runs the task on the shared pool rather than the
	 * serial default executor.
	 */
	public void doFinalVerificationAndSubmit(String frontBase64Data, String backBase64Data) {
		MrdcCheckSubmission postTask =new MrdcCheckSubmission(frontBase64Data,backBase64Data,String.valueOf(getAmount()),String.valueOf(getAccount().value));
		
		postTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public RdcAccountEntity getAccount() {
		return account;
	}

	public ArrayList<RdcAccountEntity> getAccountList() {
		return accountList;
	}

	public double getAmount() {
		return amount;
	}

	/**
	 * Takes the first non-empty value in this order: remaining calendar-day, daily, weekly and
	 * monthly amounts, then the same four totals. Returns an empty string when config is null or
	 * every value is null or empty.
	 */
	public String getAmountLimit(Context context) {
		String amountLimit = "";
		if(config != null) {
			if(config.CalDailyAmtRemain != null && !config.CalDailyAmtRemain.isEmpty()) {
				amountLimit = makeAmountLimitMessage(context, R.string._t_mob_rdc_limit_rem_amount_cal_day, config.CalDailyAmtRemain);
			}
			else if(config.DailyAmtRemain != null && !config.DailyAmtRemain.isEmpty()) {
				amountLimit = makeAmountLimitMessage(context, R.string._t_mob_rdc_limit_rem_amount_day, config.DailyAmtRemain);
			}
			else if(config.WeeklyAmtRemain != null && !config.WeeklyAmtRemain.isEmpty()) {
				amountLimit = makeAmountLimitMessage(context, R.string._t_mob_rdc_limit_rem_amount_week, config.WeeklyAmtRemain);
			}
			else if(config.MonthlyAmtRemain != null && !config.MonthlyAmtRemain.isEmpty()) {
				amountLimit = makeAmountLimitMessage(context, R.string._t_mob_rdc_limit_rem_amount_month, config.MonthlyAmtRemain);
			}
			else if(config.CalDailyAmt != null && !config.CalDailyAmt.isEmpty()) {
				// The calendar-day total and the plain daily total share the same day label.
				amountLimit = makeAmountLimitMessage(context, R.string._t_mob_rdc_limit_amount_day, config.CalDailyAmt);
			}
			else if(config.DailyAmt != null && !config.DailyAmt.isEmpty()) {
				amountLimit = makeAmountLimitMessage(context, R.string._t_mob_rdc_limit_amount_day, config.DailyAmt);
			}
			else if(config.WeeklyAmt != null && !config.WeeklyAmt.isEmpty()) {
				amountLimit = makeAmountLimitMessage(context, R.string._t_mob_rdc_limit_amount_week, config.WeeklyAmt);
			}
			else if(config.MonthlyAmt != null && !config.MonthlyAmt.isEmpty()) {
				amountLimit = makeAmountLimitMessage(context, R.string._t_mob_rdc_limit_amount_month, config.MonthlyAmt);
			}
		}
		return amountLimit;
	}

	public String getBackBase64Data() {
		return backBase64Data;
	}

	public ImageProcessingResultEvent getBackEvent() {
		return backEvent;
	}

	public File getBackSubmissionData() {
		return backSubmissionData;
	}

	public File getBase64SubmissionImagesFile() {
		return base64SubmissionImagesFile;
	}
	
	public RdcConfigurationEntity getConfig() {
		return this.config;
	}

	/**
	 * Uses the same priority as getAmountLimit but tests only for null, since these are boxed
	 * values unboxed into makeCountLimitMessage. A present value of -1 still wins its branch and
	 * gives an empty string.
	 */
	public String getCountLimit(Context context) {
		String countLimit = "";
		if(config != null) {
			if(config.CalDailyTransactionRemain != null) {
				countLimit = makeCountLimitMessage(context, R.string._t_mob_rdc_limit_rem_count_cal_day, config.CalDailyTransactionRemain);
			}
			else if(config.DailyCountRemain != null) {
				countLimit = makeCountLimitMessage(context, R.string._t_mob_rdc_limit_rem_count_day, config.DailyCountRemain);
			}
			else if(config.WeeklyCountRemain != null) {
				countLimit = makeCountLimitMessage(context, R.string._t_mob_rdc_limit_rem_count_week, config.WeeklyCountRemain);
			}
			else if(config.MonthlyCountRemain != null) {
				countLimit = makeCountLimitMessage(context, R.string._t_mob_rdc_limit_rem_count_month, config.MonthlyCountRemain);
			}
			else if(config.CalDailyTransaction != null) {
				countLimit = makeCountLimitMessage(context, R.string._t_mob_rdc_limit_count_cal_day, config.CalDailyTransaction);
			}
			else if(config.DailyCount != null) {
				countLimit = makeCountLimitMessage(context, R.string._t_mob_rdc_limit_count_day, config.DailyCount);
			}
			else if(config.WeeklyCount != null) {
				countLimit = makeCountLimitMessage(context, R.string._t_mob_rdc_limit_count_week, config.WeeklyCount);
			}
			else if(config.MonthlyCount != null) {
				countLimit = makeCountLimitMessage(context, R.string._t_mob_rdc_limit_count_month, config.MonthlyCount);
			}
		}
		return countLimit;
	}

	public String getFrontBase64Data() {
		return frontBase64Data;
	}

	public ImageProcessingResultEvent getFrontEvent() {
		return frontEvent;
	}

	public File getFrontSubmissionData() {
		return frontSubmissionData;
	}

	public ImageCaptureError getImageCaptureError() {
		return imageCaptureError;
	}

	public String getItemLimit(Context context) {
		String itemLimit = "";
		if(config != null) {
			// Only a positive item limit produces a message; 0 gives an empty string.
			if(config.ItemAmt > 0) {
				itemLimit = makeItemLimitMessage(context, R.string._t_mob_rdc_limit_rem_amount_item, config.ItemAmt);
			}
		}
		return itemLimit;
	}

	public RdcNewPostResponseConfigurationEntity getRdcNewPostResponse() {
		return rdcNewPostResponse;
	}

	public int getSubmissionResponseHttpStatusCode() {
		return submissionResponseHttpStatusCode;
	}
	
	/**
	 * Returns true when any validation entry's field matches the type, and false when no response
	 * is stored.
	 */
	public boolean hasSubmissionError(DepositErrorType errorType) {
		if(rdcNewPostResponse == null) {
			return false;
		}
		for(RdcValidationFieldsEntity error : rdcNewPostResponse.validationFields) {
			if(error.field.equals(errorType.toString())) {
				return true;
			}
		}
		return false;
	}

	public boolean isPostSubmitState() {
		return postSubmitState;
	}

	public boolean isShowingQuickTip() {
		return showingQuickTip;
	}
	
	public String isValidAmount(Context context, double amount) {
		if(config == null) {
			return "";
		}
		String amountErrorMessage = "";
		
		int indexOfAmountError = getIndexOfErrorFromRdcNewPOST(DepositErrorType.AMOUNT);
		
		// After a submission whose response lists an "amount" entry, that entry's server message
		// is returned as it stands, whatever amount is passed in.
		if(postSubmitState && indexOfAmountError != -1) {
			amountErrorMessage = rdcNewPostResponse.validationFields.get(indexOfAmountError).msg;
		}
		else {
			// Otherwise the amount is checked locally against the config, with a new
			// InlineValidationManager on each call.
			amountErrorMessage = new InlineValidationManager(config).getInlineValidationMessage(context, amount);
		}
		return amountErrorMessage;
	}

	public boolean isValidTransaction() {
		return true;
	}

	@Subscribe
	public void onEvent(WebNavigationEvent event) {
		// Any path ending in "login", such as ".../login", triggers the full reset.
		if(event.getPath().endsWith("login")) {
			//  We've navigated to the Login page, we should reset.
			clearMrdcValidatorInstance();
		}
	}
	
	public void proceedWithErrors(
			String operator, String dropdown) {
		
		new MrdcCheckSubmissionWithErrors().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Clears the deposit in progress but keeps the registration, config, account list and
	 * postSubmitState. account becomes an empty entity rather than null, so
	 * doFinalVerificationAndSubmit can still read its value.
	 */
	public void resetValidatorInstance() {
		deleteRDCFiles();
		frontEvent = null;
		backEvent = null;
		account = new RdcAccountEntity();
		amount = 0.0;
		showingQuickTip = true;
		rdcNewPostResponse = null;
		
		System.gc();
	}

	public void resolveSubmissionError(DepositErrorType errorType) {
		String errorTypeString = errorType.toString();
		if(rdcNewPostResponse == null) {
			return;
		}
		// Matches are collected first and removed afterwards, because removing from the list
		// inside the for-each loop would throw ConcurrentModificationException. Every entry for
		// the type is removed, not only the first.
		List<RdcValidationFieldsEntity> errorsToRemove = new ArrayList<RdcValidationFieldsEntity>();
		for(RdcValidationFieldsEntity error : rdcNewPostResponse.validationFields) {
			if(error.field.equals(errorTypeString)) {
				errorsToRemove.add(error);
			}
		}
		rdcNewPostResponse.validationFields.removeAll(errorsToRemove);

	}

	/**
	 * Simple static enum that defines the three types of errors we may get back.
	 * Note that the string representations should match the <code>field</code>
	 * attribute of the corresponding item in the <code>validationFields</code>
	 * array on the <code>rdcNewPostResponse</code>.
	 */
	public enum DepositErrorType {
		FRONT("front"), BACK("back"), AMOUNT("amount");

		private final String stringValue;
		DepositErrorType(String value) { stringValue = value; }
		@Override
		public String toString() { return stringValue; }
	}

	public void setAccount(RdcAccountEntity account) {
		this.account = account;
	}

	public void setAccountList(ArrayList<RdcAccountEntity> accountList) {
		this.accountList = accountList;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}
	
	public void setBackBase64Data(String backBase64Data) {
		this.backBase64Data = backBase64Data;
	}

	public void setBackEvent(ImageProcessingResultEvent backEvent) {
		this.backEvent = backEvent;
	}

	public void setBackSubmissionData(File backSubmissionData) {
		this.backSubmissionData = backSubmissionData;
	}

	public void setBase64SubmissionImagesFile(File base64SubmissionImagesFile) {
		this.base64SubmissionImagesFile = base64SubmissionImagesFile;
	}


	public void setConfig(RdcConfigurationEntity config) {
		// A null argument is replaced by an empty configuration, so config is non-null after this
		// call.
		this.config = config == null ? (new RdcConfigurationEntity()) : config;
	}

	public void setFrontBase64Data(String frontBase64Data) {
		this.frontBase64Data = frontBase64Data;
	}

	public void setFrontEvent(ImageProcessingResultEvent frontEvent) {
		this.frontEvent = frontEvent;
	}

	public void setFrontSubmissionData(File frontSubmissionData) {
		this.frontSubmissionData = frontSubmissionData;
	}

	public void setImageCaptureError(ImageCaptureError imageCaptureError) {
		this.imageCaptureError = imageCaptureError;
	}

	public void setPostSubmitState(boolean needsPost) {
		this.postSubmitState = needsPost;
	}

	public void setRdcNewPostResponse(
			RdcNewPostResponseConfigurationEntity rdcNewPostResponseConfigurationEntity) {
		this.rdcNewPostResponse = rdcNewPostResponseConfigurationEntity;
	}

	public void setShowingQuickTip(boolean showingQuickTip) {
		this.showingQuickTip = showingQuickTip;
	}

	public void setSubmissionResponseHttpStatusCode(
			int submissionResponseHttpStatusCode) {
		this.submissionResponseHttpStatusCode = submissionResponseHttpStatusCode;
	}

	public void setToPostErrorNewState() {
		if(config != null) {
			// Nothing changes when config is null.
			config.MultiStep = false;
		}
	}

	public boolean shouldAllowFrontCheckCapture() {
		// Front capture is allowed only once a positive amount is set; 0.0 or a negative amount
		// blocks it.
		return amount > 0.0;
	}
}
