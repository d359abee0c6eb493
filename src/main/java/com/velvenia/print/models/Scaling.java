/*
 * Page scaling modes, each with a lowercase string form that fromString matches exactly.
 */
package com.velvenia.print.models;

public enum Scaling {
    IGNORE("ignore"), FILL("fill"), NONE("none");

    private String asString;

    Scaling(String asString) {
        this.asString = asString;
    }
    public String getAsString() {
        return asString;
    }

    // Unknown values fall back to IGNORE
    public static Scaling fromString(String query) {
        // Matching is case-sensitive, and a null query matches nothing, because equals is called
        // on the enum's own string.
        for (Scaling scaling: Scaling.values())
            if (scaling.asString.equals(query))
                return scaling;

        return IGNORE;
    }
}
