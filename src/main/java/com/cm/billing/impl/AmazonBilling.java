/*
 * Connects the Amazon in-app purchasing SDK to the billing interface. The constructor registers an
 * anonymous purchasing observer that turns SDK callbacks into encrypted storage updates and
 * observer notifications. buyItem starts a purchase and stores a record keyed by the returned
 * request id. When the purchase response arrives, that record is found by request id and marked
 * obtained. A single-thread executor runs buyItem, purchase, update and item-data work in order,
 * so the pending record is written before its response is handled. When the SDK becomes available,
 * the full purchase history is requested so stored entitlements can be restored.
 */
package com.cm.billing.impl;

import android.content.Context;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.cm.billing.PurchaseState;
import com.cm.billing.security.storage.CryptedSkuStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lorvario.common.gdx.api.SkuDetails;

public class AmazonBilling extends AndroidAbstractBillingImpl {
	private BasePurchasingObserver amazonObserver;
	/**
	 * Single thread, so each queued task finishes before the next one starts. buyItem's task is
	 * still running while it calls initiatePurchaseRequest, so a response handler queued
	 * afterwards sees its record.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * Gates console logging only.
	 */
	private boolean debug;

	public AmazonBilling(Context context) {
		super(context, "amazonBuyItems");
		// The observer must be registered before any PurchasingManager request, or its callbacks
		// are not delivered here.
		initObserver();
	}

	private void initObserver() {
		amazonObserver = new BasePurchasingObserver(context) {
			/** Base operations */
			@Override
			public void onGetUserIdResponse(final GetUserIdResponse responce) {
				super.onGetUserIdResponse(responce);
				// The user id is only logged; it is not stored or checked anywhere else.
				if (responce.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
					if (debug) {
						System.out
								.println("AmazonBilling:onGetUserIdResponse userId: "
										+ responce.getUserId());
					}
				}
			}

			@Override
			public void onPurchaseUpdatesResponse(
					final PurchaseUpdatesResponse response) {
				super.onPurchaseUpdatesResponse(response);
				switch (response.getPurchaseUpdatesRequestStatus()) {
				case SUCCESSFUL: {
					// A null or empty receipt list means there is nothing to restore.
					if (response.getReceipts() == null
							|| response.getReceipts().isEmpty())
						return;
					executor.execute(new Runnable() {
						@Override
						public void run() {
							for (Receipt receipt : response.getReceipts()) {
								// A receipt is skipped when an obtained non-consumable record
								// already exists for its SKU, so replaying the history does not
								// duplicate records. New records use the purchase token as unique
								// data and are marked obtained straight away, without notifying
								// the observer.
								if (!hasPersistenItem(receipt.getSku())) {
									CryptedSkuStorage.RecordedItem item = storage.addRecord(
											receipt.getSku(), 0, receipt
													.getPurchaseToken(), false);
									storage.itemObtained(item);
									if (debug) {
										System.out
												.println("AmazonBilling:onPurchaseUpdatesResponse: "
														+ receipt);
									}
								}
							}
						}
					});
				}
					break;
				// FAILED falls through to default, so a failed history request is ignored.
				case FAILED:

				default:
					break;
				}
			}

			@Override
			public void onPurchaseResponse(final PurchaseResponse response) {
				super.onPurchaseResponse(response);
				// Handled on the executor so the record written by buyItem for this request id
				// already exists.
				executor.execute(new Runnable() {
					@Override
					public void run() {
						handlePurchaseResponse(response);
					}
				});
			}

			private void handlePurchaseResponse(PurchaseResponse response) {
				if (debug) {
					System.out.println("AmazonBilling:buyItemResponse: "
							+ response);
				}
				Receipt receipt = response.getReceipt();
				// A response without a receipt leaves sku null; the record lookups below then
				// recover the name by request id.
				String sku = null;
				if (receipt != null) {
					sku = receipt.getSku();
				}

				switch (response.getPurchaseRequestStatus()) {
				case FAILED:
					// The pending record is removed, and the observer sees CANCELED with the
					// recovered name.
					sku = resolveSku(sku, response.getRequestId());
					observer.onPurchaseStateChanged(sku, PurchaseState.CANCELED);

					break;
				case ALREADY_ENTITLED:
					// Checked as non-consumable, which allows a null sku to match.
					if (!verifyRecord(sku, response.getRequestId(), false))
						observer.onError("Task failed : ALREADY_ENTITLED" +
								" Record not verifyed " + sku);
					break;
				case SUCCESSFUL:
					// A SUCCESSFUL response is expected to carry a receipt, which is read here
					// without a null check.
					switch (receipt.getItemType()) {
					case CONSUMABLE: {
						if (!verifyRecord(sku, response.getRequestId(), true))
							observer.onError("Task failed : Record not verifyed " + sku);
						break;
					}
					case ENTITLED: {
						if (!verifyRecord(sku, response.getRequestId(), false))
							observer.onError("Task failed : Record not verifyed " + sku);
						break;
					}
					// The pending record for a subscription is left in storage.
					case SUBSCRIPTION: {
						observer.onError("Task failed : Not supported");
						break;
					}
					}

					break;
				case INVALID_SKU:
					// The pending record is removed before the error is reported, so the name can
					// appear in the message.
					sku = resolveSku(sku, response.getRequestId());
					observer.onError("Amazon store: Invalid sku request " + sku);
					break;
				default:
					break;
				}
			}

			// Finds the record with this request id whose name equals sku, or any name if sku is
			// null, deletes it, and returns its name. Example: request "r1" was recorded for
			// "coins" and sku is null, so "coins" is returned and the record is removed. With no
			// match, sku comes back unchanged and may be null.
			private String resolveSku(String sku, String requestId) {
				// try to resolve actual item by item unique id
				for (CryptedSkuStorage.RecordedItem item : storage.getRecords()) {
					if (item.getUniqueData().equals(requestId)) {
						if(item.getName().equals(sku) || sku == null)
						{
							storage.removeRecord(item);
							return item.getName();
						}
					}
				}
				return sku;
			}

			// A record matches when its request id and consumable flag agree and its name equals
			// sku. A null sku is accepted only for non-consumables. The match is marked obtained
			// and reported PURCHASED with the sku passed in. False means no match, and the caller
			// then reports an error.
			private boolean verifyRecord(String sku, String requestId, boolean consumable) {
				if(debug)
				{
					System.out.println("AmazonBilling:verifyRecord: "+ sku + " consumable "+consumable);
				}
				for (CryptedSkuStorage.RecordedItem item : storage.getRecords()) {
					if (item.getUniqueData().equals(requestId)
							&& consumable == item.isConsumable()) {
						if(item.getName().equals(sku) || 
								(!consumable && sku ==null))
						{
							if(debug)
							{
								System.out.println("AmazonBilling:itemObtained: "+ sku + " consumable "+consumable);
							}
							storage.itemObtained(item);
							observer.onPurchaseStateChanged
								(sku,PurchaseState.PURCHASED);
							return true;
						}
					}
				}
				return false;
			}

			@Override
			public void onSdkAvailable(final boolean isSandboxMode) {
				super.onSdkAvailable(isSandboxMode);
				if (debug) {
					System.out
							.println("AmazonBilling:onSdkAvailable: isSandboxMode "
									+ isSandboxMode);
				}
				PurchasingManager.initiateGetUserIdRequest();
				// Starting from the beginning returns every past receipt, which
				// onPurchaseUpdatesResponse uses to rebuild the stored entitlements.
				PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
			}

			@Override
			public void onItemDataResponse(final ItemDataResponse response) {
				super.onItemDataResponse(response);
				executor.execute(new Runnable() {
					@Override
					public void run() {
						processItemData(response);
					}
				});

			}

			private void processItemData(ItemDataResponse response) {
				if(debug)
				{
					System.out.println("AmazonBilling:processInfo: "+response.getItemDataRequestStatus());
				}
				switch (response.getItemDataRequestStatus()) {
				// Both success statuses are handled alike; unavailable SKUs are only logged.
				case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
				case SUCCESSFUL:
					
					if (debug) {
						for(String s: response.getUnavailableSkus())
						{
							System.out.println("AmazonBilling:processInfo unavailableSku: "+s);
						}
					}
					
					Map<String, Item> itemData = response.getItemData();
					// An empty result is reported as null rather than as an empty list.
					if (itemData.isEmpty()) {

						if (debug) {
							System.out
									.println("AmazonBilling:processInfo result: EMPTY itemData");
						}

						observer.onInfoProvided(null);
						return;
					}
					ArrayList<SkuDetails> result = new ArrayList<SkuDetails>(
							itemData.size());

					for (Item item : itemData.values()) {

						SkuDetails details = new SkuDetails(item.getSku(),
								String.valueOf(item.getItemType()),
								item.getPrice(), item.getTitle(),
								item.getDescription());
						if (debug) {
							System.out
									.println("AmazonBilling:processInfo result:"
											+ details);
						}
						result.add(details);
					}
					observer.onInfoProvided(result);

					break;
				// FAILED falls through to default and reports null info.
				case FAILED:
			
				default:
					observer.onInfoProvided(null);
					break;
				}
			}
		};
		PurchasingManager.registerObserver(amazonObserver);
	}

	@Override
	public void dispose() {
		// Nothing is released: the observer stays registered and the executor keeps running.
		return;
	}

	@Override
	public void buyItem(final String itemId, final boolean consumable) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String requestId = PurchasingManager.initiatePurchaseRequest(itemId);
				// The request id is the unique data that the response handler matches on. The
				// count is always 0.
				storage.addRecord(itemId, 0, requestId, consumable);
			}
		});
	}
	
	@Override
	public void getInfo(String[] skuNames) {
		if(debug)
		{
			System.out.println("AmazonBilling:getInfo: "+Arrays.toString(skuNames));
		}
		// Null or empty input reports null info without contacting the SDK.
		if (skuNames == null || skuNames.length == 0) {
			observer.onInfoProvided(null);
			return;
		}
		// The set drops duplicate SKU names before the request.
		HashSet<String> set = new HashSet<String>(skuNames.length);
		for (String itemSku : skuNames) {
			set.add(itemSku);
		}
		PurchasingManager.initiateItemDataRequest(set);
	}

	@Override
	public boolean hasPersistenItem(String skuName) {
		// Stricter than the base check: a non-consumable counts only once it is obtained, so a
		// purchase still in progress returns false.
		for (CryptedSkuStorage.RecordedItem item : storage.getRecords()) {
			if (!item.isConsumable() && item.isObtained()
					&& item.getName().equals(skuName))
				return true;
		}
		return false;
	}

	@Override
	public void setDebug(boolean debug) {
		this.debug = debug;
	}
}
