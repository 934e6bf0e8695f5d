/*
 * Empty interface returned by getPushNotificationImpl; it declares no methods.
 */
package com.evriren.notifications.impl;

public interface PushNotification_impl_base {
}
