/*
 * Drives Google Play In-app Billing v3 through a queue of service tasks, run by an executor that
 * binds to the Play Store billing service. The constructor queues a support check. A definite
 * failure reports billing as unsupported and releases the executor; success restores owned
 * purchases. Purchases go from BuyItemTask to the activity result given to handleActivityResult.
 * Consumables are then consumed and non-consumables stored, and either path ends in PURCHASED. The
 * shared done listener reports failures and unbinds once every task is done. After the executor is
 * released the field is null and public calls report billing unsupported.
 */
package com.cm.billing.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;

import com.android.vending.billing.IInAppBillingService;
import com.cm.billing.PurchaseState;
import com.cm.billing.security.payload.PayloadGenerator;
import com.cm.billing.security.payload.PayloadGenerator.PayloadData;
import com.cm.billing.service.engine.AndroidServiceBinder;
import com.cm.billing.service.engine.BindableServiceTaskExecutor;
import com.cm.billing.service.engine.ServiceTask;
import com.cm.billing.service.engine.ServiceTaskExecutor.ITaskCompletedListener;
import com.cm.billing.v3.entry.Purchase;
import com.cm.billing.v3.tasks.AbstractV3ServiceTask.BillingResponceCodes;
import com.cm.billing.v3.tasks.BuyItemResponseTask;
import com.cm.billing.v3.tasks.BuyItemTask;
import com.cm.billing.v3.tasks.CheckBillingV3SupportedTask;
import com.cm.billing.v3.tasks.ConsumeItemTask;
import com.cm.billing.v3.tasks.GetPurchasesTask;
import com.cm.billing.v3.tasks.GetSkuDetailsTask;

public class GoogleBillingV3 extends AndroidAbstractBillingImpl {
	/**
	 * Static, so setDebug on any instance changes logging for all of them.
	 */
	public static boolean DEBUG = false;
	private final Activity activity;
	private BindableServiceTaskExecutor<IInAppBillingService> serviceTaskExecutor;
	private final String packageName;
	/**
	 * True after a support check failed for a reason other than a bind failure or billing being
	 * unavailable; the next buy or info call then queues another check.
	 */
	private boolean isBillingSupportedCheckRequired;
	/**
	 * Created on first use and cleared before each message, so it can be reused.
	 */
	private StringBuilder sb = null;

	public GoogleBillingV3(Activity activity) {
		super(activity, "gv3nonConsum");
		this.activity = activity;
		packageName = this.activity.getPackageName();
		// The bind intent is restricted to the Play Store package, and toService turns the binder
		// into the AIDL interface.
		AndroidServiceBinder serviceBinder = 
				new AndroidServiceBinder(activity, new Intent(
				"com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending")) {
			
			@Override
			protected IInterface toService(IBinder arg0) {
				return asInAppService(arg0);
			}
			
			protected IInAppBillingService asInAppService(IBinder arg0) {
				return IInAppBillingService.Stub.asInterface(arg0);
			}
		};
		serviceTaskExecutor = new BindableServiceTaskExecutor<IInAppBillingService>(
				serviceBinder);
		serviceTaskExecutor.setDoneListener(new ITaskCompletedListener() {

			@Override
			public void taskDone(ServiceTask task) {

				if (task instanceof CheckBillingV3SupportedTask) {
					if (task.isFailed()) {
						CheckBillingV3SupportedTask taskDetails = (CheckBillingV3SupportedTask) task;
						// A bind failure or billing being unavailable is final: the executor is
						// released and the method returns before the unbind step below.
						if (taskDetails.getFailedReason() == BindableServiceTaskExecutor.UNABLE_TO_BIND_EXCEPTION
								|| BillingResponceCodes.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
										.is(taskDetails.getErrorCode())) {
							notifyBillingUnsupported();
							releaseServiceExecutor();
							return;
						} else {
							// Any other failure is treated as temporary, and the check is repeated
							// later.
							isBillingSupportedCheckRequired = true;
						}
					} else {
						isBillingSupportedCheckRequired = false;
						restoreOwnedPurchases();
					}
				}

				// ALREADY_OWNED buy failures are not reported as errors because buyTaskDone
				// recovers them with follow-up tasks; this path also skips the unbind check.
				if (task.isFailed()
						&& task instanceof BuyItemTask
						&& BillingResponceCodes.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED
								.is((((BuyItemTask) task).getErrorCode()))) {
					// do not report error
				} else {
					if (task.isFailed()) {
						if (sb == null) {
							sb = new StringBuilder();
						}
						// The message reads "Task failed : " followed by the task's class name and
						// its failure reason.
						sb.setLength(0);
						sb.append("Task failed : ");
						sb.append(task.getClass().getSimpleName());
						sb.append(' ');
						sb.append(task.getFailedReason());

						String errorMessage = sb.toString();

						if (DEBUG) {
							System.out.println("BillingV3Impl " + errorMessage);
						}

						observer.onError(errorMessage);
					}
					// The service is unbound only when no queued task remains, so follow-up tasks
					// queued by listeners keep it bound.
					if (serviceTaskExecutor.isAllDone()) {
						serviceTaskExecutor.unbindService();
					}
				}
			}
		});

		serviceTaskExecutor.addTask(new CheckBillingV3SupportedTask(
				packageName));
	}

	/**
	 * Queues a purchase query. Each purchase whose developer payload decodes is handled:
	 * non-consumables are saved to storage, and consumables are consumed, with the consume
	 * listener reporting PURCHASED. Purchases whose payload does not decode are skipped.
	 */
	private void restoreOwnedPurchases() {
		if (serviceTaskExecutor == null) {
			return;
		}
		final PayloadGenerator payloadGenerator = PayloadGenerator
				.getInstance(activity);
		final GetPurchasesTask purchasesTask = new GetPurchasesTask(
				packageName);
		serviceTaskExecutor.addTask(purchasesTask,
				new ITaskCompletedListener() {

					@Override
					public void taskDone(ServiceTask result) {
						for (Purchase p : purchasesTask
								.getPurchasesList()) {
							final PayloadData payloadData = payloadGenerator
									.getPayloadData(p.getDeveloperPayload());

							if (payloadData == null)
								continue;
							
							if(!payloadData.consumable) {
								addOwnedToStorage(p.getSku(), p.getDeveloperPayload());
								continue;
							}

							// The executor may have been released while the list is walked; the
							// loop stops instead of queueing onto null.
							if (serviceTaskExecutor == null) {
								break;
							}
							
							serviceTaskExecutor.addTask(
									new ConsumeItemTask(activity, p),
									addItemToPlayerListener);
						}
					}
				});
	}

	/**
	 * Only failed buys with ITEM_ALREADY_OWNED are handled, by querying purchases. For
	 * consumables, an unverified purchase is consumed silently and a verified one is consumed and
	 * reported. For non-consumables, a verified purchase is stored and reported PURCHASED.
	 */
	private final ITaskCompletedListener buyTaskDone = new ITaskCompletedListener() {

		@Override
		public void taskDone(ServiceTask task) {
			if (task.isFailed()) {
				BuyItemTask taskDetails = (BuyItemTask) task;
				final String itemId = taskDetails.getSku();
				if (DEBUG) {
					System.out
							.println("BillingV3Impl: attempt to buy EXISTED item: "
									+ itemId
									+ " consumable: "
									+ taskDetails.isConsumable());
				}
				if (BillingResponceCodes.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED
						.is(taskDetails.getErrorCode())) {
					if (taskDetails.isConsumable()) {

						if (serviceTaskExecutor != null) {
							final GetPurchasesTask purchasesTask = new GetPurchasesTask(
									packageName);
							serviceTaskExecutor.addTask(purchasesTask,
									new ITaskCompletedListener() {

										@Override
										public void taskDone(ServiceTask arg0) {
											if (!arg0.isFailed()) {
												Purchase p = purchasesTask
														.findInNotVerifyedPurchases(itemId);
												if (p != null) {
													// finish consumption
													serviceTaskExecutor
															.addTask(new ConsumeItemTask(
																	activity, p));
												}

												p = purchasesTask
														.findInVerifyedPurchases(itemId);
												if (p != null) {
													// consume and add
													serviceTaskExecutor
															.addTask(new ConsumeItemTask(
																	activity, p),
																	addItemToPlayerListener);
												}
											}
										}
									});
						}
					} else if (serviceTaskExecutor != null) {
						final GetPurchasesTask purchasesTask = new GetPurchasesTask(
								packageName);
						serviceTaskExecutor.addTask(purchasesTask,
								new ITaskCompletedListener() {

									@Override
									public void taskDone(ServiceTask arg0) {
										if (!arg0.isFailed()) {
											Purchase p = purchasesTask
													.findInVerifyedPurchases(itemId);
											if (p != null) {
												// verifyed non consumable item
												addOwnedToStorage(p.getSku(),
														p.getDeveloperPayload());
												addItemToPlayer(p.getSku());
											}
										}
									}
								});
					}
				}
			}
		}
	};
	
	/**
	 * Skips SKUs that already have a non-consumable record, using the base class check. The
	 * developer payload becomes the record's unique data, and the record is not marked obtained.
	 */
	private void addOwnedToStorage(String itemId, String developerPayload)
	{
		if (!hasPersistenItem(itemId)) {
			if(DEBUG)
			{
				System.out
					.println("BillingV3Impl: addOwnedToStorage "
								+ itemId);
			}
			storage.addRecord(itemId, 0, developerPayload, false);
		}
	}

	private void notifyBillingUnsupported() {
		observer.onError("Billing is not supported.");
	}

	/**
	 * A null executor means it was released, so the caller stops and the observer receives the
	 * unsupported error.
	 */
	private boolean isServiceAvailable() {
		if (serviceTaskExecutor == null) {
			notifyBillingUnsupported();
			return false;
		} else
			return true;
	}

	private void recheckBillingSupport() {
		if (serviceTaskExecutor != null && isBillingSupportedCheckRequired) {
			serviceTaskExecutor.addTask(new CheckBillingV3SupportedTask(
					packageName));
		}
	}

	/**
	 * Queues the purchase activity's result. The response task's completion leads through
	 * addItemToPlayerListener to consumption or storage.
	 */
	public final void handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (DEBUG) {
			System.out.println("BillingV3Impl: handleActivityResult "
					+ requestCode + " " + resultCode + " " + data);
		}
		if (!isServiceAvailable())
			return;
		serviceTaskExecutor.addTask(new BuyItemResponseTask(
				activity, requestCode, resultCode, data), addItemToPlayerListener);
	}

	@Override
	public void dispose() {
		if (DEBUG) {
			System.out.println("BillingV3Impl: dispose");
		}
		releaseServiceExecutor();
	}

	private void releaseServiceExecutor() {
		if (serviceTaskExecutor != null) {
			if (DEBUG) {
				System.out.println(serviceTaskExecutor
						.debugState("BillingV3Impl:TERMINATION"));
			}
			// The listener is detached before disposal, and the field is nulled afterwards;
			// callers test for null to detect the released state.
			serviceTaskExecutor.setDoneListener(null);
			serviceTaskExecutor.dispose();
			serviceTaskExecutor = null;
		}
	}

	private void addItemToPlayer(String itemId) {
		if (DEBUG) {
			System.out.println(serviceTaskExecutor
					.debugState("BillingV3Impl:addItemToPlayer " + itemId));
		}
		observer.onPurchaseStateChanged(itemId, PurchaseState.PURCHASED);
	}

	/**
	 * Failed tasks are ignored. A consumable purchase result is consumed first, and that
	 * ConsumeItemTask returns here to report PURCHASED. A non-consumable result is stored and
	 * reported right away.
	 */
	private final ITaskCompletedListener addItemToPlayerListener = new ITaskCompletedListener() {

		@Override
		public void taskDone(ServiceTask task) {
			if (task.isFailed())
				return;
			if (task instanceof BuyItemResponseTask) {
				final BuyItemResponseTask taskDetails = (BuyItemResponseTask) task;

				if (taskDetails.getPurchase() != null) {
					if (taskDetails.isConsumable()) {

						if (serviceTaskExecutor != null) {
							serviceTaskExecutor
									.addTask(new ConsumeItemTask(activity,
											taskDetails.getPurchase()),
											addItemToPlayerListener);
						}
					} else {
						final Purchase purchase = taskDetails.getPurchase();
						addOwnedToStorage(purchase.getSku(), purchase.getDeveloperPayload());
						// verifyed non consumable item
						addItemToPlayer(purchase.getSku());
					}
				}
			} else if (task instanceof ConsumeItemTask) {
				ConsumeItemTask taskDetails = (ConsumeItemTask) task;
				addItemToPlayer(taskDetails.getSku());
			}
		}
	};

	private final ITaskCompletedListener returnInfoTask = new ITaskCompletedListener() {

		@Override
		public void taskDone(ServiceTask task) {
			// The cast relies on this listener being attached only to GetSkuDetailsTask.
			final GetSkuDetailsTask taskDetails = (GetSkuDetailsTask) task;
			observer.onInfoProvided(taskDetails.getDetailsList());
		}
	};

	@Override
	public void getInfo(String[] skuNames) {
		if (!isServiceAvailable())
			return;
		// Restoring is queued even when the SKU list is empty and null info is then returned.
		restoreOwnedPurchases();
		if(skuNames == null || skuNames.length == 0)
		{
			observer.onInfoProvided(null);
			return;
		}
		recheckBillingSupport();
		serviceTaskExecutor.addTask(
				new GetSkuDetailsTask(packageName, skuNames), returnInfoTask);
	}

	@Override
	public void buyItem(String itemId, boolean consumable) {
		if (!isServiceAvailable())
			return;
		recheckBillingSupport();
		// The support recheck and restore are queued ahead of the buy task, so they run before it.
		restoreOwnedPurchases();
		serviceTaskExecutor.addTask(new BuyItemTask(itemId, activity,
				consumable), buyTaskDone);

		if (DEBUG) {
			System.out.println(serviceTaskExecutor
					.debugState("BillingV3Impl:buyItem"));
		}
	}

	@Override
	public void setDebug(boolean debug) {
		DEBUG = debug;
	}
}
