/*
 * License states; callers report a numeric session count only for TRIAL.
 */
package com.obtevan.license;

public enum LicenseState {
    UNINITIALIZED,
    TRIAL,
    ACTIVE,
    GRACE,
    EXPIRED
}
