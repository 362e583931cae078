package com.android.inappbilling;

public final class R {

	/**
	 * Resource id holder for attributes. It declares no entries.
	 */
	public static final class attr {
	}

	/**
	 * Resource id holder for drawables. It declares no entries.
	 */
	public static final class drawable {
	}

	/**
	 * Resource id holder for strings. It declares no entries.
	 */
	public static final class string {
	}

	/**
	 * Resource id holder for styles. It declares no entries.
	 */
	public static final class style {
	}
}
