// Part of the ST-Link stand-in: a Robolectric shadow of UsbDeviceConnection that hands claims and
// bulk transfers to the plugged-in CStLinkStandIn (Robolectric's own shadow cannot answer a
// synchronous IN read). Registered in robolectric.properties.
package com.landeza.stlinkp8;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

@Implements(UsbDeviceConnection.class)
public class CShadowStLinkConnection extends ShadowUsbDeviceConnection {
    @Implementation
    @Override
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        return CStLinkStandIn.sCurrent != null;
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        CStLinkStandIn stLink = CStLinkStandIn.sCurrent;
        if (stLink == null)
            return -1;
        return stLink.transfer(endpoint.getDirection() == UsbConstants.USB_DIR_IN, buffer, offset, length);
    }
}
