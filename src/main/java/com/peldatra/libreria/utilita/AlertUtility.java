/*
 * Shows single-button and yes/no AlertDialogs without a title bar, with button labels taken from
 * the app's string resources. Each button listener runs the caller's OnAlertButtonClick first and
 * then dismisses the dialog. The instance is created on the first getInstance call and then
 * reused. It holds no state, so each dialog depends only on the arguments passed in.
 */
package com.peldatra.libreria.utilita;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import ansa.app.R;

public class AlertUtility {

	// Singleton
	private static AlertUtility instance;

	/**
	 * Private Constructor of the singleton AlertUtility
	 * */
	private AlertUtility() {

	}

	/**
	 * Get Instance. If the instance is null, than creates a new instance,
	 * otherwise return the instance of the singleton.
	 * 
	 * @return
	 */
	public static AlertUtility getInstance() {
		if (instance == null) {
			instance = new AlertUtility();
		}
		return instance;
	}

	/**
	 * When doneNotFired is true, cancelling the dialog with back or an outside touch runs the same
	 * callback as OK; when false, cancelling just closes it.
	 */
	public void showAlert(Context context, String mexToshow,
			boolean doneNotFired, final OnAlertButtonClick click) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// This must come before show(), since window features can't be requested once the dialog's
		// content is set up.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setMessage(mexToshow);
		dialog.setButton(
				context.getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// click may be null, in which case OK only dismisses the dialog.
						if (click != null) {
							click.onClick();
						}
						dialog.dismiss();

					}

				});
		if (doneNotFired) {
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {

					if (click != null) {
						click.onClick();
					}
					dialog.dismiss();

				}
			});
		}

		dialog.show();
	}

	public void showAlert(Context context, String mexToshow,
			final OnAlertButtonClick click) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setMessage(mexToshow);
		dialog.setButton(
				context.getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						if (click != null) {
							click.onClick();
						}
						dialog.dismiss();

					}

				});

		dialog.show();
	}

	public void showTwoButtonAlert(Context context, String mexToshow,
			final OnAlertButtonClick clickYes,
			final OnAlertButtonClick clickNo, boolean cancelable) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setMessage(mexToshow);
		// With cancelable false, the back key does not close the dialog, so one of the two buttons
		// must be pressed.
		dialog.setCancelable(cancelable);
		// clickYes is called without a null check, so callers must pass one; clickNo below may be
		// null.
		dialog.setButton(context.getResources().getString(R.string.si),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						clickYes.onClick();
						dialog.dismiss();

					}

				});
		dialog.setButton2(context.getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (clickNo != null)
							clickNo.onClick();
						dialog.dismiss();

					}

				});

		dialog.show();

	}

	/**
	 * Callback with no arguments; the dialog passes on neither which button was pressed nor the
	 * dialog itself.
	 */
	public interface OnAlertButtonClick {

		void onClick();
	}

}
