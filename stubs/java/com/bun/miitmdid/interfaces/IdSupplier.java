// Stand-in for the MSA OAID SDK (com.bun.miitmdid), which Maven Central does not serve. Not the
// vendor's code: only the members this project calls.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
