// Stand-in for MIIT mdid (com.bun.supplier.IIdentifierListener): only the members this app calls.
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
