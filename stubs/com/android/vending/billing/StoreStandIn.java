/*
 * Stand-in for the store's billing service. It knows no product until a test's own call to
 * addProduct gives one, and sells nothing: nothing is bought through it.
 */
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StoreStandIn extends IInAppBillingService.Stub {
	private final Map<String, String> prices = new HashMap<String, String>();

	public void addProduct(String sku, String price) {
		prices.put(sku, price);
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle answer = new Bundle();
		ArrayList<String> details = new ArrayList<String>();
		try {
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				if (prices.containsKey(sku)) {
					details.add(new JSONObject().put("productId", sku).put("price", prices.get(sku)).toString());
				}
			}
		} catch (JSONException e) {
			answer.putInt("RESPONSE_CODE", 6);
			return answer;
		}
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}
}
