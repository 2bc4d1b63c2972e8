/*
 * Attaches one throwable to another as suppressed. It uses Throwable.addSuppressed when the
 * platform level allows it and the parent class's method otherwise.
 */
package compat.throwable;

import kotlin.jvm.internal.Intrinsics;

import app.exceptions.ThrowableExtensions;

public class ThrowableCompat extends ThrowableExtensions {

	@Override
	public void addSuppressedException(Throwable cause, Throwable appendedThrowable) {
		Intrinsics.checkNotNullParameter(cause, "cause");
		Intrinsics.checkNotNullParameter(appendedThrowable, "exception");
		// Throwable.addSuppressed is available from API level 19 on
		if(isSdkAtLeast(19)) {
			cause.addSuppressed(appendedThrowable);
		}
		else {
			super.addSuppressedException(cause, appendedThrowable);
		}
	}
	
	private static final class SdkVersionHolder {
		public static final SdkVersionHolder INSTANCE = new SdkVersionHolder();
		/**
		 * Null when the level cannot be read or is not positive.
		 */
		public static final Integer sdkInt;
		
		// Read by reflection so this class also loads where android.os.Build is missing
		static {
			Integer version;
			try {
				Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
				if (value instanceof Integer) {
					version = (Integer) value;
				} else {
					version = null;
				}
			} catch (Throwable e) {
				version = null;
			}
			sdkInt = version != null && version.intValue() > 0 ? version : null;
		}
	}
	
	private boolean isSdkAtLeast(int sdkVersionCode) {
		// An unknown level counts as new enough, so addSuppressed is used directly where Build
		// cannot be read; with level 18, 18 >= 19 fails and the parent method is used.
		return SdkVersionHolder.sdkInt == null
			|| SdkVersionHolder.sdkInt.intValue() >= sdkVersionCode;
	}
}
