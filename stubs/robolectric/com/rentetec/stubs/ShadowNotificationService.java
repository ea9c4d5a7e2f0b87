/*
 * Stand-in for the platform's notification policy service (not served under Robolectric):
 * Robolectric's ShadowNotificationManager, answering a policy with nothing allowed through
 * do-not-disturb where none was set, as the framework's VolumePreference reads it when its dialog
 * opens. Registered in robolectric.properties.
 */
package com.rentetec.stubs;

import android.app.NotificationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

@Implements(NotificationManager.class)
public class ShadowNotificationService extends ShadowNotificationManager {

    @Implementation
    @Override
    protected NotificationManager.Policy getConsolidatedNotificationPolicy() {
        NotificationManager.Policy policy = super.getConsolidatedNotificationPolicy();
        return policy != null ? policy : new NotificationManager.Policy(0, 0, 0);
    }
}
