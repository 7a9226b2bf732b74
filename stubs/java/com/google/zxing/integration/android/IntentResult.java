// Stand-in for ZXing's IntentResult, which no registry serves: the scanned contents.
package com.google.zxing.integration.android;

public final class IntentResult {

	private final String contents;

	IntentResult(String contents) {
		this.contents = contents;
	}

	public String getContents() {
		return contents;
	}
}
