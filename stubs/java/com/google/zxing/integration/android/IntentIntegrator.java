// Stand-in for ZXing's IntentIntegrator, which no registry serves: it asks the bar code
// scanner app (a device program) for a scan and reads its answer from the activity result.
package com.google.zxing.integration.android;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class IntentIntegrator {

	public static final int REQUEST_CODE = 0x0000c0de;
	public static final Collection<String> PRODUCT_CODE_TYPES = Arrays.asList("UPC_A", "UPC_E", "EAN_8", "EAN_13", "RSS_14");

	private final Activity activity;
	private final Map<String, Object> moreExtras = new LinkedHashMap<String, Object>();

	public IntentIntegrator(Activity activity) {
		this.activity = activity;
	}

	public final void addExtra(String key, Object value) {
		moreExtras.put(key, value);
	}

	public final void initiateScan(Collection<String> desiredBarcodeFormats) {
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		intent.putExtra("SCAN_FORMATS", String.join(",", desiredBarcodeFormats));
		for (Map.Entry<String, Object> extra : moreExtras.entrySet()) {
			if (extra.getValue() instanceof Integer) {
				intent.putExtra(extra.getKey(), (Integer) extra.getValue());
			} else {
				intent.putExtra(extra.getKey(), String.valueOf(extra.getValue()));
			}
		}
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	// null unless the result answers initiateScan; the contents are null when the scan gave nothing
	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode != REQUEST_CODE) {
			return null;
		}
		if (resultCode != Activity.RESULT_OK || intent == null) {
			return new IntentResult(null);
		}
		return new IntentResult(intent.getStringExtra("SCAN_RESULT"));
	}
}
