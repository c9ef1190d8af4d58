/*
 * Supplies device identifiers through InnerIdSupplier by keeping the Context given to the
 * constructor and handing each overridden method, the helper b and the static access methods to
 * native code, so nothing besides storing that Context runs in Java.
 */
package com.bun.miitmdid.c.d;

import android.content.Context;

import com.bun.supplier.InnerIdSupplier;
import com.bun.supplier.SupplierListener;

public class a implements InnerIdSupplier {

    private Context a;
    /**
     * Starts false; only native code changes it.
     */
    private boolean e = false;
    private SupplierListener f;

    /**
     * These three strings start non-null.
     */
    private String b = "";
    private String c = "";
    private String d = "";

    private native void b();

    static native Context access$6900(a supplier);

    static native String access$7000(a supplier, String value);

    static native void access$7100(a supplier);

    /**
     * Stores the context and does no other setup.
     */
    public a(Context context) {
        a = context;
    }

    @Override
    public native boolean a();

    @Override
    public native boolean isSupported();

    @Override
    public native void a(SupplierListener listener);

    @Override
    public native void shutDown();

    @Override
    public native String getOAID();

    @Override
    public native String getUDID();

    @Override
    public native String getVAID();

    @Override
    public native String getAAID();
}
