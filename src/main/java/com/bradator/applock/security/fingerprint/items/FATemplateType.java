/*
 * Template kinds; FATemplate picks an asset subfolder for each and parcels the kind by its name.
 */
package com.bradator.applock.security.fingerprint.items;

public enum FATemplateType {
    PASS_CODE,
    PATTERN,
    DIY
}
