/*
 * Walks from Main's drawer to the About page and to the usage illustrations, checking what each
 * page shows. Each test taps a drawer entry, then builds the page the tap started with
 * openStartedPage, which fails if no such page was started.
 */
package com.draletro.mesh.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.draletro.mesh.smart.ui.MainActivity;
import com.draletro.mesh.smart.ui.SingleBackActivity;

import org.junit.Test;

/**
 * About and the usage illustrations, from the drawer of Main.
 */
public class AboutHelpTest extends AppTestBase {

    /** Drawer:关于 shows the app's name and version beside a square QR area. */
    @Test
    public void aboutShowsNameAndVersion() {
        MainActivity main = startApp();
        click(main.findViewById(R.id.acitity_main_tvw_nav_about));
        SingleBackActivity about = openStartedPage();

        TextView version = (TextView) about.findViewById(R.id.fragment_about_tv_appversion);
        assertEquals(app.getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME, version.getText().toString());
        ImageView qr = (ImageView) about.findViewById(R.id.fragment_about_ivw_qr);
        // MATCH_PARENT and WRAP_CONTENT are negative, so equal and positive sizes mean a fixed
        // square.
        assertEquals(qr.getLayoutParams().width, qr.getLayoutParams().height);
        assertTrue(qr.getLayoutParams().width > 0);
    }

    /** The five topics are listed; tapping one opens its picture under its title. */
    @Test
    public void illustrateTopicOpensItsPicture() {
        MainActivity main = startApp();
        click(main.findViewById(R.id.acitity_main_tvw_nav_illustrate));
        SingleBackActivity list = openStartedPage();
        // Running the looper lets the list fill and lay out its rows;
        // findViewHolderForAdapterPosition can return null for a row not yet laid out.
        idleFor(100);

        RecyclerView rows = (RecyclerView) list.findViewById(R.id.fragment_illustrate_recyclerView);
        assertEquals(5, rows.getAdapter().getItemCount());
        // Position 2 is the third row, since positions start at zero.
        RecyclerView.ViewHolder group = rows.findViewHolderForAdapterPosition(2);
        assertEquals(app.getString(R.string.tab_group),
                ((TextView) group.itemView.findViewById(R.id.adapter_illustrate_name)).getText().toString());
        click(group.itemView);

        SingleBackActivity detail = openStartedPage();
        assertEquals(app.getString(R.string.tab_group), detail.tvTitle.getText().toString());
        ImageView image = (ImageView) detail.findViewById(R.id.fragment_illustrate_details_ivw_image);
        // The shadow gives the resource the drawable was loaded from, so the third topic must show
        // illustrate3.
        assertEquals(R.drawable.illustrate3, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
