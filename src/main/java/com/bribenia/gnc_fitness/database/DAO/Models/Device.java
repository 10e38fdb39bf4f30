/*
 * Plain value object, not an ORMLite table. Name, address and device type are fixed at
 * construction; the only mutable state is the checked flag, which starts false until setChecked
 * changes it.
 */
package com.bribenia.gnc_fitness.database.DAO.Models;

import com.zalbefen.bledevice.GncUtils;

/**
 * A Bluetooth device found by a scan, as listed on the connect screen.
 */
public class Device {
    private String name;
    private String address;
    private GncUtils.GncDeviceType deviceType;
    private boolean checked;

    public Device(String name, String address, GncUtils.GncDeviceType deviceType) {
        this.name = name;
        this.address = address;
        this.deviceType = deviceType;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public GncUtils.GncDeviceType getDeviceType() {
        return deviceType;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
