package com.obrara.smileyapplibrary;

/**
 * The full-screen greeting animations; AnimationActivity receives the ordinal.
 */
public final class AnimationKind {

    public enum Animation {
        MERRY_CHRISTMAS,
        HAPPY_NEW_YEAR
    }

    private AnimationKind() {
    }
}
