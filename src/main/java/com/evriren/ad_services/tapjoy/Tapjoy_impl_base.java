/*
 * Empty interface; the factory's createTapjoy method returns this type.
 */
package com.evriren.ad_services.tapjoy;

public interface Tapjoy_impl_base {
}
