// Stand-in for MIIT mdid (com.bun.supplier.IdSupplier): only the members this app calls.
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();
}
