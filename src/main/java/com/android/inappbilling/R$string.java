package com.android.inappbilling;

/**
 * Resource id holder for strings. It declares no entries.
 */
public final class R$string {
}
