package com.bun.supplier;

/**
 * Told by a supplier when its IDs are ready.
 */
public interface SupplierListener {
}
