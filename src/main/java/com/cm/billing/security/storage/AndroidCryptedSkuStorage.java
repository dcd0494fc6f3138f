/*
 * Backs the encrypted record store with the app's private internal files, using the package name
 * as the key.
 */
package com.cm.billing.security.storage;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AndroidCryptedSkuStorage extends CryptedSkuStorage {
	
	private final Context context;

	public AndroidCryptedSkuStorage(Context context, String fileName) {
		super(fileName, context.getPackageName());
		this.context = context;
		// Called here rather than by the superclass because restore calls openInput, which needs
		// the context field set above.
		restore();
	}

	@Override
	protected OutputStream openOutput() throws IOException {
		return context.openFileOutput(fileName, Context.MODE_PRIVATE);
	}
	@Override
	protected InputStream openInput() throws IOException {
		return context.openFileInput(fileName);
	}

}
