package com.garsalin.diets.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

/**
 * The committed id values must match both R classes and resolve back to the same names, and every
 * layout must inflate with the root and child types that the casts below expect.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /** What the code reaches through the committed com.belrino.model.R. */
    private static final String[] PINNED = { "color/color_black", "drawable/btn_white_selector", "drawable/empty",
            "id/action_1_holder", "id/action_2_holder", "id/action_3_holder", "id/action_image_1", "id/action_image_2",
            "id/action_image_3", "id/btCancel", "id/btSend", "id/btn_cancel", "id/btn_ok", "id/chat_text_left",
            "id/etText", "id/header_bar_txt", "id/header_progress", "id/popup_body_txt", "id/title",
            "layout/chat_layout", "layout/tweet_custom_popup", "string/diet_assistant_package",
            "string/diet_assistant_pro_package", "string/diet_assistant_twitter_package", "string/empty_comment_error",
            "string/hashtag_dietassistant", "string/message_posted_body", "string/today",
            "style/Theme_CustomPopupTheme" };

    /**
     * Reads a static int by reflection: "id/title" looks up the nested class R$id and its field
     * title. A name without a slash throws ArrayIndexOutOfBoundsException, and a missing class or
     * field fails the test.
     */
    private static int field(Class<?> r, String typeAndName) throws Exception {
        String[] parts = typeAndName.split("/");
        return Class.forName(r.getName() + "$" + parts[0]).getField(parts[1]).getInt(null);
    }

    @Test
    public void pinnedResourcesKeepTheCommittedIds() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (String pinned : PINNED) {
            // The committed value is the reference, and both regenerated classes must agree with
            // it for every pinned name.
            int committed = field(com.belrino.model.R.class, pinned);
            assertEquals(pinned, committed, field(R.class, pinned));
            assertEquals(pinned, committed, field(com.garsalin.diets.R.class, pinned));
            // A style declared with dots becomes a field with underscores, so both sides swap
            // underscores for dots before comparing. The package prefix must also match.
            assertEquals(pinned, "com.garsalin.diets.view:" + pinned.replace('_', '.'),
                    res.getResourceName(committed).replace('_', '.'));
        }
        // The string must also resolve to non-empty text through the committed id.
        assertTrue(RuntimeEnvironment.getApplication().getString(com.belrino.model.R.string.today).length() > 0);
    }

    @Test
    public void everyLayoutInflatesWithTheViewsTheCodeCasts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LayoutInflater inflater = LayoutInflater.from(app);
        // Every field of R.layout is inflated, so a new layout is covered without editing this
        // list.
        for (Field f : R.layout.class.getFields()) {
            // A throwaway parent, left unattached, lets the root get layout params, as when real
            // code inflates into a container.
            View root = inflater.inflate(f.getInt(null), new FrameLayout(app), false);
            assertTrue(f.getName(), root != null);
        }

        // roots and flipper children are cast by the code that inflates them
        assertTrue(inflater.inflate(R.layout.header, null) instanceof TextView);
        assertTrue(inflater.inflate(R.layout.list_divider_header, null) instanceof TextView);
        assertTrue(inflater.inflate(R.layout.photos_album_grid, null) instanceof RelativeLayout);
        assertTrue(inflater.inflate(R.layout.british_chefs_grid_item, null) instanceof RelativeLayout);
        assertTrue(inflater.inflate(R.layout.diet_list_item_adapter, null) instanceof LinearLayout);
        ViewGroup tip = (ViewGroup) inflater.inflate(R.layout.tip_holder_layout, null);
        // The first child must be a TableRow whose first child is a TextView; otherwise the casts
        // throw ClassCastException.
        assertTrue(((TableRow) tip.getChildAt(0)).getChildAt(0) instanceof TextView);
        ViewFlipper days = (ViewFlipper) inflater.inflate(R.layout.diet_info, null).findViewById(R.id.view_flipper);
        // Child order in the flipper matters: list1 first, list2 second, and listview lies inside
        // the second.
        assertEquals(R.id.list1, days.getChildAt(0).getId());
        assertEquals(R.id.list2, days.getChildAt(1).getId());
        assertTrue(days.getChildAt(1).findViewById(R.id.listview) != null);
    }
}
