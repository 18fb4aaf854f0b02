/*
 * Holds one name/value string pair with value equality, a matching hash, and an order by name and
 * then by value, so pairs can be sorted or deduplicated in collections.
 */
package com.zaldatia.im.twitter4j.http;

import java.io.Serializable;

public class PostParameter implements Serializable, Comparable {
    private static final long serialVersionUID = -8708108746980739212L;
    String name;
    String value;

    public PostParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public int hashCode() {
        int result;
        result = name.hashCode();
        result = 31 * result + value.hashCode();
        return result;
    }

    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (this == obj) return true;
        if (obj instanceof PostParameter) {
            PostParameter that = (PostParameter) obj;
            return this.name.equals(that.name) && this.value.equals(that.value);
        } else {
            return false;
        }
    }

    /**
     * The value only breaks ties between equal names, so ("a","z") sorts before ("b","a"). An
     * argument that is not a PostParameter throws ClassCastException at the cast.
     */
    public int compareTo(Object o) {
        PostParameter that = (PostParameter) o;
        int compared;
        compared = this.name.compareTo(that.name);
        if (0 == compared) {
            compared = this.value.compareTo(that.value);
        }
        return compared;
    }
}
