// Stand-in for Google's consent SDK (UMP), which no registry here serves.
package com.google.android.ump;

/**
 * What a consent info update asks for. Every user is treated alike, so it holds nothing.
 */
public final class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static final class Builder {

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
