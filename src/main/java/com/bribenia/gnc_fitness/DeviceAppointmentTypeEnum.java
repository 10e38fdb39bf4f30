/*
 * Names the two device kinds, Pedometer and HRM, as enum constants.
 */
package com.bribenia.gnc_fitness;

public enum DeviceAppointmentTypeEnum {
   Pedometer,
    HRM
}
