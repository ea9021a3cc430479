/*
 * Receives the Service info object in one callback call.
 */
package com.tellerel.sdk2.listener;

import com.tellerel.sdk2.beans.Service;

public interface ServiceListener {
    void getService(Service service);
}
