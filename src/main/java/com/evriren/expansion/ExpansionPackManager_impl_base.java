/*
 * Empty interface returned by getExpansionManagerImpl; it declares no methods.
 */
package com.evriren.expansion;

public interface ExpansionPackManager_impl_base {
}
