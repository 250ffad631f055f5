/*
 * Value object for one call-log entry: id, phone number, name, photo URI, start time, duration,
 * type, a list of neighbour ids and a SIM id. Only the name can be changed after construction.
 * equals and hashCode cover all nine fields, so two entries are equal only when every field
 * matches.
 */
package com.obvovik.dialer.speeddial;

import java.util.ArrayList;
import java.util.Objects;

public final class RecentCall {
    private int id;
    private String phoneNumber;
    private String name;
    private String photoUri;
    private int startTS;
    private int duration;
    private int type;
    /**
     * The list is stored and returned by reference, so changes made to it after construction alter
     * equals and hashCode.
     */
    private ArrayList<Integer> neighbourIDs;
    /**
     * The only final field; the other non-final fields have no setter except name.
     */
    private final int simID;

    public final int getId() {
        return this.id;
    }

    public final String getPhoneNumber() {
        return this.phoneNumber;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Renaming changes the hash, so do not rename an entry while it is a key in a hash-based
     * collection.
     */
    public final void setName(String name) {
        this.name = name;
    }

    public final String getPhotoUri() {
        return this.photoUri;
    }

    public final int getStartTS() {
        return this.startTS;
    }

    public final int getDuration() {
        return this.duration;
    }

    public final int getType() {
        return this.type;
    }

    public final ArrayList<Integer> getNeighbourIDs() {
        return this.neighbourIDs;
    }

    public final int getSimID() {
        return this.simID;
    }

    public RecentCall(int id, String phoneNumber, String name, String photoUri, int startTS, int duration, int type, ArrayList<Integer> neighbourIDs, int simID) {
        this.id = id;
        this.phoneNumber = phoneNumber;
        this.name = name;
        this.photoUri = photoUri;
        this.startTS = startTS;
        this.duration = duration;
        this.type = type;
        this.neighbourIDs = neighbourIDs;
        this.simID = simID;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof RecentCall) {
                RecentCall call = (RecentCall) other;
                // neighbourIDs is compared element by element in order, so [1, 2] and [2, 1] make
                // two calls unequal.
                return this.id == call.id
                        && Objects.equals(this.phoneNumber, call.phoneNumber)
                        && Objects.equals(this.name, call.name)
                        && Objects.equals(this.photoUri, call.photoUri)
                        && this.startTS == call.startTS
                        && this.duration == call.duration
                        && this.type == call.type
                        && Objects.equals(this.neighbourIDs, call.neighbourIDs)
                        && this.simID == call.simID;
            }

            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Fields are chained with multiplier 31, int fields are added directly, and null
        // references count as 0, with overflow wrapping silently. With every field 0 or null
        // except simID=2, each step stays 0 and the result is 0*31+2=2.
        int result = this.id * 31;
        result = (result + (this.phoneNumber != null ? this.phoneNumber.hashCode() : 0)) * 31;
        result = (result + (this.name != null ? this.name.hashCode() : 0)) * 31;
        result = ((((result + (this.photoUri != null ? this.photoUri.hashCode() : 0)) * 31 + this.startTS) * 31 + this.duration) * 31 + this.type) * 31;
        return (result + (this.neighbourIDs != null ? this.neighbourIDs.hashCode() : 0)) * 31 + this.simID;
    }

    @Override
    public String toString() {
        return "RecentCall(id=" + this.id + ", phoneNumber=" + this.phoneNumber + ", name=" + this.name
                + ", photoUri=" + this.photoUri + ", startTS=" + this.startTS + ", duration=" + this.duration
                + ", type=" + this.type + ", neighbourIDs=" + this.neighbourIDs + ", simID=" + this.simID + ")";
    }
}
