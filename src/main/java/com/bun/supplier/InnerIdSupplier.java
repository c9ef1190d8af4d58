package com.bun.supplier;

/**
 * A device-ID supplier: whether it can give IDs, and the IDs it holds.
 */
public interface InnerIdSupplier {
    boolean a();

    boolean isSupported();

    void a(SupplierListener listener);

    void shutDown();

    String getOAID();

    String getUDID();

    String getVAID();

    String getAAID();
}
