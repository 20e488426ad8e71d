/*
 * SaturnResponse statuses: failure kinds, or TL0–TL4 for server trust levels 0–4.
 */
package com.intel.saturn;

public enum ClientError
{
	GenericError,
    DeviceIDNotFound,
    ServerError,
    InputError,
    DeviceIsBlocked,
    TL0,
    TL1,
    TL2,
    TL3,
    TL4;
}
