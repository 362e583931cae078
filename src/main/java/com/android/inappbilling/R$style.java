package com.android.inappbilling;

/**
 * Resource id holder for styles. It declares no entries.
 */
public final class R$style {
}
