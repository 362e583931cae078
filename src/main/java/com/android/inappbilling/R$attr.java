package com.android.inappbilling;

/**
 * Resource id holder for attributes. It declares no entries.
 */
public final class R$attr {
}
