/*
 * Builds and shows the app's title-less popup dialogs: an error box, a yes/no confirm, a simple
 * title-and-subtitle message, an arbitrary custom view, and a list of linked apps loaded from the
 * network. Most of them call showPopUpBackground on the stored MainTabActivity when they open.
 * They call hidePopupBackground on it when closed by their button or cancelled, so
 * registerMainTabActivity must run before any of them is used. The linked-app dialog is shown at
 * once and filled in later, when NetworkUtil.loadFabNetwork delivers its response.
 */
package com.ixrelin.heroiclegends.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.dto.GetFabNetworkResponse;
import com.ixrelin.heroiclegends.network.NetworkUtil;
import com.ixrelin.heroiclegends.network.ResultHandler;
import com.ixrelin.heroiclegends.views.main.MainTabActivity;

public class DialogUtil {

	/**
	 * Shared by every dialog built here and null until registerMainTabActivity sets it; holding it
	 * statically keeps that activity reachable for as long as this class is loaded.
	 */
	private static MainTabActivity	mMainTabActivity;

	public static Dialog getPopup(Context context) {
		return getPopup(context, R.style.AnimatedPopup);
	}

	/**
	 * The anim argument is used as the dialog's theme resource, so it selects window animations
	 * and styling; FEATURE_NO_TITLE has to be requested before setContentView is called on the
	 * dialog.
	 */
	public static Dialog getPopup(Context context, int anim) {
		Dialog ret = new Dialog(context, anim);
		ret.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return ret;
	}

	/**
	 * The text argument is a string resource id. Unlike the other show methods, this one leaves
	 * the popup background untouched, and any exception while inflating or showing is swallowed,
	 * so the returned dialog may never have been shown.
	 */
	public static Dialog showErrorDialog(Context context, int text) {
		Dialog ret = getPopup(context);
		try {
			final View v = LayoutInflater.from(context).inflate(R.layout.popup_error_pseudoexist, null);
			((TextView) v.findViewById(R.id.text)).setText(text);
			// Copied into a final local so the anonymous click listener can capture it.
			final Dialog d = ret;
			v.findViewById(R.id.close).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					d.dismiss();
				}
			});
			d.setContentView(v);
			d.show();
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * The dialog is shown with an empty list and the rows are appended later, so it may stay empty
	 * if the load fails. The new Handler binds to the calling thread's Looper, so this must be
	 * called from a thread that has one, normally the UI thread.
	 */
	public static Dialog showFabDialog(final Context context) {
		final Dialog ret = getPopup(context, R.style.FabAnimation);
		View v = LayoutInflater.from(context).inflate(R.layout.popup_fab, null);
		mMainTabActivity.showPopUpBackground();
		ViewGroup parent = (ViewGroup) v.findViewById(R.id.ll);
		NetworkUtil.loadFabNetwork(context, new ResultHandler<GetFabNetworkResponse.FNETList>(new Handler()) {
			@Override
			public void onResponse(GetFabNetworkResponse.FNETList response) {
				super.onResponse(response);
				try {
					View convertView;
					// Each group adds a padded header TextView and then one inflated row per item.
					// An exception at any point, such as a null entry or icon, stops the loop, and
					// the rows already added stay on screen.
					for (final GetFabNetworkResponse.FabItems fabItems : response.items) {

						TextView textView = new TextView(context);
						textView.setPadding((int) context.getResources().getDimension(R.dimen.dim5dip), 0, 0, 0);
						textView.setTextAppearance(context, R.style.FabMoreTitle);
						textView.setText(fabItems.title);
						parent.addView(textView);
						for (final GetFabNetworkResponse.FabItem fabItem : fabItems.items) {
							convertView = LayoutInflater.from(context).inflate(R.layout.popup_fab_item, null);
							((ImageView) convertView.findViewById(R.id.iv)).setImageBitmap(fabItem.icon.toImage());
							((TextView) convertView.findViewById(R.id.title)).setText(fabItem.title);
							convertView.findViewById(R.id.btn).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// ACTION_VIEW on the item's download URL lets whichever
									// installed app handles that URI open it.
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setData(Uri.parse(fabItem.url_download));
									context.startActivity(intent);
								}
							});
							parent.addView(convertView);
						}
					}
				} catch (Exception e) {
				}
			}
		});
		v.findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ret.dismiss();
				mMainTabActivity.hidePopupBackground();
			}
		});
		// Cancelling, by back press or an outside touch, dismisses the dialog without going
		// through btn_close, so the background has to be hidden here as well.
		ret.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mMainTabActivity.hidePopupBackground();
			}
		});
		ret.setContentView(v);
		ret.show();
		return ret;
	}

	public static Dialog showSimpleDialog(Context context, int title, int subtitle) {
		return showSimpleDialog(context, title, subtitle, null);
	}

	/**
	 * Yes and no both hide the background, dismiss, and then notify the listener; a cancel also
	 * reports no(), so the listener always hears exactly one answer.
	 */
	public static Dialog showConfirmDialog(final Context context, final String title, final OnConfirmListener confirmListener) {
		final Dialog ret = getPopup(context);
		final View v = LayoutInflater.from(context).inflate(R.layout.popup_yes_no, null);
		((TextView) v.findViewById(R.id.text)).setText(title);

		mMainTabActivity.showPopUpBackground();

		v.findViewById(R.id.btn_no).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainTabActivity.hidePopupBackground();
				ret.dismiss();
				if (confirmListener != null) {
					confirmListener.no();
				}
			}
		});
		v.findViewById(R.id.btn_yes).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainTabActivity.hidePopupBackground();
				ret.dismiss();
				if (confirmListener != null) {
					confirmListener.yes();
				}
			}
		});
		ret.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mMainTabActivity.hidePopupBackground();
				if (confirmListener != null) {
					confirmListener.no();
				}
			}
		});

		ret.setContentView(v);
		ret.show();
		return ret;
	}

	/**
	 * closeListener is only called from the close button; a cancel hides the background but does
	 * not notify it, and the boolean that onClose returns is ignored.
	 */
	public static Dialog showSimpleDialog(final Context context, int title, int subtitle, final OnPopupCloseListener closeListener) {
		final Dialog ret = getPopup(context);

		mMainTabActivity.showPopUpBackground();

		View v = LayoutInflater.from(context).inflate(R.layout.popup_simple, null);
		((TextView) v.findViewById(R.id.title)).setText(title);
		((TextView) v.findViewById(R.id.subtitle)).setText(subtitle);

		v.findViewById(R.id.close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ret.dismiss();
				mMainTabActivity.hidePopupBackground();
				if (closeListener != null) {
					closeListener.onClose();
				}
			}
		});
		ret.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mMainTabActivity.hidePopupBackground();
			}
		});
		ret.setContentView(v);
		ret.show();
		return ret;
	}

	public static Dialog showCustomDialog(Context context, View v) {
		return showCustomDialog(context, v, R.style.AnimatedPopup);
	}

	/**
	 * The style argument is used as the dialog theme. This method does not show the popup
	 * background itself, yet a cancel calls both hidePopupBackground overloads on the registered
	 * activity; exceptions while showing are swallowed.
	 */
	public static Dialog showCustomDialog(Context context, View customView, int style) {
		Dialog d = getPopup(context, style);
		try {
			d.setContentView(customView);
			d.show();
			d.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					mMainTabActivity.hidePopupBackground();
					mMainTabActivity.hidePopupBackground(true);
				}
			});
		} catch (Exception e) {
		}
		return d;
	}

	/**
	 * Must be called before any show method that touches the popup background, otherwise those
	 * calls hit a null field.
	 */
	public static void registerMainTabActivity(MainTabActivity mainTabActivity) {
		mMainTabActivity = mainTabActivity;
	}

	/**
	 * showSimpleDialog ignores the result of onClose.
	 */
	public static interface OnPopupCloseListener {
		public boolean onClose();
	}

	public static interface OnConfirmListener {
		public void no();

		public void yes();
	}
}
