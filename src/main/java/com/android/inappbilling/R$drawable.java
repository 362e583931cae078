package com.android.inappbilling;

/**
 * Resource id holder for drawables. It declares no entries.
 */
public final class R$drawable {
}
