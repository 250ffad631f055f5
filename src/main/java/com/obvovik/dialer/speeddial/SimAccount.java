/*
 * Immutable holder pairing a telecom PhoneAccountHandle with a numeric id, a label and a phone
 * number. Equality and hash use all four fields.
 */
package com.obvovik.dialer.speeddial;

import android.telecom.PhoneAccountHandle;

import java.util.Objects;

public final class SimAccount {
    /**
     * All fields are final and have no setters, so none of the references can be reassigned after
     * construction.
     */
    private final int id;
    private final PhoneAccountHandle handle;
    private final String label;
    private final String phoneNumber;

    public final int getId() {
        return this.id;
    }

    public final PhoneAccountHandle getHandle() {
        return this.handle;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getPhoneNumber() {
        return this.phoneNumber;
    }

    public SimAccount(int id, PhoneAccountHandle handle, String label, String phoneNumber) {
        this.id = id;
        this.handle = handle;
        this.label = label;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof SimAccount) {
                SimAccount account = (SimAccount) other;
                // The handle is compared through PhoneAccountHandle's own equals, null-safely.
                return this.id == account.id
                        && Objects.equals(this.handle, account.handle)
                        && Objects.equals(this.label, account.label)
                        && Objects.equals(this.phoneNumber, account.phoneNumber);
            }

            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Fields are folded in order with multiplier 31, and null counts as 0. For example, id=3
        // with all other fields null gives 93, then 2883, then 89373, and the final +0 leaves
        // 89373.
        int result = this.id * 31;
        result = (result + (this.handle != null ? this.handle.hashCode() : 0)) * 31;
        result = (result + (this.label != null ? this.label.hashCode() : 0)) * 31;
        return result + (this.phoneNumber != null ? this.phoneNumber.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "SIMAccount(id=" + this.id + ", handle=" + this.handle + ", label="
                + this.label + ", phoneNumber=" + this.phoneNumber + ")";
    }
}
