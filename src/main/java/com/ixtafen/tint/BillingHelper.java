/*
 * Binds to the in-app billing service when constructed, then uses that binding to start purchases,
 * read owned items and fetch product details for one activity. The service connection stores the
 * binder interface in billingService and, if the activity implements Listener, tells it that
 * billing is ready. Every query method needs that connection to have completed first. Owned
 * product ids read from the service are written into boolean app preferences keyed by the id.
 * disconnect releases the binding.
 */
package com.ixtafen.tint;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.ixtafen.common.util.AndroidUtils;
import com.ixtafen.common.util.Logger;
import com.ixtafen.tint.prefs.AppPrefs;

import java.util.Collections;
import java.util.List;

public class BillingHelper {
	private boolean querying;
	private Activity activity;
	private IInAppBillingService billingService;
	private ServiceConnection connection;
	private Listener listener;
	private Handler handler;

	public static BillingHelper create(Activity activity) {
		return new BillingHelper(activity);
	}

	/**
	 * The activity becomes the listener only when it implements Listener; otherwise readiness is
	 * never reported and callers must check isBound themselves.
	 */
	private BillingHelper(final Activity activity) {
		this.activity = activity;
		if (activity instanceof Listener) {
			listener = (Listener) activity;
		}
		handler = new Handler();
		connection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Cleared on disconnect so isBound reports false until the service connects again.
				billingService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				billingService = IInAppBillingService.Stub.asInterface(service);
				if (listener != null) {
					listener.onBillingReady();
				}
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Restricts the bind intent to the store app's billing service package.
		intent.setPackage("com.android.vending");
		activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	public void purchase(String productId) {
		try {
			// Any failure here, including a null billingService before binding completes or a
			// missing BUY_INTENT, falls through to the catch and shows the error toast.
			Bundle bundle = billingService.getBuyIntent(3, activity.getPackageName(), productId, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
			PendingIntent intent = bundle.getParcelable("BUY_INTENT");
			// The result comes back to the activity's onActivityResult with request code 1001 for
			// unlock_category_all and 1000 for every other product.
			activity.startIntentSenderForResult(intent.getIntentSender(), "unlock_category_all".equals(productId) ? 1001 : 1000, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(e.getClass().getName() + "-" + e.getMessage());
			// Posted through the handler so the toast runs on the thread that created this helper.
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, R.string.buy_error, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}



	/**
	 * Returns true when the product counts as owned: owned directly, covered by
	 * unlock_category_all, or equal to AndroidUtils.getUnlockCategoryKey("") while unlock_category
	 * is owned. For example, owned [unlock_category_all] with productId x stores x and remove_ads
	 * as true, shows already_buy and returns true. A non-zero response code shows an error toast
	 * and throws RemoteException.
	 */
	public boolean isPurchased(String productId) throws RemoteException {
		boolean alreadyBuy = false;
		Logger.info("queryBuy start...");
		querying = true;

		Bundle ownedItems = billingService.getPurchases(3, activity.getPackageName(), "inapp", null);
		int response = ownedItems.getInt("RESPONSE_CODE");
		if (response != 0) {

			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, R.string.buy_error, Toast.LENGTH_SHORT).show();
				}
			});
			querying = false;
			throw new RemoteException();
		}
		List<String> skus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
		for (String item : skus) {
			AppPrefs.setBooleanPref(activity, item, true);
		}
		boolean isBuyAllServer = skus.contains("unlock_category_all");
		boolean isBuyLockedServer = productId.equals(AndroidUtils.getUnlockCategoryKey("")) && skus.contains("unlock_category");

		if (skus.contains(productId) || isBuyAllServer || isBuyLockedServer) {
			AppPrefs.setBooleanPref(activity, productId, true);
			if (isBuyAllServer) {
				AppPrefs.setBooleanPref(activity, "remove_ads", true);
			}
			querying = false;
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, R.string.already_buy, Toast.LENGTH_SHORT).show();
				}
			});
			alreadyBuy = true;
		} else {
			querying = false;
		}

		return alreadyBuy;
	}



	/**
	 * Returns the owned product ids and caches each one as true in preferences; a non-zero
	 * response or a RemoteException yields an empty immutable list.
	 */
	public List<String> getOwnedItems() {
		try {
			Bundle bundle = billingService.getPurchases(3, activity.getPackageName(), "inapp", null);
			int response = bundle.getInt("RESPONSE_CODE");
			if (response == 0) {
				List<String> ownedItems = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				for (String item : ownedItems) {
					AppPrefs.setBooleanPref(activity, item, true);
				}
				return ownedItems;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return Collections.emptyList();
	}

	public Bundle getSkuDetails(Bundle bundle) throws RemoteException {
		return billingService.getSkuDetails(3, activity.getPackageName(), "inapp", bundle);
	}

	public boolean isBound() {
		return billingService != null;
	}


	public void disconnect() {
		if (connection != null) {
			activity.unbindService(connection);
		}
	}

	public interface Listener {
		void onBillingReady();
	}

}
