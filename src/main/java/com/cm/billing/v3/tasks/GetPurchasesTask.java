/*
 * Pages through the in-app purchases the billing service reports for a package, checks each
 * entry's signature against a public key, and sorts the results into a verified list and a
 * not-verified list. invoke calls getPurchases repeatedly, passing each page's continuation token,
 * until an empty token comes back, and walks each page's three parallel string lists by index. An
 * entry with a valid signature and a non-empty parsed token goes to purchasesList. An entry with
 * an empty token, or with non-empty data and a failed check, goes to the other list. Both lists
 * are created lazily, so the getters and find methods fall back to an empty list.
 */
package com.cm.billing.v3.tasks;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.cm.billing.security.Security;
import com.cm.billing.security.VerificationHelper;
import com.cm.billing.v3.entry.Purchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class GetPurchasesTask extends AbstractV3ServiceTask {
    private final String packageName;

    /**
     * Created on the first successful page and kept across later pages; stays null if invoke stops
     * before any page is processed.
     */
    private ArrayList<Purchase> purchasesList;
    /**
     * Only ever created through addNotVerifyedPurchase, so it stays null when every entry verified
     * or was dropped.
     */
    private ArrayList<Purchase> notVerifyedPurchasesList;

    public GetPurchasesTask(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Returns the immutable Collections.emptyList() while the list is null, so callers never have
     * to check for null.
     */
    public final List<Purchase> getNotVerifyedPurchasesList() {
        return notVerifyedPurchasesList == null ? Collections.<Purchase>emptyList() : notVerifyedPurchasesList;
    }

    public final List<Purchase> getPurchasesList() {
        return purchasesList == null ? Collections.<Purchase>emptyList() : purchasesList;
    }

    /**
     * Linear scan that returns the first purchase whose SKU matches, or null. The sku argument
     * must not be null because equals is called on it.
     */
    public final Purchase findInVerifyedPurchases(String sku) {
        for (Purchase purchase : getPurchasesList()) {
            if (sku.equals(purchase.getSku())) {
                return purchase;
            }
        }
        return null;
    }

    public final Purchase findInNotVerifyedPurchases(String sku) {
        for (Purchase purchase : getNotVerifyedPurchasesList()) {
            if (sku.equals(purchase.getSku())) {
                return purchase;
            }
        }
        return null;
    }

    @Override
    public void invoke(IInAppBillingService service) throws Exception {
        // A null token asks for the first page; pubKey is fetched once and reused for every later
        // page.
        String continuationToken = null;
        String pubKey = null;
        do {
            log("Calling getPurchases with continuation token: " + continuationToken);
            Bundle ownedItems = service.getPurchases(3, packageName, "inapp", continuationToken);

            int response = extractResponseCode(ownedItems);
            log("Owned items response: " + String.valueOf(response));
            // A bad response ends the whole task, but purchases gathered from earlier pages stay
            // in the lists.
            if (!checkResultOk(response)) {
                reportError(response);
                return;
            }

            // All three lists are needed because each entry is read at the same index from each of
            // them.
            if (!ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST")
                    || !ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST")
                    || !ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                fail("Bundle returned from getPurchases() doesn't contain required fields.");
                return;
            }

            ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Capacity is sized from the first page only; later pages just grow the list.
            if (purchasesList == null) {
                purchasesList = new ArrayList<Purchase>(purchaseDataList.size());
            }

            if (pubKey == null) {
                pubKey = VerificationHelper.getSignature();
            }

            for (int i = 0; i < purchaseDataList.size(); ++i) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                String sku = ownedSkus.get(i);

                log("GetPurchasesTask item");
                log("Purchase data: " + purchaseData + "<");
                log("Data signature: " + signature + "<");
                log("sku : " + sku);
                try {
                    // The && short-circuits, so verifyPurchase runs only when both the data and
                    // the signature are non-empty.
                    if (!TextUtils.isEmpty(purchaseData) && !TextUtils.isEmpty(signature) && Security.verifyPurchase(pubKey, purchaseData, signature)) {
                        Purchase purchase = new Purchase(purchaseData, signature);
                        // A signed purchase without a token goes to the not-verified list, so
                        // findInVerifyedPurchases will not return it.
                        if ( TextUtils.isEmpty(purchase.getToken()) ) {
                            log("BUG: empty/null token!");
                            log("Purchase data: " + purchaseData);
                            addNotVerifyedPurchase(purchase);
                        } else {
                            // yes we have the item
                            log("Sku is owned: " + sku);
                            purchasesList.add(purchase);
                        }
                    } else {
                        log("Purchase signature verification **FAILED**. Not adding item.");
                        log("   Purchase data: " + purchaseData);
                        log("   Signature: " + signature);
                        // Entries with empty data are dropped entirely; failed entries that do
                        // have data are kept so callers can inspect them.
                        if (!TextUtils.isEmpty(purchaseData)) {
                            addNotVerifyedPurchase(new Purchase(purchaseData, signature));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // getString returns null when the key is absent, and that also ends the loop.
            continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
            log("Continuation token: " + continuationToken);
        } while (!TextUtils.isEmpty(continuationToken));
    }

    /**
     * Starts with a small capacity of 3 and grows as entries are added.
     */
    private void addNotVerifyedPurchase(Purchase purchase) {
        if (notVerifyedPurchasesList == null) {
            notVerifyedPurchasesList = new ArrayList<Purchase>(3);
        }
        notVerifyedPurchasesList.add(purchase);
    }
}
