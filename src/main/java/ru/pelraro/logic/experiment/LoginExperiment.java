/*
 * Runs experiment-dependent actions by handing ExperimentFlow a branch for the experiment case and
 * one for the otherwise case, always under the same experiment name and source.
 * addExperimentParams appends query parameters to a Uri builder, showLoginVariant switches the
 * login activity's screen and logs an analytics event, and showOutlookVariant shows a screen with
 * no fallback. Activity actions share a base that keeps the activity and exposes it as a Context.
 */
package ru.pelraro.logic.experiment;

import android.content.Context;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.ui.auth.MailRuLoginActivity;

public class LoginExperiment {

	public void addExperimentParams(Context context, Uri.Builder builder) {
		// Both branches append the same two parameters; only the isExperiment value differs, true
		// or false.
		runVariants(context, new AddParamAction(builder, true),
				new AddParamAction(builder, false));
	}

	public void showLoginVariant(MailRuLoginActivity activity) {
		runVariants(activity, new ExperimentAction(activity),
				new DefaultAction(activity));
	}

	public void showOutlookVariant(MailRuLoginActivity activity) {
		// Null is passed as the otherwise branch, so only the experiment case has an action here.
		runVariants(activity, new ExperimentOutlookScreenAction(activity), null);
	}

	private void runVariants(Context context, Runnable action,
			Runnable backAction) {
		// The application context is used, so the flow does not hold the activity or Uri builder
		// beyond the passed actions.
		ExperimentFlow.create(context.getApplicationContext())
				.setExperimentName("Experiment_simple_signin")
				.setSource("hotmail").otherwise(backAction)
				.ifExperiment(action).start();
	}

	private class ExperimentAction extends ActivityAction {
		ExperimentAction(MailRuLoginActivity activity) {
			super(activity);
		}

		@Override
		@Analytics
		public void run() {
			mActivity.showExperimentScreen();
			Context context = getContext();
			// LinkedHashMap keeps insertion order for the event parameters.
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("isExperiment", String.valueOf(true));
			// The event is sent directly only when the activity is not an AnalyticsContext.
			if (!(context instanceof AnalyticsContext)) {
				AnalyticsTracker.getInstance(context).sendEvent(
						"Experiment_simple_signin_Event", params);
			}
		}
	}

	private class DefaultAction extends ActivityAction {
		DefaultAction(MailRuLoginActivity activity) {
			super(activity);
		}

		@Override
		@Analytics
		public void run() {
			// Shows the default screen and logs the same event name as the experiment branch, with
			// isExperiment false.
			mActivity.showDefaultScreen();
			Context context = getContext();
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("isExperiment", String.valueOf(false));
			if (!(context instanceof AnalyticsContext)) {
				AnalyticsTracker.getInstance(context).sendEvent(
						"Experiment_simple_signin_Event", params);
			}
		}
	}
	
	private class ExperimentOutlookScreenAction extends ActivityAction {
        ExperimentOutlookScreenAction(MailRuLoginActivity activity) {
            super(activity);
        }

        @Override
        public void run() {
            mActivity.showOutlookScreen();
        }
    }

	/**
	 * Static because it needs only the builder and flag, not the enclosing LoginExperiment.
	 */
	private static class AddParamAction implements Runnable {
		private Uri.Builder mBuilder;
		private boolean mIsExperiment;

		AddParamAction(Uri.Builder builder, boolean isExperiment) {
			mBuilder = builder;
			mIsExperiment = isExperiment;
		}

		@Override
		public void run() {
			mBuilder.appendQueryParameter("ExperimentID",
					"Experiment_simple_signin");
			mBuilder.appendQueryParameter("isExperiment",
					String.valueOf(mIsExperiment));
		}
	}

	/**
	 * Non-static base holding the activity; getContext returns that activity so the analytics
	 * check and tracker use it.
	 */
	private abstract class ActivityAction implements Runnable {
		MailRuLoginActivity mActivity;

		ActivityAction(MailRuLoginActivity activity) {
			mActivity = activity;
		}

		Context getContext() {
			return mActivity;
		}
	}

}
