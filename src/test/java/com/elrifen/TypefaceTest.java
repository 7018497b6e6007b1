/*
 * Robolectric tests of TypefaceCollection.Builder and TypefaceApplier. The builder takes a face
 * per Typeface style, refuses a style outside the four constants and a build with no face, and
 * gives every style left unset the first face that was set. The applier walks a view tree, nested
 * groups included, and gives each TextView the collection's face for the style of its current
 * typeface.
 */
package com.elrifen;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TypefaceTest {

    /**
     * MONOSPACE and SERIF are distinct system faces, so assertSame can tell which one the
     * collection handed back.
     */
    private final Typeface first = Typeface.MONOSPACE;
    private final Typeface second = Typeface.SERIF;

    @Test
    public void firstFaceFillsTheEmptyStyles() {
        // BOLD is set before NORMAL, so "first" here means the first call, not the NORMAL style.
        TypefaceCollection collection = new TypefaceCollection.Builder()
                .setTypeface(Typeface.BOLD, first)
                .setTypeface(Typeface.NORMAL, second)
                .build();

        assertSame(second, collection.get(Typeface.NORMAL));
        assertSame(first, collection.get(Typeface.BOLD));
        // ITALIC and BOLD_ITALIC were never set, so both are expected to fall back to the BOLD
        // face, the one given first.
        assertSame(first, collection.get(Typeface.ITALIC));
        assertSame(first, collection.get(Typeface.BOLD_ITALIC));
    }

    @Test
    public void invalidStyleIsRefused() {
        try {
            // The style constants are NORMAL 0, BOLD 1, ITALIC 2 and BOLD_ITALIC 3, so 4 lies just
            // outside the range.
            new TypefaceCollection.Builder().setTypeface(4, first);
            // This line is reached only if no exception was thrown. Any exception other than the
            // caught type also fails the test.
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void collectionWithoutFaceIsRefused() {
        try {
            new TypefaceCollection.Builder().build();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void textViewsInTheTreeGetTheFaceOfTheirStyle() {
        Context context = RuntimeEnvironment.getApplication();
        TypefaceCollection collection = new TypefaceCollection.Builder()
                .setTypeface(Typeface.NORMAL, first)
                .setTypeface(Typeface.BOLD, second)
                .build();
        TextView normal = new TextView(context);
        TextView bold = new TextView(context);
        // DEFAULT_BOLD has style BOLD, so this view should receive the face set for BOLD.
        bold.setTypeface(Typeface.DEFAULT_BOLD);
        TextView nestedItalic = new TextView(context);
        // The collection has no ITALIC entry, so this view is expected to get the NORMAL face,
        // which was set first.
        nestedItalic.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        // The italic view sits one level deeper, so the applier has to recurse into nested groups.
        FrameLayout nested = new FrameLayout(context);
        nested.addView(nestedItalic);
        LinearLayout root = new LinearLayout(context);
        root.addView(normal);
        root.addView(bold);
        root.addView(nested);

        TypefaceApplier.applyTo(root, collection);

        assertSame(first, normal.getTypeface());
        assertSame(second, bold.getTypeface());
        assertSame(first, nestedItalic.getTypeface());
        // The applier is also expected to turn on subpixel text rendering in the view's paint
        // flags; only one view is checked.
        assertTrue((normal.getPaintFlags() & Paint.SUBPIXEL_TEXT_FLAG) != 0);
    }
}
