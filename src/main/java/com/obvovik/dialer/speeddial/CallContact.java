/*
 * Mutable holder for a contact's name, photo URI and number. Its equality and hash are based on
 * all three values.
 */
package com.obvovik.dialer.speeddial;

import java.util.Objects;

public final class CallContact {
    private String name;
    private String photoUri;
    private String number;

    public final String getName() {
        return this.name;
    }

    /**
     * The setters change fields used by hashCode, so change a contact only while it is not a key
     * in a hash-based collection.
     */
    public final void setName(String name) {
        this.name = name;
    }

    public final String getPhotoUri() {
        return this.photoUri;
    }

    public final void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public final String getNumber() {
        return this.number;
    }

    public final void setNumber(String number) {
        this.number = number;
    }

    public CallContact(String name, String photoUri, String number) {
        this.name = name;
        this.photoUri = photoUri;
        this.number = number;
    }

    @Override
    public boolean equals(Object other) {
        // Same reference returns true at once. Otherwise all three fields are compared
        // null-safely, so two contacts whose fields are all null are equal.
        if (this != other) {
            if (other instanceof CallContact) {
                CallContact contact = (CallContact) other;
                return Objects.equals(this.name, contact.name)
                        && Objects.equals(this.photoUri, contact.photoUri)
                        && Objects.equals(this.number, contact.number);
            }

            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Fields are folded in order with multiplier 31, and null counts as 0. For example, name
        // "a" (hash 97) with null photoUri and null number gives 97*31=3007, then 3007*31=93217,
        // then 93217+0=93217.
        int result = (this.name != null ? this.name.hashCode() : 0) * 31;
        result = (result + (this.photoUri != null ? this.photoUri.hashCode() : 0)) * 31;
        return result + (this.number != null ? this.number.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "CallContact(name=" + this.name + ", photoUri=" + this.photoUri + ", number=" + this.number + ")";
    }
}
