/*
 * Fetches details for a fixed array of SKU names in batches and collects the parsed results.
 * invoke uses fillSkuBatch to cut skuNames into slices of at most ITEMS_PER_REQUEST names and
 * sends each slice to getSkuDetails. It then hands the returned DETAILS_LIST strings to
 * parseDetails, which lazily creates detailsList and appends one entry per string that parses.
 * getDetailsList returns an empty list until something has been parsed.
 */
package com.cm.billing.v3.tasks;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.cm.billing.v3.entry.JsonSkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lorvario.common.gdx.api.SkuDetails;

import org.json.JSONException;

public class GetSkuDetailsTask extends AbstractV3ServiceTask {
    /**
     * For example, 45 names are sent as requests of 20, 20 and 5.
     */
    private static final int ITEMS_PER_REQUEST = 20;

    private final String packageName;
    private final String[] skuNames;

    private ArrayList<SkuDetails> detailsList;

    public GetSkuDetailsTask(String packageName, String[] skuNames) {
        this.packageName = packageName;
        this.skuNames = skuNames;
    }

    @Override
    public void invoke(IInAppBillingService service) throws Exception {
        log("Querying SKU details.");
        // With no names, invoke returns before detailsList is created, so getDetailsList yields an
        // empty list.
        if (skuNames == null || skuNames.length == 0) {
            log("queryPrices: nothing to do because there are no SKUs.");
            return;
        }

        // split skuNames into groups
        ArrayList<String> skuGroup = new ArrayList<String>(ITEMS_PER_REQUEST);

        log("Querying details for: " + Arrays.toString(skuNames));
        int iSku = 0;
        // The same Bundle and the same skuGroup list serve every request; both are cleared before
        // refilling, so earlier ids never leak into the next batch.
        Bundle querySkus = new Bundle();
        while (iSku < skuNames.length) {
            querySkus.clear();

            fillSkuBatch(skuGroup, iSku);
            // The index advances by the batch size just filled: for 45 names it goes 0, 20, 40,
            // 45, and the loop then stops.
            iSku += skuGroup.size();

            querySkus.putStringArrayList("ITEM_ID_LIST", skuGroup);
            Bundle skuDetails = service.getSkuDetails(3, packageName, "inapp", querySkus);
            log("queryPrices: skuDetails Bundle " + bundleToString(skuDetails));

            ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
            // The response code is consulted only when DETAILS_LIST is missing; an error code ends
            // the task, keeping details already parsed.
            if ( responseList == null ) {
                log("queryPrices: responseList null");
                // problem: send error event immediately.
                int response = extractResponseCode(skuDetails);
                if (!checkResultOk(response)) {
                    reportError(response);
                    return;
                }
            }

            parseDetails(responseList);
        }
    }

    private void parseDetails(ArrayList<String> responseList) {
        if ( detailsList == null ) {
            // Sized for the total number of names, since all batches append to this one list.
            detailsList = new ArrayList<SkuDetails>(skuNames.length);
        }

        for (String thisResponse : responseList) {
            try {
                JsonSkuDetails d = new JsonSkuDetails(thisResponse);
                log("Got sku details: " + d);
                detailsList.add(d);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public final List<SkuDetails> getDetailsList() {
        return detailsList == null ? Collections.<SkuDetails>emptyList() : detailsList;
    }

    private void fillSkuBatch(List<String> dest, int start) {
        dest.clear();
        // The end index is clamped to the array length: with start 40 and 45 names, end is 45 and
        // indices 40 to 44 are copied.
        int end = Math.min(skuNames.length, start + ITEMS_PER_REQUEST);
        int i = start;
        while (i < end) {
            dest.add(skuNames[i]);
            ++i;
        }
    }
}
