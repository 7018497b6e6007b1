/*
 * Maps each of the four style keys 0 to 3 to a Typeface and can only be built through Builder.
 * Builder stores each typeface under its style and keeps the first one it was given as a fallback.
 * build() puts that fallback under every style still empty, so get never returns null for a valid
 * style. build() then drops the builder's reference, so each Builder yields one collection.
 */
package com.elrifen;

import android.graphics.Typeface;
import android.util.SparseArray;

public class TypefaceCollection {
    private SparseArray<Typeface> typefaces;

    public static class Builder {
        private Typeface defaultTypeface;
        private TypefaceCollection collection = new TypefaceCollection();

        public Builder setTypeface(int typefaceStyle, Typeface typeface) {
            TypefaceCollection.checkStyle(typefaceStyle);
            // The first call wins. For example, setTypeface(1, A) then setTypeface(0, B) keeps A
            // as the default, so styles 2 and 3 get A.
            if (this.defaultTypeface == null) {
                this.defaultTypeface = typeface;
            }
            this.collection.typefaces.put(typefaceStyle, typeface);
            return this;
        }

        public TypefaceCollection build() {
            if (this.defaultTypeface == null) {
                // Without at least one typeface there is nothing to fill the empty styles with.
                throw new IllegalStateException("At least one typeface style have to be set!");
            }
            if (this.collection.typefaces.get(Typeface.NORMAL) == null) {
                this.collection.typefaces.put(Typeface.NORMAL, this.defaultTypeface);
            }
            if (this.collection.typefaces.get(Typeface.BOLD) == null) {
                this.collection.typefaces.put(Typeface.BOLD, this.defaultTypeface);
            }
            if (this.collection.typefaces.get(Typeface.ITALIC) == null) {
                this.collection.typefaces.put(Typeface.ITALIC, this.defaultTypeface);
            }
            if (this.collection.typefaces.get(Typeface.BOLD_ITALIC) == null) {
                this.collection.typefaces.put(Typeface.BOLD_ITALIC, this.defaultTypeface);
            }
            TypefaceCollection result = this.collection;
            // After this, any further setTypeface or build on the same Builder throws
            // NullPointerException.
            this.collection = null;
            return result;
        }
    }

    private TypefaceCollection() {
        // Capacity 4 matches the four accepted styles.
        this.typefaces = new SparseArray<>(4);
    }

    private static void checkStyle(int typefaceStyle) {
        switch (typefaceStyle) {
            case Typeface.NORMAL:
            case Typeface.BOLD:
            case Typeface.ITALIC:
            case Typeface.BOLD_ITALIC:
                return;
            default:
                throw new IllegalArgumentException("Invalid typeface style! Have to be one of Typeface.NORMAL, Typeface.BOLD, Typeface.ITALIC or Typeface.BOLD_ITALIC");
        }
    }

    Typeface get(int style) {
        checkStyle(style);
        // Style has already been validated, so an out-of-range value throws instead of returning
        // null.
        return this.typefaces.get(style);
    }
}
