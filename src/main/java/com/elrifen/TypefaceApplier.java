/*
 * Walks a view tree and gives every TextView the typeface from a TypefaceCollection that matches
 * its current style. apply uses a static default that must first be set with setDefaultCollection;
 * applyTo takes an explicit collection. ViewGroups are walked depth first and recursively, and
 * views that are not TextViews are left untouched.
 */
package com.elrifen;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TypefaceApplier {
    private static TypefaceCollection defaultCollection;

    public static void apply(View view) {
        if (defaultCollection == null) {
            throw new IllegalStateException("Default typeface collection not initialized. Forgot to call init()?");
        }
        applyTo(view, defaultCollection);
    }

    public static void applyTo(View view, TypefaceCollection collection) {
        // When the root is a ViewGroup, only its descendants are visited.
        if (view instanceof ViewGroup) {
            applyToGroup((ViewGroup) view, collection);
        } else {
            applyToView(view, collection);
        }
    }

    private static void applyToGroup(ViewGroup view, TypefaceCollection collection) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof ViewGroup) {
                applyToGroup((ViewGroup) child, collection);
            } else {
                applyToView(child, collection);
            }
        }
    }

    public static void setDefaultCollection(TypefaceCollection collection) {
        defaultCollection = collection;
    }

    private static void applyToView(View v, TypefaceCollection collection) {
        if (v instanceof TextView) {
            int style;
            TextView textView = (TextView) v;
            Typeface oldTypeface = textView.getTypeface();
            if (oldTypeface == null) {
                style = Typeface.NORMAL;
            } else {
                style = oldTypeface.getStyle();
            }
            // Throws if the collection has no valid entry for the style that getStyle returned.
            textView.setTypeface(collection.get(style));
            textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }
}
