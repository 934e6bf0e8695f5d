/*
 * Empty interface; it declares no methods for implementers.
 */
package com.evriren.ad_services;

public interface IAdServiceListener {
}
