/*
 * Outcomes of SaturnClient.requestActivation, one per server reply or local failure it
 * distinguishes.
 */
package com.intel.saturn;

public enum ActivationResult {
    ActivationSucceeded,
    ServerError,
    GenericError,
    OTANotExist,
    OTAExpired,
    OTAWasRemoved,
    InputValidationError,
    DeviceIDCouldNotBeStored,
    DeviceAlreadyExists,
    NeedToRegister
}
